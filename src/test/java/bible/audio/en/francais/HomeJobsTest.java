/*
 * Tests the home book grid, the chapter grid, their menus, the exit dialog and the web pages under
 * Robolectric. Grids fill asynchronously, so open() waits for items before any tap or cell read.
 * Results come from the next activity each screen starts, from the shared preferences the screens
 * write (last tab, last book, last chapter, run count, night mode) and from the latest dialog.
 * Each test starts with reset statics, a ready database and the day mode.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.app.AppCompatDelegate;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EmbuscGarde;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.MilieuDeser;
import bible.audio.en.francais.ui.ChaptersActivity;

/** The jobs of the home book grid, the chapter grid and the video/store pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Statics are reset and the database prepared before any screen is built.
        TestSupport.resetStatics();
        TestSupport.readyDatabase();
        app = RuntimeEnvironment.getApplication();
        prefs = AppHelper.INSTANCE.getPreferences(app);
        // Night mode starts as MODE_NIGHT_NO, so the menu title and uiMode checks begin from day
        // mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * setup() runs the full start, and the grid found by id is then polled until the asynchronous
     * load has placed at least one item.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent, int gridId) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        GridView grid = activity.findViewById(gridId);
        TestSupport.idleUntil(() -> grid.getCount() > 0);
        return activity;
    }

    /**
     * The "Ref" extra names the screen that opened home: "Splash" and "IntroActivity" count a run,
     * while null does not.
     */
    private CeluiciRwbat home(String ref) {
        return open(CeluiciRwbat.class, new Intent(app, CeluiciRwbat.class).putExtra("Ref", ref), R.id.wrugisseManife);
    }

    private ChaptersActivity chapters(int book, String name) {
        return open(ChaptersActivity.class, new Intent(app, ChaptersActivity.class).putExtra("Book", book).putExtra("BookName", name), R.id.chapters_grid);
    }

    /**
     * GridView children exist only for visible rows, so the child index is the position minus the
     * first visible position.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, grid.getItemIdAtPosition(position));
    }

    private static String cell(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position - grid.getFirstVisiblePosition())).getText().toString();
    }

    /**
     * A down, a move and an up at height 100 within 40 ms. From 400 to 50 the finger moves left by
     * 350 pixels; from 50 to 400 it moves right.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeListsTheBooksInThreeTabsSplitAtTheThresholdAndSwipesBetweenThem() {
        // The full tab shows 66 books, nregardFiance 39 and eahimaRetra 27. The tab chosen last is
        // stored by its view id name.
        CeluiciRwbat home = home(null);
        GridView grid = home.findViewById(R.id.wrugisseManife);
        assertEquals(66, grid.getCount());
        assertEquals("Genèse", cell(grid, 0));
        home.findViewById(R.id.nregardFiance).performClick();
        TestSupport.idleUntil(() -> grid.getCount() == 39);
        assertEquals("Genèse", cell(grid, 0));
        home.findViewById(R.id.eahimaRetra).performClick();
        TestSupport.idleUntil(() -> grid.getCount() == 27);
        assertEquals("Matthieu", cell(grid, 0));
        assertEquals("eahimaRetra", prefs.getString("lastTab", null));
        // A left swipe from the 27-book tab shows all 66 books. Right swipes then go back to 27
        // and then to 39, and the last tab is stored each time.
        swipe(grid, 400, 50);
        TestSupport.idleUntil(() -> grid.getCount() == 66);
        swipe(grid, 50, 400);
        TestSupport.idleUntil(() -> grid.getCount() == 27);
        swipe(grid, 50, 400);
        TestSupport.idleUntil(() -> grid.getCount() == 39);
        assertEquals("nregardFiance", prefs.getString("lastTab", null));
    }

    @Test
    public void homeRemembersTheLastTabAndBookAndScrollsToIt() {
        CeluiciRwbat home = home(null);
        GridView grid = home.findViewById(R.id.wrugisseManife);
        home.findViewById(R.id.eahimaRetra).performClick();
        TestSupport.idleUntil(() -> grid.getCount() == 27);
        // In the 27-book tab, position 3 is book 43, that is 39 plus 4, named "Jean". It is stored
        // as the last book and passed to the chapter grid.
        tap(grid, 3);
        assertEquals(43, prefs.getInt("lastBook", 0));
        Intent chapters = next(home);
        assertOpens(ChaptersActivity.class, chapters);
        assertEquals(43, chapters.getIntExtra("Book", 0));
        assertEquals("Jean", chapters.getStringExtra("BookName"));

        GridView again = home(null).findViewById(R.id.wrugisseManife);
        // One second of idle time lets the delayed scroll run before the selection is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(27, again.getCount());
        // The remembered tab comes back with its 27 books, and the last book is selected at its
        // position in that tab, 3.
        assertEquals(3, again.getSelectedItemPosition());
        // In the full list the same book sits at its id - 1.
        prefs.edit().putString("lastTab", "fdiraOghnp").apply();
        GridView all = home(null).findViewById(R.id.wrugisseManife);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // In the full list book 43 sits at position 42.
        assertEquals(42, all.getSelectedItemPosition());
    }

    @Test
    public void chapterGridMarksTheLastReadChapterAndOpensTheReader() {
        // The last read chapter is stored under "last" plus the book name, as a string; here it is
        // chapter 2 of Exode.
        prefs.edit().putString("lastExode", "2").apply();
        ChaptersActivity screen = chapters(2, "Exode");
        GridView grid = screen.findViewById(R.id.chapters_grid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getCount());
        // Chapter 2 sits at position 1; it is checked, selected and drawn in white, while the
        // other chapters keep chapter_text.
        assertTrue(grid.isItemChecked(1));
        assertEquals(1, grid.getSelectedItemPosition());
        assertEquals(app.getColor(android.R.color.white), ((TextView) grid.getChildAt(1)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.chapter_text), ((TextView) grid.getChildAt(0)).getCurrentTextColor());
        // Position 2 opens chapter 3 with the book, the chapter count and the name, and stores "3"
        // as the last chapter.
        tap(grid, 2);
        Intent reader = next(screen);
        assertOpens(CouvrPhilos.class, reader);
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(3, reader.getIntExtra("Chap", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Exode", reader.getStringExtra("BookName"));
        assertEquals("3", prefs.getString("lastExode", null));
        // Opened without a book, the screen still starts.
        assertFalse(Robolectric.buildActivity(ChaptersActivity.class).setup().get().isFinishing());
    }

    /**
     * The array follows the order the daily receiver writes: chapter count, text, book id, book
     * name, verse, chapter, day and background.
     */
    private static final String DAILY = "[\"3\",\"Texte\",\"2\",\"Exode\",\"1\",\"2\",\"2024-01-01\",\"4\"]";

    /**
     * Returns the intent the item started, or null when the item started nothing.
     */
    private static Intent click(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        return next(screen);
    }

    /**
     * Idling lets the menu be built or rebuilt before the toolbar is read.
     */
    private static Menu menu(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) screen.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private void checkMenu(Activity screen) {
        // The two arrays are paired by index, each menu item with the screen it must open.
        Class<?>[] screens = {NotesListActivity.class, ServantRepondr.class, FondeesVerront.class, TaposacBaals.class,
                MilieuDeser.class, EnversQuapos.class};
        int[] items = {R.id.menu_notes, R.id.menu_high, R.id.menu_fav, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        for (int i = 0; i < items.length; i++) {
            assertOpens(screens[i], click(screen, items[i]));
        }
        Intent daily = click(screen, R.id.menu_daily);
        assertOpens(TaposacBaals.class, daily);
        assertEquals("daily", daily.getStringExtra("from"));
        assertEquals("Texte Exode", daily.getStringExtra("v_text") + " " + daily.getStringExtra("b_name"));
        // The daily item maps the stored array to extras: ChapQuant 3 comes from item 0, v_number
        // 1 from item 4, c_number 2 from item 5, b_id 2 from item 2, and imgBg 4 from item 7.
        assertEquals("3 1 2 2 4", daily.getIntExtra("ChapQuant", 0) + " " + daily.getIntExtra("v_number", 0) + " "
                + daily.getIntExtra("c_number", 0) + " " + daily.getIntExtra("b_id", 0) + " " + daily.getIntExtra("imgBg", 0));
        Intent video = click(screen, R.id.menu_video);
        assertOpens(EmbuscGarde.class, video);
        assertEquals("vid", video.getStringExtra("whoUrl"));
        assertEquals("str", click(screen, R.id.menu_store).getStringExtra("whoUrl"));
        Intent share = click(screen, R.id.menu_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a text intent in a chooser, and the text ends with the app's store page
        // address.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("\n https://play.google.com/store/apps/details?id=bible.audio.en.francais"));
        Intent mail = click(screen, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        // Feedback is an rfc822 mail addressed to the app's feedback address.
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent more = click(screen, R.id.menu_more);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(app.getString(R.string.vvillesAbsalom), more.getDataString());
        assertEquals("market://details?id=bible.audio.en.francais", click(screen, R.id.menu_rateus).getDataString());
        // After rate us has opened the market page, "rateMeNow" is stored as 1.
        assertEquals(1, prefs.getInt("rateMeNow", 0));
    }

    @Test
    public void homeMenuItemsReachTheirResultsAndShowVideoAndStoreOnlyWhenAllowed() {
        Menu plain = menu(home(null));
        // Store and video are hidden until their preferences are set to 1.
        assertFalse(plain.findItem(R.id.menu_store).isVisible());
        assertFalse(plain.findItem(R.id.menu_video).isVisible());
        prefs.edit().putInt("store", 1).putInt("video", 1).putString("dailyVerse", DAILY).apply();
        CeluiciRwbat home = home(null);
        assertTrue(menu(home).findItem(R.id.menu_store).isVisible());
        assertTrue(menu(home).findItem(R.id.menu_video).isVisible());
        checkMenu(home);
        prefs.edit().remove("dailyVerse").apply();
        Intent daily = click(home, R.id.menu_daily);
        assertOpens(TaposacBaals.class, daily);
        // With no stored verse, the daily item still opens TaposacBaals, but with no extras at
        // all.
        assertNull(daily.getExtras());
    }

    @Test
    public void chapterMenuItemsReachTheirResults() {
        prefs.edit().putInt("video", 1).apply();
        Menu plain = menu(chapters(2, "Exode"));
        assertFalse(plain.findItem(R.id.menu_store).isVisible());
        // On the chapter grid each item follows its own preference: video shows at 1 while store
        // stays hidden.
        assertTrue(plain.findItem(R.id.menu_video).isVisible());
        prefs.edit().putInt("store", 1).putString("dailyVerse", DAILY).apply();
        ChaptersActivity screen = chapters(2, "Exode");
        checkMenu(screen);
        // The chapter grid adds a home item and finishes on the up button.
        assertOpens(CeluiciRwbat.class, click(screen, R.id.menu_home));
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    /** Home in a build whose remove-ads key is left empty. */
    public static class HomeWithoutKey extends CeluiciRwbat {
        boolean noKey;

        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            return !noKey ? resources : new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.vbeaucoExerc ? "" : super.getString(id);
                }
            };
        }
    }

    @Test
    public void removeAdsOpensOnlyWithBothBillingStrings() {
        HomeWithoutKey home = Robolectric.buildActivity(HomeWithoutKey.class).setup().get();
        // With both strings present, the ads item opens EnversQuapos; with the key empty it starts
        // nothing.
        assertOpens(EnversQuapos.class, click(home, R.id.menu_ads));
        home.noKey = true;
        assertNull(click(home, R.id.menu_ads));
    }

    @Test
    public void nightModeTogglesStoresAndRecreatesInTheOtherMode() {
        // The same check runs on the home screen and on the chapter grid.
        ActivityController<?>[] screens = {Robolectric.buildActivity(CeluiciRwbat.class).setup(),
                Robolectric.buildActivity(ChaptersActivity.class, new Intent().putExtra("Book", 2).putExtra("BookName", "Exode")).setup()};
        for (ActivityController<?> screen : screens) {
            // Each screen starts at modType 1; two toggles then go to 2 and back to 1. These
            // values match AppCompatDelegate's MODE_NIGHT_YES and MODE_NIGHT_NO.
            prefs.edit().putInt("modType", 1).apply();
            Activity before = screen.get();
            for (int mode : new int[]{2, 1}) {
                shadowOf(screen.get()).clickMenuItem(R.id.menu_night);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(mode, prefs.getInt("modType", 0));
                assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
                // A different activity object shows the screen was recreated rather than updated
                // in place.
                assertTrue(before != screen.get());
                // The title names the mode a tap would switch to, and uiMode has the night flag
                // only at 2.
                assertEquals(mode == 2 ? "Mode jour" : "Mode nuit", menu(screen.get()).findItem(R.id.menu_night).getTitle());
                assertEquals(mode == 2, (screen.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_YES) != 0);
            }
        }
    }

    @Test
    public void videoAndStorePagesLoadFromTheServerAndHandleLinksAndBack() {
        EmbuscGarde page = Robolectric.buildActivity(EmbuscGarde.class, new Intent(app, EmbuscGarde.class).putExtra("whoUrl", "vid")).setup().get();
        WebView web = page.findViewById(R.id.tthimnTaposau);
        ShadowWebView shadow = shadowOf(web);
        // The page address is the server base followed by the whoUrl value and a slash, and the
        // title reads "Vidéos".
        assertEquals("https://127.0.0.1:18443/vid/", shadow.getLastLoadedUrl());
        assertEquals("Vidéos", ((TextView) page.getSupportActionBar().getCustomView().findViewById(R.id.sprophLaposam)).getText());
        WebViewClient client = shadow.getWebViewClient();
        // tel, mailto, sms and map links are consumed and turned into dial, mail, sms and map
        // intents. The mail keeps the address and the subject.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0102030405"));
        assertEquals(Intent.ACTION_DIAL, next(page).getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ecrire@example.com?subject=Bible"));
        Intent mail = next(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ecrire@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Bible", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(client.shouldOverrideUrlLoading(web, "sms:0102030405"));
        assertEquals("sms:0102030405", next(page).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "map:Paris"));
        assertEquals("http://maps.google.com/maps?q=Paris", next(page).getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "whatsapp://send?text=Bible"));
        // The whatsapp link is consumed but starts nothing, and an https link returns false so the
        // WebView loads it itself.
        assertNull(next(page));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1:18443/str/"));
        // Back goes back in the page while it can, and finishes the screen once it cannot.
        shadow.setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadow.setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
        EmbuscGarde store = Robolectric.buildActivity(EmbuscGarde.class, new Intent(app, EmbuscGarde.class).putExtra("whoUrl", "str")).setup().get();
        assertEquals("https://127.0.0.1:18443/str/", shadowOf((WebView) store.findViewById(R.id.tthimnTaposau)).getLastLoadedUrl());
        shadowOf(store).clickMenuItem(android.R.id.home);
        assertTrue(store.isFinishing());
    }

    @Test
    public void backOpensTheExitDialog() {
        CeluiciRwbat home = home(null);
        // Both no and vreculRepen close the dialog and leave home open.
        for (int button : new int[]{R.id.no, R.id.vreculRepen}) {
            home.onBackPressed();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(home.isFinishing());
        }
        home.onBackPressed();
        // more opens the vvillesAbsalom address and finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(app.getString(R.string.vvillesAbsalom), next(home).getDataString());
        assertTrue(home.isFinishing());
        CeluiciRwbat other = home(null);
        other.onBackPressed();
        // yes finishes home and stores sessionActive as false.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(other.isFinishing());
        assertFalse(prefs.getBoolean("sessionActive", true));
    }

    private String latestPrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no alert has been shown or the latest one is closed.
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void countedStartsScheduleTheAlarmOnceAndBringThePrompts() {
        home("Splash");
        assertEquals(1, prefs.getInt("numRun", 0));
        assertEquals(1, prefs.getInt("isAlarm", 0));
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm() != null);
        assertNull(latestPrompt());
        home("IntroActivity");
        assertEquals(2, prefs.getInt("numRun", 0));
        assertEquals(app.getString(R.string.prompt_toolbar), latestPrompt());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        home(null);
        assertEquals(2, prefs.getInt("numRun", 0));
        assertNull(latestPrompt());
        home("Splash");
        assertEquals(3, prefs.getInt("numRun", 0));
        assertEquals(app.getString(R.string.prompt_play), latestPrompt());
    }

    @Test
    public void titleTapsOpenThePlayPromptAndTheChapterPicker() {
        CeluiciRwbat home = home(null);
        // Tapping home's title shows the play prompt; tapping the chapter grid's title opens a
        // picker listing Exode's 3 chapters.
        home.getSupportActionBar().getCustomView().findViewById(R.id.sprophLaposam).performClick();
        assertEquals(app.getString(R.string.prompt_play), latestPrompt());
        ChaptersActivity screen = chapters(2, "Exode");
        screen.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title_text).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertEquals("Exode", ((TextView) picker.findViewById(R.id.chapter_dialog_title)).getText());
        assertEquals(3, ((GridView) picker.findViewById(R.id.chapter_dialog_grid)).getCount());
    }
}
