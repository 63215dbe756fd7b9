package bible.audio.en.francais.provisipeleri;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import bible.audio.en.francais.MpnoxAchev;

public enum AdmobInterstitialManager {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    public InterstitialAd interstitialAd;
    private final AppHelper prefs = AppHelper.INSTANCE;
    private boolean shown;

    /**
     * Shows the ad only when one is loaded and the load callback has set admobAdLoaded. The returned
     * flag is only ever set to true here.
     */
    public synchronized boolean showAd(Context context, AppCompatActivity activity) {
        if (prefs.isAdFree(context)) {
            prefs.saveAdState(context, "");
        } else if (interstitialAd != null && MpnoxAchev.admobAdLoaded) {
            shown = true;
            interstitialAd.show(activity);
        }
        return shown;
    }

    public void loadAd(final Context context, final String adUnitId) {
        // The result arrives in AdmobLoadCallback, which retries on failure.
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new AdmobLoadCallback(this, context, adUnitId));
    }
}
