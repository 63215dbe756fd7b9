/*
 * Manages a SQLite Bible database kept as a file in the app's database directory. Setup either
 * copies the file from the app's assets or runs a one-time import of the blessing table from an
 * asset SQL script. The query methods then read and update books, chapters, verses, notes,
 * bookmarks, marks, blessings, subheadings and commentaries. All of them share one connection
 * field, which is opened by path and reference-counted, so openDatabase and closeDatabase calls
 * must pair up. Small lookups are cached in SharedPreferences, and display text passes through
 * utils.convertText with the language stored in MpnoxAchev.userLanguage.
 */
package app.bible.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The parent SQLiteOpenHelper is given the name "bible.db" and version 1, but its onCreate and
 * onUpgrade are empty. The schema instead comes from the copied asset file, from applyUpgrade, and
 * from the CREATE TABLE IF NOT EXISTS in getSubheading.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    /**
     * Process-wide instance created lazily by getInstance. The constructor is also public, so
     * other instances with their own connection and open count can still be made.
     */
    private static BibleDatabase instance;

    /**
     * Shared connection that every query method uses. It is null until the first openDatabase and
     * stays non-null after closeDatabase closes it, which is why callers test both null and
     * isOpen.
     */
    private SQLiteDatabase database;
    private Context        context;

    private final AppHelper             utils  = AppHelper.INSTANCE;
    private final AnalyticsTracker      logger = AnalyticsTracker.INSTANCE;
    /**
     * Holds both state flags and the per-key lookup caches; getVersesOfChapter reloads it on each
     * call.
     */
    private       SharedPreferences     prefs;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase; the connection is closed only
     * when this falls back to 0.
     */
    private       AtomicInteger         openCount = new AtomicInteger();
    /**
     * Value of the "isUpgraded" preference read in the constructor. applyUpgrade and
     * getRandomBlessing re-read it, but initialize uses the value held here.
     */
    private       boolean               upgraded;
    /**
     * Absolute path from getDatabasePath("bible.db"). It is both the target of the asset copy and
     * the file opened by openDatabase and isDatabaseValid.
     */
    private       String                dbPath;

    /**
     * Each construction re-reads the upgrade flag and overwrites the static
     * MpnoxAchev.userLanguage with the saved language, or with "DEFAULT" when none has been saved.
     */
    public BibleDatabase(Context context) {
        super(context, "bible.db", null, 1);
        this.context = context;
        prefs = utils.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        File db = context.getDatabasePath("bible.db");
        if (db != null) {
            dbPath = db.toString();
        }
    }

    /**
     * Runs the file check and then the copy or upgrade on a background thread. onPostExecute then
     * runs on the main thread to publish readiness and cache the book total. The helper is held
     * through a WeakReference.
     */
    public static class DatabaseInitTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<BibleDatabase> databaseWeakReference;

        public DatabaseInitTask(BibleDatabase database) {
            databaseWeakReference = new WeakReference<>(database);
        }

        @Override
        protected Void doInBackground(Void... params) {
            BibleDatabase database = databaseWeakReference.get();

            // An absent or unopenable file is replaced by the asset copy and the upgrade flag is
            // set, so the bless import is not run on a fresh copy. For a valid file, applyUpgrade
            // checks the flag itself and returns at once if it is already set.
            if (!database.isDatabaseValid()) { // không hợp lệ
                // sao chép tệp db từ assets và đặt cờ nâng cấp
                database.copyDatabaseFromAssets();
                database.prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                // áp dụng nâng cấp
                database.applyUpgrade();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            BibleDatabase database = databaseWeakReference.get();

            // Sets the same readiness preference and static flag that initialize sets on its fast
            // path, so later code sees one state whichever path ran.
            database.prefs.edit().putBoolean("jbethseAdressa", true).apply();
            MpnoxAchev.databaseReady = true;

            // đặt tổng số sách
            int count = database.prefs.getInt("bookTotal", 0);
            // A stored total of 0 means not yet cached. The count is taken inside its own
            // open/close pair, and if it comes back 0 (empty libros or a failed open) the query is
            // repeated on the next run.
            if (count == 0) {
                database.openDatabase();
                count = database.getBookCount();
                database.prefs.edit().putInt("bookTotal", count).apply();
                database.closeDatabase();
            }
        }
    }

    /**
     * Returns true when the file exists, is not a directory and opens read-write without
     * SQLiteException. The open also writes user_version 1 and sets the locale and locking on the
     * file, and the handle is closed before returning.
     */
    private boolean isDatabaseValid() {
        SQLiteDatabase db = null;

        try {
            String path = dbPath;
            File file = new File(path);
            if (!file.exists() || file.isDirectory())
                return false;

            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
            db.setLocale(Locale.getDefault()); // đặt cấu hình Cơ sở dữ liệu thành ngôn ngữ thiết bị
            db.setLockingEnabled(true); // đặt bật khóa
            db.setVersion(1); // đặt phiên bản Cơ sở dữ liệu là 1
        } catch(SQLiteException e) {
            logger.logEvent(context, "DB Helper", "Db exists?", "Error: " + e);
        }

        if (db != null)
            db.close();

        return db != null;
    }

    /**
     * Decodes the whole stream as UTF-8 into one String, 2048 chars per read. The input stream is
     * closed in finally even when reading throws.
     */
    private static String readStream(InputStream is) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;

            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            is.close();
        }

        return writer.toString();
    }

    /**
     * Runs only while the "isUpgraded" preference is false. It creates bless if it is missing,
     * then executes bless.sql inside one transaction. Each script line goes to its own execSQL
     * call, and execSQL runs a single statement, so every line must hold exactly one complete
     * statement.
     */
    private void applyUpgrade() {
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (!upgraded) {
            try {
                openDatabase();

                // Running the whole script in one transaction commits all lines together instead
                // of once per statement.
                database.beginTransactionNonExclusive();

                // Column order matters: getRandomBlessing reads these columns by position, with 0
                // = id, 1 = book, 2 = chapter, 3 = verse and 4 = sent.
                String velha =
                    "CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);";

                database.execSQL(velha);

                // đọc tệp bless.sql từ assets
                InputStream inputStream = this.context.getResources().getAssets().open("bless.sql");
                String sql = readStream(inputStream);

                Scanner scanner = new Scanner(sql);
                while(scanner.hasNextLine()) {
                    // thực thi từng dòng lệnh SQL
                    String line = scanner.nextLine();
                    database.execSQL(line);
                }

                scanner.close();
            } catch (IOException e) {
                logger.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();

                // Matches the openDatabase at the top of the try block, returning the open count
                // to its previous value.
                closeDatabase();

                // mark upgrade done
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Overwrites the file at dbPath with the asset bible.db, copying 1 KB chunks until read
     * returns 0 or less. On IOException it logs the error and throws an Error, which is not caught
     * in doInBackground.
     */
    private void copyDatabaseFromAssets() {
        try {
            InputStream assestDB = context.getAssets().open("bible.db");

            OutputStream appDB = new FileOutputStream(dbPath);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = assestDB.read(buffer)) > 0) {
                appDB.write(buffer, 0, length);
            }

            appDB.flush();
            appDB.close();
            assestDB.close();
        } catch (IOException e) {
            logger.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);

            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls build one instance. The Context from
     * the first call is kept for the process, and later arguments are ignored.
     */
    public synchronized static BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    // kiểm tra xem bảng có tồn tại trong cơ sở dữ liệu hay không
    public boolean tableExists(SQLiteDatabase db, String TableName) {
        // The name is bound as a parameter. Any sqlite_master row whose tbl_name matches counts as
        // a hit, and the cursor is closed on both paths.
        Cursor cursor =
            db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                new String[]{String.valueOf(TableName)});
        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    // get list books of bible
    public Cursor getBooksInRange(int start, int end) {
        // BETWEEN is inclusive, so start 1 and end 39 returns the libros rows with _id 1 to 39.
        // The result is null when the connection cannot be opened, and otherwise sits on its first
        // row.
        String[] columns = {"_id", "nombre"};

        Cursor c = null;

        if ((database == null) || !database.isOpen()) {
            openDatabase();
        }

        if ((database != null) && database.isOpen()) {
            c = database.query("libros",
                    columns,
                    "_id BETWEEN " + start + " AND " + end,
                    null,
                    null,
                    null,
                    null);

            if (c != null) {
                c.moveToFirst();
            }
        }

        return c;
    }

    // get chi tiết của liên
    public Cursor getVerseById(int id) {
        // Uses the connection as it is, so it must already be open. With no matching _id the
        // cursor is returned empty, positioned after the last row.
        Cursor c;

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis"};

        c = database.query("versiculos",
                columns,
                "_id = " + id,
                null,
                null,
                null,
                null);

        if (c != null)
            c.moveToFirst();

        return c;
    }

    public int getBookIdByNumber(int number) {
        int id;

        // The cache key joins a prefix and the book number, for example number 40 gives
        // "astatutReconna_40". A stored 0 means a miss, so a missing book is queried again on
        // every call.
        id = prefs.getInt("astatutReconna_" + number, 0);

        if (id == 0) {
            if ((database == null) || !database.isOpen()) {
                openDatabase();
            }

            if ((database != null) && database.isOpen()) {
                Cursor c = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + number, null);

                if (c != null && c.moveToFirst()) {
                    id = c.getInt(0);
                    prefs.edit().putInt("astatutReconna_" + number, id).apply();
                }
                if (c != null)
                    c.close();
            }
        }
        return id;
    }

    /**
     * Any nonzero mark value qualifies, matching isVerseMarked's rule. The connection must already
     * be open.
     */
    public Cursor getMarkedVerses() {
        Cursor c;

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        c = database.query("versiculos",
                columns,
                "mark != 0",
                null,
                null,
                null,
                null);

        if (c != null)
            c.moveToFirst();

        return c;
    }

    /**
     * Only the string "1" in bis counts as bookmarked. Any other value, or a missing row, gives
     * false.
     */
    public boolean isVerseBookmarked(String id) {
        Cursor c;
        boolean result = false;

        String[] columns = {"bis"};
        String[] selectionArgs = {id};

        c = database.query("versiculos",
                columns,
                "_id = ?",
                selectionArgs,
                null,
                null,
                null);

        if (c != null && c.moveToFirst()) {
            String bis = c.getString(0);

            if (bis.equals("1"))
                result = true;
        }

        if (c != null)
            c.close();

        return result;
    }

    /**
     * The cached name is converted with the language in effect when it was first stored, so later
     * changes to MpnoxAchev.userLanguage do not change an already cached name.
     */
    public String getBookName(int number) {
        // A null result (no matching book or failed open) is not stored, so the lookup is retried
        // on the next call.
        String name = prefs.getString("fabsalRepandi_" + number, null);

        if (name == null) {
            if ((database == null) || !database.isOpen()) {
                openDatabase();
            }

            if ((database != null) && database.isOpen()) {
                Cursor c = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + number, null);

                if (c != null && c.moveToFirst()) {
                    // chuyển tên sách theo ngôn ngữ đã chọn
                    name = utils.convertText(c.getString(0), MpnoxAchev.userLanguage);
                    prefs.edit().putString("fabsalRepandi_" + number, name).apply();
                }
                if (c != null)
                    c.close();
            }
        }
        return name;
    }

    // lưu note
    public void saveNote(int bookNumber, int chapterNumber, int verseNumber, String text) {
        int id;

        // The timestamp uses the device locale, and getNotes later passes this stored string to
        // utils.formatDate.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        // Notes are keyed by (book number, chapter, verse): getNoteId finds any existing note at
        // that spot, so saving again replaces its text and date instead of adding a row.
        id = getNoteId(bookNumber, chapterNumber, verseNumber);

        ContentValues cv = new ContentValues();

        cv.put("book_number", bookNumber);
        cv.put("chapter", chapterNumber);
        cv.put("verse", verseNumber);
        cv.put("text", text);
        cv.put("date", df.format(date));

        // getNoteId returns 0 when no note exists, which selects insert; any other id selects an
        // update of that row.
        if (id == 0) {
            //insert note cho vers Nếu chưa có ghi chú nào tồn tại
            try {
                database.beginTransaction();
                database.insert("notas",
                    null,
                    cv);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            //if note existed update
            try {
                database.beginTransaction();
                database.update("notas",
                        cv,
                        "_id = "  + id,
                        null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    @Override
    public synchronized void close() {
        if(database != null)
            database.close();

        super.close();
    }

    /**
     * Builds an in-memory cursor with one row per note, in note _id order. Each note is joined to
     * its verse through getVerseByNumber, and two columns are added: the note text under "notas"
     * and the formatted date under "date".
     */
    public Cursor getNotes() {
        MatrixCursor dbCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo",
            "libro", "texto", "bis", "mark", "notas", "date"});
        Cursor c = null, n;

        String[] columns = {"_id", "book_number", "chapter", "verse", "text", "date"};

        n = database.query("notas",
                columns,
                null,
                null,
                null,
                null,
                "_id");

        if (n != null) {
            n.moveToFirst();
            while(!n.isAfterLast()) {
                // Only one verse cursor is open at a time: the previous one is closed before the
                // next lookup, and the last is closed after the loop.
                if (c != null) {
                    c.close();
                }
                c = getVerseByNumber(
                    n.getInt(n.getColumnIndexOrThrow("book_number")),
                    n.getInt(n.getColumnIndexOrThrow("chapter")),
                    n.getInt(n.getColumnIndexOrThrow("verse"))
                );

                int ID = c.getInt(c.getColumnIndexOrThrow("_id"));
                int No = c.getInt(c.getColumnIndexOrThrow("numero"));
                int CA = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int LI = c.getInt(c.getColumnIndexOrThrow("libro"));
                String TE = c.getString(c.getColumnIndexOrThrow("texto"));
                int BI = c.getInt(c.getColumnIndexOrThrow("bis"));
                int MA = c.getInt(c.getColumnIndexOrThrow("mark"));
                // The formatted date is wrapped in parentheses; if formatDate returns X, the row
                // holds "(X)".
                String DA = "(" + utils.formatDate(n.getString(n.getColumnIndexOrThrow("date"))) + ")";

                dbCursor.addRow(new Object[]{ID, No, CA, LI, TE, BI, MA,
                    n.getString(n.getColumnIndexOrThrow("text")), DA});

                n.moveToNext();
            }

            n.close();
        }
        if (c != null) {
            c.close();
        }

        return dbCursor;
    }

    /**
     * Reverse of getBookIdByNumber: maps libros._id to book_number under the "jtaposorOreill_"
     * prefix, with the same rule that 0 means not cached.
     */
    public int getBookNumber(int id) {
        int number;

        number = prefs.getInt("jtaposorOreill_" + id, 0);

        if (number == 0) {
            if ((database == null) || !database.isOpen()) {
                openDatabase();
            }

            if ((database != null) && database.isOpen()) {
                Cursor c = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + id, null);

                if (c != null && c.moveToFirst()) {
                    number = c.getInt(0);
                    prefs.edit().putInt("jtaposorOreill_" + id, number).apply();
                }
                if (c != null)
                    c.close();
            }
        }
        return number;
    }

    /**
     * Opens are reference-counted: the call that moves the count from 0 to 1 opens the file, as
     * does any later call while it is not open (after an open that failed), and closeDatabase
     * closes it only when the count returns to 0, so every openDatabase must be
     * paired with exactly one closeDatabase. The file is opened by path rather than through
     * getWritableDatabase, so onCreate and onUpgrade are never run by this path.
     */
    public void openDatabase() {
        // Trace: the first call takes the count from 0 to 1 and opens. A second call with the file
        // open takes it to 2 and skips. If the earlier open failed, database is null, so the call
        // retries. WAL is stored in the file itself and allows reads alongside a write.
        if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen()) {
            try {
                database = SQLiteDatabase.openDatabase(
                        dbPath,
                        null,
                        SQLiteDatabase.OPEN_READWRITE);

                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException e) {
                logger.logEvent(context, "DB Helper", "Open db", "Error: " + e);
            }
        }
    }

    /**
     * Deletes by notas _id, which is the third field of the string returned by getNoteText.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete("notas",
                    "_id = " + id,
                    null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns five strings: verse number, libros _id, chapter, converted book name and converted
     * verse text. If nothing can be read, the list is empty. The connection must already be open,
     * because a null field returns an empty list at once.
     */
    public ArrayList<String> getRandomBlessing() {

        ArrayList<String> list = new ArrayList<>();
        upgraded = prefs.getBoolean("isUpgraded", false);

        if (database != null) {

            // Three cases. Upgraded with a bless table runs the query. A missing table triggers
            // applyUpgrade, which does nothing once the flag is set, and returns an empty list. If
            // the table exists but the flag is false, the list also stays empty.
            if (upgraded && tableExists(database, "bless")) {
                try {
                    // lấy ngẫu nhiên từ bảng "bless"
                    Cursor blessQuery = database.rawQuery(
                        "SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);

                    Cursor c = null;
                    if (blessQuery != null && blessQuery.moveToFirst()) {

                        // The bless row's book column is a book number, which getVerseByNumber
                        // turns into a libros _id. The verse column is TEXT but is read with
                        // getInt.
                        c = getVerseByNumber(
                            blessQuery.getInt(1),
                            blessQuery.getInt(2),
                            blessQuery.getInt(3));

                        if (c != null && c.moveToFirst()) {
                            list.add(c.getString(c.getColumnIndexOrThrow("numero")));
                            list.add(c.getString(c.getColumnIndexOrThrow("libro")));
                            list.add(c.getString(c.getColumnIndexOrThrow("capitulo")));
                            // The verse's libro value is a libros _id, so the name comes from
                            // getBookNameById rather than getBookName.
                            list.add(getBookNameById(
                                    Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")))));
                            list.add(utils.convertText(c.getString(c.getColumnIndexOrThrow("texto")),
                                MpnoxAchev.userLanguage));

                            // update mục được gửi + 1
                            ContentValues cv = new ContentValues();

                            // Position 4 is sent. Each shown row's count is raised by one, so it
                            // moves behind rows that have been shown less often.
                            cv.put("sent", blessQuery.getInt(4) + 1);

                            String id = String.valueOf(blessQuery.getInt(0));
                            String[] args = {id};

                            try {
                                database.beginTransaction();
                                database.update("bless",
                                        cv,
                                        "id=?",
                                        args);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }

                    if (c != null)
                        c.close();
                    if (blessQuery != null)
                        blessQuery.close();

                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // thử lại nếu danh sách vẫn trống, khi bộ đếm chung còn dưới 10
                if (list.isEmpty()) {
                    // The counter is static and is not reset by this class. Because of the
                    // pre-increment, recursion continues only while it stays below 10, so at most
                    // 9 retries happen across all calls.
                    if (++MpnoxAchev.blessingRetries < 10)
                        list = getRandomBlessing();
                }
            } else if (!tableExists(database, "bless")) {
                applyUpgrade();
            }
        }
        return list;
    }

    /**
     * Returns false both before any open and after closeDatabase has closed the connection.
     */
    public boolean isOpen() {
        if (database != null)
            return database.isOpen();
        else
            return false;
    }

    // get Chapter của book
    public Cursor getChapters(int bookId) {
        Cursor c;

        String[] columns = {"_id", "capitulo"};

        // Grouping by capitulo gives one row per chapter. The _id comes from one row of each
        // group, and bookId is a libros _id.
        c = database.query("versiculos",
                columns,
                "libro = " + bookId,
                null,
                "capitulo",
                null,
                null,
                null);

        if (c != null)
            c.moveToFirst();

        return c;
    }

    // bật/tắt đánh dấu của câu
    public boolean toggleMark(String id, int mark) {
        ContentValues cv  = new ContentValues();
        boolean       res = false;

        if (!isVerseMarked(id)) {
            cv.put("mark", mark);
            res = true;
        } else {
            cv.put("mark", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos",
                    cv,
                    "_id = ?",
                    new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return res;
    }

    // get verse by chi tiết (sách, chương, liên)
    public Cursor getVerseByNumber(int bookNumber, int capitulo, final int verso) {
        Cursor c;
        // Converts the book number to a libros _id through the cached lookup, which may open the
        // connection. An unknown number yields 0, which is then put into the filter as it is.
        int bookId = getBookIdByNumber(bookNumber);

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        c = database.query("versiculos",
                columns,
                "libro = " + bookId + " AND capitulo = " + capitulo + " AND numero = " + verso,
                null,
                null,
                null,
                null);

        if (c != null)
            c.moveToFirst();

        return c;
    }

    // tìm kiếm verse Trong chương
    public Cursor searchVerses(int bookId, int chapter, String query) {
        // Masking with 0xFFFFFF drops the alpha byte so only RGB remains for the HTML color
        // attributes.
        final String textColor = Integer.toHexString(ContextCompat.getColor(context, R.color.ecavalieEngra) & 0xFFFFFF);
        final String bgColor = Integer.toHexString(ContextCompat.getColor(context, R.color.qguebaGenoux) & 0xFFFFFF);

        MatrixCursor dbCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo",
                "libro", "texto", "bis", "mark"});

        Cursor chapterCursor = getVersesOfChapter(bookId, chapter);

        if (chapterCursor != null) {
            int count = 0;
            chapterCursor.moveToFirst();

            while (!chapterCursor.isAfterLast()) {
                String text = chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("texto"));
                // The pattern combines Pattern.quote and (?i), so the query matches literally and
                // without regard to case. $0 re-inserts the matched text, keeping its original
                // casing inside the highlight markup.
                text = text.replaceAll("(?i)" + Pattern.quote(String.valueOf(query)),
                        "<span style='background-color: #" + bgColor + "'><font color='#" + textColor + "'>" + "$0" + "</font></span>");

                int ID = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("_id"));
                int No = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("numero"));
                int CA = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("capitulo"));
                int LI = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("libro"));
                int BI = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("bis"));
                int MA = chapterCursor.getInt(chapterCursor.getColumnIndexOrThrow("mark"));

                // A verse is kept only when the replacement changed its text, which means it held
                // at least one match.
                if (!text.equals(chapterCursor.getString(chapterCursor.getColumnIndexOrThrow("texto")))) {
                    dbCursor.addRow(new Object[]{ID, No, CA, LI, text, BI, MA});
                    count++;
                }

                chapterCursor.moveToNext();
            }

            // With no matches the empty cursor is closed before it is returned, rather than being
            // returned as null.
            if (count == 0)
                dbCursor.close();
        }

        return dbCursor;
    }

    public Cursor getBookmarks() {
        Cursor c;

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        // Only bis = 1 qualifies, the value that toggleBookmark writes.
        c = database.query("versiculos",
                columns,
                "bis = 1",
                null,
                null,
                null,
                null);

        if (c != null)
            c.moveToFirst();

        return c;
    }

    public String getNoteText(int bookNumber, int chapterNumber, int verseNumber) {
        String text = null;

        Cursor c = database.rawQuery(
            "SELECT _id,text,date FROM notas WHERE book_number = " + bookNumber +
                " AND chapter = " + chapterNumber + " AND verse = " + verseNumber, null);

        if (c != null && c.moveToFirst()) {
            // The result is packed as text|date|_id; null means no note exists for that verse.
            text = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
        }

        if (c != null)
            c.close();

        return text;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tạo bảng được thực hiện bởi đọc ứng dụng assest phương pháp khác
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // tạo bảng được thực hiện bởi đọc ứng dụng assest phương pháp khác
    }

    // get noteId
    public int getNoteId(int bookNumber, int chapter, int verse) {
        int id = 0;

        Cursor c = database.rawQuery(
            "SELECT _id FROM notas WHERE book_number = " + bookNumber +
                " AND chapter = " + chapter + " AND verse = " + verse, null);

        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }

        if (c != null)
            c.close();

        return id;
    }

    /**
     * Flips bis between "1" and "0" and returns true when the verse is now bookmarked.
     */
    public boolean toggleBookmark(String id) {
        ContentValues cv  = new ContentValues();
        boolean       res = false;

        if (!isVerseBookmarked(id)) {
            cv.put("bis", "1");
            res = true;
        } else {
            cv.put("bis", "0");
        }

        try {
            database.beginTransaction();
            database.update("versiculos",
                    cv,
                    "_id = ?",
                    new String[]{id});
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return res;
    }

    // lấy số lượng book in bible
    public int getBookCount() {
        int count = 0;

        if (database != null) {
            Cursor c = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
            if (c != null && c.moveToFirst()) {
                count = c.getInt(0);
            }
            if (c != null)
                c.close();
        }
        return count;
    }

    // khởi tạo
    public void initialize() {
        if (isDatabaseValid() && upgraded) {
            prefs.edit().putBoolean("jbethseAdressa", true).apply();
            MpnoxAchev.databaseReady = true;
        } else {
            new DatabaseInitTask(this).execute();
        }
    }

    public String getSubheading(int bookNumber, int chapterNumber, int verseNumber) {
        String text = null;

        // The table is created if absent, so a missing cabezales table yields null instead of an
        // error. This needs a writable, open connection.
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");

        Cursor c = database.rawQuery("SELECT subheading FROM cabezales WHERE " +
            "book_number = " + bookNumber + " AND " +
            "chapter = " + chapterNumber + " AND " +
            "verse = " + verseNumber, null);

        if (c != null && c.moveToFirst()) {
            text = utils.convertText(c.getString(0), MpnoxAchev.userLanguage);
        }

        if (c != null)
            c.close();

        return text;
    }

    public String getBookNameById(int id) {
        String name = null;

        // Keyed by libros _id under its own prefix. Like getBookName, it stores the name converted
        // with the language in effect at first lookup.
        name = prefs.getString("spropriDefaits_" + id, null);

        if (name == null) {
            if ((database == null) || !database.isOpen()) {
                openDatabase();
            }

            if ((database != null) && database.isOpen()) {
                Cursor c = database.rawQuery(
                    "SELECT nombre FROM libros WHERE _id = " + id, null);

                if (c != null && c.moveToFirst()) {
                    // convert the book name for the selected language
                    name = utils.convertText(c.getString(0), MpnoxAchev.userLanguage);

                    prefs.edit().putString("spropriDefaits_" + id, name).apply();
                }
                if (c != null)
                    c.close();
            }
        }
        return name;
    }

    public boolean isVerseMarked(String id) {
        Cursor c;
        boolean result = false;

        String[] columns = {"mark"};
        String[] selectionArgs = {id};

        c = database.query("versiculos",
                columns,
                "_id = ?",
                selectionArgs,
                null,
                null,
                null);

        if (c != null && c.moveToFirst()) {
            String mark = c.getString(0);

            // Any mark value other than "0" counts as marked.
            if (!mark.equals("0"))
                result = true;
        }

        if (c != null)
            c.close();

        return result;
    }

    // Lấy số chương của sách
    public int getChapterCount(int bookId) {
        int chapterCount;

        // Cached per libros _id. For example, if a book's verses span chapters 1 to 50, the count
        // is 50; a 0 result is not treated as cached and is queried again.
        chapterCount = prefs.getInt("uamkReserve_" + bookId, 0);

        if (chapterCount == 0) {
            if ((database == null) || !database.isOpen()) {
                openDatabase();
            }

            if ((database != null) && database.isOpen()) {
                Cursor c = database.rawQuery(
                "SELECT count(DISTINCT capitulo) FROM " +
                    "versiculos WHERE libro = " + bookId, null);

                if (c != null && c.moveToFirst()) {
                    chapterCount = c.getInt(0);
                    prefs.edit().putInt("uamkReserve_" + bookId, chapterCount).apply();
                }
                if (c != null)
                    c.close();
            }
        }
        return chapterCount;
    }

    public String getCommentary(int bookNumber, int chapter, int verse) {
        String text = null;

        // The table is checked on each call, giving null when it is absent. Only commentary whose
        // range starts at exactly this chapter and verse is matched.
        if (tableExists(database, "comentarios")) {
            Cursor c = database.rawQuery(
                "SELECT text FROM comentarios WHERE book_number = " + bookNumber +
                " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);

            if (c != null && c.moveToFirst()) {
                text = utils.convertText(c.getString(0), MpnoxAchev.userLanguage);
            }

            if (c != null)
                c.close();
        }

        return text;
    }

    public void closeDatabase() {
        // Closes only when the count returns to 0. After three opens, the third closeDatabase
        // closes the connection, and the field keeps the closed object.
        if (openCount.decrementAndGet() == 0) {
            // đóng cơ sở dữ liệu khi không còn lượt mở nào
            if (database != null)
                database.close();
        }
    }

    public Cursor getVersesOfChapter(int bookId, int chapter) {
        // The MatrixCursor copies each row into memory, with texto already converted, so the
        // result can still be read after the source cursor is closed. The connection must be open
        // when this is called.
        prefs = utils.getPreferences(context);

        MatrixCursor dbCursor = new MatrixCursor(new String[]{"_id", "numero", "capitulo",
            "libro", "texto", "bis", "mark"});

        String[] columns = {"_id", "numero", "capitulo", "libro", "texto", "bis", "mark"};

        Cursor  c = database.query("versiculos",
            columns,
            "libro = " + bookId + " AND capitulo = " + chapter,
            null, null, null, null);

        if (c != null) {
            c.moveToFirst();

            while (!c.isAfterLast()) {
                String TE = c.getString(c.getColumnIndexOrThrow("texto"));
                TE = utils.convertText(TE, MpnoxAchev.userLanguage);

                int ID = c.getInt(c.getColumnIndexOrThrow("_id"));
                int No = c.getInt(c.getColumnIndexOrThrow("numero"));
                int CA = c.getInt(c.getColumnIndexOrThrow("capitulo"));
                int LI = c.getInt(c.getColumnIndexOrThrow("libro"));
                int BI = c.getInt(c.getColumnIndexOrThrow("bis"));
                int MA = c.getInt(c.getColumnIndexOrThrow("mark"));

                dbCursor.addRow(new Object[]{ID, No, CA, LI, TE, BI, MA});
                c.moveToNext();
            }
            c.close();
        }
        return dbCursor;
    }
}
