/*
 * Stand-in for Google Play services' client: connect() signs in one local player on this device,
 * with no server, and reports onConnected on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	private final List<ConnectionCallbacks> callbacks;
	private boolean connected = false;

	private GoogleApiClient(Builder builder) {
		callbacks = builder.callbacks;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (connected)
				return;
			connected = true;
			for (ConnectionCallbacks callback : callbacks)
				callback.onConnected(null);
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void disconnect() {
		connected = false;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			callbacks.add(callback);
			return this;
		}

		/**
		 * The listener is dropped, and connect() here never fails, while the real client reports
		 * failures, such as a needed sign-in, to this listener.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Object api) {
			return this;
		}

		public Builder addScope(Object scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
