/*
 * Exposes the Bible database to read-only queries through content URIs. The UriMatcher turns each
 * path into a code, and query opens the database if needed, then returns the cursor from the
 * matching database call. Insert, update, delete and getType do nothing. Callers pass numeric ids
 * in the selection and sortOrder strings.
 */
package bible.audio.en.francais.provisipeleri;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import app.bible.database.BibleDatabase;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;

// Content provider serving books, chapters, verses, favorites, notes and highlights

public class EnsuiteComma extends ContentProvider {
    public final Uri booksUri;
    public final Uri chapsUri;
    public final Uri versUri;
    public final Uri favsUri;
    public final Uri notsUri;
    public final Uri highUri;
    public final Uri booksOldUri;
    public final Uri booksNewUri;
    private final UriMatcher uriMatcher;
    private static EnsuiteComma instance;
    BibleDatabase database;
    /**
     * A shared static value, refreshed from a string resource on every query, that splits the book
     * list into its two parts.
     */
    public static int splitIndex;

    public EnsuiteComma() {
        booksUri = Uri.parse("content://bible.audio.en.francais/books");
        chapsUri = Uri.parse("content://bible.audio.en.francais/chaps");
        versUri = Uri.parse("content://bible.audio.en.francais/vers");
        favsUri = Uri.parse("content://bible.audio.en.francais/favs");
        notsUri = Uri.parse("content://bible.audio.en.francais/nots");
        highUri = Uri.parse("content://bible.audio.en.francais/high");
        booksOldUri = Uri.parse("content://bible.audio.en.francais/books_old");
        booksNewUri = Uri.parse("content://bible.audio.en.francais/books_new");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("bible.audio.en.francais", "books", 1);
        uriMatcher.addURI("bible.audio.en.francais", "chaps", 2);
        uriMatcher.addURI("bible.audio.en.francais", "vers", 3);
        uriMatcher.addURI("bible.audio.en.francais", "favs", 4);
        uriMatcher.addURI("bible.audio.en.francais", "nots", 5);
        // The codes are not in path order: high maps to 8, after books_old and books_new.
        uriMatcher.addURI("bible.audio.en.francais", "high", 8);
        uriMatcher.addURI("bible.audio.en.francais", "books_old", 6);
        uriMatcher.addURI("bible.audio.en.francais", "books_new", 7);
    }

    /**
     * Returns a lazily built instance that is separate from the one the system creates; its
     * database stays null unless onCreate runs on it.
     */
    public static synchronized EnsuiteComma getInstance() {
        if (instance == null) {
            instance = new EnsuiteComma();
        }
        return instance;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database is assigned only here, so until onCreate runs, query returns null for every
        // URI.
        database = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // An unknown path gives UriMatcher.NO_MATCH, which matches no case and yields null.
        final int uriType = uriMatcher.match(uri);
        splitIndex = Integer.parseInt(MpnoxAchev.getAppContext().getString(R.string.nngytxAvaien));
        if (database != null && !database.isOpen())
            database.openDatabase();
        if (database != null) {
            switch (uriType) {
                case 1:
                    return database.getBooksInRange(0, 100);
                case 2:
                    // For chaps, the sortOrder string carries the number passed to getChapters.
                    // For vers, sortOrder and selection are parsed as the two numbers, so either
                    // one being null or non-numeric throws.
                    return database.getChapters(Integer.parseInt(sortOrder));
                case 3:
                    return database.getVersesOfChapter(Integer.parseInt(sortOrder), Integer.parseInt(selection));
                case 4:
                    return database.getBookmarks();
                case 5:
                    return database.getNotes();
                case 6:
                    // With splitIndex 10, the two calls are getBooksInRange(0, 10) and
                    // getBooksInRange(11, 100).
                    return database.getBooksInRange(0, splitIndex);
                case 7:
                    return database.getBooksInRange(splitIndex + 1, 100);
                case 8:
                    return database.getMarkedVerses();
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
