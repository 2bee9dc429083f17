/*
 * Sets up banner, interstitial and rewarded video ads for one of two networks, chosen by the
 * adNetwork string ("admob" or "amazon"). It attaches the banner to the activity's content view
 * and reports load, click, close and reward events through CppCom. The constructor builds the
 * views first and then runs the consent check. For AdMob, no ad is requested until that check or
 * the consent form settles showPersonalizedAds and calls adMobRequest(ALL); the Amazon ads start
 * loading during setup. Failed loads are retried after a delay, and used or dismissed ads are
 * requested again. bannerVisible is shared between showBanner/hideBanner and the load callbacks,
 * so a banner that arrives while hidden stays hidden.
 */
package com.dalmelia.framework;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class AdManager {
    /**
     * The state last asked for through showBanner or hideBanner. The banner load callbacks read
     * it, so a newly loaded banner keeps that state.
     */
    boolean bannerVisible = false;
    boolean bannerReceived = false;
    /**
     * Written by both networks' interstitial callbacks, but only the Amazon branch of
     * showInterstitial reads it; the AdMob branch asks the view's isLoaded() instead.
     */
    boolean interstitialReceived = false;
    boolean rewardReceived = false;
    /**
     * Matched exactly against "admob" and "amazon" by initAds, showBanner, showInterstitial and
     * hideBanner; any other value sets up neither network.
     */
    String adNetwork = "";
    boolean smartbanner = false;
    /**
     * Starts false and is set by the consent callbacks before any AdMob request; while false,
     * every AdMob request carries the npa=1 extra.
     */
    boolean showPersonalizedAds = false;
    String publisherId = "";
    String privacyPolicyUrl = "";

    /**
     * Period in milliseconds (45000 = 45 s) between the Amazon banner's timed reloads.
     */
    private long bannerReloadTime = 45000;
    /**
     * Holds what helper.setInterval returns, so onDestroy can cancel the reloads.
     */
    private Timer bannerReloadTimer = null;

    /**
     * Kept as a field because the listener's onConsentFormLoaded must reach the same form to show
     * it.
     */
    public ConsentForm form = null;
    private AdView bannerView = null;
    private InterstitialAd interstitialView = null;
    private RewardedVideoAd rewardView;
    private AdLayout bannerViewAmazon = null;
    private com.amazon.device.ads.InterstitialAd interstitialAmazonView = null;
    Activity activity;

    /**
     * The order matters: initAds creates the ad views before checkPersonalizedAds, whose callbacks
     * end in adMobRequest, and adMobRequest skips any view that is still null.
     */
    public AdManager(Activity activity, String adNetwork, String publisherId, boolean smartbanner, String privacyPolicyUrl) {
        this.activity = activity;
        this.adNetwork = adNetwork;
        this.smartbanner = smartbanner;
        this.publisherId = publisherId;
        this.privacyPolicyUrl = privacyPolicyUrl;

        initAds();
        checkPersonalizedAds();
    }

    /**
     * Selects which AdMob formats adMobRequest loads; ALL loads each of the three that was set up.
     */
    enum adType {ALL, BANNER, INTERSTITIAL, REWARDVIDEO};

    /**
     * Asks the consent SDK for the status of publisherId. Every outcome either requests ads at
     * once with showPersonalizedAds decided, or hands off to the consent form, which requests them
     * when it closes or fails.
     */
    void checkPersonalizedAds() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(activity);
        String[] publisherIds = {publisherId};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                boolean bInEea = ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown();
                // An explicit user choice wins. Example: NON_PERSONALIZED sets the flag false even
                // outside the EEA, and only an unknown status falls through to the location check.
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    showPersonalizedAds = true;
                    adMobRequest(adType.ALL);
                } else if (consentStatus ==  ConsentStatus.NON_PERSONALIZED) {
                    showPersonalizedAds = false;
                    adMobRequest(adType.ALL);
                } else if (bInEea == false) {
                    showPersonalizedAds = true; /* outside the EEA no consent is needed */
                    adMobRequest(adType.ALL);
                } else {
                    // The AdMob requests wait here until the form's listener settles the flag.
                    showConsentForm();  /* unknown status inside the EEA */
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                showPersonalizedAds = false;
                // When the status cannot be fetched, ads still load, but as non-personalized.
                adMobRequest(adType.ALL);
            }
        });
    }

    /**
     * Builds a form that offers both the personalized and the non-personalized option. Loading is
     * asynchronous, so showing and every later step happen in the listener.
     */
    public void showConsentForm() {
        URL privacyUrl=null;
        try {
            privacyUrl = new URL(privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            helper.alert("Error", "privacy_policy_url not set", activity);
            // If privacyPolicyUrl does not parse as a URL, the method shows an alert and stops
            // here; no form opens and this path makes no AdMob request.
            return;
        }
        form = new ConsentForm.Builder(activity, privacyUrl)
            .withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormLoaded() {
                    // Consent form loaded successfully.
                    form.show();
                }

                @Override
                public void onConsentFormOpened() {
                    // Consent form was displayed.
                }

                @Override
                public void onConsentFormClosed(ConsentStatus consentStatus, Boolean bUserPrefersAdFree) {
                    // Consent form was closed.
                    if (consentStatus == ConsentStatus.PERSONALIZED) {
                        showPersonalizedAds = true;
                        adMobRequest(adType.ALL);
                    } else if (consentStatus ==  ConsentStatus.NON_PERSONALIZED) {
                        showPersonalizedAds = false;
                        adMobRequest(adType.ALL);
                    } else {
                        showPersonalizedAds = false;
                        adMobRequest(adType.ALL);
                    }
                }

                @Override
                public void onConsentFormError(String errorDescription) {
                    // Consent form error.
                    Log.d("logging", "ad error consent form: "+errorDescription);
                    // A form error still requests ads, as non-personalized, so ads are not held
                    // back by the form.
                    showPersonalizedAds = false;
                    adMobRequest(adType.ALL);
                }
        })
        .withPersonalizedAdsOption()
        .withNonPersonalizedAdsOption()
        .build();

        // Starts loading the form; the listener above takes over from here.
        form.load();
    }


    /**
     * Picks the network by exact string match and then hides the banner. The added views are shown
     * by default, and the call also sets bannerVisible to false until a caller asks for
     * showBanner.
     */
    public void initAds() {
        if ("admob".equals(adNetwork)) {
            initAdMob();
        } else if ("amazon".equals(adNetwork)) {
            initAmazon();
        }

        hideBanner();
    }

    /**
     * Registers the app key and builds a banner sized for the orientation, placed by config.adPos.
     * It starts loading the banner, sets up the timed reload, then builds and loads the
     * interstitial; the listeners turn SDK events into CppCom calls.
     */
    public void initAmazon() {
        AdRegistration.setAppKey(config.adAmazon);
        // In debug mode, ad requests are marked as test requests.
        if (config.debugMode) {
            // make test ad requests
            AdRegistration.enableTesting(true);
        }
        FrameLayout.LayoutParams params;
        int extramarginX = 0;
        int extramarginY = 0;


        // In landscape, a fixed 600x90 dp banner is scaled to 0.8 around its centre, which leaves
        // a border of 0.2 of its size, half on each side. Example at density 2: params are
        // 1200x180 px, extramarginX = ceil(1200*0.2*0.5) = 120 and extramarginY =
        // ceil(180*0.2*0.5) = 18. The ceil absorbs the float error in 1.0f - 0.8f.
        if (DeviceInfo.screenWidth > DeviceInfo.screenHeight) {
            bannerViewAmazon = new AdLayout(activity, AdSize.SIZE_600x90);
            float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
            params = new FrameLayout.LayoutParams((int) (600 * density), (int) (90 * density));

            bannerViewAmazon.setScaleX(0.8f);
            bannerViewAmazon.setScaleY(0.8f);
            // the scaled view leaves this fraction of its size as an empty border
            float delta = 1.0f - 0.8f;
            extramarginX = (int) Math.ceil(params.width * delta * 0.5f);
            extramarginY = (int) Math.ceil(params.height * delta * 0.5f);
        } else {
            // In portrait, the banner spans the full width at its own height and the extra margins
            // stay 0, so the margin changes below do nothing.
            bannerViewAmazon = new AdLayout(activity);
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        // Margins shrink only on the edges the gravity anchors to, pulling the scaled banner flush
        // against them. A centred axis gets no margin change, and an unrecognised adPos falls back
        // to bottom centre.
        if (config.adPos.equals("bottomRight")) {
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin -= extramarginY;
            params.rightMargin -= extramarginX;
        } else if (config.adPos.equals("bottomLeft")) {
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
            params.bottomMargin -= extramarginY;
            params.leftMargin -= extramarginX;
        } else if (config.adPos.equals("topRight")) {
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.topMargin -= extramarginY;
            params.rightMargin -= extramarginX;
        } else if (config.adPos.equals("topLeft")) {
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.topMargin -= extramarginY;
            params.leftMargin -= extramarginX;
        } else if (config.adPos.equals("topCenter")) {
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.topMargin -= extramarginY;
        } else {
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.bottomMargin -= extramarginY;
        }

        activity.addContentView(bannerViewAmazon, params);

        // Reports banner results to CppCom and fetches a new banner after an expanded ad
        // collapses.
        class BannerAdListener extends DefaultAdListener {

            @Override
            public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
                Log.d("logging", "ad (amazon) received");
                Log.d("Ads", "ad (amazon) received");
                // A banner that loads while hidden is kept GONE. A visible banner is left as it
                // is, because showBanner already made it visible.
                if (!bannerVisible)
                    bannerViewAmazon.setVisibility(View.GONE);

                CppCom.adSetBannerLoaded(true);
            }

            @Override
            public void onAdFailedToLoad(final Ad ad, final AdError error) {
                bannerReceived = false;
                Log.d("logging", "no ad (amazon) received");
                Log.d("Ads", "no ad (amazon) received");
                CppCom.adSetBannerLoaded(false);
            }

            @Override
            public void onAdExpanded(Ad ad) {
                Log.d("logging", "ad (amazon) clicked");
                Log.d("Ads", "ad (amazon) clicke");
                CppCom.adSetBannerClicked();
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                // Requests a fresh banner once the user returns from the expanded ad.
                bannerViewAmazon.loadAd();
            }
        }
        // The listener is attached before the first loadAd, so the first result is reported.
        bannerViewAmazon.setListener(new BannerAdListener());

        // request an ad on your UI thread.
        AdTargetingOptions targetingOptions = new AdTargetingOptions();
        // The first banner request, with default targeting options.
        bannerViewAmazon.loadAd(targetingOptions);

        // reload
        bannerReloadTimer = helper.setInterval(new Runnable()  {
            // Runs every bannerReloadTime ms from setup onward, whether or not the banner is
            // shown; onDestroy cancels it.
            public void run()  {
                Log.d("logging", "ad (amazon) reload");
                bannerViewAmazon.loadAd();
            }
        }, bannerReloadTime);

        // interstitial
        interstitialAmazonView = new com.amazon.device.ads.InterstitialAd(activity);

        // Tracks whether an interstitial is ready. It retries 5 s after a failed load and reloads
        // 2 s after a dismissal, so a new ad is usually waiting by the next showInterstitial.
        class InterstitialAdListener extends DefaultAdListener {

            @Override
            public void onAdLoaded(com.amazon.device.ads.Ad ad, AdProperties adProperties) {
                // Your application can now display the ad. You can call the showAd() method now.
                Log.d("logging", "interstitial ad (amazon) received");
                Log.d("Ads", "interstitial ad (amazon) received");
                interstitialReceived = true;
                CppCom.adSetInterstitialLoaded(true);

            }

            @Override
            public void onAdFailedToLoad(final Ad ad, final AdError error) {
                Log.d("logging", "interstitial ad (amazon) no ad received");
                Log.d("Ads", "interstitial ad (amazon) no ad received");
                interstitialReceived = false;
                // The retry waits 5000 ms through helper.setTimeout, and its loadAd goes through
                // helper.runOnUiThreadAndWait with the activity.
                int waitms=5000; // ms
                helper.setTimeout(new Runnable() {
                    public void run() {
                        helper.runOnUiThreadAndWait(new Runnable() {
                            public void run() {
                                interstitialAmazonView.loadAd(); // interstitial
                            }
                        }, activity);
                    }
                }, waitms);

                // Reported after the retry is scheduled, so the C++ side learns of the failure at
                // once.
                CppCom.adSetInterstitialLoaded(false);
            }

            @Override
            public void onAdDismissed(com.amazon.device.ads.Ad ad) {
                Log.d("logging", "interstitial ad (amazon) dismissed");
                Log.d("Ads", "interstitial ad (amazon) dismissed");
                // Cleared at once, so during the 2 s wait showInterstitial asks for a load instead
                // of showing the used ad again.
                interstitialReceived = false;
                int waitms=2000; // ms
                helper.setTimeout(new Runnable() {
                    public void run() {
                        helper.runOnUiThreadAndWait(new Runnable() {
                            public void run() {
                                interstitialAmazonView.loadAd(); // interstitial
                            }
                        }, activity);
                    }
                }, waitms);
            }

            @Override
            public void onAdExpanded(Ad ad) {
                Log.d("logging", "interstitial ad (amazon) clicked");
                Log.d("Ads", "interstitial ad (amazon) clicked");
                CppCom.adSetInterstitialClicked();
            }


        }

        // As with the banner, the listener must be set before this first load so its result is
        // seen.
        interstitialAmazonView.setListener(new InterstitialAdListener());
        interstitialAmazonView.loadAd();
    }


    /**
     * Builds only those AdMob formats whose config ad unit id passes its check, so any subset can
     * be enabled. No ad is loaded here; requests come later from adMobRequest after the consent
     * check.
     */
    public void initAdMob() {

        if (config.adMobIdBanner != "") {
            // banner
            if (bannerView != null) {
                ((ViewManager)activity.getParent()).removeView(bannerView);
            }
            bannerView = new AdView(activity);
            bannerView.setAdUnitId(config.adMobIdBanner);
            // smartbanner picks the adaptive SMART_BANNER size over the standard BANNER size.
            if (smartbanner)
                bannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            else
                bannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            FrameLayout.LayoutParams params;
            // The same adPos names as the Amazon layout, with bottom centre as the default. The
            // size is WRAP_CONTENT, so no scaling or margin correction is needed.
            if (config.adPos.equals("bottomRight")) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            } else if (config.adPos.equals("bottomLeft")) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
            } else if (config.adPos.equals("topRight")) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            } else if (config.adPos.equals("topLeft")) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            } else if (config.adPos.equals("topCenter")) {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            } else {
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }

            activity.addContentView(bannerView, params);

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    bannerReceived = true;
                    Log.d("logging", "banner ad (admob) received");
                    Log.d("Ads", "banner ad (admob) received");
                    // Re-applies the visible state and the black background only when a caller has
                    // asked for the banner; a hidden banner stays INVISIBLE.
                    if (bannerVisible)
                        showBanner();

                    CppCom.adSetBannerLoaded(true);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    bannerReceived = false;
                    Log.d("logging", "no banner ad (admob) received "+errorCode+")");
                    Log.d("Ads", "no banner ad (admob) received "+errorCode+")");
                    CppCom.adSetBannerLoaded(false);

                    // Only the banner is retried, after 5000 ms, so the other formats are not
                    // reloaded.
                    int waitms=5000; // ms
                    helper.setTimeout(new Runnable() {
                        public void run() {
                            helper.runOnUiThreadAndWait(new Runnable() {
                                public void run() {
                                    adMobRequest(adType.BANNER); // retry banner
                                }
                            }, activity);
                        }
                    }, waitms);

                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.d("logging", "banner ad (admob) clicked");
                    Log.d("Ads", "banner ad (admob) clicked");

                }

                // A click is reported only when the ad takes the user out of the app; onAdOpened
                // above only logs.
                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    CppCom.adSetBannerClicked();
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when when the user is about to return
                    // to the app after tapping on an ad.
                }
            });

        }
        if (config.adMobIdInterstitial != "") {
            // interstitial
            interstitialView = new InterstitialAd(activity);
            interstitialView.setAdUnitId(config.adMobIdInterstitial);
            interstitialView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialReceived = true;
                    Log.d("logging", "interstitial ad (admob) received");
                    Log.d("Ads", "interstitial ad (admob) received");
                    CppCom.adSetInterstitialLoaded(true);
                }
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    interstitialReceived = false;
                    Log.d("logging", "interstitial ad (admob) no ad received "+errorCode+")");
                    Log.d("Ads", "interstitial ad (admob) no ad received "+errorCode+")");
                    CppCom.adSetInterstitialLoaded(false);

                    int waitms=5000; // ms
                    helper.setTimeout(new Runnable() {
                        public void run() {
                            helper.runOnUiThreadAndWait(new Runnable() {
                                public void run() {
                                    adMobRequest(adType.INTERSTITIAL); // retry interstitial
                                }
                            }, activity);
                        }
                    }, waitms);
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.d("logging", "interstitial ad (admob) clicked");
                    Log.d("Ads", "interstitial ad (admob) clicked");

                }

                @Override
                public void onAdLeftApplication() {
                    // Code to be executed when the user has left the app.
                    adMobRequest(adType.INTERSTITIAL);
                    CppCom.adSetInterstitialClicked();
                }

                @Override
                public void onAdClosed() {
                    // The next interstitial is requested before the closure is reported, so
                    // loading starts as early as possible.
                    adMobRequest(adType.INTERSTITIAL); // refresh
                    CppCom.adSetInterstitialClosed();

                    // Code to be executed when when the interstitial ad is closed.
                }

            });
        }
        if (config.adMobIdReward != "") {
            // The rewarded video comes from MobileAds as the shared instance for this activity,
            // not a view added to the layout.
            rewardView = MobileAds.getRewardedVideoAdInstance(activity);
            rewardView.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewarded(RewardItem reward) {
                    Log.d("logging", "reward ad (admob): rewarded ("+reward.getType()+", amount="+reward.getAmount()+")");
                    Log.d("Ads", "reward ad (admob): rewarded ("+reward.getType()+", amount="+reward.getAmount()+")");
                    // Passes the reward type and amount unchanged to CppCom.
                    CppCom.adSetRewarded(reward.getType(), reward.getAmount());
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    CppCom.adSetRewardClicked();
                    // A clicked reward ad is used up, so a new one is requested after the click is
                    // reported.
                    adMobRequest(adType.REWARDVIDEO); // refresh
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    adMobRequest(adType.REWARDVIDEO); // refresh
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    rewardReceived = false;
                    Log.d("logging", "reward ad (admob) no ad received (code="+errorCode+")");
                    Log.d("Ads", "reward ad (admob) no ad received (code="+errorCode+")");
                    CppCom.adSetRewardLoaded(false);

                    // The rewarded retry waits 10000 ms, twice the 5000 ms used for banner and
                    // interstitial retries.
                    int waitms=10000; // ms
                    helper.setTimeout(new Runnable() {
                        public void run() {
                            helper.runOnUiThreadAndWait(new Runnable() {
                                public void run() {
                                    adMobRequest(adType.REWARDVIDEO); // retry
                                }
                            }, activity);
                        }
                    }, waitms);
                }

                @Override
                public void onRewardedVideoAdLoaded() {
                    rewardReceived = true;
                    Log.d("logging", "reward ad (admob) received");
                    Log.d("Ads", "reward ad (admob) received");
                    CppCom.adSetRewardLoaded(true);
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    Log.d("logging", "reward ad (admob) clicked");
                    Log.d("Ads", "rewad ad (admob) clicked");
                }
                // This method is called when Rewarded Video has started playing.
                @Override
                public void onRewardedVideoStarted() {}
                // This method is called when Rewarded Video has finished playing.
                @Override
                public void onRewardedVideoCompleted() {
                }
            });
        }

    }

    /**
     * Builds one AdRequest for each format that has a view, passes its ad unit id check and
     * matches type; all of them share the extras bundle. Example: BANNER with all three set up
     * loads only the banner, while ALL loads all three.
     */
    public void adMobRequest(adType type) {
        Bundle extras = new Bundle();
        if (!showPersonalizedAds) {
            // Marks the request as non-personalized when consent has not allowed personalized ads.
            extras.putString("npa", "1");
        }

        if (bannerView!=null && config.adMobIdBanner != "" && (type==adType.ALL || type==adType.BANNER)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("4A5E9F93751DD46BCE6920DE42D7C253")
                    .addTestDevice("52D304D4398E90EF0C35CF487EEC449A")
                    .addTestDevice("E934E889920E23CF5D720898A5311337")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras) // extras
                    .build();
            bannerView.loadAd(adRequest);
        }
        if (interstitialView!=null && config.adMobIdInterstitial != "" && (type==adType.ALL || type==adType.INTERSTITIAL)) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("52D304D4398E90EF0C35CF487EEC449A")
                    .addTestDevice("E934E889920E23CF5D720898A5311337")
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras) // extras
                    .build();

            interstitialView.loadAd(adRequest);
        }
        if (rewardView!=null && config.adMobIdReward != "" && (type==adType.ALL || type==adType.REWARDVIDEO)) {
            // Only the rewarded branch sets this key, after the banner and interstitial requests
            // have already been built from the same bundle.
            extras.putBoolean("_noRefresh", true);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras) // extras
                    .build();

            // The rewarded API takes the ad unit id on each load call, not once on the view.
            rewardView.loadAd(config.adMobIdReward, adRequest);
        }
    }

    /**
     * bannerVisible is set before the view check, so an AdMob banner that is still loading shows
     * itself in onAdLoaded. The Amazon banner is made visible at once.
     */
    public void showBanner() {
        Log.d("logging", "show ad");
        bannerVisible = true;
        if (bannerView != null && adNetwork.equals("admob")) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.setBackgroundColor(Color.BLACK);
        }
        else if (bannerViewAmazon != null && adNetwork.equals("amazon")) {
            bannerViewAmazon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * AdMob asks the view whether it is loaded and only logs when it is not. For Amazon, when no
     * interstitial is ready, the call requests one instead of showing anything, so the caller must
     * call again later.
     */
    public void showInterstitial() {
        if (interstitialView != null && adNetwork.equals("admob")) {
            if (interstitialView.isLoaded()) {
                interstitialView.show();
                Log.d("logging", "show ad interstitial");
            } else {
                Log.d("logging", "show ad interstitial (ad not loaded)");
            }
        }
        else if (interstitialAmazonView != null && adNetwork.equals("amazon")) {

            if (interstitialReceived) {
                interstitialAmazonView.showAd();
                Log.d("logging", "show ad interstitial");
            }
            else
            {
                interstitialAmazonView.loadAd(); // reload
            }
        }
    }
    /**
     * Does nothing when no video is loaded, and unlike the other show methods it does not check
     * adNetwork.
     */
    public void showReward() {
        if (rewardView != null) {
            if (rewardView.isLoaded()) {
                rewardView.show();
            }
        }
    }

    /**
     * AdMob uses INVISIBLE, which keeps the banner's layout space; Amazon uses GONE, which frees
     * it.
     */
    public void hideBanner() {
        bannerVisible = false;
        Log.d("logging", "hide ad");
        if (bannerView != null && adNetwork.equals("admob")) {
            bannerView.setVisibility(View.INVISIBLE);
        }
        else if (bannerViewAmazon != null && adNetwork.equals("amazon")) {
            bannerViewAmazon.setVisibility(View.GONE);
        }
    }

    /**
     * Only the AdMob banner and the rewarded video are paused; the Amazon views and both
     * interstitials are left running.
     */
    public void onPause() {
        if (bannerView!=null) bannerView.pause();
        if (rewardView!=null) rewardView.pause();
    }

    public void onResume() {
        if (bannerView!=null) bannerView.resume();
        if (rewardView!=null) rewardView.resume();
    }

    /**
     * Releases the banner views and the reward video, and stops the Amazon banner's reloads.
     */
    public void onDestroy() {
        if (bannerView!=null) bannerView.destroy();
        if (rewardView!=null) rewardView.destroy();

        if (bannerViewAmazon!=null) bannerViewAmazon.destroy();
        // Cancelling the timer stops the periodic loadAd calls on the Amazon banner.
        if (bannerReloadTimer!=null) bannerReloadTimer.cancel();
    }

}
