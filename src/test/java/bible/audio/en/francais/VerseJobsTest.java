/*
 * Robolectric tests that launch the TaposacBaals activity from Home's menu items or from a
 * share-as-image intent, then read its text views, background and the intents it starts. Each test
 * first runs the TestSupport calls in setUp. Each launch then idles the main looper, so work
 * posted during setup runs before the checks. Shares are read through sent(), which unwraps the
 * chooser. For the image share, the Pictures provider is registered under the MediaStore
 * authority, and the JPEG bytes are caught through the output stream registered for its row.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.DailyVerseReceiver;

/** The verse-on-an-image screen (TaposacBaals): daily and random verse, share as image, its links. */
@RunWith(RobolectricTestRunner.class)
public class VerseJobsTest {
    /**
     * Robolectric's application, set again before every test and used as the context for intents,
     * preferences and the database.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        TestSupport.readyDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs create, start, postCreate, resume and visible; the idle that follows runs
     * whatever those steps posted to the main looper, so the views hold their final text.
     */
    private static TaposacBaals open(Intent intent) {
        TaposacBaals verse = Robolectric.buildActivity(TaposacBaals.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return verse;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * layout has no such view.
     */
    private static String text(TaposacBaals verse, int id) {
        return ((TextView) verse.findViewById(id)).getText().toString();
    }

    /** What Home's menu item starts. */
    private static Intent fromHomeMenu(int itemId) {
        // Home's own launch can start activities, so the record is cleared first;
        // getNextStartedActivity then gives only what the menu click started, or null if it
        // started nothing.
        CeluiciRwbat home = Robolectric.buildActivity(CeluiciRwbat.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(itemId);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The intent the reader's and the lists' "share as image" send (FondeesVerront:306). */
    private Intent shareAsImage() {
        // The reference the screen should show is built from b_name, c_number and v_number, which
        // here gives "Jean 2:1"; b_id 43 and ChapQuant 2 come back in the reader intent.
        return new Intent(app, TaposacBaals.class).putExtra("ChapQuant", 2).putExtra("v_text", "Que la paix demeure")
                .putExtra("b_name", "Jean").putExtra("v_number", 1).putExtra("c_number", 2).putExtra("b_id", 43)
                .putExtra("imgBg", 3).putExtra("ref", "Verses").putExtra("from", "verse").setAction("1");
    }

    private static Intent sent(TaposacBaals verse) {
        // Fails unless the next started activity is a chooser; the wrapped ACTION_SEND intent is
        // what gets checked.
        Intent chooser = shadowOf(verse).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Stands for the shared pictures (MediaStore), which Robolectric does not keep: each image gets row 1. */
    public static class Pictures extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Every insert returns the given uri with id 1, so the test knows in advance the row the
         * saved picture will get.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void dailyVerseOpensTheStoredVerseOnItsBackground() {
        // With no daily verse stored, the menu intent carries no extras at all, like the random
        // item's.
        assertNull("none stored: opens as random", fromHomeMenu(R.id.menu_daily).getExtras());
        new DailyVerseReceiver().onReceive(app, new Intent("vrmfxhatsa.TrentDaposau"));
        // Going by the assertions, index 1 holds the text, 3 the book name, 5 the chapter, 4 the
        // verse and 7 the background number, so the reference reads "book chapter:verse".
        ArrayList<String> daily = AppHelper.INSTANCE.getDailyVerseData(app);

        TaposacBaals verse = open(fromHomeMenu(R.id.menu_daily));

        assertEquals("\"" + daily.get(1) + "\"", text(verse, R.id.uegareeQuicon));
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4), text(verse, R.id.vpersuaVkeow));
        // Both backgrounds must be ColorDrawables, or the cast throws; they are compared by color,
        // not by identity.
        int color = ((ColorDrawable) AppHelper.INSTANCE.getBackground(app, Integer.parseInt(daily.get(7)))).getColor();
        assertEquals(color, ((ColorDrawable) verse.findViewById(R.id.zmarchaCapose).getBackground()).getColor());
    }

    @Test
    public void randomVerseShowsEachPoolVerseOnceAsTheBackgroundIsTapped() {
        Intent random = fromHomeMenu(R.id.menu_random);
        assertNull(random.getExtras());
        TaposacBaals verse = open(random);

        Set<String> shown = new HashSet<>();
        // Six taps and six expected references: the set can reach all six only if no reference
        // repeats, so each verse in the pool is shown exactly once.
        for (int draw = 0; draw < 6; draw++) {
            String reference = text(verse, R.id.vpersuaVkeow);
            // the stored verse texts end with their own reference
            assertEquals("\"", text(verse, R.id.uegareeQuicon).substring(0, 1));
            // For example, the reference "Genèse 1:1" requires the text to end in (Genèse 1:1)."
            // followed by the closing quote mark.
            assertTrue(text(verse, R.id.uegareeQuicon).endsWith("(" + reference + ").\""));
            shown.add(reference);
            verse.findViewById(R.id.ssaisReunis).performClick();
        }
        assertEquals(new HashSet<>(Arrays.asList("Genèse 1:1", "Psaumes 1:2", "Proverbes 2:3", "Matthieu 1:3",
                "Jean 2:1", "Romains 1:2")), shown);
    }

    @Test
    public void callLaunchOpensTheShownVersesChapterWithItsBooksChapterCount() {
        BibleDatabase database = BibleDatabase.getInstance(app);
        TaposacBaals verse = open(new Intent(app, TaposacBaals.class).putExtra("from", "call"));
        for (int draw = 0; draw < 6; draw++) {
            verse.findViewById(R.id.uegareeQuicon).performClick();
            Intent reader = shadowOf(verse).getNextStartedActivity();
            // Both sides default to 0, so a reader intent without Book is compared against the
            // chapter count of book 0.
            assertEquals(database.getChapterCount(reader.getIntExtra("Book", 0)), reader.getIntExtra("ChapQuant", 0));
            verse.findViewById(R.id.ssaisReunis).performClick();
        }
    }

    @Test
    public void randomVerseClosesWhenThePoolGivesNoVerse() {
        // With this preference false, the random launch gets no verse, and the activity must
        // finish during its own setup.
        AppHelper.INSTANCE.getPreferences(app).edit().putBoolean("isUpgraded", false).commit();
        assertTrue(open(new Intent(app, TaposacBaals.class)).isFinishing());
    }

    @Test
    public void verseLeftBeforeItsFirstLayoutIsShownOnReturn() {
        // The pause and resume come before visible(), so the activity is left and resumed before
        // it is ever laid out; the verse from the intent must still appear.
        ActivityController<TaposacBaals> controller = Robolectric.buildActivity(TaposacBaals.class, shareAsImage())
                .create().start().resume().pause().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jean 2:1", text(controller.get(), R.id.vpersuaVkeow));
    }

    @Test
    public void randomVerseStaysRandomAfterRecreation() {
        ActivityController<TaposacBaals> controller = Robolectric.buildActivity(TaposacBaals.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        String before = text(controller.get(), R.id.vpersuaVkeow);

        // After recreation the same reference must be shown, not a new draw; only the tap below
        // may move to another verse.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, text(controller.get(), R.id.vpersuaVkeow));
        controller.get().findViewById(R.id.xkfisqFleuv).performClick();
        assertNotEquals(before, text(controller.get(), R.id.vpersuaVkeow));
    }

    @Test
    public void shareAsImageSendsTheTextAloneOrTheScreenImage() throws Exception {
        TaposacBaals verse = open(shareAsImage());
        assertEquals("\"Que la paix demeure\"", text(verse, R.id.uegareeQuicon));
        assertEquals("Jean 2:1", text(verse, R.id.vpersuaVkeow));

        // no app takes an image: the verse goes as text
        verse.findViewById(R.id.wnerijPartici).performClick();
        Intent send = sent(verse);
        assertEquals("text/plain", send.getType());
        assertEquals("\"Que la paix demeure\"\nJean 2:1\n\nhttps://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // WhatsApp takes images: the screen goes to it as a JPEG beside the text
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        packages.installPackage(whatsApp);
        ComponentName receiver = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        IntentFilter images = new IntentFilter(Intent.ACTION_SEND);
        images.addCategory(Intent.CATEGORY_DEFAULT);
        images.addDataType("image/*");
        packages.addActivityIfNotPresent(receiver);
        packages.addIntentFilterForActivity(receiver, images);
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        Uri saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Bytes written to the Pictures row 1 uri land in the jpeg stream, so the saved image can
        // be checked.
        shadowOf(app.getContentResolver()).registerOutputStream(saved, jpeg);

        verse.findViewById(R.id.horpheElevaie).performClick();
        send = sent(verse);
        assertEquals("image/jpeg", send.getType());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Que la paix demeure\"\nJean 2:1"));
        // 0xFF 0xD8 is the JPEG start-of-image marker, which shows the screen was really encoded
        // as JPEG.
        assertEquals((byte) 0xFF, jpeg.toByteArray()[0]);
        assertEquals((byte) 0xD8, jpeg.toByteArray()[1]);
    }

    @Test
    public void verseOpensTheReaderHomeButtonOpensHomeAndBackCloses() {
        TaposacBaals verse = open(shareAsImage());

        verse.findViewById(R.id.uegareeQuicon).performClick();
        Intent reader = shadowOf(verse).getNextStartedActivity();
        assertEquals(CouvrPhilos.class.getName(), reader.getComponent().getClassName());
        // The extras expected are BookName Jean, Chap 2, Ver 1, Book 43, ChapQuant 2 and Daily 1.
        assertEquals("Jean 2:1 43 2 1", reader.getStringExtra("BookName") + " " + reader.getIntExtra("Chap", 0) + ":"
                + reader.getIntExtra("Ver", 0) + " " + reader.getIntExtra("Book", 0) + " "
                + reader.getIntExtra("ChapQuant", 0) + " " + reader.getIntExtra("Daily", 0));
        // Tapping the reference opens the same reader activity as tapping the text.
        verse.findViewById(R.id.vpersuaVkeow).performClick();
        assertEquals(CouvrPhilos.class.getName(), shadowOf(verse).getNextStartedActivity().getComponent().getClassName());

        verse.findViewById(R.id.cahithGaqrj).performClick();
        assertEquals(CeluiciRwbat.class.getName(), shadowOf(verse).getNextStartedActivity().getComponent().getClassName());

        verse.onBackPressed();
        assertTrue(verse.isFinishing());
    }
}
