/*
 * Reacts to full-screen events of a loaded AdMob interstitial, reaching the manager, context and
 * ad unit through the load callback that created it. Dismissals and clicks log to analytics and
 * clear the shared loaded flag, so the manager's showAd will not show an ad again until a new load
 * succeeds.
 */
package bible.audio.en.francais.provisipeleri;

import bible.audio.en.francais.MpnoxAchev;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdmobAdEventCallback extends FullScreenContentCallback {
    final AdmobLoadCallback loadCallback;

    AdmobAdEventCallback(AdmobLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        loadCallback.adManager.interstitialAd = null;
        loadCallback.adManager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
        MpnoxAchev.admobAdLoaded = false;
    }

    @Override
    public void onAdClicked() {
        // Called when a click is recorded for an ad.
        loadCallback.adManager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Clicked");
        MpnoxAchev.admobAdLoaded = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        loadCallback.adManager.interstitialAd = null;
        // This counter is shared with load failures. Starting from 0, failures one to three each
        // request a new ad, and the fourth does not.
        MpnoxAchev.admobAdFailures++;
        if (MpnoxAchev.admobAdFailures <= 3)
            loadCallback.adManager.loadAd(loadCallback.context, loadCallback.adUnitId);

        loadCallback.adManager.analytics.logEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
    }
}
