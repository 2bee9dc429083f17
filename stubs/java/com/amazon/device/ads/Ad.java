/*
 * Stand-in for Amazon's ad SDK: an ad, as its listener is told of it.
 */
package com.amazon.device.ads;

public interface Ad {
}
