/*
 * Loads and shows a Facebook Audience Network interstitial, keeping the current ad in a public
 * field and reporting readiness through the shared interstitialReady flag. Each loadAd call
 * replaces the stored ad with a new one and a new listener bound to the given context.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.Context;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum InterstitialAdManager {
    INSTANCE;

    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;


    /**
     * For ad-free users, clears the saved ad state and returns true without showing anything.
     * Otherwise returns true only when a loaded ad reports that it was shown.
     */
    public boolean showAd(Context context) {
        if (appHelper.isAdFree(context)) {
            appHelper.saveAdState(context, "");
            return true;
        }
        return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
    }

    public void loadAd(final Context context) {

        interstitialAd = new InterstitialAd(
                context,
                context.getResources().getString(R.string.dlaposepConduis));
        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clicks and dismissals clear this flag again.
                MpnoxAchev.interstitialReady = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                MpnoxAchev.interstitialReady = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                MpnoxAchev.interstitialReady = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                MpnoxAchev.facebookAdFailures++;
                // Unlike the AdMob limit of 3 inclusive, this counter reloads only while it stays
                // below 3: failures one and two retry, and the third does not.
                if (MpnoxAchev.facebookAdFailures < 3) loadAd(context);
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

        };

        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(listener)
                        .build());
    }
}
