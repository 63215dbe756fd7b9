/*
 * Receives Firebase Cloud Messaging data messages and registers the device's FCM token with the
 * app's server. onMessageReceived copies five payload keys into strings, turning missing keys into
 * empty strings, and passes them to NotificationHelper.dispatch. registerToken fetches the current
 * token and saves it with the app version code in preferences. It then sends the token through
 * PushRegistrar and logs whether the server answered.
 */
package bible.audio.en.francais.autoritournai;

import android.content.Context;
import android.content.SharedPreferences;

import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

public class PareiMagni extends FirebaseMessagingService {

    private static PareiMagni instance;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;

    /**
     * Returns a plain object created with new for calling registerToken. Incoming messages are
     * delivered to the instance the system creates for the service.
     */
    public static PareiMagni getInstance() {
        if (instance == null) {
            instance = new PareiMagni();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The Title value doubles as the command that dispatch switches on, and Extra is passed on
        // as the expiration value.
        String title = remoteMessage.getData().get("Title") != null ? remoteMessage.getData().get("Title") : "";
        String message = remoteMessage.getData().get("Description") != null ? remoteMessage.getData().get("Description") : "";
        String url = remoteMessage.getData().get("Link") != null ? remoteMessage.getData().get("Link") : "";
        String expiry = remoteMessage.getData().get("Extra") != null ? remoteMessage.getData().get("Extra") : "";
        String image = remoteMessage.getData().get("BigImg") != null ? remoteMessage.getData().get("BigImg") : "";

        NotificationHelper.INSTANCE.dispatch(this, title, message, url, expiry, image);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    public void registerToken(Context context) {
        final SharedPreferences prefs = appHelper.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            // A failed token fetch is logged with its exception, and nothing is
                            // stored or sent.
                            logger.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }

                        String token = task.getResult();
                        int currentVersion = appHelper.getVersionCode(context);

                        SharedPreferences.Editor editor = prefs.edit();
                        // The token is stored before the server call, so a saved token does not
                        // mean the server accepted it.
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", currentVersion);
                        editor.apply();

                        PushRegistrar.INSTANCE.sendRegistration(token, new RegistrationCallback() {
                            @Override
                            public void onResult(String res) {
                                // A failed request hands back null; the next start registers again.
                                if (res == null) {
                                    logger.logEvent(context, "Register FCM", "Fail", "No answer");
                                    return;
                                }
                                logger.logEvent(context, "Register FCM", "Ok", "Fine");
                            }
                        });
                    }
                });
    }
}
