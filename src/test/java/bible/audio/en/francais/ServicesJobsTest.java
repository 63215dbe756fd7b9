/*
 * Robolectric tests of the toolbar notification and the push-message service. setUp clears the
 * app's static state and copies the database, and then each test drives the real components. For
 * the toolbar, the startup path runs from the application to the ArrivaEsdra notification, whose
 * buttons send actions to CeluilaBalust, which opens screens either directly or through the
 * PassaRanger launcher and home. For push, bundles go straight into PareiMagni.onMessageReceived,
 * where the title picks an action and other messages post the notification with id 514730.
 * BackendServer answers the launcher's remote-config and push-token requests.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import backend.BackendServer;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.PassaRanger;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.autoritournai.PareiMagni;
import bible.audio.en.francais.provisipeleri.ArrivaEsdra;
import bible.audio.en.francais.provisipeleri.CeluilaBalust;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

/** The toolbar notification, its buttons, push messages and push registration. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Base address of the local BackendServer; push links and the big image are built from it so
     * the service fetches them locally.
     */
    private static final String SERVER = "https://127.0.0.1:18443/";
    private Application app;
    private SharedPreferences prefs;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The app's own preference file, opened under the same name and mode the app uses, so
        // reads here see what the components wrote.
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.readyDatabase();
    }

    /** A tap on a toolbar button: the service it sends to handles it; returns the screen it starts. */
    private Intent tap(String action) {
        Robolectric.buildService(CeluilaBalust.class, new Intent(action).setClass(app, CeluilaBalust.class))
                .create().startCommand(0, 1);
        // The service may start its screen after background work, so the main looper is idled
        // until an activity appears (TestSupport fails after 10 s).
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a later tap never sees an
        // earlier tap's screen.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each argument fills the data key the service reads; an empty string stands for an absent
     * field.
     */
    private static void push(String title, String description, String link, String extra, String image) {
        Bundle data = new Bundle();
        data.putString("Title", title);
        data.putString("Description", description);
        data.putString("Link", link);
        data.putString("Extra", extra);
        data.putString("BigImg", image);
        // The message is delivered by calling onMessageReceived directly on a freshly created
        // service, with no messaging backend involved.
        Robolectric.buildService(PareiMagni.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** The launcher started with the intent given, the remote configuration read; returns the screen it opens. */
    private Intent launch(Intent intent) throws Exception {
        BackendServer.start();
        Activity splash = Robolectric.buildActivity(PassaRanger.class, intent).setup().get();
        // The splash stores "store" once it has read the remote config, so its presence marks that
        // the network step is done.
        TestSupport.idleUntil(() -> prefs.contains("store"));
        // Advances the main looper clock by five seconds, so any work the splash posts with a
        // delay of up to that runs before its started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void toolbarNotificationComesWithTheAppStartAndItsButtonsAndContentTapWork() {
        // The toolbar switch lives in the default preferences and must be on before the
        // application's onCreate runs, or startup starts no service.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).commit();
        // Robolectric already ran onCreate before the test; calling it again replays startup with
        // the switch now on.
        app.onCreate();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ArrivaEsdra.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds the service
        // from the recorded intent and runs its start command.
        Robolectric.buildService(ArrivaEsdra.class, started).create().startCommand(0, 1);

        Notification toolbar = shadowOf(notifications).getNotification(1);
        assertEquals(app.getPackageName() + ".toolbarService", toolbar.getChannelId());
        assertEquals(CeluiciRwbat.class.getName(), shadowOf(toolbar.contentIntent).getSavedIntent().getComponent().getClassName());
        // The service records in the app preferences that it is running.
        assertTrue(prefs.getBoolean("serviceActive", false));
        // Inflating the expanded RemoteViews gives real views whose click handlers fire the
        // buttons' PendingIntents, which then show up as started services.
        View bar = toolbar.bigContentView.apply(app, new FrameLayout(app));
        List<String> actions = new ArrayList<>();
        // The ids are in the same order as the expected action list, so each click is checked
        // against one action name.
        for (int id : new int[]{R.id.mplutotRetirai, R.id.wbanliSmgox, R.id.xkofwiEgmz, R.id.cuyxcqRelat, R.id.rygjmuServait, R.id.tdtqmDrusill}) {
            bar.findViewById(id).performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(CeluilaBalust.class.getName(), sent.getComponent().getClassName());
            actions.add(sent.getAction());
        }
        assertEquals(List.of("Bible", "Favorites", "Notes", "Daily", "Random", "Settings"), actions);
    }

    @Test
    public void withTheOverlayPermissionEachButtonOpensItsScreenOnce() {
        // With overlay permission granted, a button opens its screen directly instead of going
        // through the launcher.
        ShadowSettings.setCanDrawOverlays(true);
        // Daily verse record as the app stores it; the Daily screen's v_text comes from the second
        // element and imgBg from the eighth.
        prefs.edit().putString("dailyVerse", "[\"3\",\"Au commencement\",\"2\",\"Exode\",\"1\",\"2\",\"2024-05-01\",\"4\"]").commit();
        Map<String, Class<?>> screens = Map.of("Bible", CeluiciRwbat.class, "Favorites", FondeesVerront.class,
                "Notes", NotesListActivity.class, "Daily", TaposacBaals.class, "Random", TaposacBaals.class,
                "Settings", MilieuDeser.class);
        // Map.of has no fixed order, but each entry is checked on its own, so order does not
        // matter; Daily and Random both open TaposacBaals.
        for (Map.Entry<String, Class<?>> screen : screens.entrySet()) {
            Intent opened = tap(screen.getKey());
            assertEquals(screen.getValue().getName(), opened.getComponent().getClassName());
            // The screens are started from a service, which is not an activity context, so
            // NEW_TASK must be set.
            assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            if (screen.getKey().equals("Daily")) {
                assertEquals("Au commencement", opened.getStringExtra("v_text"));
                assertEquals(2, opened.getIntExtra("c_number", 0));
                assertEquals(4, opened.getIntExtra("imgBg", 0));
            }
        }

        // Home, from the random verse opened by the toolbar, does not open that verse again.
        Activity verse = Robolectric.buildActivity(TaposacBaals.class, tap("Random")).setup().get();
        verse.findViewById(R.id.enombriBetail).performClick();
        Activity home = Robolectric.buildActivity(CeluiciRwbat.class, shadowOf(verse).getNextStartedActivity()).setup().get();
        // The home screen built from the verse's intent starts nothing more, so it does not return
        // to the random verse.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void withoutTheOverlayPermissionAButtonGoesThroughTheLauncherAndHome() throws Exception {
        // Overlay permission is off by default here, so the button first opens the launcher
        // PassaRanger.
        Intent launcher = tap("Favorites");
        assertEquals(PassaRanger.class.getName(), launcher.getComponent().getClassName());
        Intent home = launch(launcher);
        assertEquals(CeluiciRwbat.class.getName(), home.getComponent().getClassName());
        Activity homeScreen = Robolectric.buildActivity(CeluiciRwbat.class, home).setup().get();
        // The action carried through launcher and home ends at the favorites screen.
        assertEquals(FondeesVerront.class.getName(), shadowOf(homeScreen).getNextStartedActivity().getComponent().getClassName());
        // ExtraData is left empty once home has acted on it.
        assertEquals("", prefs.getString("ExtraData", null));
    }

    @Test
    public void launcherRegistersThePushTokenWithTheInstallReferrer() throws Exception {
        prefs.edit().putString("installReferer", "utm_source=test").commit();
        // The registrations list is static and shared with earlier tests, so it is emptied first
        // so that only this launch can match.
        BackendServer.registrations.clear();
        launch(new Intent(app, PassaRanger.class));
        // Registration happens in the background after the token is known, so the test waits for a
        // body that carries the stored referrer.
        TestSupport.idleUntil(() -> BackendServer.registrations.stream().anyMatch(body -> body.contains("utm_source=test")));
        // The last recorded body is taken as the one this launch sent.
        JSONObject record = new JSONObject(BackendServer.registrations.get(BackendServer.registrations.size() - 1));
        assertEquals(prefs.getString("registration_id", null), record.getString("gcm_regid"));
        assertEquals(app.getPackageName(), record.getString("package"));
        assertEquals("utm_source=test", record.getString("ref"));
    }

    @Test
    public void pushMessagePostsItsNotificationWithTheBigImageAndOpensItsLink() throws Exception {
        BackendServer.start();
        // The description carries HTML; Extra "1" makes the message display, and the image is
        // downloaded from the local server.
        push("Verset du jour", "<b>Lisez</b> la Genèse", SERVER + "str/", "1", SERVER + "img/verse.png");
        // The notification is posted only after the big image is fetched off the main thread,
        // hence the wait.
        TestSupport.idleUntil(() -> shadowOf(notifications).getNotification(514730) != null);
        Notification message = shadowOf(notifications).getNotification(514730);
        assertEquals("Verset du jour", message.extras.getString(Notification.EXTRA_TITLE));
        // A picture in the extras shows that the big-picture style was used with the downloaded
        // bitmap.
        assertNotNull(message.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(SERVER + "str/", tap.getDataString());
    }

    @Test
    public void pushTitleChoosesWhatTheMessageDoes() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // With the time 7:30 and frequency "week" stored, the ALA message reschedules the daily
        // verse.
        settings.edit().putString("verTime", "7:30").putString("verFreq", "week").commit();
        push("ALA", "", "", "", "");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A weekly frequency gives an interval of 7 × INTERVAL_DAY.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().interval);

        push("WEB", "", SERVER + "vid/", "", "");
        // WEB and URI titles both start a view of the Link at once, with no notification.
        assertEquals(SERVER + "vid/", shadowOf(app).getNextStartedActivity().getDataString());
        push("URI", "", "market://details?id=x", "", "");
        assertEquals("market://details?id=x", shadowOf(app).getNextStartedActivity().getDataString());

        prefs.edit().putString("pherodeEsdras", "fr").commit();
        // FOR copies the language stored under pherodeEsdras into MpnoxAchev.userLanguage.
        push("FOR", "", "", "", "");
        assertEquals("fr", MpnoxAchev.userLanguage);

        // Once a daily-verse time is chosen, an ordinary message shows only when it has an Extra.
        push("Nouvelles", "Texte", "", "", "");
        // Because verTime is set, the message without an Extra posts nothing.
        assertNull(shadowOf(notifications).getNotification(514730));
        push("Nouvelles", "Texte", "", "1", "");
        // With Extra set and no Link, tapping the notification opens the launcher.
        assertEquals(PassaRanger.class.getName(), shadowOf(shadowOf(notifications).getNotification(514730).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
