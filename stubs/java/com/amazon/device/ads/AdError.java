/*
 * Stand-in for Amazon's ad SDK: why an ad did not load.
 */
package com.amazon.device.ads;

public class AdError {
	final String message;

	AdError(String message) {
		this.message = message;
	}
}
