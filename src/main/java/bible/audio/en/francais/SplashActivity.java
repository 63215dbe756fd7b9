package bible.audio.en.francais;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;

import app.bible.database.d_2;

public class SplashActivity extends e.b_2 {

    private static SplashActivity instance;
    public final AppHelper appHelper = AppHelper.INSTANCE;
    public final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    public SharedPreferences prefs;
    public d_2 manager;
    public boolean adsEnabled;
    public Context context;

    public static synchronized SplashActivity getInstance() {
        if (instance == null) {
            instance = new SplashActivity();
        }
        return instance;
    }

    public SharedPreferences getPrefs(Context context) {
        return appHelper.getPrefs(context.getApplicationContext());
    }

    public d_2 initAds(Context context) {
        if (prefs == null) {
            prefs = getPrefs(context);
        }

        boolean termsAccepted = prefs.getBoolean("jbethseAdressa", false);
        adsEnabled = termsAccepted;
        MpnoxAchev.adsTermsAccepted = termsAccepted;

        manager = d_2.b0(context.getApplicationContext());

        if (!adsEnabled) {
            manager.s0();
        } else if (manager != null && !manager.i0()) {
            manager.e0();
        }

        return manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initAds(this);
        prefs = getPrefs(this);
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MpnoxAchev.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appHelper.updateSession(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appHelper.updateSession(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
