/*
 * Stand-in for Google's consent SDK: the consent form is a dialog that links the privacy policy
 * and offers the choices it was built with. The chosen one is stored and reported when it closes.
 */
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
	private final Context context;
	private final URL privacyUrl;
	private final ConsentFormListener listener;
	private final boolean personalizedOption;
	private final boolean nonPersonalizedOption;
	private boolean loaded = false;

	private ConsentForm(Builder builder) {
		context = builder.context;
		privacyUrl = builder.privacyUrl;
		listener = builder.listener;
		personalizedOption = builder.personalizedOption;
		nonPersonalizedOption = builder.nonPersonalizedOption;
	}

	/** Nothing is fetched; the form is ready on the main thread's next turn. */
	public void load() {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = true;
			if (listener != null)
				listener.onConsentFormLoaded();
		});
	}

	public void show() {
		if (!loaded) {
			if (listener != null)
				listener.onConsentFormError("Consent form is not ready to be displayed.");
			return;
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context)
				.setTitle("Ads")
				.setMessage("Can we use your data to show you relevant ads? Privacy policy: " + privacyUrl)
				.setCancelable(false);
		if (personalizedOption)
			dialog.setPositiveButton("Yes, relevant ads", (d, which) -> close(ConsentStatus.PERSONALIZED));
		if (nonPersonalizedOption)
			dialog.setNegativeButton("No, ads that are less relevant", (d, which) -> close(ConsentStatus.NON_PERSONALIZED));
		dialog.show();

		if (listener != null)
			listener.onConsentFormOpened();
	}

	/**
	 * userPrefersAdFree is always reported as false here, unlike Google's SDK, whose form reports
	 * true when the user picks the ad-free option; this builder offers no such option.
	 */
	private void close(ConsentStatus status) {
		ConsentInformation.getInstance(context).setConsentStatus(status);
		if (listener != null)
			listener.onConsentFormClosed(status, false);
	}

	public static class Builder {
		private final Context context;
		private final URL privacyUrl;
		private ConsentFormListener listener = null;
		private boolean personalizedOption = false;
		private boolean nonPersonalizedOption = false;

		public Builder(Context context, URL privacyUrl) {
			this.context = context;
			this.privacyUrl = privacyUrl;
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder withPersonalizedAdsOption() {
			personalizedOption = true;
			return this;
		}

		public Builder withNonPersonalizedAdsOption() {
			nonPersonalizedOption = true;
			return this;
		}

		public ConsentForm build() {
			return new ConsentForm(this);
		}
	}
}
