/*
 * Sends events to Firebase Analytics and to the Facebook app-event logger. Each backend is used
 * only after its own init method has run; before that it is skipped without error.
 */
package bible.audio.en.francais.provisipeleri;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;

    public void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(Context context, String category, String action, String label) {
        // Only logEvent honours the tracking setting; logScreen sends regardless of it.
        if (AppHelper.INSTANCE.isTrackingEnabled(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", action);
                bundle.putString("Label", label);
                // Firebase event names cannot contain spaces, so a category such as "Tool service"
                // becomes "Tool_service". Facebook receives the category unchanged, with the
                // action as the parameter key.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle bundle = new Bundle();
                bundle.putString(action, label);
                facebookLogger.logEvent(category, bundle);
            }
        }
    }

    public void logScreen(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            // screen_class takes the activity's class name relative to its package.
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
