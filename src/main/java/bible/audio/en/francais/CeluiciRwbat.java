/*
 * This is the home screen of a Bible audio app. It shows a grid of book names loaded from a
 * content provider through a cursor loader, with three tabs that switch the provider URI. Swiping
 * on the grid moves between the tabs, and tapping a book opens its chapters. At launch it reads
 * saved preferences, records which permissions are granted, schedules an alarm and prompts based
 * on a run counter, and adds an exit dialog and an options menu. The tab click listeners,
 * navigateTab, selectTab and the loader callbacks all share contentUri: a tab click sets it, and
 * the restarted loader reads it.
 */
package bible.audio.en.francais;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.loader.app.LoaderManager;
import androidx.preference.PreferenceManager;

import bible.audio.en.francais.adapters.BookGridAdapter;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.ui.ChaptersActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;
import bible.audio.en.francais.utils.SwipeTouchListener;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;

/**
 * Home activity that implements the cursor loader callbacks itself, so the same instance builds
 * the loader from contentUri and feeds the resulting cursor into bookAdapter. It relies on
 * SplashActivity for appHelper, appContext, prefs and logger.
 */
public class CeluiciRwbat extends SplashActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Parsed from a string resource in onCreate and kept static. selectTab compares the saved book
     * index against it to decide whether that book belongs to the second or third tab's list, and
     * onCreate hides the tab row when it is below 30.
     */
    public static int tabLayoutThreshold;
    /**
     * A single editor made once in onCreate and reused by every tab and grid click listener to
     * save lastTab and lastBook; each use ends with apply().
     */
    private SharedPreferences.Editor prefsEditor;
    private BookGridAdapter bookAdapter;
    /**
     * fontSize feeds the font scale built in onResume; lastBookIndex is the saved row id of the
     * last opened book; modeType is the night-mode constant, toggled in the menu and persisted
     * under "modType".
     */
    private int fontSize, lastBookIndex, modeType;
    /**
     * One of three URIs from EnsuiteComma chosen by selectTab. navigateTab compares it by
     * reference (==), so it must hold the exact object returned by that singleton, not an equal
     * copy.
     */
    private Uri contentUri;
    private GridView bookGrid;
    private TextView titleView;
    private TextView selectedBookLabel;
    private TextView firstTab, secondTab, thirdTab;
    private BookGridAdapter.Observer cursorObserver;
    /**
     * Holds the most recently posted scroll task so onPause and onDestroy can remove it from the
     * grid's message queue before it runs on a view that is no longer in use.
     */
    private Runnable scrollRunnable;
    private Dialog playDialog, toolDialog, exitDialog;
    /**
     * Read from the "ExtraData" preference in onCreate. onResume treats it as a one-shot
     * instruction naming a screen to open.
     */
    private String extraData;
    private AppCompatActivity activity;
    /**
     * The cursor column "nombre" is bound to the view pmanieCvumg in each grid cell; the item
     * click handler reads that same view back to get the book name.
     */
    private final String[] columnNames = new String[]{"nombre"};
    private final int[] viewIds = new int[]{bible.audio.en.francais.R.id.pmanieCvumg};
    /**
     * "nulo" marks that no reference was passed in. onCreate replaces null or empty extras with
     * it, so the later equals checks never see null.
     */
    private String reference = "nulo";

    /**
     * Defers the scroll by 500 ms so the grid has time to lay out and receive its adapter data
     * first. Each call overwrites scrollRunnable, so only the latest posted task is kept for
     * removal.
     */
    public void scrollGridDelayed(final GridView gridView, final int position) {
        if (gridView != null) {
            scrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // A position of 0 makes the task do nothing. For position 3, item 2 is
                    // selected and the grid glides so that item 1 sits at the top over 120 ms,
                    // which leaves the selected book one row below the top.
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            gridView.postDelayed(scrollRunnable, 500);
        }
    }

    /**
     * Called once the CursorLoader delivers. The cursor is swapped into the adapter without
     * closing the old one, because the loader owns the cursors it delivers.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor cannot back the adapter, so it is ignored and the grid keeps its
        // previous data.
        if (data != null && !data.isClosed()) {
            bookAdapter.swapCursor(data);
        }
    }

    /**
     * Highlights one of the three tabs, points contentUri at the matching provider URI and
     * schedules a scroll to the last opened book when that book belongs to this tab's list. It
     * does not reload data; callers restart the loader afterwards.
     */
    public void selectTab(String viewId, GridView gridView) {
        int position;
        switch (viewId) {
            case "eahimaRetra":
                thirdTab.setBackgroundResource(bible.audio.en.francais.R.drawable.daposol_ceuxla);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(this.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                secondTab.setTextColor(Color.WHITE);
                this.contentUri = EnsuiteComma.getInstance().booksNewUri;
                // The third tab's list starts at index tabLayoutThreshold, so the saved index is
                // made relative to it. For example, with a threshold of 40 and lastBookIndex 43
                // the scroll target is 3.
                position = this.lastBookIndex;
                if (position >= tabLayoutThreshold) {
                    position -= tabLayoutThreshold;
                    break;
                } else {
                    // The saved book lies outside the third tab's list, so the grid stays at the
                    // top.
                    scrollGridDelayed(gridView, 0);
                    return;
                }
            case "nregardFiance":
                secondTab.setBackgroundResource(bible.audio.en.francais.R.drawable.daposol_ceuxla);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(this.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                this.contentUri = EnsuiteComma.getInstance().booksOldUri;
                // For the second tab the saved index is used as is, as long as it is not above the
                // threshold. An index equal to the threshold still passes through to the scroll
                // below.
                position = this.lastBookIndex;
                if (position > tabLayoutThreshold) {
                    scrollGridDelayed(gridView, 0);
                    return;
                }
                break;
            default:
                firstTab.setBackgroundResource(bible.audio.en.francais.R.drawable.daposol_ceuxla);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(this.getResources().getColor(R.color.arestaieJmvsa));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                // The first tab and any unknown tab id, including the "fdiraOghnp" default, show
                // the full list and scroll to the saved index unchanged.
                this.contentUri = EnsuiteComma.getInstance().booksUri;
                position = this.lastBookIndex;
                break;
        }
        scrollGridDelayed(gridView, position);
    }

    /**
     * Cycles through the three tabs in a ring, and performClick runs the chosen tab's own
     * listener, which saves the tab, updates the highlight and restarts the loader. "next" moves
     * booksUri → booksOldUri → booksNewUri → booksUri, and "prev" goes the other way.
     */
    public void navigateTab(String direction) {
        TextView tabView = null;
        switch (direction) {
            case "next":
                if (contentUri == EnsuiteComma.getInstance().booksUri) {
                    tabView = secondTab;
                } else if (contentUri == EnsuiteComma.getInstance().booksOldUri) {
                    tabView = thirdTab;
                } else if (contentUri == EnsuiteComma.getInstance().booksNewUri) {
                    tabView = firstTab;
                }
                break;
            case "prev":
                if (contentUri == EnsuiteComma.getInstance().booksUri) {
                    tabView = thirdTab;
                } else if (contentUri == EnsuiteComma.getInstance().booksOldUri) {
                    tabView = firstTab;
                } else if (contentUri == EnsuiteComma.getInstance().booksNewUri) {
                    tabView = secondTab;
                }
                break;
        }
        // Any other direction string, or a contentUri matching none of the three, leaves tabView
        // null, so nothing happens.
        if (tabView != null) {
            tabView.performClick();
        }
    }

    /**
     * The loader's data is about to go away, so the adapter lets go of it. The cursor it returns
     * is closed here because nothing else still refers to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (bookAdapter != null) {
            final Cursor oldCursor = bookAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Replaces the default back behaviour: instead of leaving, it builds and shows an exit dialog
     * with four controls.
     */
    @Override
    public void onBackPressed() {
        exitDialog = new Dialog(this, bible.audio.en.francais.R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) layoutInflaterAndroid.inflate(bible.audio.en.francais.R.layout.aujourd_heriti, null);
        Button yes = view.findViewById(bible.audio.en.francais.R.id.yes);
        Button more = view.findViewById(bible.audio.en.francais.R.id.more);
        Button no = view.findViewById(bible.audio.en.francais.R.id.no);
        ImageView close = view.findViewById(bible.audio.en.francais.R.id.vreculRepen);
        exitDialog.setContentView(view);
        // The dialog is shown only while the activity is not finishing, since showing a window for
        // a finishing activity can fail. The listeners below are still attached either way.
        if (activity != null && !activity.isFinishing()) {
            exitDialog.show();
        }
        // Confirms the exit. The session is marked inactive, then finishAffinity closes this
        // activity and those below it in the same task.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                appHelper.updateSession(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // Opens the web address stored in a string resource with a VIEW intent, then ends the
        // session and closes the task the same way as the confirm button.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                if (logger != null) {
                    logger.logEvent(appContext, "Exit menu", "Button", "More");
                }
                Intent browserIntent = new Intent("android.intent.action.VIEW");
                browserIntent.setData(Uri.parse(getString(bible.audio.en.francais.R.string.vvillesAbsalom)));
                startActivity(browserIntent);
                appHelper.updateSession(getApplicationContext(), false);
                finishAffinity();
            }
        });
        // The no button and the close icon only dismiss the dialog, so the user stays on the home
        // screen.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitDialog != null) exitDialog.dismiss();
            }
        });
    }

    /**
     * Builds the screen in a fixed order: read preferences, record permission state, handle launch
     * counters, set up the action bar, select the saved tab, start the loader and then attach the
     * adapter and listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bible.audio.en.francais.R.layout.sjont_passera);
        activity = this;
        appHelper.setupWindow(appContext, getWindow());
        firstTab = findViewById(bible.audio.en.francais.R.id.fdiraOghnp);
        secondTab = findViewById(bible.audio.en.francais.R.id.nregardFiance);
        thirdTab = findViewById(bible.audio.en.francais.R.id.eahimaRetra);
        // Integer.parseInt throws if this resource is not a plain integer, which would stop the
        // activity from being created.
        tabLayoutThreshold = Integer.parseInt(appContext.getString(bible.audio.en.francais.R.string.nngytxAvaien));
        LinearLayout tabLayout = findViewById(bible.audio.en.francais.R.id.jsuivantSaphirs);
        if (tabLayoutThreshold < 30) {
            tabLayout.setVisibility(View.GONE);
        }
        // Two preference sources are used: sharedPref is the default preferences file, while most
        // other values come from the inherited prefs field.
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(bible.audio.en.francais.R.string.jpoissTrenten)));
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "fdiraOghnp");
        int numberOfRuns = prefs.getInt("numRun", 0);
        int alarmRunning = prefs.getInt("isAlarm", 0);
        modeType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        String verTime = sharedPref.getString("verTime", appHelper.getDefaultVerseTime());
        extraData = prefs.getString("ExtraData", "");
        int prefRate = prefs.getInt("rateMeNow", 0);
        int prefSuggest = prefs.getInt("rateMeTool", 0);
        // Whether each permission is currently granted is read on every creation and saved into
        // the default preferences under pref_perm_* keys, so the stored values follow changes made
        // in system settings.
        boolean coarseLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        boolean readPhoneState = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        boolean overlayGranted;
        // Settings.canDrawOverlays exists only from API 23 (M), so older devices always record
        // false here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayGranted = Settings.canDrawOverlays(appContext);
        } else {
            overlayGranted = false;
        }
        sharedPref.edit().putBoolean("pref_perm_location",coarseLocation).apply();
        sharedPref.edit().putBoolean("pref_perm_state",readPhoneState).apply();
        sharedPref.edit().putBoolean("pref_perm_overlay",overlayGranted).apply();
        // Set preference defaults
        PreferenceManager.setDefaultValues(this, bible.audio.en.francais.R.xml.pref, false);
        prefsEditor = prefs.edit();
        // The saved night mode is applied before any of the views below are used.
        AppCompatDelegate.setDefaultNightMode(modeType);
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            reference = extras.getString("Ref");
        }
        // getString returns null when the extras lack "Ref", so both null and empty are turned
        // back into the "nulo" value.
        if (reference == null || reference.isEmpty()) {
            reference = "nulo";
        }
        appHelper.initSettings(appContext.getApplicationContext());
        appHelper.scheduleNotifications(appContext.getApplicationContext());
        if (logger != null) {
            logger.logScreen(this, "Home");
        }
        // Only launches that arrive from the splash or intro screen count as a run, so coming back
        // from other screens does not increase numRun.
        if (reference.equals("Splash") || reference.equals("IntroActivity")) {
            ++numberOfRuns;
            prefs.edit().putInt("numRun", numberOfRuns).apply();
            // The daily alarm is scheduled once, when isAlarm is still 0 and a resource flag
            // equals "1", and isAlarm is then set so later runs skip this. A saved verTime of
            // "07:05" is split into hour 7 and minute 5 and passed on as "7:5".
            if (alarmRunning == 0 && getResources().getString(bible.audio.en.francais.R.string.fterritoPlante).equals("1")) {
                String[] hourMin = verTime.split(":");
                int alarmMin = Integer.parseInt(hourMin[1]);
                int alarmHour = Integer.parseInt(hourMin[0]);
                appHelper.scheduleAlarm(1, alarmHour + ":" + alarmMin, appContext, "day", "vrmfxhatsa.TrentDaposau", 1, "verTime");
                prefs.edit().putInt("isAlarm", 1).apply();
            }
            // The tool dialog appears on every even run from the second onward (2, 4, 6, and so
            // on) until rateMeTool is set to a nonzero value.
            if(prefSuggest == 0 && (numberOfRuns >= 2 && numberOfRuns % 2 == 0)) {
                toolDialog = appHelper.createDialog(appContext, "tool");
            }
            // The play prompt is offered only on the listed run counts, and only if rateMeNow is
            // still 0 and appHelper agrees. For example, run 3 can show it, while run 4 shows only
            // the tool dialog.
            if(prefRate == 0 && (numberOfRuns == 3 || numberOfRuns == 5 || numberOfRuns == 7 || numberOfRuns == 11 || numberOfRuns == 15 || numberOfRuns == 19 || numberOfRuns == 23 || numberOfRuns == 27 || numberOfRuns == 33 || numberOfRuns == 39 || numberOfRuns == 45)) {
                if (appHelper.shouldShowPlayPrompt(appContext)) {
                    if (reference != null && logger != null) {
                        playDialog = appHelper.createPlayDialog(appContext, this);
                    }
                }
            }
        }
        // Replaces the action bar title with a custom view. titleView is assigned only here, and
        // the click listener below uses it.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            @SuppressLint("InflateParams") View v = LayoutInflater.from(this).inflate(bible.audio.en.francais.R.layout.command_vierge, null);
            titleView = v.findViewById(bible.audio.en.francais.R.id.sprophLaposam);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(v);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            titleView.setText(getResources().getString(bible.audio.en.francais.R.string.nfoudresMauvais));
        }
        bookGrid = findViewById(bible.audio.en.francais.R.id.wrugisseManife);
        // Single choice mode lets the book a user taps stay marked as selected in the grid.
        bookGrid.setTextFilterEnabled(true);
        bookGrid.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The saved tab is selected before the loader starts, so contentUri already holds that
        // tab's URI when onCreateLoader runs.
        selectTab(lastTab, bookGrid);
        // Loader id 112 is shared with the restartLoader calls in the tab listeners, so restarting
        // replaces this loader and its data instead of adding another one.
        LoaderManager.getInstance(activity).initLoader(112, null, this);
        // The adapter starts with no cursor and receives one in onLoadFinished.
        // FLAG_REGISTER_CONTENT_OBSERVER makes it watch the cursor for changes.
        bookAdapter = new BookGridAdapter(appContext, bible.audio.en.francais.R.layout.troupe_passe, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
        };
        bookGrid.setAdapter(bookAdapter);
        // The three tab listeners follow the same steps: scroll to the top, save the tab id as
        // lastTab, update the highlight and URI with selectTab, then restart loader 112 so it
        // reads from the new URI.
        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.scrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "fdiraOghnp").apply();
                selectTab("fdiraOghnp", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, CeluiciRwbat.this);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.scrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "nregardFiance").apply();
                selectTab("nregardFiance", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, CeluiciRwbat.this);
            }
        });
        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.scrollToTop(bookGrid, 1000);
                prefsEditor.putString("lastTab", "eahimaRetra").apply();
                selectTab("eahimaRetra", bookGrid);
                LoaderManager.getInstance(activity).restartLoader(112, null, CeluiciRwbat.this);
            }
        });
        // The id is the cursor row id of the book, not its grid position. It is saved as lastBook
        // for the next launch's scroll and passed as "Book" together with the name shown in the
        // cell.
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView l, View v, int position, long id) {
                String bookName;
                selectedBookLabel = v.findViewById(bible.audio.en.francais.R.id.pmanieCvumg);
                bookName = selectedBookLabel.getText().toString();
                prefsEditor.putInt("lastBook", (int) id);
                prefsEditor.apply();
                v.setSelected(true);
                Intent goToAct = new Intent(CeluiciRwbat.this, ChaptersActivity.class);
                goToAct.putExtra("Book", (int) id);
                goToAct.putExtra("BookName", bookName);
                startActivity(goToAct);
            }
        });
        // Tapping the title opens the play dialog, but only when a logger exists.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(logger != null) {
                    logger.logEvent(appContext, "Home title", "Click", "Play");
                    playDialog = appHelper.createPlayDialog(appContext, CeluiciRwbat.this);
                }
            }
        });
        // Horizontal swipes on the grid move to the previous or next tab through navigateTab.
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onPrevious() {
                navigateTab("prev");
            }
            @Override
            public void onNext() {
                navigateTab("next");
            }
        });
        appHelper.initServices(MpnoxAchev.getAppContext());
    }

    /**
     * Inflates the options menu with group dividers, hides the store and video items when
     * appHelper reports those features as off, and relabels the night item while night mode is on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(bible.audio.en.francais.R.menu.trouve_point, menu);
        MenuItem nightItem = menu.findItem(bible.audio.en.francais.R.id.menu_night),
                storeIcon = menu.findItem(bible.audio.en.francais.R.id.menu_store),
                videoIcon = menu.findItem(bible.audio.en.francais.R.id.menu_video);
        if(!appHelper.isFeatureEnabled(appContext, "str")) storeIcon.setVisible(false);
        if(!appHelper.isFeatureEnabled(appContext, "vid")) videoIcon.setVisible(false);
        if(modeType == AppCompatDelegate.MODE_NIGHT_YES){
            nightItem.setTitle(getResources().getString(bible.audio.en.francais.R.string.opoussVerit));
        }
        return true;
    }

    /**
     * Releases what the screen holds: the adapter link, the cursor, any open dialogs and the
     * pending scroll task. It also resets the "ExtraData" key in the "BiblePreferences" file so an
     * old instruction is not replayed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is marked inactive here as well as in the exit dialog, so closing the screen
        // any other way also ends it.
        appHelper.updateSession(this, false);
        extraData = null;
        if (bookGrid != null) {
            bookGrid.setAdapter(null);
        }
        if (bookAdapter != null) {
            bookAdapter.swapCursor(null);
        }
        if (cursorObserver != null) cursorObserver = null;
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if(playDialog != null){
            playDialog.dismiss();
            playDialog.cancel();
        }
        if (toolDialog != null) {
            toolDialog.dismiss();
            toolDialog.cancel();
        }
        // Removing the pending scroll keeps the delayed task from running against a grid whose
        // adapter has just been set to null.
        if (bookGrid != null && scrollRunnable != null) bookGrid.removeCallbacks(scrollRunnable);
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    /**
     * Most items build an intent that is started at the end of the method. Items that finish their
     * work inline (night mode, rate, video, store, and the empty-resource case for ads) return
     * early instead.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent goTo = null;
        switch (item.getItemId()) {
            case bible.audio.en.francais.R.id.menu_notes:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Notes");
                goTo = new Intent(this, NotesListActivity.class);
                break;
            case bible.audio.en.francais.R.id.menu_high:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Marked");
                goTo = new Intent(this, ServantRepondr.class);
                break;
            case bible.audio.en.francais.R.id.menu_fav:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Favorites");
                goTo = new Intent(this, FondeesVerront.class);
                break;
            case bible.audio.en.francais.R.id.menu_night:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Night");
                // Toggles between night and day. Any other saved mode, such as following the
                // system, falls back to day. The choice is saved and the activity is recreated so
                // the new theme takes effect.
                if(modeType == AppCompatDelegate.MODE_NIGHT_YES){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modeType = AppCompatDelegate.MODE_NIGHT_NO;
                }else if(modeType == AppCompatDelegate.MODE_NIGHT_NO){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    modeType = AppCompatDelegate.MODE_NIGHT_YES;
                }else{
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    modeType = AppCompatDelegate.MODE_NIGHT_NO;
                }
                prefs.edit().putInt("modType",modeType).apply();
                if(activity != null && !activity.isFinishing()) {
                    activity.recreate();
                }
                return true;
            case bible.audio.en.francais.R.id.menu_random:
                if (logger != null) logger.logEvent(appContext, "Chapter menu", "Click", "Random");
                goTo = new Intent(this, TaposacBaals.class);
                break;
            case bible.audio.en.francais.R.id.menu_daily:
                if (logger != null) logger.logEvent(appContext, "Chapter menu", "Click", "Daily");
                goTo = new Intent(this, TaposacBaals.class);
                // The daily verse list is read by position: 0 chapter count, 1 verse text, 2 book
                // id, 3 book name, 4 verse number, 5 chapter number and 7 background id. An empty
                // list opens the screen without extras, and a non-numeric entry makes parseInt
                // throw.
                ArrayList<String> dailyVerseData = appHelper.getDailyVerseData(appContext);
                if (dailyVerseData.size() > 0) {
                    int chaptersQuantity = Integer.parseInt(dailyVerseData.get(0));
                    String verseText = dailyVerseData.get(1);
                    int bookID = Integer.parseInt(dailyVerseData.get(2));
                    String bookName = dailyVerseData.get(3);
                    int verseNumber = Integer.parseInt(dailyVerseData.get(4));
                    int chapterNumber = Integer.parseInt(dailyVerseData.get(5));
                    int backgroundID = Integer.parseInt(dailyVerseData.get(7));
                    goTo.putExtra("ChapQuant", chaptersQuantity);
                    goTo.putExtra("v_text", verseText);
                    goTo.putExtra("b_name", bookName);
                    goTo.putExtra("v_number", verseNumber);
                    goTo.putExtra("c_number", chapterNumber);
                    goTo.putExtra("b_id", bookID);
                    goTo.putExtra("imgBg", backgroundID);
                    goTo.putExtra("from", "daily");
                }
                break;
            case bible.audio.en.francais.R.id.menu_settings:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Settings");
                goTo = new Intent(this, MilieuDeser.class);
                break;
            case bible.audio.en.francais.R.id.menu_rateus:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Rate Us");
                appHelper.rateApp(appContext);
                return true;
            case bible.audio.en.francais.R.id.menu_share:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Share app");
                goTo = new Intent();
                goTo.setAction(Intent.ACTION_SEND);
                goTo.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.audio.en.francais.R.string.ujisbobeYiqdb));
                goTo.putExtra(Intent.EXTRA_TEXT, getResources().getString(bible.audio.en.francais.R.string.hbattronAuxque) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                goTo.setType("text/plain");
                goTo = Intent.createChooser(goTo, getResources().getString(bible.audio.en.francais.R.string.qtraverSeigneu));
                break;
            case bible.audio.en.francais.R.id.menu_more:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "More apps");
                goTo = new Intent("android.intent.action.VIEW");
                goTo.setData(Uri.parse(getResources().getString(bible.audio.en.francais.R.string.vvillesAbsalom)));
                break;
            case bible.audio.en.francais.R.id.menu_ads:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Remove ads");
                // If either of these two resource strings is empty, the item does nothing and the
                // ads screen is not opened.
                if(getResources().getString(bible.audio.en.francais.R.string.nagirasChevau).equals("") || getResources().getString(bible.audio.en.francais.R.string.vbeaucoExerc).equals("")){
                    return true;
                }
                goTo = new Intent(this, EnversQuapos.class);
                break;
            case bible.audio.en.francais.R.id.menu_video:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Video");
                appHelper.openLink(appContext, "vid");
                return true;
            case bible.audio.en.francais.R.id.menu_store:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Store");
                appHelper.openLink(appContext, "str");
                return true;
            case bible.audio.en.francais.R.id.menu_feedback:
                if (logger != null) logger.logEvent(appContext, "Home menu", "Click", "Feedback");
                Intent gMail = new Intent(android.content.Intent.ACTION_SEND);
                gMail.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(bible.audio.en.francais.R.string.bahumaPris)});
                gMail.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(bible.audio.en.francais.R.string.idetaiLorucha) + ": " + getPackageName());
                gMail.setType("message/rfc822");
                goTo = Intent.createChooser(gMail, getResources().getString(bible.audio.en.francais.R.string.mtroisiDoit));
                break;
            // Any menu id not listed here is reported as handled without starting anything, which
            // also keeps goTo from being null at the startActivity call.
            default:
                return true;
        }
        startActivity(goTo);
        return true;
    }

    /**
     * Cancels a scroll still waiting to run while the screen is hidden; the next selectTab call
     * posts a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(bookGrid != null && scrollRunnable != null){
            bookGrid.removeCallbacks(scrollRunnable);
        }
    }

    /**
     * Runs each time the screen returns to the front: it may close the screen, applies the saved
     * font scale and then follows any pending extraData instruction once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appHelper.shouldFinish(this)) finish();
        // The scale is built as text from the saved size. A fontSize of 5 gives "1.5f" and
        // therefore 1.5, while 12 gives "1.12f" and therefore 1.12. Float.parseFloat accepts the
        // trailing f.
        String fontSizeStr = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeStr));
        // extraData names which screen to open: Favorites, Notes, Daily, Random or Settings. Any
        // other value leaves activityIntent null, and the value is then kept.
        if (extraData != null && !extraData.equals("")) {
            Intent activityIntent = null;
            switch (extraData) {
                case "Favorites":
                    activityIntent = new Intent(appContext, FondeesVerront.class);
                    break;
                case "Notes":
                    activityIntent = new Intent(appContext, NotesListActivity.class);
                    break;
                case "Daily":
                    activityIntent = new Intent(appContext, TaposacBaals.class);
                    ArrayList<String> dailyVerseData = appHelper.getDailyVerseData(appContext);
                    if (dailyVerseData.size() > 0) {
                        int chaptersQuantity = Integer.parseInt(dailyVerseData.get(0));
                        String verseText = dailyVerseData.get(1);
                        int bookID = Integer.parseInt(dailyVerseData.get(2));
                        String bookName = dailyVerseData.get(3);
                        int verseNumber = Integer.parseInt(dailyVerseData.get(4));
                        int chapterNumber = Integer.parseInt(dailyVerseData.get(5));
                        int backgroundID = Integer.parseInt(dailyVerseData.get(7));
                        activityIntent.putExtra("ChapQuant", chaptersQuantity);
                        activityIntent.putExtra("v_text", verseText);
                        activityIntent.putExtra("b_name", bookName);
                        activityIntent.putExtra("v_number", verseNumber);
                        activityIntent.putExtra("c_number", chapterNumber);
                        activityIntent.putExtra("b_id", bookID);
                        activityIntent.putExtra("imgBg", backgroundID);
                        activityIntent.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    activityIntent = new Intent(appContext, TaposacBaals.class);
                    break;
                case "Settings":
                    activityIntent = new Intent(appContext, MilieuDeser.class);
                    break;
            }
            // Both the field and the preference are cleared before starting the screen, so a later
            // onResume or a new launch does not open it again.
            if (activityIntent != null) {
                extraData = null;
                prefs.edit().putString("ExtraData", "").apply();
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
            }
        }
    }

    /**
     * Checks on every start, not only on resume, whether appHelper wants this screen closed.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (appHelper.shouldFinish(this)) finish();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds a query for all columns of the current tab's URI. If no tab has set contentUri yet,
     * the full book list is used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (contentUri == null) {
            contentUri = EnsuiteComma.getInstance().booksUri;
        }
        return new CursorLoader(activity, contentUri, null, null, null, null);
    }

}
