/*
 * Stand-in for Amazon's ad SDK: the targeting of an ad request (none is set).
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
