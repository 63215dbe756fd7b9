/*
 * Receives the result of one AdMob interstitial load started by the manager. It keeps the context
 * and ad unit id so that a failure can request the same ad again.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.Context;

import bible.audio.en.francais.MpnoxAchev;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdmobLoadCallback extends InterstitialAdLoadCallback {
    final Context context;
    final String adUnitId;
    final AdmobInterstitialManager adManager;

    AdmobLoadCallback(AdmobInterstitialManager adManager, Context context, String adUnitId) {
        this.adManager = adManager;
        this.context = context;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Handle the error
        adManager.interstitialAd = null;
        // This counter is shared with show failures, so reloads happen only while the running
        // total is at most 3.
        MpnoxAchev.admobAdFailures++;
        if (MpnoxAchev.admobAdFailures <= 3) adManager.loadAd(context, adUnitId);

        adManager.analytics.logEvent(context, "Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        MpnoxAchev.admobAdLoaded = true;
        // The ad is stored before the event callback is attached, because the attach call reads it
        // back from the manager's field.
        adManager.interstitialAd = interstitialAd;
        adManager.interstitialAd.setFullScreenContentCallback(new AdmobAdEventCallback(this));
    }
}
