/*
 * Checks the data layer under Robolectric. Part of it goes through the content provider of the
 * "bible.audio.en.francais" authority, and part calls BibleDatabase directly, on the small
 * database that TestSupport.readyDatabase prepares. The column helper drains and closes each
 * cursor, so the assertions compare plain string lists. The bookmark, mark and note tests check
 * both the database's return values and what the provider then lists.
 */
package bible.audio.en.francais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bible.database.BibleDatabase;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private BibleDatabase database;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        database = TestSupport.readyDatabase();
    }

    /**
     * The cursor is read from its first row until it is past the last one. An empty cursor yields
     * an empty list, because moveToFirst leaves it after the last row. The cursor is closed before
     * returning, so callers must not reuse it.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    /**
     * The path picks the table, and the selection and sort order arguments are passed through as
     * given; the projection is null, so every column comes back.
     */
    private static Cursor query(String path, String selection, String sortOrder) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        return resolver.query(Uri.parse("content://bible.audio.en.francais/" + path), null, selection, null, sortOrder);
    }

    @Test
    public void applicationStartsUnderTheManifest() {
        // The manifest's application class is created, sets its static context, and marks the
        // splash as initialized at start.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MpnoxAchev);
        assertNotNull(MpnoxAchev.getAppContext());
        assertTrue(MpnoxAchev.splashInitialized);
    }

    @Test
    public void providerServesBooksSplitAtTheLastOldTestamentBook() {
        List<String> all = column(query("books", null, null), "nombre");
        List<String> old = column(query("books_old", null, null), "nombre");
        List<String> newer = column(query("books_new", null, null), "nombre");
        // The 66 books split into 39 old and 27 new, and the two lists joined give back the full
        // list in the same order.
        assertEquals(66, all.size());
        assertEquals("Genèse", all.get(0));
        assertEquals(39, old.size());
        assertEquals("Malachie", old.get(38));
        assertEquals("Matthieu", newer.get(0));
        assertEquals(all, concat(old, newer));
    }

    private static List<String> concat(List<String> a, List<String> b) {
        List<String> out = new ArrayList<>(a);
        out.addAll(b);
        return out;
    }

    @Test
    public void providerServesChaptersAndVersesOfABook() {
        // Exode (id 2) has 3 chapters; the book id travels in sortOrder, the chapter in selection.
        assertEquals(List.of("1", "2", "3"), column(query("chaps", null, "2"), "capitulo"));
        Cursor verses = query("vers", "2", "2");
        assertEquals(List.of("1", "2", "3"), column(verses, "numero"));
        // Each verse text ends with its reference in parentheses, here Exode 2:1.
        assertTrue(column(query("vers", "2", "2"), "texto").get(0).endsWith("(Exode 2:1)."));
    }

    @Test
    public void bookmarkAndMarkToggleOnAndOff() {
        assertFalse(database.isVerseBookmarked("5"));
        // toggleBookmark returns the new state: true after adding and false after removing. The
        // provider lists the verse by its id while it is bookmarked.
        assertTrue(database.toggleBookmark("5"));
        assertTrue(database.isVerseBookmarked("5"));
        assertEquals(List.of("5"), column(query("favs", null, null), "_id"));
        assertFalse(database.toggleBookmark("5"));
        assertFalse(database.isVerseBookmarked("5"));

        // toggleMark also returns the new state. Unmarking empties the "high" list whatever colour
        // was used.
        assertTrue(database.toggleMark("7", 1));
        assertEquals(List.of("7"), column(query("high", null, null), "_id"));
        assertFalse(database.toggleMark("7", 1));
        assertTrue(column(query("high", null, null), "_id").isEmpty());
        // Any colour, not only the first, counts as marked.
        assertTrue(database.toggleMark("7", 3));
        assertFalse(database.toggleMark("7", 3));
        assertTrue(column(query("high", null, null), "_id").isEmpty());
    }

    @Test
    public void anOpenThatFailedIsRetried() {
        // The database is closed first so its file can be moved away.
        database.close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("bible.db");
        File aside = new File(file.getPath() + ".aside");
        assertTrue(file.renameTo(aside));
        BibleDatabase second = new BibleDatabase(RuntimeEnvironment.getApplication());
        second.openDatabase();
        // With the file missing, the open fails and isOpen stays false; once the file is back, a
        // second call on the same object opens it.
        assertFalse(second.isOpen());
        assertTrue(aside.renameTo(file));
        second.openDatabase();
        assertTrue(second.isOpen());
        second.close();
    }

    @Test
    public void noteIsSavedReplacedAndListedWithItsVerse() {
        // Exode is book_number 20; its verse 1:2 is row 8 (Genèse has two chapters of three verses).
        database.saveNote(20, 1, 2, "Première note");
        // Saving again for the same verse replaces the note instead of adding one, so the provider
        // lists a single row.
        database.saveNote(20, 1, 2, "Note corrigée");
        // The note text comes back as the first pipe-separated field.
        String[] note = database.getNoteText(20, 1, 2).split("\\|");
        assertEquals("Note corrigée", note[0]);
        Cursor notes = query("nots", null, null);
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals(8, notes.getInt(notes.getColumnIndexOrThrow("_id")));
        assertEquals("Note corrigée", notes.getString(notes.getColumnIndexOrThrow("notas")));
        notes.close();
    }

    @Test
    public void randomBlessingReturnsAStoredVerse() {
        // The verse comes back as five items. For verse 1 of Exode 2, the reference built here is
        // "Exode 2:1)." and the text must end with "(" followed by it.
        ArrayList<String> verse = database.getRandomBlessing();
        assertEquals(5, verse.size());
        String reference = verse.get(3) + " " + verse.get(2) + ":" + verse.get(0) + ").";
        assertTrue(verse.get(4), verse.get(4).endsWith("(" + reference));
    }
}
