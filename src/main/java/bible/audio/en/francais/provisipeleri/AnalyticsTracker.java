package bible.audio.en.francais.provisipeleri;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.g_2;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static g_2 facebookLogger;

    /**
     * Until this runs, Firebase events and screens are skipped.
     */
    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(Context context, String category, String action, String label) {
        // Only events depend on the tracking setting; logScreen ignores it.
        if (AppHelper.INSTANCE.isTrackingEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Firebase event names allow no spaces, so "Tool service" becomes "Tool_service".
                firebaseAnalytics.a(category.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                // The Facebook bundle is keyed by the action itself, with the label as its value.
                bundle.putString(action, label);
                facebookLogger.g(category, bundle);
            }
        }
    }

    public void logScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.a("screen_view", bundle);
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = g_2.h(context);
    }
}
