/*
 * Handles taps on the notification's shortcut buttons on a background worker thread. The intent's
 * action names the button. When the app is restricted or does not need the overlay permission, the
 * service picks the matching screen directly; otherwise it hands the action to PassaRanger. The
 * Daily case also copies the saved daily verse into extras.
 */
package bible.audio.en.francais.provisipeleri;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.PassaRanger;
import bible.audio.en.francais.activities.TaposacBaals;

import java.util.ArrayList;

public class CeluilaBalust extends IntentService {

    private final AppHelper appHelper = AppHelper.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public CeluilaBalust() {
        // The string names the worker thread that IntentService creates.
        super("notificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = null;

        Context context = getApplicationContext();

        // Below Android 12, a close-dialogs broadcast collapses the notification shade before the
        // screen opens. Any failure is only logged, so the tap is still handled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception ex) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + ex);
            }
        }

        if (intent != null) {
            action = intent.getAction();
            // A missing action is logged with a null label and leads to no activity start.
            analytics.logEvent(context, "Toolbar", "Action", action);
        }

        if (action != null) {
            Intent notificationIntent = null;
            // Unknown actions match no case, leave the intent null and start nothing.
            if (appHelper.isRestricted(context) || !appHelper.needsOverlayPermission(context)) {
                switch (action) {
                    case "Bible":
                        notificationIntent = new Intent(context, CeluiciRwbat.class);
                        break;
                    case "Favorites":
                        notificationIntent = new Intent(context, FondeesVerront.class);
                        break;
                    case "Notes":
                        notificationIntent = new Intent(context, NotesListActivity.class);
                        break;
                    case "Daily":
                        notificationIntent = new Intent(context, TaposacBaals.class);
                        // List layout: 0 chapter count, 1 text, 2 book id, 3 book name, 4 verse, 5
                        // chapter, 7 image id; index 6 is not read. A non-empty list needs at
                        // least 8 entries, and a non-numeric entry throws. An empty list opens the
                        // screen without extras.
                        ArrayList<String> list = appHelper.getDailyVerseData(context);
                        if (list.size() > 0) {
                            int chapterCount = Integer.parseInt(list.get(0));
                            String v_text = list.get(1);
                            int b_id = Integer.parseInt(list.get(2));
                            String b_name = list.get(3);
                            int v_number = Integer.parseInt(list.get(4));
                            int c_number = Integer.parseInt(list.get(5));
                            int imgID = Integer.parseInt(list.get(7));

                            // The chapter count goes under ChapQuant and the image id under imgBg.
                            // Every Daily launch that has data is tagged with from set to daily.
                            notificationIntent.putExtra("ChapQuant", chapterCount);
                            notificationIntent.putExtra("v_text", v_text);
                            notificationIntent.putExtra("b_name", b_name);
                            notificationIntent.putExtra("v_number", v_number);
                            notificationIntent.putExtra("c_number", c_number);
                            notificationIntent.putExtra("b_id", b_id);
                            notificationIntent.putExtra("imgBg", imgID);
                            notificationIntent.putExtra("from", "daily");
                        }
                        break;
                    case "Random":
                        // Random opens the same screen as Daily but without extras.
                        notificationIntent = new Intent(context, TaposacBaals.class);
                        break;
                    case "Settings":
                        notificationIntent = new Intent(context, MilieuDeser.class);
                        break;
                }
            } else
                notificationIntent = new Intent(context, PassaRanger.class).putExtra("Action", action);
            if (notificationIntent != null) {
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP
                // reuses an existing copy of the screen in that task by closing the activities
                // above it.
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(notificationIntent);
            }
        }
    }
}
