/*
 * Drives the chapter reader through Robolectric and checks its rows, toolbar, menus, sheets,
 * speech and chapter navigation against a prepared database. Each test opens the reader with the
 * same extras the chapter grid sends. setUp clears static state, the back-press counter and the
 * text-to-speech shadows before each test, so no test inherits another's state. open builds the
 * activity and idles until the list has laid-out rows; the helpers below then read rows, colours,
 * snackbars and started intents. Started activities are not launched: next() takes them from the
 * application shadow in the order they were started.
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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

/** The chapter reader's jobs, each started as the app starts the reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * Application used for preferences, colour and string lookups and the queue of started
     * intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BibleDatabase database;
    /**
     * Reassigned by every open call, so controller.pause and controller.newIntent in a test act on
     * the reader opened last.
     */
    private ActivityController<CouvrPhilos> controller;

    @Before
    public void setUp() throws Exception {
        // Resetting runs before the database is made ready, so each test starts from the same
        // static state.
        TestSupport.resetStatics();
        // The counter is static and outlives a test; backFromTheTenthPressAsksBeforeLeaving sets
        // it to 9, which would leak into later tests without this reset.
        MpnoxAchev.readerBackPresses = 0;
        // The shadow keeps its last engine in static state; resetting it makes
        // getLastTextToSpeechInstance return only an engine created by the running test.
        ShadowTextToSpeech.reset();
        database = TestSupport.readyDatabase();
    }

    /** The chapter grid's intent: Book, Chap, ChapQuant, BookName. */
    private static Intent gridIntent(int book, int chapter, int chapterCount, String name) {
        // For example, gridIntent(2, 1, 3, "Exode") opens chapter 1 of a three-chapter book 2 and
        // names it Exode.
        return new Intent(RuntimeEnvironment.getApplication(), CouvrPhilos.class).putExtra("Book", book)
                .putExtra("Chap", chapter).putExtra("ChapQuant", chapterCount).putExtra("BookName", name);
    }

    private CouvrPhilos open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, as a
        // launch would.
        controller = Robolectric.buildActivity(CouvrPhilos.class, intent).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        // Waiting for child views as well as adapter rows matters because the helpers call
        // getChildAt; with rows in the adapter but none laid out, getChildAt would return null.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getChildCount() > 0);
        return controller.get();
    }

    private static ListView list(Activity reader) {
        return reader.findViewById(android.R.id.list);
    }

    private static View row(Activity reader, int position) {
        // Idling first applies pending layout or rebinding, so the child read reflects the latest
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        return list(reader).getChildAt(position);
    }

    private static TextView rowText(Activity reader, int position, int id) {
        return row(reader, position).findViewById(id);
    }

    private static int background(Activity reader, int position) {
        // The cast expects each row background to be a plain ColorDrawable; any other drawable
        // fails the test with a ClassCastException.
        return ((ColorDrawable) row(reader, position).getBackground()).getColor();
    }

    /** The mark stored for a verse of Exode 1. */
    private String storedMark(int position) {
        // Positions are zero-based, so position 1 reads the mark of Exode 1:2; the cursor is
        // closed before returning.
        android.database.Cursor verses = database.getVersesOfChapter(2, 1);
        verses.moveToPosition(position);
        String mark = verses.getString(verses.getColumnIndexOrThrow("mark"));
        verses.close();
        return mark;
    }

    private static void reload(Activity reader, int count) {
        // Both counts must match, for example 1 after the search for paix and 3 after the query is
        // cleared, so that no row from the earlier list is still shown.
        TestSupport.idleUntil(() -> list(reader).getAdapter().getCount() == count && list(reader).getChildCount() == count);
    }

    private Intent next() {
        // Returns null when nothing was started, which the chapter bound checks rely on.
        return shadowOf(app).getNextStartedActivity();
    }

    private int color(int id) {
        return ContextCompat.getColor(app, id);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares any CharSequence, so styled or spanned text matches plain text
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private boolean snackbar(Activity reader, int text) {
        shadowOf(Looper.getMainLooper()).idle();
        // The search covers the whole decor view tree, so a snackbar is found wherever it is
        // attached; the text is given as a string resource id.
        return shows(reader.getWindow().getDecorView(), app.getString(text));
    }

    private void assertTint(int color, ImageView view) {
        // PorterDuffColorFilter equality compares colour and mode, so this checks a SRC_ATOP tint
        // of exactly that resource colour.
        assertEquals(new PorterDuffColorFilter(color(color), PorterDuff.Mode.SRC_ATOP), view.getColorFilter());
    }

    /** Taps a verse row by its number, as a finger does. */
    private static void tap(Activity reader, int position) {
        View row = row(reader, position);
        // Down and up share one down time and are 50 ms apart, a tap rather than a long press; y
        // is 20 pixels below the row top so the touch lands inside the tapped row.
        long t = SystemClock.uptimeMillis();
        list(reader).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 20, 0));
        list(reader).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 20, 0));
        // Advancing the main looper clock by 500 ms runs work that the tap posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Long-presses a verse row and picks an item of its context menu, as the user does. */
    private static void contextItem(Activity reader, int position, int item) {
        // showContextMenuForChild returns true only when a menu was built for that row, so a row
        // without a menu fails here.
        assertTrue(list(reader).showContextMenuForChild(row(reader, position)));
        pick(item);
    }

    /** Picks an item of the context menu shown. */
    private static void pick(int item) {
        // The context menu is shown as a platform AlertDialog whose list items are the MenuItems
        // themselves, so items are matched by id rather than by title.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) {
                items.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An id missing from the menu fails the test here rather than passing silently.
        throw new AssertionError("no item " + item);
    }

    private Intent chosen() {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, which is read from EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void gridIntentShowsTheChapterInOrderWithHeadingsAndCommentary() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        // Chapter 1 of Exode holds three verses in the prepared database.
        assertEquals(3, list(reader).getAdapter().getCount());
        assertEquals("Exode 1", ((TextView) reader.getSupportActionBar().getCustomView().findViewById(R.id.sprophLaposam)).getText().toString());
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), rowText(reader, i, R.id.dretourPatria).getText().toString());
            // Row i shows verse number i + 1, and its text ends with the matching reference, which
            // proves the verses are in order.
            assertTrue(rowText(reader, i, R.id.dsauroRestit).getText().toString().endsWith("(Exode 1:" + (i + 1) + ")."));
        }
        // Only the first verse has a heading and only the second has commentary; the other rows
        // hide these views with GONE.
        assertEquals(View.VISIBLE, rowText(reader, 0, R.id.verse_header).getVisibility());
        assertEquals("Introduction", rowText(reader, 0, R.id.verse_header).getText().toString());
        assertEquals(View.GONE, rowText(reader, 1, R.id.verse_header).getVisibility());
        assertEquals(View.VISIBLE, rowText(reader, 1, R.id.verse_comment).getVisibility());
        assertEquals("Note d'étude sur Exode 1:2.", rowText(reader, 1, R.id.verse_comment).getText().toString());
        assertEquals(View.GONE, rowText(reader, 0, R.id.verse_comment).getVisibility());
    }

    @Test
    public void openChapterAtADailyVerseMarksItAndRecordsTheLastRead() {
        // Opening through openChapter starts the reader with its own intent, which the test then
        // opens by hand.
        AppHelper.INSTANCE.openChapter(app, "Exode", 2, 2, 3, 3, 1);
        Intent intent = next();
        assertEquals(CouvrPhilos.class.getName(), intent.getComponent().getClassName());
        CouvrPhilos reader = open(intent);
        // Row 2, the third verse, gets the highlight colour and is selected, while row 0 keeps the
        // plain background.
        assertEquals(color(R.color.ecavalieEngra), background(reader, 2));
        assertEquals(color(R.color.ssachanJizre), background(reader, 0));
        assertEquals(2, list(reader).getSelectedItemPosition());
        // The last chapter read is stored as a string under a key made from the book name, and the
        // book as an int under lastBook.
        assertEquals("2", AppHelper.INSTANCE.getPreferences(app).getString("lastExode", null));
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("lastBook", 0));
    }

    @Test
    public void arrowsSwipeAndChapterDialogOpenAnotherChapter() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        reader.findViewById(R.id.next).performClick();
        Intent intent = next();
        assertEquals(2, intent.getIntExtra("Chap", 0));
        // An arrow press adds Referer "Ver" and stores the new chapter as the last read.
        assertEquals("Ver", intent.getStringExtra("Referer"));
        assertEquals("2", AppHelper.INSTANCE.getPreferences(app).getString("lastExode", null));

        long t = SystemClock.uptimeMillis();
        ListView list = list(reader);
        // The finger moves from x 400 to x 100 while y drifts only 5 pixels, a leftward horizontal
        // swipe, which opens chapter 2 like the next arrow.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300, 302, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 305, 0));
        assertEquals(2, next().getIntExtra("Chap", 0));

        reader.getSupportActionBar().getCustomView().findViewById(R.id.sprophLaposam).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chapter_dialog_grid);
        shadowOf(Looper.getMainLooper()).idle();
        // Grid position 2 opens chapter 3 of the same book, as grid positions are zero-based.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        intent = next();
        assertEquals(3, intent.getIntExtra("Chap", 0));
        assertEquals(2, intent.getIntExtra("Book", 0));
    }

    @Test
    public void textSizeDialogKeepsTheSizeAndTheReopenedChapterAppliesIt() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        reader.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.text_size_bar)).setProgress(5);
        dialog.findViewById(R.id.text_size_apply).performClick();
        assertEquals(5, AppHelper.INSTANCE.getPreferences(app).getInt("fontSize", 0));
        assertTrue(reader.isFinishing());
        reader = open(next());
        assertEquals(1.5f, reader.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void searchListsHighlightedHitsAndClearingBringsTheChapterBack() {
        CouvrPhilos reader = open(gridIntent(2, 2, 3, "Exode"));
        MenuBuilder menu = new MenuBuilder(reader);
        reader.onCreateOptionsMenu(menu);
        menu.findItem(R.id.gserezVictime).expandActionView();
        SearchView search = (SearchView) menu.findItem(R.id.gserezVictime).getActionView();
        // The query paix leaves one row, Exode 2:2, with the match spanned inside the verse text.
        search.setQuery("paix", false);
        reload(reader, 1);
        Spanned text = (Spanned) rowText(reader, 0, R.id.dsauroRestit).getText();
        assertTrue(text.toString().endsWith("(Exode 2:2)."));
        BackgroundColorSpan[] back = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        ForegroundColorSpan[] fore = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals("paix", text.subSequence(text.getSpanStart(back[0]), text.getSpanEnd(back[0])).toString());
        // The 0xFFFFFF masks drop the alpha byte, so only the RGB of the span colours is compared.
        assertEquals(color(R.color.qguebaGenoux) & 0xFFFFFF, back[0].getBackgroundColor() & 0xFFFFFF);
        assertEquals(color(R.color.ecavalieEngra) & 0xFFFFFF, fore[0].getForegroundColor() & 0xFFFFFF);
        search.setQuery("", false);
        reload(reader, 3);
        // After the list is back to three rows, one more second of looper time lets delayed work
        // finish before the children are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, list(reader).getChildCount());
        assertTrue(rowText(reader, 0, R.id.dsauroRestit).getText().toString().endsWith("(Exode 2:1)."));
    }

    @Test
    public void readAloudSpeaksAVerseOrTheChapterAndTheTintFollows() {
        // The settings screen stores the language as Locale.toString().
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_audio_lang", "fr_FR").apply();
        // The stored fr_FR setting leads to Locale.FRANCE on the engine once it is ready.
        CouvrPhilos reader = open(gridIntent(2, 2, 3, "Exode"));
        ImageView sound = reader.findViewById(R.id.sound);
        contextItem(reader, 1, R.id.listen);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow does not call onInit itself; calling it with SUCCESS is what makes the reader
        // start speaking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(java.util.Locale.FRANCE, tts.getCurrentLanguage());
        // A single verse is spoken as two utterances: the reference, then the verse text.
        assertEquals("Exode 2 2", tts.getSpokenTextList().get(0));
        assertTrue(tts.getSpokenTextList().get(1).endsWith("(Exode 2:2)."));
        // The speaker button is tinted one colour while speaking and returns to the other once the
        // looper has run the queued work.
        assertTint(R.color.wverroConduct, sound);
        shadowOf(Looper.getMainLooper()).idle();
        assertTint(R.color.ecavalieEngra, sound);

        ShadowTextToSpeech first = tts;
        reader = open(gridIntent(2, 2, 3, "Exode"));
        sound = reader.findViewById(R.id.sound);
        sound.performClick();
        // The engine of the earlier start is shut down as the new one replaces it.
        assertTrue(first.isShutdown());
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Exode 2", tts.getSpokenTextList().get(0));
        // The whole chapter is spoken as four utterances: the chapter reference, then its three
        // verses in order.
        assertEquals(4, tts.getSpokenTextList().size());
        assertTrue(tts.getSpokenTextList().get(3).endsWith("(Exode 2:3)."));
        assertTint(R.color.wverroConduct, sound);
        shadowOf(Looper.getMainLooper()).idle();
        assertTint(R.color.ecavalieEngra, sound);
        // Pausing the reader stops the engine.
        controller.pause();
        assertTrue(tts.isStopped());
    }

    @Test
    public void tapOnAVerseWithCommentaryMarksItThenClearsTheMark() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        // Tapping a verse opens the colour sheet; choosing green shows a snackbar, colours the row
        // and stores the colour id of SoftGreen as the verse mark.
        tap(reader, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.green).performClick();
        assertTrue(snackbar(reader, R.string.eivzohSched));
        TestSupport.idleUntil(() -> background(reader, 1) == color(R.color.mark_green));
        assertEquals(String.valueOf(AppHelper.INSTANCE.getColorId("SoftGreen")), storedMark(1));

        // A second tap on a verse that already has a mark removes it instead of opening the sheet,
        // and stores "0".
        tap(reader, 1);
        assertTrue(snackbar(reader, R.string.sdonnemAppes));
        TestSupport.idleUntil(() -> background(reader, 1) == color(R.color.ssachanJizre));
        assertEquals("0", storedMark(1));
    }

    @Test
    public void contextMenuFavouritesCopiesAndShares() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        // Adding a verse to favourites shows a snackbar, and the row is redrawn in italic.
        contextItem(reader, 1, R.id.fav);
        assertTrue(snackbar(reader, R.string.rarrivesAcharn));
        TestSupport.idleUntil(() -> rowText(reader, 1, R.id.dsauroRestit).getTypeface() != null
                && rowText(reader, 1, R.id.dsauroRestit).getTypeface().getStyle() == Typeface.ITALIC);

        // copycom copies the commentary alone, while copy copies the quoted verse followed by its
        // reference on a new line.
        contextItem(reader, 1, R.id.copycom);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Note d'étude sur Exode 1:2.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        contextItem(reader, 1, R.id.copy);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(text.contains("(Exode 1:2).\"\nExode 1:2"));

        contextItem(reader, 1, R.id.share);
        Intent share = chosen();
        // The share text is the same string that copy placed on the clipboard.
        assertEquals(text, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.soinstoPeleg), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // Installing a package with this name makes the whats item send straight to it, with the
        // reference wrapped in asterisks.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        contextItem(reader, 1, R.id.whats);
        Intent wa = next();
        assertEquals("com.whatsapp", wa.getPackage());
        assertTrue(wa.getStringExtra(Intent.EXTRA_TEXT).contains("*Exode 1:2*"));

        contextItem(reader, 1, R.id.face);
        // The face item goes through a chooser, and its text opens with the quoted verse.
        assertTrue(chosen().getStringExtra(Intent.EXTRA_TEXT).startsWith("\"Que la paix"));

        contextItem(reader, 1, R.id.share_as_img);
        Intent image = next();
        assertEquals(TaposacBaals.class.getName(), image.getComponent().getClassName());
        // The image screen receives the verse, chapter and book numbers, plus from set to "verse".
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(2, image.getIntExtra("b_id", 0));
        assertEquals("verse", image.getStringExtra("from"));
    }

    @Test
    public void noteSavedFromTheVerseMenuShowsInItsRowAndCopies() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        contextItem(reader, 1, R.id.note);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.note_text)).setText("Ma note");
        // Saving starts the reader again with From set to 1 and FLAG_ACTIVITY_SINGLE_TOP.
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = next();
        assertEquals(1, back.getIntExtra("From", 0));
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        // Passing that intent to the running reader stands for single-top delivery, after which
        // the row shows the note and a snackbar appears.
        controller.newIntent(back);
        TestSupport.idleUntil(() -> "Ma note".contentEquals(rowText(reader, 1, R.id.xpaissaRiche).getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(snackbar(reader, R.string.xlevitesBoeufs));

        contextItem(reader, 1, 7777);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Ma note", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void colourSheetSharesWithTheSubject() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        tap(reader, 2);
        // The share button of the colour sheet sends the tapped verse, Exode 1:3, with the same
        // subject as the menu share.
        ShadowDialog.getLatestDialog().findViewById(R.id.wnerijPartici).performClick();
        Intent share = chosen();
        assertEquals(app.getString(R.string.soinstoPeleg), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Exode 1:3"));
    }

    @Test
    public void toolbarTogglesAndMenuItemsOpenTheirScreens() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        // The numbers toggle hides verse numbers with INVISIBLE, so they keep their space in the
        // row.
        reader.findViewById(R.id.numbers).performClick();
        reload(reader, 3);
        assertEquals(View.INVISIBLE, rowText(reader, 0, R.id.dretourPatria).getVisibility());
        // The comments toggle hides commentary and stores showComments as false.
        reader.findViewById(R.id.comments).performClick();
        reload(reader, 3);
        assertEquals(View.GONE, rowText(reader, 1, R.id.verse_comment).getVisibility());
        assertFalse(AppHelper.INSTANCE.getPreferences(app).getBoolean("showComments", true));
        reader.findViewById(R.id.notes).performClick();
        assertTrue(snackbar(reader, R.string.xlouanConsume));

        // The two arrays run in parallel: item i must open screen i, and both the daily and random
        // items open the same screen.
        int[] items = {R.id.init, R.id.favorites, R.id.notes, R.id.highlighted, R.id.menu_daily, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {CeluiciRwbat.class, FondeesVerront.class, NotesListActivity.class, ServantRepondr.class,
                TaposacBaals.class, TaposacBaals.class, MilieuDeser.class, EnversQuapos.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(reader).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // Night mode is stored as modType 2 and applied to AppCompatDelegate.
        shadowOf(reader).clickMenuItem(R.id.menu_night);
        assertEquals(2, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static for the whole process, so it is set back to keep later
        // tests in day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void backFromTheTenthPressAsksBeforeLeaving() {
        CouvrPhilos reader = open(gridIntent(2, 2, 3, "Exode"));
        // With the counter at 9 this press is the tenth; the reader shows an exit dialog instead
        // of finishing.
        MpnoxAchev.readerBackPresses = 9;
        reader.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(reader.isFinishing());
        // Answering no resets the counter to 0 and then finishes the reader.
        exit.findViewById(R.id.no).performClick();
        assertEquals(0, MpnoxAchev.readerBackPresses);
        assertTrue(reader.isFinishing());
    }

    @Test
    public void chapterBoundsCrossBooksAndStopAtTheEnds() {
        // Next from the last chapter of book 2 opens chapter 1 of book 3, with that book's chapter
        // count and name.
        CouvrPhilos reader = open(gridIntent(2, 3, 3, "Exode"));
        reader.findViewById(R.id.next).performClick();
        Intent intent = next();
        assertEquals(3, intent.getIntExtra("Book", 0));
        assertEquals(1, intent.getIntExtra("Chap", 0));
        assertEquals(1, intent.getIntExtra("ChapQuant", 0));
        assertEquals("Lévitique", intent.getStringExtra("BookName"));

        reader = open(gridIntent(2, 1, 3, "Exode"));
        // Previous from chapter 1 opens the last chapter of the book before, chapter 2 of 2.
        reader.findViewById(R.id.prev).performClick();
        intent = next();
        assertEquals(1, intent.getIntExtra("Book", 0));
        assertEquals(2, intent.getIntExtra("Chap", 0));
        assertEquals(2, intent.getIntExtra("ChapQuant", 0));
        assertEquals("Genèse", intent.getStringExtra("BookName"));

        reader = open(gridIntent(1, 1, 2, "Genèse"));
        // At the first chapter of book 1 the previous arrow is tinted as disabled, and pressing it
        // starts nothing; the next arrow of book 66 behaves the same way.
        assertTint(R.color.mreduiMarchai, reader.findViewById(R.id.prev));
        assertTint(R.color.ecavalieEngra, reader.findViewById(R.id.next));
        reader.findViewById(R.id.prev).performClick();
        assertNull(next());

        reader = open(gridIntent(66, 1, 1, "Apocalypse"));
        assertTint(R.color.mreduiMarchai, reader.findViewById(R.id.next));
        reader.findViewById(R.id.next).performClick();
        assertNull(next());
    }

    @Test
    public void contextMenuMarkClearsTheMarkOfThePressedVerse() {
        CouvrPhilos reader = open(gridIntent(2, 1, 3, "Exode"));
        // The mark item opens the colour sheet for the pressed verse; gray stores the colour id of
        // SoftGray.
        contextItem(reader, 2, R.id.mark);
        ShadowDialog.getLatestDialog().findViewById(R.id.gray).performClick();
        TestSupport.idleUntil(() -> background(reader, 2) == color(R.color.mark_gray));
        assertEquals(String.valueOf(AppHelper.INSTANCE.getColorId("SoftGray")), storedMark(2));
        // The rows are bound again while the menu is open, as when a reload lands: the cursor
        // leaves the pressed verse.
        assertTrue(list(reader).showContextMenuForChild(row(reader, 2)));
        ((BaseAdapter) list(reader).getAdapter()).notifyDataSetChanged();
        // Idling 100 ms lets the rebinding run before the item is picked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pick(R.id.mark);
        assertTrue(snackbar(reader, R.string.sdonnemAppes));
        // The mark cleared is still that of verse 3, the verse that was pressed, even though the
        // rows were bound again.
        assertEquals("0", storedMark(2));
    }
}
