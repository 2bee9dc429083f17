/*
 * Stand-in for Google's consent SDK: the answer to a consent status update.
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
	void onConsentInfoUpdated(ConsentStatus consentStatus);

	void onFailedToUpdateConsentInfo(String reason);
}
