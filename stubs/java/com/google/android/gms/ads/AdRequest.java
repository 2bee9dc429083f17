/*
 * Stand-in for the AdMob SDK's ad request. With no ad server behind the stand-in, nothing reads the
 * test devices or network extras that it is built with.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

	public static class Builder {
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
