/*
 * Tests the favourites (FondeesVerront), notes (NotesListActivity) and highlights (ServantRepondr)
 * list screens against a database from TestSupport.readyDatabase. Rows are seeded with
 * toggleBookmark, toggleMark or saveNote before a screen starts. start builds a screen, and settle
 * idles the main looper while recording snackbar texts into seen until a condition holds. settle
 * then lays the list out at a fixed size, so its rows exist as children. Row actions go through
 * rowMenu and choose, which open a row's options dialog and click an item by its id; save drives
 * the note editor, which is the latest dialog. The controller field and the seen set are shared by
 * the helpers within one test, so every helper that reads the screen needs start to have run
 * first.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.adapters.VerseCursorAdapter;
import bible.audio.en.francais.provisipeleri.AppHelper;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

/** The favourites, notes and highlights lists and the note editor, as the user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class ListsJobsTest {
    // Exode is libros._id 2 and book_number 20; its verses 1:1, 1:2, 1:3 are rows 7, 8, 9.
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Opened again for each test by setUp; tests seed it directly and read it back to check what
     * the screens wrote.
     */
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        database = TestSupport.readyDatabase();
    }

    /**
     * Set by start, or replaced inside a test. list, settle, drawn, nextStarted and assertOpens
     * all read the current screen from it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Holds every snackbar text noticed during settle. It is never cleared within a test, so a
     * later check also passes on a message that was seen earlier.
     */
    private final Set<String> seen = new HashSet<>();

    /** Starts a list as the app does and waits until its loader has shown the given rows. */
    private ListView start(Class<? extends Activity> screen, int rows) {
        controller = Robolectric.buildActivity(screen, new Intent(app, screen)).setup();
        // The list holds one item before the verse rows, so one seeded verse gives a count of 2
        // and position 1 is the first verse.
        return settle(() -> list().getCount() == rows + 1);
    }

    private ListView list() {
        return controller.get().findViewById(R.id.smaladeRuinee);
    }

    /** Runs the loader and the posted work, noting the messages shown, until the condition holds. */
    private ListView settle(BooleanSupplier done) {
        // Each round runs 50 ms of main-looper time and scans the views before testing the
        // condition. This catches a snackbar even if it is gone by a later round.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            collect(controller.get().getWindow().getDecorView());
            return done.getAsBoolean();
        });
        ListView list = list();
        // Measuring and laying out at 480x1600 makes the list create its row children, which row
        // and rowMenu read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The row the screen makes for a list position, as it is drawn now. */
    private VerseCursorAdapter.ViewHolder drawn(int position) {
        // Asks the adapter for a new view instead of reading a laid-out child. The result follows
        // the reloaded cursor even if the list has not been laid out again.
        return (VerseCursorAdapter.ViewHolder) list().getAdapter().getView(position, null, list()).getTag();
    }

    private static VerseCursorAdapter.ViewHolder row(ListView list, int position) {
        // The child index matches the list position only while the list starts at the top and all
        // rows fit in the 1600 px height.
        return (VerseCursorAdapter.ViewHolder) list.getChildAt(position).getTag();
    }

    /** Opens a row's context menu through its options icon and returns the menu's dialog. */
    private static AlertDialog rowMenu(ListView list, int position) {
        // The menu opens from a click on the row's options icon. Idling lets the dialog show
        // before it is read.
        row(list, position).menuIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Item ids in the order the dialog shows them; choose turns an id into a click position
     * through this order.
     */
    private static List<Integer> itemIds(AlertDialog menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            ids.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getItemId());
        }
        return ids;
    }

    private static void choose(ListView list, int position, int itemId) {
        AlertDialog menu = rowMenu(list, position);
        // The click position is the item's index in this row's menu, so items hidden for a row
        // shift the positions of the items after them.
        menu.getListView().performItemClick(null, itemIds(menu).indexOf(itemId), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        // Removes and returns the next started intent from the screen's shadow, or null if none is
        // waiting.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private void collect(View view) {
        // The snackbar's text view is found by the Material library's id and recorded. The walk
        // does not look inside it any further.
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            seen.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i));
        }
    }

    private String string(int id) {
        return app.getString(id);
    }

    /**
     * The note editor is an androidx AlertDialog, unlike the row menu, which is read as an
     * android.app.AlertDialog.
     */
    private static androidx.appcompat.app.AlertDialog editor() {
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Writes the text in the open note editor and saves it. */
    private static void save(String text) {
        ((EditText) editor().findViewById(R.id.note_text)).setText(text);
        // The positive button saves the text; idling lets the save and the screen's restart run.
        editor().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesShowTheVerseWithItsBookAndOpenItInTheReader() {
        // Row id "8" is verse Exode 1:2, as the comment on the class states.
        database.toggleBookmark("8");
        ListView list = start(FondeesVerront.class, 1);
        VerseCursorAdapter.ViewHolder holder = row(list, 1);
        assertEquals("Exode", holder.bookName.getText().toString());
        // The chapter is shown with its colon, and the verse number sits in a separate view.
        assertEquals("1:", holder.chapter.getText().toString());
        assertEquals("2", holder.verseNumber.getText().toString());

        list.getChildAt(1).performClick();
        Intent reader = nextStarted();
        assertEquals(CouvrPhilos.class.getName(), reader.getComponent().getClassName());
        // Book carries the libros id 2, not the book_number 20 used by saveNote.
        assertEquals(2, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Chap", 0));
        assertEquals(2, reader.getIntExtra("Ver", 0));
        assertEquals(3, reader.getIntExtra("ChapQuant", 0));
        assertEquals("Exode", reader.getStringExtra("BookName"));
    }

    @Test
    public void notesListShowsEachNoteWithItsVerseAndDate() {
        // saveNote takes book_number 20 with the chapter and verse, while toggleBookmark and
        // toggleMark take the row id.
        database.saveNote(20, 1, 2, "Ma note");
        VerseCursorAdapter.ViewHolder holder = row(start(NotesListActivity.class, 1), 1);
        assertEquals("Exode", holder.bookName.getText().toString());
        // The note is shown in double quotes. The date view's text starts with "(", and the verse
        // text ends with its reference in parentheses.
        assertEquals("\"Ma note\"", holder.userNote.getText().toString());
        assertTrue(((TextView) holder.userNote.getRootView().findViewById(R.id.gtyzjcEtoiles)).getText().toString().startsWith("("));
        assertTrue(holder.verseText.getText().toString().endsWith("(Exode 1:2)."));
    }

    @Test
    public void noteEditedFromTheNotesListComesBackWithItsMessage() {
        database.saveNote(20, 1, 2, "Ma note");
        ListView list = start(NotesListActivity.class, 1);
        choose(list, 1, R.id.note);
        androidx.appcompat.app.AlertDialog editor = editor();
        assertEquals("Ma note", ((EditText) editor.findViewById(R.id.note_text)).getText().toString());
        save("Autre note");
        // The stored note keeps "|" and more text after what the user typed, so only the start of
        // the stored value is compared.
        assertTrue(database.getNoteText(20, 1, 2).startsWith("Autre note|"));

        // After a save, the list screen restarts itself with From 1. newIntent hands that intent
        // to the same screen, which then shows the xlevitesBoeufs message and the edited note.
        Intent back = nextStarted();
        assertEquals(NotesListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));
        controller.newIntent(back);
        settle(() -> seen.contains(string(R.string.xlevitesBoeufs))
                && drawn(1).userNote.getText().toString().equals("\"Autre note\""));
    }

    @Test
    public void highlightsShowTheMarkedVersesInTheirColours() {
        // Mark 3 is drawn with the SoftBlue colour as the row background.
        database.toggleMark("8", 3);
        ListView list = start(ServantRepondr.class, 1);
        int blue = AppHelper.INSTANCE.getColorByName(app, "SoftBlue");
        assertEquals(blue, ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
        assertEquals("Exode", row(list, 1).bookName.getText().toString());
    }

    @Test
    public void removingTheLastFavouriteLeavesTheEmptyListMessage() {
        database.toggleBookmark("8");
        // On the favourites list, the fav item removes the bookmark. The list then holds only its
        // leading item and shows the mmodestiGoutte message.
        choose(start(FondeesVerront.class, 1), 1, R.id.fav);
        assertFalse(database.isVerseBookmarked("8"));
        settle(() -> list().getCount() == 1 && seen.contains(string(R.string.mmodestiGoutte)));
    }

    @Test
    public void clearingAMarkTakesTheVerseOffTheHighlights() {
        database.toggleMark("8", 3);
        ListView list = start(ServantRepondr.class, 1);
        // For a marked verse, the second menu item shows the pimpossLevite text.
        assertEquals(string(R.string.pimpossLevite), rowMenu(list, 1).getListView().getAdapter().getItem(1).toString());
        // On a marked verse the mark item clears the mark at once. On an unmarked verse it opens
        // the colour sheet instead, as the next test shows.
        choose(list, 1, R.id.mark);
        assertEquals(0, marked("8"));
        settle(() -> list().getCount() == 1 && seen.contains(string(R.string.sinstrucPrepara)));
    }

    @Test
    public void colourSheetMarksTheVerseAndSharesIt() {
        database.toggleBookmark("8");
        ListView list = start(FondeesVerront.class, 1);
        choose(list, 1, R.id.mark);
        // The sheet's blue button stores mark 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertEquals(3, marked("8"));
        int blue = AppHelper.INSTANCE.getColorByName(app, "SoftBlue");
        // The row is rebuilt on each round until the reloaded cursor gives it the blue background.
        list = settle(() -> ((ColorDrawable) list().getAdapter().getView(1, null, list()).getBackground()).getColor() == blue);

        choose(list, 1, R.id.mark);
        assertEquals(0, marked("8"));
        list = settle(() -> ((ColorDrawable) list().getAdapter().getView(1, null, list()).getBackground()).getColor() != blue);
        choose(list, 1, R.id.mark);
        // The sheet's wnerijPartici button shares the verse. The started intent wraps the send
        // intent in EXTRA_INTENT, as a chooser does.
        ShadowDialog.getLatestDialog().findViewById(R.id.wnerijPartici).performClick();
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.soinstoPeleg), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Exode 1:2"));
    }

    /**
     * Scans every marked verse for one whose first column equals the id and returns its mark
     * column. Returns 0 if the verse is not found, and closes the cursor before returning.
     */
    private int marked(String id) {
        android.database.Cursor high = database.getMarkedVerses();
        int mark = 0;
        for (high.moveToFirst(); !high.isAfterLast(); high.moveToNext()) {
            if (high.getString(0).equals(id)) mark = high.getInt(high.getColumnIndexOrThrow("mark"));
        }
        high.close();
        return mark;
    }

    @Test
    public void shareAndCopyActionsSendTheVerse() {
        database.toggleBookmark("8");
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing this package makes the whats item send straight to it.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        ListView list = start(FondeesVerront.class, 1);

        choose(list, 1, R.id.share);
        Intent send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.soinstoPeleg), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Plain share puts the reference on a line of its own. whats wraps the reference in
        // asterisks, face puts a store link line after it, and copy puts the plain-share text on
        // the clipboard.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("\nExode 1:2\n"));

        choose(list, 1, R.id.whats);
        send = nextStarted();
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("*Exode 1:2*"));

        choose(list, 1, R.id.face);
        send = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Exode 1:2\nhttps://play.google.com/"));

        choose(list, 1, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("\nExode 1:2\n"));
    }

    @Test
    public void shareAsImageOpensTheImageScreenWithTheVerse() {
        database.toggleMark("8", 3);
        choose(start(ServantRepondr.class, 1), 1, R.id.share_as_img);
        Intent image = nextStarted();
        // The image screen gets b_id 2 (the libros id) together with the verse's text, which ends
        // with its reference.
        assertEquals(TaposacBaals.class.getName(), image.getComponent().getClassName());
        assertEquals("Exode", image.getStringExtra("b_name"));
        assertEquals(2, image.getIntExtra("b_id", 0));
        assertEquals(1, image.getIntExtra("c_number", 0));
        assertEquals(2, image.getIntExtra("v_number", 0));
        assertEquals(3, image.getIntExtra("ChapQuant", 0));
        assertTrue(image.getStringExtra("v_text").endsWith("(Exode 1:2)."));
        assertEquals("Verses", image.getStringExtra("ref"));
        assertEquals("verse", image.getStringExtra("from"));
    }

    @Test
    public void noteEditorSavesReplacesAndDeletesAndReturnsToItsScreen() {
        database.toggleBookmark("8");
        ListView list = start(FondeesVerront.class, 1);
        choose(list, 1, R.id.note);
        // Text made only of spaces stores no note and does not restart the screen.
        save("  ");
        assertNull(database.getNoteText(20, 1, 2));
        assertNull(nextStarted());

        choose(list, 1, R.id.note);
        save("Première");
        // The first real save restarts the favourites screen with From 1.
        Intent back = nextStarted();
        assertEquals(FondeesVerront.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("From", 0));

        // Building the screen from that intent shows the new note in the verse's row. The list
        // count is 2 with one seeded verse, the same as before the note was added.
        controller = Robolectric.buildActivity(FondeesVerront.class, back).setup();
        list = settle(() -> list().getCount() == 2);
        assertEquals("Première", row(list, 1).note.getText().toString());
        choose(list, 1, R.id.note);
        assertEquals("Première", ((EditText) editor().findViewById(R.id.note_text)).getText().toString());
        save("Seconde");
        assertTrue(database.getNoteText(20, 1, 2).startsWith("Seconde|"));
        // A second save replaces the note instead of adding one.
        assertEquals(1, database.getNotes().getCount());
        // Consumes the restart from this save, so the next read gets the intent from the delete.
        nextStarted();

        choose(list, 1, R.id.note);
        save("");
        assertNull(database.getNoteText(20, 1, 2));
        // Saving empty text deletes the note and restarts the screen with From 2.
        assertEquals(2, nextStarted().getIntExtra("From", 0));
    }

    @Test
    public void deletingTheLastNoteEmptiesTheNotesList() {
        database.saveNote(20, 1, 2, "Ma note");
        choose(start(NotesListActivity.class, 1), 1, R.id.note);
        // The editor's neutral button deletes the note, with the same From 2 restart and the
        // poreilleMainten message once the list is empty.
        editor().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(database.getNoteText(20, 1, 2));
        Intent back = nextStarted();
        assertEquals(2, back.getIntExtra("From", 0));
        controller.newIntent(back);
        settle(() -> list().getCount() == 1 && seen.contains(string(R.string.poreilleMainten)));
    }

    @Test
    public void copyNoteIsOfferedForTheVersesOwnNoteOnly() {
        database.toggleMark("7", 3);
        database.toggleMark("8", 3);
        database.toggleMark("9", 3);
        // Verse 1:1 gets a note equal to the ademeureFaisan string, and verse 1:2 gets a note of
        // its own text.
        database.saveNote(20, 1, 1, string(R.string.ademeureFaisan));
        database.saveNote(20, 1, 2, "Ma note");
        ListView list = start(ServantRepondr.class, 3);
        // Item 7777 copies the note. It is missing for the 1:1 row and present for the 1:2 row,
        // and it copies that row's own text.
        assertFalse(itemIds(rowMenu(list, 1)).contains(7777));
        choose(list, 2, 7777);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Ma note", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The list hands the row of verse 1:2 back for verse 1:3, which has no note.
        View reused = list.getAdapter().getView(3, list.getChildAt(2), list);
        // The reused view's note field is set to empty, not left holding "Ma note" from verse 1:2.
        assertEquals("", ((VerseCursorAdapter.ViewHolder) reused.getTag()).note.getText().toString());
    }

    @Test
    public void optionsMenusOpenTheOtherScreens() {
        // Each screen's options menu shows the other two list screens and hides its own entry.
        Map<Class<? extends Activity>, List<Class<?>>> targets = Map.of(
                FondeesVerront.class, List.of(NotesListActivity.class, ServantRepondr.class),
                NotesListActivity.class, List.of(FondeesVerront.class, ServantRepondr.class),
                ServantRepondr.class, List.of(FondeesVerront.class, NotesListActivity.class));
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high};
        Class<?>[] screens = {FondeesVerront.class, NotesListActivity.class, ServantRepondr.class};
        for (Class<? extends Activity> screen : targets.keySet()) {
            // No rows are seeded, so only the list's leading item is waited for.
            start(screen, 0);
            RoboMenu menu = new RoboMenu(controller.get());
            // Visibility is read from a menu filled by the screen's own onCreateOptionsMenu.
            controller.get().onCreateOptionsMenu(menu);
            for (int i = 0; i < items.length; i++) {
                boolean shown = targets.get(screen).contains(screens[i]);
                assertEquals(shown, menu.findItem(items[i]).isVisible());
                if (shown) assertOpens(items[i], screens[i]);
            }
            // Home, settings and ads are checked on every one of the three screens.
            assertOpens(R.id.menu_home, CeluiciRwbat.class);
            assertOpens(R.id.menu_settings, MilieuDeser.class);
            assertOpens(R.id.menu_ads, EnversQuapos.class);
        }
    }

    private void assertOpens(int item, Class<?> screen) {
        // The click is sent through the screen's shadow, and the started intent is removed as it
        // is read.
        shadowOf(controller.get()).clickMenuItem(item);
        assertEquals(screen.getName(), nextStarted().getComponent().getClassName());
    }
}
