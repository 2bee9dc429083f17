/*
 * Stand-in for Amazon's ad SDK: the properties of a loaded ad.
 */
package com.amazon.device.ads;

public class AdProperties {
}
