/*
 * Drives the app's billing and ad paths under Robolectric against the local BackendServer. Each
 * test starts from reset statics, a ready database and cleared ad counters. Results are read from
 * the shared "BiblePreferences" file, from the activities each screen starts, and from
 * "FirebaseAnalytics" log lines counted by category and action. Most tests first call launch(), so
 * the remote configuration is stored before a screen reads it. Setup must run before the helpers,
 * because they rely on the server and on the database it prepares.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.PassaRanger;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.provisipeleri.AnalyticsTracker;

/** Issue 10 (remove ads, and the ads on their stand-ins) and issue 7 job 5 (the verse image's ad slot). */
@RunWith(RobolectricTestRunner.class)
public class BillingJobsTest {
    /**
     * BackendServer serves this page, and every ad path of the reader and of the verse image is
     * expected to load it at the end.
     */
    private static final String WEB_BANNER = "https://127.0.0.1:18443/a/bible.audio.en.francais.banner.html";
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Statics are reset before the server starts and before the application's values are
        // touched, so no state carries over from an earlier test.
        TestSupport.resetStatics();
        BackendServer.start();
        // The application's start has already asked for the AdMob interstitial; its failures
        // (posted) are counted and logged from here on.
        MpnoxAchev.admobAdFailures = 0;
        // Audience Network starts off here; only a launcher run turns it on, as the interstitial
        // test checks after launch().
        MpnoxAchev.facebookAdFailures = 0;
        MpnoxAchev.facebookAdsEnabled = false;
        app = RuntimeEnvironment.getApplication();
        // This is the same file the app writes to, so assertions see the flags the screens set.
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
        AnalyticsTracker.INSTANCE.init(app);
        TestSupport.readyDatabase();
    }

    @After
    public void tearDown() {
        // Stopping the server frees it, so the next test's setUp can start it again.
        BackendServer.stop();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume; idling the main looper then
        // runs the tasks that onCreate posted.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The app's start from its icon, until the remote configuration is stored. */
    private PassaRanger launch() {
        Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, PassaRanger.class);
        PassaRanger splash = start(PassaRanger.class, icon);
        // The "natives" key is written only once the remote configuration has arrived, so its
        // presence marks the end of the launcher's start.
        TestSupport.idleUntil(() -> prefs.contains("natives"));
        return splash;
    }

    /** Genèse 1 in the reader, as the chapter grid opens it. */
    private CouvrPhilos reader() {
        // These are the extras a chapter grid tap produces: book 1, chapter 1, two chapters in the
        // book, and the book name.
        return start(CouvrPhilos.class, new Intent(app, CouvrPhilos.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genèse"));
    }

    /** Only a test reports a purchase, to the screen's own billing handler. */
    private static void purchase(EnversQuapos screen) {
        // The purchase time 1700000000000, the token and the signature come back later inside the
        // stored purchase string, so the assertions can find them there.
        screen.onProductPurchased("remove_ads", new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":\"remove_ads\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token\"}", "signature"));
    }

    /** Analytics events of one category and action (the analytics stand-in logs each one). */
    private static long events(String category, String action) {
        // A log line counts when its message starts with the category followed by a space and
        // contains "Action=" plus the action, for example "Admob" with "Splash".
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(item -> item.msg.startsWith(category + " ") && item.msg.contains("Action=" + action)).count();
    }

    private void installFacebook() {
        // Registering a package named com.facebook.katana makes any check for that installed app
        // succeed during the test.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
    }

    @Test
    public void removeAdsStaysUnpaidUntilThePurchaseHandlerIsCalled() throws Exception {
        CeluiciRwbat home = start(CeluiciRwbat.class, new Intent(app, CeluiciRwbat.class));
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EnversQuapos.class.getName(), intent.getComponent().getClassName());
        EnversQuapos screen = start(EnversQuapos.class, intent);
        // Opening the screen shows the jobserAnnonce toast before anything is bought.
        assertEquals(app.getString(R.string.jobserAnnonce), ShadowToast.getTextOfLatestToast());
        Button buy = screen.findViewById(R.id.buy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // Pressing buy starts no activity and does not mark the purchase; only onProductPurchased
        // does.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(prefs.getBoolean("isPurchased", false));

        // Earlier registrations are cleared, so the first entry read below is the one the purchase
        // sent.
        BackendServer.registrations.clear();
        purchase(screen);
        assertTrue(prefs.getBoolean("isPurchased", false));
        String info = prefs.getString("purchaseInfo", "");
        String decoded = new String(Base64.decode(info, Base64.DEFAULT));
        // The stored value is Base64; decoded, it must end with product, token, a non-empty field,
        // time and signature, joined by pipes.
        assertTrue(decoded, decoded.matches(".*\\|remove_ads\\|token\\|.+\\|1700000000000\\|signature"));
        Dialog restart = ShadowDialog.getLatestDialog();
        assertTrue(restart.isShowing());
        assertTrue(restart.findViewById(R.id.ocraindChange) instanceof Button);
        // The upload runs asynchronously, so the test waits until the server has received it, then
        // checks that the "billing" field equals the stored string.
        TestSupport.idleUntil(() -> !BackendServer.registrations.isEmpty());
        assertEquals(info, new JSONObject(BackendServer.registrations.get(0)).getString("billing"));

        EnversQuapos again = start(EnversQuapos.class, new Intent(app, EnversQuapos.class));
        // A second opening after the purchase shows the buy button disabled, and the up button
        // finishes the screen.
        assertFalse(((Button) again.findViewById(R.id.buy)).isEnabled());
        shadowOf(again).clickMenuItem(android.R.id.home);
        assertTrue(again.isFinishing());
    }

    @Test
    public void launcherGoesHomeAtOnceWhenTheAppOpenAdFailsToLoad() {
        // With no app-open ad loaded, the launcher moves on within five seconds of looper time.
        PassaRanger splash = launch();
        // The launcher stores 1 under "splash".
        assertEquals(1, prefs.getInt("splash", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CeluiciRwbat.class.getName(), next.getComponent().getClassName());
        // The launcher starts home and finishes itself, and exactly one Splash event is logged.
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events("Admob", "Splash"));
    }

    @Test
    public void interstitialsRetryAsTheirCodeSaysThenStop() {
        // The application's start (initLibraries): one AdMob load and three retries.
        assertEquals(4, events("Admob", "Interstitial"));
        // The launcher (initSdk): one Audience Network load and two retries.
        launch();
        // launch() is what turns Audience Network on.
        assertTrue(MpnoxAchev.facebookAdsEnabled);
        assertEquals(3, events("Facebook_Ads", "Interstitial"));
        // A minute of idle time adds no events, which shows that retries stop after the counts
        // asserted above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(4, events("Admob", "Interstitial"));
        assertEquals(3, events("Facebook_Ads", "Interstitial"));
        // Clearing earlier starts makes the next intent read come from the reader.
        shadowOf(app).clearNextStartedActivities();
        // The next chapter (Referer "Ver") asks for an interstitial; none loaded, so none shows.
        CouvrPhilos reader = reader();
        reader.navigateChapter("next");
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals("Ver", next.getStringExtra("Referer"));
        // The second reader, opened with Referer "Ver", starts nothing, because no interstitial is
        // ready to show.
        assertNull(shadowOf(start(CouvrPhilos.class, next)).getNextStartedActivity());
    }

    @Test
    public void readerAdPathsEndInTheWebBanner() {
        launch();
        installFacebook();
        // Each value of "natives" from 1 to 4 is tried with a fresh log. Every type ends in the
        // web banner; type 3 logs no native or banner attempt, while the others log two attempts
        // each.
        for (int type = 1; type <= 4; type++) {
            prefs.edit().putInt("natives", type).apply();
            ShadowLog.reset();
            WebView banner = reader().findViewById(R.id.jrecoiveBonheu);
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals(WEB_BANNER, shadowOf(banner).getLastLoadedUrl());
            // Six attempts: each network twice, then the web banner.
            int tries = type == 3 ? 0 : 2;
            assertEquals(tries, events("Facebook", "Native"));
            assertEquals(tries, events("Admob", "Native"));
            assertEquals(tries, events("Admob", "Banner"));
        }
        // With "natives" at 0, the reader hides rbeniraEndroi.
        prefs.edit().putInt("natives", 0).apply();
        assertEquals(View.GONE, reader().findViewById(R.id.rbeniraEndroi).getVisibility());
    }

    @Test
    public void verseImageAdPathsEndInTheWebBanner() throws Exception {
        launch();
        installFacebook();
        // The verse image screen also accepts type 0 and still ends in the web banner.
        for (int type = 0; type <= 4; type++) {
            prefs.edit().putInt("natives", type).apply();
            ShadowLog.reset();
            WebView banner = start(TaposacBaals.class, new Intent(app, TaposacBaals.class)).findViewById(R.id.sjeunesBeesth);
            assertEquals(WEB_BANNER, shadowOf(banner).getLastLoadedUrl());
            int tries = type == 3 ? 0 : 2;
            assertEquals(tries, events("Facebook", "Native"));
            assertEquals(tries, events("Admob", "Native"));
            assertEquals(tries, events("Admob", "Banner"));
        }
        // This confirms that the server really answers the banner address with HTTP 200.
        assertEquals(200, ((HttpURLConnection) new URL(WEB_BANNER).openConnection()).getResponseCode());
    }

    @Test
    public void remoteConfigRunValueSetsThePurchaseState() {
        // A purchase marks the app paid, then a launch whose configuration sends run 0 clears that
        // mark again.
        purchase(start(EnversQuapos.class, new Intent(app, EnversQuapos.class)));
        assertTrue(prefs.getBoolean("isPurchased", false));
        // The stand-in server's configuration says "run": "0".
        launch();
        assertFalse(prefs.getBoolean("isPurchased", true));
    }

    @Test
    public void noAdLoadsOnceAdFree() {
        purchase(start(EnversQuapos.class, new Intent(app, EnversQuapos.class)));
        // The current network is saved so it can be restored once the offline start is over.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The app started again offline, where the remote configuration cannot change the state.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The AdMob flag is cleared so the assertion below shows that the restart, not an earlier
        // start, left ads off.
        MpnoxAchev.admobEnabled = false;
        ShadowLog.reset();
        ((MpnoxAchev) app).onCreate();
        // Running the application's onCreate and the launcher while offline keeps both ad networks
        // disabled after the purchase.
        start(PassaRanger.class, new Intent(app, PassaRanger.class));
        assertFalse(MpnoxAchev.admobEnabled);
        assertFalse(MpnoxAchev.facebookAdsEnabled);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        installFacebook();
        // Every ad preference asks for ads, so any ad that still loads would come from code that
        // ignores the purchase.
        prefs.edit().putInt("natives", 4).putInt("nat", 1).putInt("inters", 1).apply();
        CouvrPhilos reader = reader();
        // A paid reader hides the ad area, and moving to the next chapter shows no interstitial.
        assertEquals(View.GONE, reader.findViewById(R.id.rbeniraEndroi).getVisibility());
        reader.navigateChapter("next");
        start(CouvrPhilos.class, shadowOf(reader).getNextStartedActivity());
        TaposacBaals verse = start(TaposacBaals.class, new Intent(app, TaposacBaals.class));
        // The verse image screen adds no view to its ad container and loads nothing into its web
        // banner.
        assertEquals(0, ((android.view.ViewGroup) verse.findViewById(R.id.bxvswnLaposag)).getChildCount());
        assertNull(shadowOf((WebView) verse.findViewById(R.id.sjeunesBeesth)).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Even after a minute, all five counted ad events add up to zero.
        assertEquals(0, events("Admob", "Interstitial") + events("Facebook_Ads", "Interstitial")
                + events("Facebook", "Native") + events("Admob", "Native") + events("Admob", "Banner"));
    }
}
