/*
 * Stand-in for Amazon's ad SDK: banner sizes in dp; the default banner takes the screen's width.
 */
package com.amazon.device.ads;

public class AdSize {
	public static final AdSize SIZE_600x90 = new AdSize(600, 90);
	static final AdSize SIZE_AUTO = new AdSize(-1, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
