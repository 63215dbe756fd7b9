/*
 * Drives the app under Robolectric from its launcher intent through the splash screen PassaRanger
 * to either the book grid CeluiciRwbat or the intro DaposhJuacm, depending on which config name
 * BackendServer is given. Each test resets statics and starts BackendServer before it runs, and
 * stops the server afterwards. launch sets the config name, idles the splash until
 * MpnoxAchev.databaseReady and its "splash" preference are both set, waits five more seconds and
 * returns the intent the splash started. home or the intro helpers then take that intent on. show
 * prints every screen reached with the visible texts that texts collects.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import backend.BackendServer;
import bible.audio.en.francais.activities.DaposhJuacm;
import bible.audio.en.francais.activities.PassaRanger;
import bible.audio.en.francais.provisipeleri.AppHelper;

/**
 * The app started from its launcher with the backend stand-in running, followed to the home
 * screen; each screen reached is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Before
    public void setUp() throws Exception {
        // Statics are reset before the backend starts, so state left by an earlier test in the
        // same run does not carry into this one.
        TestSupport.resetStatics();
        BackendServer.start();
    }

    @After
    public void tearDown() {
        // Stopping the server after every test lets the next setUp start it again.
        BackendServer.stop();
    }

    /**
     * Depth-first walk that adds text only from leaf TextViews that are shown, have an on-screen
     * rectangle and are not empty. A ViewGroup is only descended into, so a TextView that is also
     * a ViewGroup adds nothing itself. It returns the list it was given, so callers can pass a new
     * ArrayList inline.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        } else if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        return out;
    }

    private static <T extends Activity> T show(T screen) {
        // One second of main-looper time runs posted work and short delays before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the window, as the screen does, lets a page scroll come to its end.
        for (int i = 0; i < 2; i++) screen.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // Prints a line such as "CeluiciRwbat: [..., Genèse, ...]", with the simple class name
        // first and then the collected texts.
        System.out.println(screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView(), new ArrayList<>()));
        return screen;
    }

    /** Starts the launcher screen as the home-screen icon does and lets its 5 s wait pass. */
    private static Intent launch(String config) {
        // The config name decides where the splash goes: "config.json" leads to the book grid and
        // "config-permissions.json" leads to the intro.
        BackendServer.config = config;
        // The same intent the system launcher fires for this package.
        Intent icon = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("bible.audio.en.francais");
        PassaRanger splash = show(Robolectric.buildActivity(PassaRanger.class, icon).setup().get());
        assertNull(splash.getSupportActionBar());
        // The five-second idle below is only counted from here, once both the database flag and
        // the "splash" preference are set, so the splash has what it needs to choose its next
        // screen.
        TestSupport.idleUntil(() -> MpnoxAchev.databaseReady && splash.prefs.contains("splash"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        // Reads the intent from the splash's shadow; this is null if the splash started nothing.
        return shadowOf(splash).getNextStartedActivity();
    }

    private static CeluiciRwbat home(Intent intent) {
        assertEquals(CeluiciRwbat.class.getName(), intent.getComponent().getClassName());
        CeluiciRwbat home = Robolectric.buildActivity(CeluiciRwbat.class, intent).setup().get();
        GridView grid = home.findViewById(R.id.wrugisseManife);
        // idleUntil keeps running the app until the grid's adapter holds 66 items.
        TestSupport.idleUntil(() -> grid.getCount() == 66);
        // "Genèse" must be among the visible texts, so the grid has laid its cells out on screen
        // and not only filled its adapter.
        assertTrue(texts(show(home).getWindow().getDecorView(), new ArrayList<>()).contains("Genèse"));
        return home;
    }

    @Test
    public void launcherReachesTheBookGrid() {
        Intent next = launch("config.json");
        // The splash tags the intent it sends with a Ref of "Splash".
        assertEquals("Splash", next.getStringExtra("Ref"));
        home(next);
    }

    @Test
    public void splashLeftAndReturnedToBeforeItsDecisionStillLaunches() {
        BackendServer.config = "config.json";
        Intent icon = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("bible.audio.en.francais");
        ActivityController<PassaRanger> controller = Robolectric.buildActivity(PassaRanger.class, icon).setup();
        PassaRanger splash = controller.get();
        TestSupport.idleUntil(() -> MpnoxAchev.databaseReady && splash.prefs.contains("splash"));
        // Pausing the splash before its delay has run out must stop it from finishing.
        controller.pause();
        // Six seconds is longer than the splash's delay, so a timer that kept running while paused
        // would already have finished the screen here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(splash.isFinishing());
        controller.resume();
        // After resuming, the same five seconds as in launch are enough for the splash to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
    }

    private static Button pageButton(DaposhJuacm intro) {
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            // Only the resumed fragment is the visible page, and that page's button is the second
            // child of its root view. An AssertionError is thrown if no page is resumed.
            if (page.isResumed()) return (Button) ((ViewGroup) page.getView()).getChildAt(1);
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Clicks the intro's shared next button and returns any activity this started. The result is
     * null while the intro is only moving between its pages.
     */
    private static Intent nextPage(DaposhJuacm intro) {
        intro.findViewById(R.id.button).performClick();
        show(intro);
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void permissionConfigLeadsThroughTheIntroToHome() {
        // This manufacturer value is what adds the autostart page to the intro.
        ShadowBuild.setManufacturer("Xiaomi");
        Intent next = launch("config-permissions.json");
        assertEquals(DaposhJuacm.class.getName(), next.getComponent().getClassName());
        // welcome, display over other apps, Xiaomi autostart, ready
        DaposhJuacm intro = show(Robolectric.buildActivity(DaposhJuacm.class, next).setup().get());
        assertNull(intro.getSupportActionBar());
        nextPage(intro);
        pageButton(intro).performClick();
        // The overlay page's button opens the system overlay permission settings.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(intro).getNextStartedActivity().getAction());
        nextPage(intro);
        Button xiaomi = pageButton(intro);
        // The button label changes from "Autoriser" to "Autorisation accordée" after the click,
        // and the preference "xiaomiPermission" is set to 1.
        assertEquals("Autoriser", xiaomi.getText());
        xiaomi.performClick();
        assertEquals("com.miui.securitycenter", shadowOf(intro).getNextStartedActivity().getComponent().getPackageName());
        assertEquals(1, AppHelper.INSTANCE.getPreferences(intro).getInt("xiaomiPermission", 0));
        assertEquals("Autorisation accordée", xiaomi.getText());
        // Leaving the autostart page starts no activity: the ready page is the last one, and its
        // button reads "Terminer".
        assertNull(nextPage(intro));
        assertEquals("Terminer", ((Button) intro.findViewById(R.id.button)).getText());
        // Pressing "Terminer" starts home with a Ref of "IntroActivity" and finishes the intro.
        Intent home = nextPage(intro);
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
        home(home);
    }

    @Test
    public void introLocationAndPhonePagesAskOrTellTheirPermission() {
        // Phone state is granted beforehand, so its page shows the permission as granted with a
        // disabled button. Location is not granted, so its page asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // As the launcher sends it when the remote config turned both on after it had started.
        DaposhJuacm intro = Robolectric.buildActivity(DaposhJuacm.class, new Intent().putExtra("Ref", "Splash")).setup().get();
        nextPage(intro);
        pageButton(intro).performClick();
        // Coarse location is the first permission in the runtime request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        nextPage(intro);
        assertEquals("Autorisation accordée", pageButton(intro).getText());
        assertFalse(pageButton(intro).isEnabled());
    }
}
