/*
 * Opens the Bible database when the splash screen starts, or initializes it the first time, and
 * disables the splash ad once this screen pauses. initDatabase reads a stored ready flag and
 * copies it into MpnoxAchev.databaseReady. It then calls initialize on a database not yet marked
 * ready, or reopens a ready one that is closed.
 */
package bible.audio.en.francais;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import bible.audio.en.francais.provisipeleri.AnalyticsTracker;
import bible.audio.en.francais.provisipeleri.AppHelper;

import app.bible.database.BibleDatabase;

public class SplashActivity extends androidx.appcompat.app.AppCompatActivity {

    private static SplashActivity instance;
    public final AppHelper appHelper = AppHelper.INSTANCE;
    public final AnalyticsTracker logger = AnalyticsTracker.INSTANCE;
    public SharedPreferences prefs;
    public BibleDatabase database;
    public boolean databaseReady;
    public Context appContext;

    /**
     * Returns one lazily created instance built with new rather than by the system; synchronized
     * so two threads cannot each create one.
     */
    public static synchronized SplashActivity getInstance() {
        if (instance == null) {
            instance = new SplashActivity();
        }
        return instance;
    }

    public SharedPreferences getPrefs(Context context) {
        return appHelper.getPreferences(context.getApplicationContext());
    }

    public BibleDatabase initDatabase(Context context) {
        // Loaded on first use because onCreate calls initDatabase before it assigns prefs itself.
        if (prefs == null) {
            prefs = getPrefs(context);
        }

        boolean ready = prefs.getBoolean("jbethseAdressa", false);
        databaseReady = ready;
        MpnoxAchev.databaseReady = ready;

        database = BibleDatabase.getInstance(context.getApplicationContext());

        if (!databaseReady) {
            database.initialize();
        } else if (database != null && !database.isOpen()) {
            database.openDatabase();
        }

        return database;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDatabase(this);
        prefs = getPrefs(this);
        appContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once this screen pauses, MpnoxAchev's foreground handler stops showing app-open ads for
        // the rest of the process.
        MpnoxAchev.splashEnabled = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appHelper.updateSession(getApplicationContext(), true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        appHelper.updateSession(getApplicationContext(), true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
