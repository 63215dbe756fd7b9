package bible.audio.en.francais.provisipeleri;

import android.content.Context;

import bible.audio.en.francais.MpnoxAchev;

public enum AdmobInterstitialManager {
    INSTANCE;

    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    public p3.a_2 interstitialAd;
    private final AppHelper prefs = AppHelper.INSTANCE;
    private boolean loading;

    /**
     * Shows the ad only when one is loaded and the load callback has set adsDisabled. The returned
     * flag is only ever set to true here.
     */
    public synchronized boolean showAd(Context context, e.b_2 adType) {
        if (prefs.isAdFree(context)) {
            prefs.saveAdState(context, "");
        } else if (interstitialAd != null && MpnoxAchev.adsDisabled) {
            loading = true;
            interstitialAd.d(adType);
        }
        return loading;
    }

    public void loadAd(final Context context, final String adUnitId) {
        // The result arrives in AdmobLoadCallback, which retries on failure.
        p3.a_2.a(context, adUnitId, new e3.e_2.a_2().c(), new AdmobLoadCallback(this, context, adUnitId));
    }
}
