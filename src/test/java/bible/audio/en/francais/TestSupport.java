package bible.audio.en.francais;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.bible.database.BibleDatabase;
import bible.audio.en.francais.dialogs.ChapterDialog;
import bible.audio.en.francais.dialogs.TextSizeDialog;
import bible.audio.en.francais.notes.NoteEditor;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;

/** Shared by the tests: each test gets a new application and data directory, the app's statics do not. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Forgets the database singleton and the app state kept in static fields by an earlier test. */
    public static void resetStatics() throws Exception {
        // Loaders of the earlier test may still be querying in the background; they end first.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 500 && background.getActiveCount() + background.getQueue().size() > 0; i++) Thread.sleep(10);
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Robolectric makes the content provider when it is first asked for, and a late loader of
        // the earlier test may have made it with that test's application; this test makes its own.
        Robolectric.setupContentProvider(EnsuiteComma.class);
        MpnoxAchev.databaseReady = false;
        MpnoxAchev.blessingRetries = 0;
        // The dialog singletons would still hold a dialog of an earlier test's activity.
        for (Enum<?> holder : new Enum<?>[]{TextSizeDialog.INSTANCE, ChapterDialog.INSTANCE, NoteEditor.instance}) {
            Field dialog = holder.getDeclaringClass().getDeclaredField("dialog");
            dialog.setAccessible(true);
            dialog.set(holder, null);
        }
    }

    /** Idles the main looper, letting background work run, until the condition holds (at most 10 s). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Copies the shipped database as the app does at its first start and waits until it is ready. */
    public static BibleDatabase readyDatabase() {
        BibleDatabase database = BibleDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.initialize();
        idleUntil(() -> MpnoxAchev.databaseReady);
        if (!database.isOpen()) database.openDatabase();
        return database;
    }
}
