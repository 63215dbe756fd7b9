/*
 * Shows one chapter as a list of verses loaded by a CursorLoader, and lets the user color-mark,
 * bookmark, copy, share, annotate and listen to verses through TextToSpeech. Intent extras pick
 * the book, chapter and target verse, and moving to a neighbouring chapter starts a new instance
 * of this activity. Each verse action writes to the database and then restarts loader 112, whose
 * fresh cursor is swapped into the adapter. State crosses instances through a static TextToSpeech
 * reference, MpnoxAchev static fields and SharedPreferences, which also hand the color sheet's
 * verse to uirreprSortie. Ad loaders fall back to one another, bounded by adAttempt.
 */
package bible.audio.en.francais.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.audio.en.francais.adapters.VerseAdapter;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import bible.audio.en.francais.dialogs.ChapterDialog;
import bible.audio.en.francais.notes.NoteEditor;
import bible.audio.en.francais.dialogs.TextSizeDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import bible.audio.en.francais.utils.ClickableMovementMethod;
import bible.audio.en.francais.utils.SwipeTouchListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Implements the search-view text listener and the loader callbacks for its own list. The prefs,
 * database, appHelper, logger and appContext members used throughout come from the superclass
 * chain.
 */
public class CouvrPhilos extends SplashActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Replaced by toggleOption because createAdapter captures the display flags as final values;
     * each new instance starts with no cursor until the loader delivers one.
     */
    private VerseAdapter adapter;

    private ListView listView;

    /**
     * Speech rate and pitch as handed to the engine, derived in startTts from preference values
     * stored in tenths.
     */
    private double speechRate, speechPitch;
    /**
     * fontSize feeds the font scale built in onResume, and the color ints are resolved from
     * resources in onCreate and reused by getView and the mark animations. modType is passed
     * straight to AppCompatDelegate.setDefaultNightMode, so 1 is MODE_NIGHT_NO and 2 is
     * MODE_NIGHT_YES.
     */
    private int fontSize, modType, textHighlightColor, backgroundColor, accentColor, textColor, numberColor, imageBackground;

    /**
     * bookId, chapterNumber and verseNumber come from the intent; verseNumber is 1-based and 0
     * means no target verse. ttsSegmentIndex is the cursor position chapter speech starts from and
     * ttsSegmentCount the row count of the last spoken cursor; the utterance listener advances and
     * resets the index. bookIndex is the database's book number used for subheading, commentary
     * and note lookups.
     */
    private int chapterCount, chapterNumber, bookId, bookTotal, verseNumber, dailyMode, ttsSegmentIndex, ttsSegmentCount, bookIndex;
    private String bookName, referer;

    private ProgressDialog progressDialog;

    /**
     * searchActive blocks speech while a search is open, and recreateNeeded suppresses the
     * interstitial in onResume. notesOpened, chapterDialogOpened and textSizeOpened record which
     * singleton dialogs this instance opened, so pause, stop and destroy release or dismiss only
     * those. ttsReady is set once the engine has initialised.
     */
    private boolean purchased, searchActive, recreateNeeded, showComments, showNotes, showNumbers, notesOpened, chapterDialogOpened, textSizeOpened, pageError, ttsReady;

    /**
     * Holder of the row most recently bound by getView; only onDestroy clears it.
     */
    private VerseAdapter.ViewHolder rowHolder;

    private WebView webView;

    private Dialog exitDialog;

    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private NativeBannerAd nativeBannerAd;
    private ImageView commentsButton, notesButton, numbersButton, soundButton;

    private LinearLayout adContainer, toolbarLayout, nativeAdContainer;
    private BottomSheetDialog bottomSheet;

    private RelativeLayout loadingLayout;

    private Menu optionsMenu;
    private Cursor currentCursor;
    private String ttsLanguage, ttsVoices;
    /**
     * Static, so one engine is shared by every instance of this screen, and startTts shuts down
     * any engine it finds before creating another. As a SoftReference, get() can return null after
     * the collector clears it, which is why each use checks both the reference and its referent.
     */
    private static SoftReference<TextToSpeech> ttsRef;

    private AppCompatActivity activity;

    private ViewGroup rootView;

    private TextView titleView, emptyView;
    private AdView adView;

    /**
     * Source columns and target view ids pair by position: numero fills the first view and texto
     * the second.
     */
    private final String[] columnNames = {"numero", "texto"};
    private final int[] columnViewIds = {R.id.dretourPatria, R.id.dsauroRestit};
    /**
     * Counts ad attempts across the fallback chain; the three network loaders stop trying once it
     * passes 6 and turn to the web banner.
     */
    private int adAttempt = 1;
    private NativeAdLayout nativeAdLayout;
    /**
     * Posts pendingRunnable; onPause and onDestroy remove it so a delayed snackbar does not run
     * after the screen goes away.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);
    private UtteranceProgressListener utteranceListener;
    /**
     * The delayed snackbar posted by onNewIntent, kept so it can be cancelled.
     */
    private Runnable pendingRunnable;

    /**
     * A Handler subclass with no message handling of its own; this screen uses it only for
     * postDelayed and removeCallbacks.
     */
    private static class WeakActivityHandler extends Handler {
        public WeakActivityHandler(CouvrPhilos activity) {
            WeakReference<CouvrPhilos> mActivity = new WeakReference<>(activity);
        }
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }
    };

    /**
     * Routes the action-bar up arrow through onBackPressed, so it also releases speech and counts
     * toward the exit dialog.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Returning false leaves submission to the SearchView's default behaviour; filtering already
     * happens as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    /**
     * A non-empty query filters the adapter through the FilterQueryProvider set in onCreate and
     * keeps searchActive true, which blocks speech. Clearing the text resets the filter, drops
     * searchActive and restarts loader 112 so the full chapter cursor returns. A null query falls
     * to the else branch and calls filter(null), which the provider answers with the current
     * cursor.
     */
    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        // emptyView is shown while text is typed; collapsing the search or toggling an option
        // hides it again.
        if (newText != null && !newText.equals("")) emptyView.setVisibility(View.VISIBLE);
        searchActive = true;

        if (newText != null && newText.equals("")) {
            adapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            adapter.getFilter().filter(newText);
        }
        return true;
    }

    @Override
    public void onBackPressed() {

        // Speech is released on every press, including the ones that open the exit dialog instead
        // of leaving.
        releaseTts();
        // MpnoxAchev.readerBackPresses is static, so back presses add up across instances of this screen.
        // Below 10 a press goes back as usual. From the tenth press on, the exit dialog appears
        // instead. Every dialog button resets the count to 0.
        MpnoxAchev.readerBackPresses++;

        if (MpnoxAchev.readerBackPresses < 10) {

            super.onBackPressed();

        } else {

            // The dialog is rebuilt on each qualifying press and kept in exitDialog so onDestroy
            // can dismiss it.
            exitDialog = new Dialog(this, R.style.popupRationaleStyle);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LinearLayout ll = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.aujourd_heriti, null);

            Button yesBtn = ll.findViewById(R.id.yes);
            Button moreBtn = ll.findViewById(R.id.more);
            Button noButton = ll.findViewById(R.id.no);
            exitDialog.setContentView(ll);
            // Showing is skipped when the activity is finishing; the button listeners below are
            // attached either way.
            if (activity != null && !activity.isFinishing()) {
                exitDialog.show();
            }
            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes resets the counter, clears readerResumed, ends the session through
                    // updateSession(false) and closes this activity together with the ones below
                    // it in the task that share its affinity.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    MpnoxAchev.readerBackPresses = 0;
                    MpnoxAchev.readerResumed = false;
                    appHelper.updateSession(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            moreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // More also resets the counter and logs the choice, then opens the address
                    // held in a string resource with ACTION_VIEW before closing the task the same
                    // way Yes does.
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    MpnoxAchev.readerBackPresses = 0;
                    if (logger != null) {
                        logger.logEvent(appContext, "Exit menu", "Button", "More");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.vvillesAbsalom)));
                    startActivity(intent);
                    appHelper.updateSession(getApplicationContext(), false);
                    finishAffinity();
                }
            });

            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No resets the counter and performs the ordinary back navigation the press
                    // had replaced, so the next nine presses go back normally again.
                    MpnoxAchev.readerBackPresses = 0;
                    exitDialog.dismiss();
                    CouvrPhilos.super.onBackPressed();
                }
            });
        }
    }

    /**
     * Handles the long-press verse menu, also opened by each row's settings icon. The pressed
     * row's holder supplies the visible verse number and texts, so copies and shares use what is
     * shown on screen, while the row id drives the database calls.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        currentCursor = adapter.getCursor();

        // With an empty adapter cursor the whole branch is skipped and super handles the item.
        if (currentCursor.getCount() != 0 && currentCursor != null) {

            LinearLayout targetView = (LinearLayout) info.targetView;
            VerseAdapter.ViewHolder listHolder = (VerseAdapter.ViewHolder) targetView.getTag();
            TextView verseNumberView = listHolder.verseNumberView;
            TextView verseView = listHolder.verseView;
            TextView commentView = listHolder.commentView;
            TextView noteView = listHolder.noteView;

            // info.id is the row id from the adapter's cursor, used as the database key for marks,
            // bookmarks and notes.
            String verseId = String.valueOf(info.id);
            String verseNumberText = String.valueOf(verseNumberView.getText());
            String plainVerse = String.valueOf(verseView.getText());
            String commentText = String.valueOf(commentView.getText());
            String notesText = String.valueOf(noteView.getText());
            // The three share strings differ only in the target tag passed to buildShareText, and
            // all are built before the item id is known.
            String facebookMsg = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), verseNumberText, plainVerse);
            String otherMsg = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumberText, plainVerse);
            String waMsg = appHelper.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), verseNumberText, plainVerse);

            int itemId = item.getItemId();

            // Share offers the general text to any app accepting plain text through a chooser.
            if (itemId == R.id.share) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Share");
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soinstoPeleg));
                sendIntent.putExtra(Intent.EXTRA_TEXT, otherMsg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dpreferOiseaux)));
                return true;
            }

            // This variant goes to the package named in setPackage and only when appHelper reports
            // it installed; otherwise the item does nothing yet still returns true.
            if (itemId == R.id.whats) {

                if (appHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendTextIntent = new Intent();
                        sendTextIntent.setAction(Intent.ACTION_SEND);
                        sendTextIntent.setPackage("com.whatsapp");
                        sendTextIntent.putExtra(Intent.EXTRA_TEXT, waMsg);
                        sendTextIntent.setType("text/plain");
                        startActivity(sendTextIntent);
                    } catch (ActivityNotFoundException ignored) {
                        // WhatsApp could not handle the intent
                    }
                }
                return true;
            }

            if (itemId == R.id.face) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }

                // Posts the verse as a quote attached to the app's Play Store page. The referrer
                // parameters are percent-encoded so they stay one query value, decoding to
                // utm_source=app&utm_medium=fb&utm_term= followed by the package name.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(facebookMsg)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
                return true;
            }

            if (itemId == R.id.fav) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Favorites");
                }

                // toggleBookmark flips the bookmark and its result picks the snackbar text;
                // restarting the loader redraws the row so getView applies or removes the italic
                // bookmark style.
                if (database.toggleBookmark(verseId)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rarrivesAcharn)), "SHORT", 1);
                } else {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rteqdzCircon)), "SHORT", 1);
                }

                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            if (itemId == R.id.copy) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Copy");
                }

                // Copies the general share text, which carries the reference as well as the verse;
                // the confirmation appears only when the clipboard service exists.
                ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), otherMsg);
                    cManager.setPrimaryClip(clipData);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }

                return true;
            }

            // Id 7777 is the extra item onCreateContextMenu adds when the verse has a note; it
            // copies the note text shown in the row.
            if (itemId == 7777) {

                ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (cManager != null) {
                    ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), notesText);
                    cManager.setPrimaryClip(clipData);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }

                return true;
            }

            // An empty commentary copies nothing, yet the item still counts as handled.
            if (itemId == R.id.copycom) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Copy commentary");
                }
                if (!commentText.equals("")) {
                    ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cManager != null) {
                        ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), commentText);
                        cManager.setPrimaryClip(clipData);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                    }
                }
                return true;
            }

            // Works as a toggle: a speaking engine is stopped; otherwise this verse is spoken at
            // once when the engine is ready, or after initialisation through startTts mode 2.
            if (itemId == R.id.listen) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Listen");
                }
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                } else {
                    if (ttsReady) {
                        speakVerse(plainVerse, verseNumberText);
                    } else {
                        startTts(2, plainVerse, verseNumberText);
                    }
                }

                return true;
            }

            if (itemId == R.id.note) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Notes");
                }

                // verseId is the row id as text, so parseInt turns it back into the number
                // NoteEditor expects.
                NoteEditor.instance.open(appContext, Integer.parseInt(verseId), 0);
                // Marks the note editor as used so onDestroy releases it.
                notesOpened = true;
                return true;
            }

            if (itemId == R.id.share_as_img) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }

                // Opens the image-sharing screen for this verse. The action is set to the current
                // time in milliseconds, giving each such intent its own action string.
                Intent iImg = new Intent(appContext, TaposacBaals.class);
                iImg.putExtra("ChapQuant", chapterCount);
                iImg.putExtra("v_text", plainVerse);
                iImg.putExtra("b_name", bookName);
                // The row's visible verse number is parsed here, so it must be plain integer text.
                iImg.putExtra("v_number", Integer.parseInt(verseNumberText));
                iImg.putExtra("c_number", chapterNumber);
                iImg.putExtra("b_id", bookId);
                iImg.putExtra("imgBg", imageBackground);
                iImg.putExtra("ref", "Verses");
                iImg.putExtra("from", "verse");
                iImg.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(iImg);
                return true;
            }

            if (itemId == R.id.mark) {

                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Mark");
                }

                // The row's current background, read as a ColorDrawable, is the starting color for
                // the animation back to the default background.
                int backgroundColor = ((ColorDrawable) targetView.getBackground()).getColor();

                currentCursor.moveToPosition(listPosition);
                // The cursor is moved to the pressed row to read its mark column: "0" means
                // unmarked and opens the color sheet, any other value is cleared by writing 0. The
                // loader restart then repaints the list.
                if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                    showColorSheet(verseId, listPosition, backgroundColor, verseNumberText, plainVerse);
                } else {
                    database.toggleMark(verseId, 0);
                    appHelper.animateBackground(appContext, targetView, backgroundColor, this.backgroundColor, 300, 0);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.sdonnemAppes)), "SHORT", 3);
                }
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }
        }

        // Reached when the cursor is empty or the item id matched none of the cases above.
        return super.onContextItemSelected(item);
    }

    /**
     * Reads preferences and intent extras, builds the list, its loading overlay and every toolbar
     * button, picks an ad source, and starts loader 112 for the requested chapter. The extras must
     * be read before the title, bookIndex, the adapter and the arrow tints use bookId and
     * chapterNumber.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.oeuvres_demenai);

        // MpnoxAchev.lastReaderOrientation keeps the orientation seen by the previous instance; 0 means none
        // has been seen yet. A change of orientation marks this instance as recreated, which
        // suppresses the interstitial in onResume.
        int orientation = getResources().getConfiguration().orientation;
        if (MpnoxAchev.lastReaderOrientation != 0) {
            if (MpnoxAchev.lastReaderOrientation != orientation) {
                recreateNeeded = true;
                MpnoxAchev.lastReaderOrientation = orientation;
            }
        } else {
            MpnoxAchev.lastReaderOrientation = orientation;
        }

        // activity is the handle other methods use for LoaderManager, dialogs and finishing
        // checks.
        activity = this;

        ActionBar ab = getSupportActionBar();

        appHelper.setupWindow(appContext, getWindow());
        appHelper.initServices(appContext.getApplicationContext());
        appHelper.initSettings(appContext.getApplicationContext());

        rootView = findViewById(android.R.id.content);
        toolbarLayout = findViewById(R.id.mcmyphIntimes);
        adContainer = findViewById(R.id.rbeniraEndroi);

        emptyView = findViewById(android.R.id.empty);

        if (ab != null) {

            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);

            View customTitleLayout = LayoutInflater.from(this).inflate(R.layout.command_vierge, null);
            titleView = customTitleLayout.findViewById(R.id.sprophLaposam);

            ab.setCustomView(customTitleLayout);
            ab.setDisplayShowCustomEnabled(true);
        }

        // fontSize falls back to the integer parsed from a string resource. With bookTotal left at
        // 0, navigateChapter treats the last chapter of any book as the end and does not move to
        // the next book.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        bookTotal = prefs.getInt("bookTotal", 0);
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        modType = prefs.getInt("modType", 1);
        purchased = prefs.getBoolean("isPurchased", false);

        // Counts creations of this screen across instances, since MpnoxAchev fields are static.
        MpnoxAchev.readerOpenCount++;
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");

        if (logger != null) {
            logger.logScreen(this, "Verses");
        }

        LinearLayout contenido = findViewById(R.id.contenido);

        // Ads load only when online and neither noBanner nor a purchase is recorded. getAdType
        // picks the first source: 3 the web banner, 4 the AdMob banner, 2 the AdMob native ad, 1
        // the Facebook native banner, and 0 hides the container and removes the content padding.
        // Other values load nothing.
        if (appHelper.isOnline(appContext)) {
            if (!noBanner && !purchased) {
                switch (appHelper.getAdType(this)) {
                    case 3:
                        loadWebBanner();
                        break;

                    case 4:
                        loadAdmobBanner();
                        break;

                    case 2:
                        loadAdmobNative();
                        break;

                    case 1:
                        loadFacebookBanner();
                        break;

                    case 0:
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                            contenido.setPadding(0, 0, 0, 0);
                        }
                        break;
                }
            }
        }

        // This 2nd if will disable ads if user has ever made in app purchase
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                contenido.setPadding(0, 0, 0, 0);
            }
        }

        // backgroundColor is the unmarked row color; onCreateContextMenu compares row backgrounds
        // against it, and the mark animations return rows to it.
        backgroundColor = getResources().getColor(R.color.ssachanJizre);
        textColor = getResources().getColor(R.color.wverroConduct);
        textHighlightColor = getResources().getColor(R.color.ecavalieEngra);
        accentColor = getResources().getColor(R.color.arestaieJmvsa);
        numberColor = getResources().getColor(R.color.ebyudjPsfrz);

        // modType is passed unchanged, so its stored value must be one of the AppCompatDelegate
        // night-mode constants.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        // Missing extras leave ints at 0 and strings at null; with no extras at all, bookName
        // stays null and the title reads "null 0".
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            verseNumber = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyMode = extras.getInt("Daily");
            referer = extras.getString("Referer");

            // Daily mode (1) records this chapter as the book's last read chapter under "last"
            // plus the book name, stores the book id as lastBook, and cancels the notification
            // posted under id 3010.
            if (dailyMode == 1) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + String.valueOf(bookName), String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancel(3010);
                }
            }
        }

        // Text filtering serves the search; single choice mode with a selector backs the
        // setSelected calls in the click handlers.
        listView = findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnScrollListener(scrollListener);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(R.color.fcriesEleve);

        // The overlay covers the content until onLoadFinished hides it. The same spinner is
        // registered as the list's empty view while it sits inside loadingLayout.
        loadingLayout = new RelativeLayout(appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ssachanJizre));
        ProgressBar progressBar = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        // forceLoad starts the query now; onCreateLoader passes chapter and book to the provider
        // through the selection and sort-order arguments.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        // bookIndex, not bookId, keys the subheading, commentary and note lookups.
        bookIndex = database.getBookNumber(bookId);
        // The adapter starts without a cursor; onLoadFinished swaps the loaded one in.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));

        // Scroll to the requested verse
        if (verseNumber != 0) {
            // Verse numbers are 1-based and list positions 0-based, so verse 5 goes to position 4.
            // Posting delays the scroll until the list has been laid out, and any exception from
            // it is ignored.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
                        listView.setSelection(verseNumber - 1);
                    } catch (Exception ignored) {
                        // ignored
                    }
                }
            });
        }

        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent iHome = new Intent(CouvrPhilos.this, CeluiciRwbat.class);
                startActivity(iHome);
            }
        });

        ImageView prevButton = findViewById(R.id.prev);
        ImageView nextButton = findViewById(R.id.next);

        // The arrows are tinted as disabled at the first chapter of book 1 and at the last chapter
        // of the last book, the two places where navigateChapter returns without moving.
        if (bookId == 1 && chapterNumber == 1) {
            prevButton.setColorFilter(getResources().getColor(R.color.mreduiMarchai));
        } else {
            prevButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        }

        if (bookId == bookTotal && chapterNumber == chapterCount) {
            nextButton.setColorFilter(getResources().getColor(R.color.mreduiMarchai));
        } else {
            nextButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        }

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        // A tap stops a speaking engine. Otherwise a ready engine speaks the adapter's current
        // cursor, which after filtering may be search results; without a ready engine, startTts
        // mode 1 speaks the chapter once initialisation succeeds.
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                } else {
                    if (ttsReady) {
                        speakChapter(adapter.getCursor());
                    } else {
                        startTts(1, "", "");
                    }
                }
            }
        });

        // A string resource equal to "0" removes the comments feature here; the same flag hides
        // the copy-commentary menu item and gates commentary in getView.
        commentsButton = findViewById(R.id.comments);
        if (getResources().getString(R.string.iabrahaQuapose).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.ecavalieEngra) : getResources().getColor(R.color.fantipaBenedic));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        // The notes flag resource works the same way for the notes button, the note menu items and
        // the note text in getView.
        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.hsaisisEgorgee).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.ecavalieEngra) : getResources().getColor(R.color.fantipaBenedic));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        // The tint mirrors the saved flag, highlight color when shown and the other color when
        // hidden; toggleOption keeps tint, preference and adapter in step.
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.ecavalieEngra) : getResources().getColor(R.color.fantipaBenedic));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        // Opens the text-size dialog singleton; textSizeOpened makes onStop and onDestroy dismiss
        // it.
        ImageView settingsButton = findViewById(R.id.text);
        settingsButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Click", "Font");
                }
                TextSizeDialog.INSTANCE.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyMode);
                textSizeOpened = true;
            }
        });

        // Each row's settings icon opens this same context menu through openContextMenu, so both
        // paths end in onContextItemSelected.
        registerForContextMenu(listView);
        // A tap opens the color sheet for an unmarked verse and clears the mark otherwise
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
                // getItem returns the adapter cursor moved to this row, so the mark column read
                // below belongs to the tapped verse. The local verseNumber shadows the field
                // inside this handler.
                currentCursor = (Cursor) adapter.getItem(position);
                if (currentCursor != null) {

                    VerseAdapter.ViewHolder vh = (VerseAdapter.ViewHolder) view.getTag();
                    String verse = String.valueOf(vh.verseView.getText());
                    String verseNumber = String.valueOf(vh.verseNumberView.getText());
                    String verseId = String.valueOf(id);
                    String currentColor = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    int backgroundColor = ((ColorDrawable) view.getBackground()).getColor();

                    if (currentColor.equals("0")) {
                        showColorSheet(verseId, position, backgroundColor, verseNumber, verse);
                    } else {
                        database.toggleMark(verseId, 0);
                        appHelper.animateBackground(appContext, view, backgroundColor, CouvrPhilos.this.backgroundColor, 300, dailyMode);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.sdonnemAppes)), "SHORT", 3);
                    }
                    // The loader restart rereads marks from the database after the animation has
                    // started, so the bound rows pick up the new state.
                    view.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, CouvrPhilos.this);
                }
            }
        });

        // An empty constraint returns the current cursor, two or more characters run a database
        // search within this book and chapter, and exactly one character returns the whole
        // chapter. For example "a" shows every verse, while "am" runs searchVerses.
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                if (constraint == null || constraint.length() == 0) {
                    return adapter.getCursor();
                } else if (constraint.length() > 1) {
                    return database.searchVerses(bookId, chapterNumber, constraint.toString());
                } else {
                    return database.getVersesOfChapter(bookId, chapterNumber);
                }
            }
        });

        // Tapping the title opens the chapter picker; the flag lets onPause and onDestroy dismiss
        // it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chapterDialogOpened = true;
            }
        });

        // Swipe callbacks move between chapters through navigateChapter, and the show and hide
        // callbacks toggle the toolbar row's visibility.
        listView.setOnTouchListener(new SwipeTouchListener(appContext) {

            @Override
            public void onShowControls() {
                toolbarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext() {
                navigateChapter("next");
            }

            @Override
            public void onPrevious() {
                navigateChapter("prev");
            }

            @Override
            public void onHideControls() {
                toolbarLayout.setVisibility(View.GONE);
            }
        });

        // Read at the end of onCreate and forwarded as imgBg whenever a verse is shared as an
        // image.
        imageBackground = appHelper.getImageBackground(appContext);
    }

    /**
     * Tailors the inflated menu to the pressed row by reading its holder views. The feature flags
     * hide their items, an empty commentary hides copy-commentary, an existing note retitles the
     * note item and adds item 7777, a bookmark retitles favorites, and the row background chooses
     * the mark title.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.anges_connai, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem waItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentaryItem = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout parent = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder listHolder = (VerseAdapter.ViewHolder) parent.getTag();
        TextView commentView = listHolder.commentView;
        TextView noteView = listHolder.noteView;

        String commentText = String.valueOf(commentView.getText());
        String verseId = String.valueOf(info.id);
        String notesText = String.valueOf(noteView.getText());

        if (getResources().getString(R.string.iabrahaQuapose).equals("0")) {
            copyCommentaryItem.setVisible(false);
        }

        // A commentary counts as absent when the view text is empty or equals the apresenPassees
        // resource text.
        if (commentText.equals("") || commentText.contentEquals(appContext.getResources().getText(R.string.apresenPassees))) {
            copyCommentaryItem.setVisible(false);
        }

        // Note text equal to the ademeureFaisan resource text counts as no note; any other
        // non-empty text retitles the note item and adds item 7777 at order 9 to copy it.
        if (getResources().getString(R.string.hsaisisEgorgee).equals("0")) {
            noteItem.setVisible(false);
        } else if (!notesText.equals("") && !notesText.contentEquals(appContext.getResources().getText(R.string.ademeureFaisan))) {
            noteItem.setTitle(getResources().getText(R.string.nremetSacer));
            menu.add(0, 7777, 9, appContext.getResources().getText(R.string.venterJavan));
        }

        // The messaging share item is shown only when appHelper finds that app installed.
        waItem.setVisible(appHelper.isWhatsAppInstalled(appContext));

        if (database.isVerseBookmarked(verseId)) {
            favItem.setTitle(getResources().getText(R.string.lpeniblPillage));
        }

        // A row painted with the default backgroundColor gets one mark title; any other color,
        // including the daily highlight and the target-verse color, gets the other.
        int backgroundColor = ((ColorDrawable) parent.getBackground()).getColor();

        markItem.setTitle(backgroundColor == this.backgroundColor ? getResources().getText(R.string.cmalheuFrappa) : getResources().getText(R.string.pimpossLevite));
    }

    /**
     * Inflates two menu resources into one menu and wires the search view to this activity. Titles
     * come from the menu resources and are switched here only for flags that are on and for night
     * mode 2. The menu is kept in optionsMenu so toggleOption can retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qchnv_binnu, menu);
        inflater.inflate(R.menu.kejtx_dapos, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.gserezVictime);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // The hint names the current book and chapter, since filtering searches only this chapter.
        searchView.setQueryHint(getResources().getString(R.string.qnadabIthk) + " " + bookName + " " + chapterNumber + "...");
        // Without a SearchManager the view gets neither searchable info nor this activity as its
        // text listener.
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem commentItem = menu.findItem(R.id.comen);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem numbersItem = menu.findItem(R.id.numbers);
        MenuItem moditem = menu.findItem(R.id.menu_night);

        if (showComments) {
            commentItem.setTitle(getResources().getString(R.string.qlaposisEnseig));
        }

        if (showNotes) {
            noteItem.setTitle(getResources().getString(R.string.xhabitenMiseri));
        }

        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.tcompassSemence));
        }

        if (modType == 2) {
            moditem.setTitle(getResources().getString(R.string.opoussVerit));
        }

        // Expanding search sets searchActive, which makes speakChapter and speakVerse refuse, and
        // greys the sound button; collapsing clears searchActive, hides emptyView and restores the
        // button tint.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Click", "Search");
                }
                searchActive = true;
                soundButton.setColorFilter(getResources().getColor(R.color.fantipaBenedic));
                return true;
            }
        });

        optionsMenu = menu;
        return true;
    }

    /**
     * Tears down what this screen holds: speech, the ad objects and web view, the adapter's
     * cursor, the pending snackbar, open dialogs and the singleton dialogs it opened.
     * readerResumed is cleared before super so the static state stops reporting a resumed reader.
     */
    @Override
    public void onDestroy() {
        releaseTts();
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (rowHolder != null) {
            rowHolder = null;
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        // Removes the delayed snackbar so it cannot run against a destroyed activity.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // swapCursor(null) detaches the adapter's cursor without closing it; the separately held
        // currentCursor is closed next.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The flags limit release and dismissal to the singletons this instance has opened.
        if (notesOpened) NoteEditor.instance.release();
        if (chapterDialogOpened) ChapterDialog.INSTANCE.dismiss();
        if (textSizeOpened) TextSizeDialog.INSTANCE.dismiss();
        MpnoxAchev.readerResumed = false;
        super.onDestroy();
    }

    /**
     * Runs when an intent reaches the existing instance. setIntent makes later getIntent calls see
     * it, and recreateNeeded keeps onResume from showing the interstitial. Only the From extra is
     * read; bookId and chapterNumber keep their values, so the restarted loader queries the same
     * chapter.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        recreateNeeded = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            int from = extras.getInt("From");

            if (from != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                // From 1 picks one message and any other non-zero value the other; 0 or a missing
                // From does nothing.
                int message = (from == 1) ? R.string.xlevitesBoeufs : R.string.poreilleMainten;
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(message)), "LONG", 2);
                    }
                };
                // Delayed by 300 ms and kept in pendingRunnable so onPause and onDestroy can
                // cancel it.
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Branches that act in place return true at once; the others only choose an activity, which is
     * started after the chain. Unknown ids go to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        if (item.getItemId() == R.id.init) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, CeluiciRwbat.class);
        } else if (item.getItemId() == R.id.favorites) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, FondeesVerront.class);
        } else if (item.getItemId() == R.id.notes) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, NotesListActivity.class);
        } else if (item.getItemId() == R.id.highlighted) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, ServantRepondr.class);
        } else if (item.getItemId() == R.id.chapters) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Chap modal");
            }
            // Same chapter picker as the title tap.
            ChapterDialog.INSTANCE.show(appContext, bookId, chapterCount, bookName);
            chapterDialogOpened = true;
            return true;
        } else if (item.getItemId() == R.id.listen) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Listen");
            }
            // Same stop-or-speak toggle as the sound button.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
            } else {
                if (ttsReady) {
                    speakChapter(adapter.getCursor());
                } else {
                    startTts(1, "", "");
                }
            }
            return true;
        } else if (item.getItemId() == R.id.comen) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
            return true;
        } else if (item.getItemId() == R.id.note) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
            return true;
        } else if (item.getItemId() == R.id.numbers) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
            return true;
        } else if (item.getItemId() == R.id.text_size) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Text size");
            }
            TextSizeDialog.INSTANCE.show(appContext, verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyMode);
            textSizeOpened = true;
            return true;
        } else if (item.getItemId() == R.id.menu_daily) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Daily");
            }
            // The daily-verse list is read by index: 0 chapter count, 1 text, 2 book id, 3 book
            // name, 4 verse number, 5 chapter number and 7 background. An empty list starts the
            // screen with no extras, as the random item does.
            intent = new Intent(this, TaposacBaals.class);
            ArrayList<String> dailyData = appHelper.getDailyVerseData(appContext);
            if (dailyData.size() > 0) {
                int chapterCount = Integer.parseInt(dailyData.get(0));
                String verseText = dailyData.get(1);
                int bookId = Integer.parseInt(dailyData.get(2));
                String bookName = dailyData.get(3);
                int verseNumber = Integer.parseInt(dailyData.get(4));
                int chapterNumber = Integer.parseInt(dailyData.get(5));
                int imgBg = Integer.parseInt(dailyData.get(7));
                intent.putExtra("ChapQuant", chapterCount);
                intent.putExtra("v_text", verseText);
                intent.putExtra("b_name", bookName);
                intent.putExtra("v_number", verseNumber);
                intent.putExtra("c_number", chapterNumber);
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", imgBg);
                intent.putExtra("from", "daily");
            }
        } else if (item.getItemId() == R.id.menu_random) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Random");
            }
            intent = new Intent(this, TaposacBaals.class);
        } else if (item.getItemId() == R.id.menu_night) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Night");
            }
            // Any modType other than 1 switches to day mode and stores 1; 1 switches to night and
            // stores 2. The value is saved before recreate so the new instance reads it in
            // onCreate, and speech is released because recreate destroys this instance.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }
            prefs.edit().putInt("modType", modType).apply();
            if (activity != null && !activity.isFinishing()) {
                releaseTts();
                activity.recreate();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, MilieuDeser.class);
        } else if (item.getItemId() == R.id.menu_ads) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, EnversQuapos.class);
        } else {
            return super.onOptionsItemSelected(item);
        }
        // intent is set here, since every branch that reaches this line assigned one.
        startActivity(intent);
        return true;
    }

    /**
     * Stops speech without shutting the engine down, so ttsReady stays true for the next play.
     * Also pauses the banner and web view, dismisses the chapter picker and the color sheet, and
     * cancels the delayed snackbar.
     */
    @Override
    public void onPause() {
        super.onPause();
        MpnoxAchev.readerResumed = false;
        stopSpeech();
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        }
        if (appHelper.isOnline(this) && webView != null) {
            webView.onPause();
        }
        if (chapterDialogOpened) {
            ChapterDialog.INSTANCE.dismiss();
        }
        if (adView != null) {
            adView.pause();
        }
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Coming back after being stopped sets recreateNeeded, which blocks the interstitial in the
     * following onResume.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        recreateNeeded = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MpnoxAchev.readerResumed is true only while this screen is resumed; pause, stop and destroy
        // clear it.
        MpnoxAchev.readerResumed = true;

        // fontSize is placed after "1." and Float.parseFloat accepts the trailing f: 5 gives
        // "1.5f" and so 1.5, while 12 gives "1.12f" and so 1.12.
        String fontSizeString = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizeString));

        if (adView != null) {
            adView.resume();
        }
        if (appHelper.isOnline(this) && webView != null) {
            webView.onResume();
        }
        // A color sheet left from before the pause is closed again here.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // The interstitial runs when Referer is "Ver", which navigateChapter sets, on a resume not
        // preceded by a restart, orientation change or new intent, and without a purchase.
        if (referer != null && referer.equals("Ver") && !recreateNeeded && !purchased) {
            appHelper.showInterstitial(appContext, activity);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Repeats the speech and button part of onPause, destroys the native ad, and dismisses the
     * text-size dialog after super.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        MpnoxAchev.readerResumed = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) TextSizeDialog.INSTANCE.dismiss();
    }

    /**
     * Queries the verse provider with chapterNumber in the selection argument and bookId in the
     * sort-order argument, both as strings, so the provider behind versUri reads them from those
     * positions. The id and args parameters are not used, so every restart of loader 112 rereads
     * the current chapter.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri = EnsuiteComma.getInstance().versUri;
        return new CursorLoader(appContext, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Hides the overlay on any result but swaps in only an open cursor, moved to its first row.
     * The old cursor returned by swapCursor is left to CursorLoader, which closes the cursors it
     * replaces.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (data != null && !data.isClosed()) {
            data.moveToFirst();
            adapter.swapCursor(data);
        }
    }

    /**
     * On reset the adapter lets go of its cursor and that cursor is closed.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            Cursor cursor = adapter.swapCursor(null);
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a VerseAdapter whose getView decorates each row after the column binding: HTML verse
     * text, optional subheading, commentary and note, mark and daily colors, bookmark italics,
     * number visibility and the icons' click handlers. The three flags are captured at creation,
     * which is why toggleOption builds a new adapter after changing them.
     */
    public VerseAdapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseAdapter(appContext, R.layout.ouvfa_rabsak, null, columnNames, columnViewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // currentCursor is refreshed from the adapter on every bound row.
                currentCursor = getCursor();
                // super.getView moves the cursor to this position and fills numero and texto, so
                // the column reads below belong to this row.
                convertView = super.getView(position, convertView, parent);
                rowHolder = (VerseAdapter.ViewHolder) convertView.getTag();

                TextView verseView = rowHolder.verseView;
                TextView verseNumberView = rowHolder.verseNumberView;
                TextView commentView = rowHolder.commentView;
                TextView noteView = rowHolder.noteView;
                TextView headerView = rowHolder.headerView;
                ImageView settingsView = rowHolder.settingsView;
                ImageView shareView = rowHolder.shareView;

                // The bound text is set again as parsed HTML; v keeps the raw string for the share
                // icon.
                final String v = String.valueOf(verseView.getText());
                verseView.setText(Html.fromHtml(v));
                settingsView.setColorFilter(appContext.getResources().getColor(R.color.ecavalieEngra));
                shareView.setColorFilter(appContext.getResources().getColor(R.color.earomaMyriad));

                // Highlight color and bookmark flag of this row
                String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                // mark holds "0" for no highlight or a color id; bis holds "1" when bookmarked.
                String bookmark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));

                // The shown verse number must be integer text; it keys the subheading, commentary
                // and note lookups.
                final int verseNumber = Integer.parseInt(verseNumberView.getText().toString());
                // The row id is narrowed to int for the note editor.
                final int verseId = (int) adapter.getItemId(position);

                // A "1" in this string resource enables subheadings, fetched from the database for
                // each bound row.
                if (appContext.getResources().getString(R.string.ltzuhdMwzd).equals("1")) {
                    String header = database.getSubheading(bookIndex, chapterNumber, verseNumber);
                    if (header != null) {
                        headerView.setVisibility(View.VISIBLE);
                        headerView.setText(header);
                    } else {
                        headerView.setVisibility(View.GONE);
                    }
                } else {
                    headerView.setVisibility(View.GONE);
                }

                // Commentary needs the resource flag "1", the flag captured at creation, the
                // current field and a stored commentary; any missing part hides the view, which
                // also clears recycled rows.
                if (appContext.getResources().getString(R.string.iabrahaQuapose).equals("1") && showComments) {
                    commentView.setMovementMethod(ClickableMovementMethod.getInstance());
                    String comment = database.getCommentary(bookIndex, chapterNumber, verseNumber);
                    if (comment != null && CouvrPhilos.this.showComments) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
                    } else {
                        commentView.setVisibility(View.GONE);
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                }

                // Notes pass the same three-way gate as commentary.
                if (appContext.getResources().getString(R.string.hsaisisEgorgee).equals("1") && showNotes) {
                    String noteText = database.getNoteText(bookIndex, chapterNumber, verseNumber);
                    if (noteText != null && CouvrPhilos.this.showNotes) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the text before the first '|' is shown: a stored "note|extra"
                        // displays "note".
                        noteView.setText((noteText.split("\\|"))[0]);
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // An unmarked target verse in daily mode gets inverted colors, with the highlight
                // color as background and the page background as text color. A marked daily verse
                // falls through to its mark color.
                if (dailyMode == 1 && verseNumber == CouvrPhilos.this.verseNumber && mark.equals("0")) {
                    convertView.setBackgroundColor(textHighlightColor);
                    verseView.setTextColor(backgroundColor);
                    verseNumberView.setTextColor(accentColor);
                    settingsView.setColorFilter(accentColor);
                    headerView.setTextColor(accentColor);
                    shareView.setColorFilter(appContext.getResources().getColor(R.color.bquittFlots));
                } else {
                    // Base colors are reset first because row views are recycled; the mark check
                    // below then overrides the background.
                    convertView.setBackgroundColor(backgroundColor);
                    verseView.setTextColor(textColor);
                    verseNumberView.setTextColor(textHighlightColor);
                    settingsView.setColorFilter(textHighlightColor);
                    headerView.setTextColor(numberColor);
                    shareView.setColorFilter(appContext.getResources().getColor(R.color.earomaMyriad));

                    // mark is parsed before the check, so it must be numeric even when it is "0".
                    int colorId = Integer.parseInt(mark);

                    if (!mark.equals("0")) {
                        // getColorName maps the stored id to a name and getColorByName maps that
                        // to a color int. In night mode (modType 2) the header, share and settings
                        // icons and the number switch to the accent or text colors.
                        convertView.setBackgroundColor(appHelper.getColorByName(appContext, appHelper.getColorName(colorId)));
                        if (modType == 2) {
                            headerView.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                            shareView.setColorFilter(appContext.getResources().getColor(R.color.wverroConduct));
                            settingsView.setColorFilter(appContext.getResources().getColor(R.color.arestaieJmvsa));
                            verseNumberView.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        }
                    } else {
                        // Outside daily mode the unmarked target verse still gets its own
                        // background color.
                        if (verseNumber == CouvrPhilos.this.verseNumber) {
                            convertView.setBackgroundColor(getResources().getColor(R.color.ejourslFraye));
                        } else {
                            convertView.setBackgroundColor(backgroundColor);
                        }
                    }
                }

                // Bookmarked verses (bis "1") are italic; the else resets the style on recycled
                // rows.
                if (bookmark.equals("1")) {
                    verseView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseView.setTypeface(null, Typeface.NORMAL);
                }

                // Numbers are hidden only when both the captured and the current flag are false;
                // the view is shrunk to 10 dp and made invisible rather than removed.
                if (!CouvrPhilos.this.showNumbers && !showNumbers) {
                    verseNumberView.setWidth(appHelper.dpToPx(appContext, 10.0F));
                    verseNumberView.setVisibility(View.INVISIBLE);
                }

                // Tapping the note opens the editor for this row's id and records that it was
                // opened.
                noteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteEditor.instance.open(appContext, verseId, 0);
                        notesOpened = true;
                    }
                });

                // The settings icon opens the same context menu a long press would.
                settingsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CouvrPhilos.this.openContextMenu(v);
                    }
                });

                // The share icon posts the raw verse text as a Facebook quote with the same Play
                // Store link as the context menu.
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String facebookMsg = appHelper.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), v);
                        if (logger != null) {
                            logger.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(facebookMsg)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        new ShareDialog(CouvrPhilos.this).show(content);
                    }
                });
                return convertView;
            }
        };
    }

    /**
     * Moves to the next or previous chapter by starting a new instance of this activity with Book,
     * Chap, ChapQuant, BookName and Referer "Ver", after saving the target chapter as its book's
     * last read chapter. Crossing a book boundary looks up the neighbouring book's name and
     * chapter count; at either end of the text nothing happens. In daily mode this instance
     * finishes first. Any other direction string is ignored.
     */
    public void navigateChapter(String direction) {

        // The color sheet belongs to this chapter's rows, so it is closed before leaving.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        switch (direction) {

            case "next":

                // Speech stops before leaving, whether or not a move follows.
                stopSpeech();

                // At the last chapter the next book starts at chapter 1: bookId 4 at chapter 34 of
                // 34 opens book 5, chapter 1, unless 5 exceeds bookTotal.
                if (chapterNumber == chapterCount) {
                    if (bookId + 1 > bookTotal) {
                        // Last chapter - disabled button
                        return;
                    }
                    String name = database.getBookNameById(bookId + 1);
                    int newChapterCount = database.getChapterCount(bookId + 1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + String.valueOf(name), String.valueOf(1));
                    editor.apply();
                    Intent intent = new Intent(CouvrPhilos.this, CouvrPhilos.class);
                    intent.putExtra("Book", bookId + 1);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", newChapterCount);
                    intent.putExtra("BookName", name);
                    intent.putExtra("Referer", "Ver");
                    // Daily mode ends this instance; otherwise it stays on the back stack beneath
                    // the new chapter.
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.partie_odeur, R.anim.moimeme_remplie);
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + String.valueOf(bookName), String.valueOf(chapterNumber + 1));
                    editor.apply();
                    Intent intent = new Intent(CouvrPhilos.this, CouvrPhilos.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber + 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.partie_odeur, R.anim.moimeme_remplie);
                }
                break;

            case "prev":

                stopSpeech();

                // Inside a book, prev opens chapterNumber - 1 with the same chapter count.
                if (chapterNumber != 1) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + String.valueOf(bookName), String.valueOf(chapterNumber - 1));
                    editor.apply();
                    Intent intent = new Intent(CouvrPhilos.this, CouvrPhilos.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber - 1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                } else {
                    // At chapter 1 the previous book opens at its last chapter, its chapter count
                    // serving as both Chap and ChapQuant: from bookId 3, a book 2 with 50 chapters
                    // opens at chapter 50.
                    if (bookId - 1 == 0) {
                        // First chapter - disabled button
                        return;
                    }
                    String name = database.getBookNameById(bookId - 1);
                    int newChapterCount = database.getChapterCount(bookId - 1);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("last" + String.valueOf(name), String.valueOf(newChapterCount));
                    editor.apply();
                    Intent intent = new Intent(CouvrPhilos.this, CouvrPhilos.class);
                    intent.putExtra("Book", bookId - 1);
                    intent.putExtra("Chap", newChapterCount);
                    intent.putExtra("ChapQuant", newChapterCount);
                    intent.putExtra("BookName", name);
                    intent.putExtra("Referer", "Ver");
                    if (dailyMode != 0) {
                        finish();
                    }
                    startActivity(intent);
                }
                // The prev transition runs after either branch; the return above skips it.
                overridePendingTransition(R.anim.fureur_dapose, R.anim.eternel_famill);
                break;
        }
    }

    /**
     * Silences in milliseconds, queued after the spoken header, after a subheading and after each
     * verse.
     */
    private static final int SPEECH_HEADER_PAUSE = 1000;
    private static final int SPEECH_SUBHEADING_PAUSE = 900;
    private static final int SPEECH_SEGMENT_PAUSE = 800;

    // Builds the parameter map for a tagged utterance
    private HashMap<String, String> utteranceParams(String utteranceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Shows a progress dialog titled for a verse when a number is given and for the chapter
     * otherwise, then reads the audio preferences into the speech fields before building the
     * engine. The listener set at the end closes the dialog on the first progress callback and
     * tracks the chapter position.
     */
    private void startTts(final int mode, final String verse, final String number) {
        progressDialog = new ProgressDialog(appContext);
        if (number != null && !number.equals("")) {
            progressDialog.setTitle(getResources().getString(R.string.ncroyeSitot));
        } else {
            progressDialog.setTitle(getResources().getString(R.string.bsonneraUstens));
        }
        progressDialog.setMessage(getResources().getString(R.string.xpereHczqb));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }

        // Defaults are a language from a string resource, no saved voice, and 0 for speed and
        // pitch, which the next lines turn into 1.1 and 0.8.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        ttsLanguage = defaultPrefs.getString("pref_audio_lang", getString(R.string.bvemzsCellule));
        ttsVoices = defaultPrefs.getString("pref_audio_voices", null);
        speechRate = defaultPrefs.getInt("pref_audio_speed", 0);
        double pitch = defaultPrefs.getInt("pref_audio_voice", 0);
        speechPitch = pitch;
        // Stored values are tenths; zero means the default rate and pitch
        speechRate = speechRate == 0.0 ? 1.1 : (float) speechRate / 10.0F;
        // For example a stored speed of 15 becomes 1.5 and a stored pitch of 9 becomes 0.9.
        speechPitch = pitch == 0.0 ? 0.8 : (float) pitch / 10.0F;

        // The engine is created for the Google TTS package, and initialisation is asynchronous.
        // Language, pitch, rate, voice and the requested speech are therefore applied only in
        // onInit. Mode 1 speaks the chapter, 2 the given verse, and any other value only closes
        // the progress dialog. An engine left by an earlier start is shut down first.
        if (ttsRef != null && ttsRef.get() != null) {
            // The previous engine is shut down before its reference is overwritten.
            ttsRef.get().shutdown();
        }
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // The saved language uses an underscore, which forLanguageTag does not
                            // parse, so "fr_FR" becomes "fr-FR" first.
                            ttsRef.get().setLanguage(Locale.forLanguageTag(ttsLanguage.replace('_', '-')));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // Saved voice format: name;lang_country;quality;latency;network;[features]
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && ttsVoices != null
                                && ttsVoices.contains(";") && ttsVoices.length() > 1) {
                            // For example "v1;fr_FR;400;200;false;[a,b]" gives the locale fr/FR,
                            // quality 400, latency 200, no network requirement and the features a
                            // and b, the brackets being stripped by substring.
                            String[] voiceParts = ttsVoices.split(";");
                            if (voiceParts.length > 1) {
                                String[] localeParts = voiceParts[1].split("_");
                                String[] features = voiceParts[5].substring(1, voiceParts[5].length() - 1).split(",");
                                Set<String> featureSet = new HashSet<>(Arrays.asList(features));
                                // "female" is tested first because every name containing it also
                                // contains "male".
                                if (voiceParts[0].contains("female")) {
                                    featureSet.add("female");
                                } else if (voiceParts[0].contains("male")) {
                                    featureSet.add("male");
                                }
                                Voice voice = new Voice(voiceParts[0], new Locale(localeParts[0], localeParts[1]),
                                        Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]),
                                        Boolean.parseBoolean(voiceParts[4]), featureSet);
                                if (ttsRef != null && ttsRef.get() != null) {
                                    ttsRef.get().setVoice(voice);
                                }
                            }
                        }
                        // ttsReady is set before speaking so speakChapter and speakVerse accept
                        // the request.
                        ttsReady = true;
                        if (mode == 1) {
                            speakChapter(adapter.getCursor());
                        } else if (mode == 2) {
                            speakVerse(verse, number);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (NullPointerException ignored) {
                        // ignored
                    }
                } else if (status == TextToSpeech.ERROR) {
                    // On failure ttsReady is cleared so the next request goes through startTts
                    // again, and the first entry of a string array is shown as the message.
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.dsoleiJette)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // get() is checked again because the new engine is reachable only through the soft
        // reference.
        if (ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    progressDialog.dismiss();
                }

                @Override
                public void onRangeStart(String utteranceId, int start, int end, int frame) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(String utteranceId) {
                    progressDialog.dismiss();

                    // Each finished utterance other than "Verse" moves ttsSegmentIndex on by one
                    // until it equals ttsSegmentCount; then, or after a "Verse" utterance, the
                    // index returns to 0 and the button tint is restored through listView.post,
                    // because these callbacks arrive off the main thread. With a count of 3 the
                    // index goes 0, 1, 2, 3 and resets on the next completion.
                    if (ttsSegmentIndex != ttsSegmentCount && !utteranceId.equals("Verse")) {
                        ttsSegmentIndex++;
                    } else {
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                                } catch (Exception ignored) {
                                    // ignored
                                }
                            }
                        });
                        ttsSegmentIndex = 0;
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    // An error resets the position so the next chapter request starts from the
                    // header.
                    ttsSegmentIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.dsoleiJette)[0], Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Queues the book and chapter header with a pause, then for each row from ttsSegmentIndex on
     * its subheading and verse text, each followed by a pause, all with QUEUE_ADD. It refuses with
     * a toast while searching or before the engine is ready; a missing engine queues nothing, and
     * a null or closed cursor queues only the header.
     */
    private void speakChapter(Cursor cursor) {

        if (logger != null) {
            logger.logEvent(appContext, "Chapter", "TTS", this.bookName + " " + chapterNumber);
        }

        if (ttsReady && !searchActive) {
            if (ttsRef != null && ttsRef.get() != null) {
                HashMap<String, String> params = utteranceParams("Chapter");
                HashMap<String, String> header_params = utteranceParams("Header");
                HashMap<String, String> silence_params = utteranceParams("Silence");
                if (appHelper.shouldShowSpeechHint(appContext)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.jtoutesAudessu)), "SHORT", 4);
                }
                soundButton.setColorFilter(getResources().getColor(R.color.wverroConduct));

                // The header is spoken only when starting from the first row, so a later start
                // position continues without it.
                if (ttsSegmentIndex == 0) {
                    ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, header_params);
                    ttsRef.get().playSilence(SPEECH_HEADER_PAUSE, TextToSpeech.QUEUE_ADD, silence_params);
                }

                if (cursor != null && !cursor.isClosed()) {
                    String verseText;
                    int verseNumber;
                    // ttsSegmentCount takes this cursor's row count, the bound the utterance
                    // listener compares the index against.
                    ttsSegmentCount = cursor.getCount();

                    // moveToPosition fails when the index is at or past the end, and then no
                    // verses are queued.
                    if (cursor.moveToPosition(ttsSegmentIndex)) {
                        do {
                            // numero must parse as an integer to look up the subheading.
                            verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                            String header = database.getSubheading(bookIndex, chapterNumber, verseNumber);
                            if (header != null && !header.equals("")) {
                                // Subheadings are queued without params and so carry no utterance
                                // id.
                                ttsRef.get().speak(header, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(SPEECH_SUBHEADING_PAUSE, TextToSpeech.QUEUE_ADD, silence_params);
                            }
                            verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                            if (verseText != null && !verseText.equals("")) {
                                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, params);
                                ttsRef.get().playSilence(SPEECH_SEGMENT_PAUSE, TextToSpeech.QUEUE_ADD, silence_params);
                            }
                        } while (cursor.moveToNext());
                    }
                    ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
                }
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.dsoleiJette)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Speaks one verse: the reference "book chapter number", a pause, the verse's subheading with
     * its pause when one exists, then the verse tagged "Verse". That id makes the listener reset
     * the chapter position and restore the button when it finishes.
     */
    public void speakVerse(String verse, String number) {
        if (ttsReady && !searchActive && ttsRef != null && ttsRef.get() != null) {
            HashMap<String, String> params = utteranceParams("Verse");
            HashMap<String, String> header_params = utteranceParams("Header");
            HashMap<String, String> silence_params = utteranceParams("Silence");
            if (appHelper.shouldShowSpeechHint(appContext)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.jtoutesAudessu)), "SHORT", 4);
            }
            soundButton.setColorFilter(getResources().getColor(R.color.wverroConduct));
            ttsRef.get().speak(bookName + " " + chapterNumber + " " + number, TextToSpeech.QUEUE_ADD, header_params);
            ttsRef.get().playSilence(SPEECH_HEADER_PAUSE, TextToSpeech.QUEUE_ADD, silence_params);
            // number must be the integer text of the verse number shown in the row.
            String text = database.getSubheading(bookIndex, chapterNumber, Integer.parseInt(number));
            if (text != null && !text.equals("")) {
                ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, null);
                ttsRef.get().playSilence(SPEECH_SUBHEADING_PAUSE, TextToSpeech.QUEUE_ADD, silence_params);
            }
            ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
            ttsRef.get().speak(null, TextToSpeech.QUEUE_FLUSH, params);
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.dsoleiJette)[0], Toast.LENGTH_LONG).show();
        }
    }

    // 1 = comments, 2 = notes, 3 = verse numbers
    private void toggleOption(int option) {

        // Hides the search hint view, which a running search may have shown.
        emptyView.setVisibility(View.GONE);
        MenuItem commentItem = null, noteItem = null, numbersItem = null;

        // Menu items exist only after onCreateOptionsMenu, so each title update is skipped while
        // they are null.
        if (optionsMenu != null) {
            commentItem = optionsMenu.findItem(R.id.comen);
            noteItem = optionsMenu.findItem(R.id.note);
            numbersItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (option) {

            case 1:

                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.fantipaBenedic));
                    if (commentItem != null) {
                        commentItem.setTitle(getResources().getString(R.string.gjournaSouvera));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                    if (commentItem != null) {
                        commentItem.setTitle(getResources().getString(R.string.qlaposisEnseig));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;

            case 2:

                // Notes cannot be switched while none exist: the note count is read and its cursor
                // closed, and a count of 0 only shows a message. The adapter is still rebuilt
                // below.
                Cursor notes = database.getNotes();
                int noteCount = notes.getCount();
                notes.close();
                if (noteCount == 0) {
                    appHelper.showSnackbar(appContext, rootView,
                            String.valueOf(getResources().getText(R.string.xlouanConsume)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesButton.setColorFilter(getResources().getColor(R.color.fantipaBenedic));
                        if (noteItem != null) {
                            noteItem.setTitle(getResources().getString(R.string.xlectureDefigur));
                        }
                    } else {
                        showNotes = true;
                        notesButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                        if (noteItem != null) {
                            noteItem.setTitle(getResources().getString(R.string.xhabitenMiseri));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;

            case 3:

                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.fantipaBenedic));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.kzvairAllian));
                    }
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.tcompassSemence));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }
        // A new adapter is needed because createAdapter captures the flags; it starts empty, and
        // restarting loader 112 supplies its cursor through onLoadFinished.
        listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
        LoaderManager.getInstance(activity).restartLoader(112, null, CouvrPhilos.this);
        appHelper.animateList(listView, 650);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops and shuts down the shared engine and clears the static reference, so no instance can
     * reach that engine afterwards, then restores the sound button tint.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.ecavalieEngra));
        }
    }

    /**
     * Interrupts current and queued speech only; the engine and its settings stay, unlike
     * releaseTts.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * With native mode 1 and every request failing from getAdType 1: native banner fails
     * (adAttempt becomes 2), native fails (3), banner fails (4), native banner fails (5), native
     * fails (6), banner fails (7), and loadFacebookBanner, seeing 7, loads the web banner.
     */
    private void advanceAdAttempt() {
        adAttempt++;
    }

    /**
     * Within the attempt limit, requests a Facebook native banner when the SDK is available,
     * facebookAdsEnabled is on and the container exists; otherwise it counts an attempt and moves
     * to the AdMob native loader. Past the limit it shows the web banner.
     */
    private void loadFacebookBanner() {
        if ((adAttempt <= 6)) {
            // Facebook Banner
            if (appHelper.isFacebookAvailable(this) && MpnoxAchev.facebookAdsEnabled && adContainer != null) {
                nativeBannerAd = new NativeBannerAd(appContext, getString(R.string.glaposevRebecca));
                NativeAdListener nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {
                        // Native ad finished downloading all assets

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Native ad failed to load

                        // Log & attempt other banners
                        logger.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // On error the inflated container is removed, the attempt counted and the
                        // AdMob native loader tried next.
                        adContainer.removeView(nativeAdContainer);
                        advanceAdAttempt();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Native ad is loaded and ready to be displayed

                        if (nativeBannerAd == null) {
                            // This path moves on without counting an attempt.
                            logger.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContainer);
                            loadAdmobNative();
                            return;
                        }

                        // Unregister last ad
                        nativeBannerAd.unregisterView();
                        // The ad is drawn into the kfiletsFuyait layout rather than adContainer;
                        // without that layout nothing is shown.
                        nativeAdLayout = findViewById(R.id.kfiletsFuyait);

                        if (nativeAdLayout != null) {
                            nativeAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(activity);
                            // Add the Ad view into the ad container.
                            nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.daposez_chardon, nativeAdLayout, false);
                        }

                        if (nativeAdContainer == null || nativeAdLayout == null) {
                            return;
                        }

                        nativeAdLayout.addView(nativeAdContainer);

                        // Create native UI using the ad metadata.
                        MediaView nativeAdIcon = nativeAdContainer.findViewById(R.id.nmettrRefuse);
                        TextView nativeAdTitle = nativeAdContainer.findViewById(R.id.dbrebisRamas);
                        TextView nativeAdBody = nativeAdContainer.findViewById(R.id.fsuivezSympat);
                        Button nativeAdCallToAction = nativeAdContainer.findViewById(R.id.zmbedcMakke);

                        // Set the Text.
                        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                        nativeAdBody.setText(nativeBannerAd.getAdBodyText());
                        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());

                        // Add adChoices icon
                        LinearLayout adChoicesContainer = findViewById(R.id.ldoncNeanmo);
                        // The choices icon goes first in its own container, which is cleared
                        // beforehand so repeated loads do not stack icons.
                        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeBannerAd, nativeAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.ecavalieEngra));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // Create a list of clickable views
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);

                        // Registration makes the icon, title, body and button clickable, with the
                        // icon view passed as the media view.
                        nativeBannerAd.registerViewForInteraction(
                                nativeAdContainer,
                                nativeAdIcon,
                                clickableViews);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Native ad clicked
                        logger.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Native ad impression
                    }
                };

                // Loading is asynchronous; the listener above receives the result.
                nativeBannerAd.loadAd(
                        nativeBannerAd.buildLoadAdConfig()
                                .withAdListener(nativeAdListener)
                                .build());
            } else {
                // Unavailable SDK, disabled flag or no container counts as one attempt.
                advanceAdAttempt();
                loadAdmobNative();
            }
        } else {
            // Past 6 attempts each network loader ends at the web banner.
            loadWebBanner();
        }
    }

    /**
     * Within the limit, adds an AdMob banner to adContainer and loads it; a failure removes it,
     * counts an attempt and tries the Facebook native banner. With AdMob disabled or no container
     * it moves to the Facebook loader without counting.
     */
    private void loadAdmobBanner() {
        if ((adAttempt <= 6)) {
            if (MpnoxAchev.admobEnabled && adContainer != null) {
                adView = new AdView(appContext);
                adView.setAdSize(appHelper.getAdSize(appContext, activity));
                adView.setAdUnitId(getString(R.string.bcontreeCepend));
                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                // The banner is added to the container before loading, so the space is taken while
                // the request runs.
                adContainer.addView(adView);
                adView.loadAd(builder.build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // Log click
                        logger.logEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        // Log close
                        logger.logEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Banner failed to load - log & try other
                        adContainer.removeView(adView);
                        logger.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);
                        advanceAdAttempt();
                        loadFacebookBanner();
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
            } else {
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Uses the native ad unit only when getNativeAdMode returns 1, otherwise goes straight to the
     * banner without counting. With AdMob disabled or no container it counts an attempt and tries
     * the Facebook native banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if ((adAttempt <= 6)) {
            if (MpnoxAchev.admobEnabled && adContainer != null) {

                if (appHelper.getNativeAdMode(appContext) == 1) {
                    // Create a new adLoader instance
                    AdLoader.Builder adLoader = new AdLoader.Builder(appContext, getString(R.string.emfcdzJamais));
                    adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd unifiedNativeAd) {

                            // An ad that arrives after the activity is destroyed, finishing or
                            // changing configuration is destroyed instead of shown; isDestroyed
                            // needs API 17, so older versions check only the other two conditions.
                            boolean isDestroyed = false;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                isDestroyed = isDestroyed();
                            }

                            if (isDestroyed || isFinishing() || isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // The previous ad is destroyed before the field is overwritten, and
                            // the container is cleared so only the new view remains.
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                            nativeAd = unifiedNativeAd;
                            nativeAdView = (NativeAdView) getLayoutInflater()
                                    .inflate(R.layout.vivra_vailla, null);
                            appHelper.populateNativeAdView(unifiedNativeAd, nativeAdView, false);
                            adContainer.removeAllViews();
                            adContainer.addView(nativeAdView);
                        }
                    });

                    // Video in the ad starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    adLoader.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
                    AdRequest.Builder builder = new AdRequest.Builder();

                    // Attempt to load a native ad.
                    adLoader.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Native Ad failed to load - log & try other
                            adContainer.removeView(nativeAdView);
                            logger.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            advanceAdAttempt();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            // Log click
                            logger.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            // Log close
                            logger.logEvent(appContext, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                advanceAdAttempt();
                loadFacebookBanner();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * When online, shows a remotely hosted banner page in the layout's WebView with JavaScript,
     * DOM storage and multiple windows enabled. Links leave the app through openUrl unless they
     * point at a banner page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isOnline(this)) {
            // Banner webview
            webView = findViewById(R.id.jrecoiveBonheu);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers from KitKat on, software layers below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // pageError is cleared at each page start and set by any error reported
                        // before the page finishes; a failed page leaves the view invisible.
                        pageError = false;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (pageError) {
                            webView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError = true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // http, https and market links open through appHelper.openUrl, except a
                        // URL ending in .banner.html, which loads inside the view like any other
                        // scheme.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appHelper.openUrl(appContext, url);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                // The address is a resource base plus "a/", the package name and ".banner.html",
                // so each app package has its own page under the same base.
                webView.loadUrl(getResources().getString(R.string.rtribuAmalek) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * Saves the verse id, list position, prior background color, verse number and text to
     * preferences, then shows a bottom sheet on the UI thread, running at once when already on it.
     * uirreprSortie reads these values back, so the sheet's actions apply to the verse it was
     * opened for.
     */
    public void showColorSheet(final String verseId, final int listPosition, final int color, final String verseNumberText, final String verseText) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", listPosition);
                editor.putInt("ver_prior_color", color);
                editor.putString("edecouvAutouber", verseNumberText);
                editor.putString("ver_text", verseText);
                editor.apply();

                int sheetLayoutId;

                // Lollipop and later use one sheet layout and older versions another.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sheetLayoutId = R.layout.filles_ugjpc;
                } else {
                    sheetLayoutId = R.layout.eterne_sauve;
                }

                View dialogViewSheet = getLayoutInflater().inflate(sheetLayoutId, null);

                bottomSheet = new BottomSheetDialog(CouvrPhilos.this);
                bottomSheet.setContentView(dialogViewSheet);

                // The sheet is kept in bottomSheet even when not shown, so pause, resume,
                // navigation and destroy can close it.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    /**
     * Handles a click in the color sheet by the clicked view's id: color buttons toggle that color
     * on the saved verse and animate the row, and the other ids bookmark, open the note editor,
     * copy, share or share as an image. The sheet closes first and loader 112 restarts last so the
     * list reflects the change.
     */
    public void uirreprSortie(View v) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults apply when showColorSheet never saved: verse id "1", number "1", empty text,
        // position 0 and the default background as the prior color.
        String verseId = prefs.getString("ver_id_color", "1");
        String verseNumberText = prefs.getString("edecouvAutouber", "1");
        String verseText = prefs.getString("ver_text", "");
        int listPosition = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);

        // The row is looked up by its saved list position; it is the view the animation recolors.
        View listElement = appHelper.getViewByPosition(listPosition, listView);
        String otherMsg = appHelper.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumberText, verseText);

        boolean marked = false;

        int id = v.getId();

        if (id == R.id.green) {

            // toggleMark's result sets the direction: true animates from the prior color to the
            // chosen one and confirms with a snackbar, false animates from the chosen color back
            // to the prior one without a message. Each color below repeats this pattern with its
            // own name.
            marked = database.toggleMark(verseId, appHelper.getColorId("SoftGreen"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftGreen"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftGreen"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.gray) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftGray"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftGray"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftGray"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.blue) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftBlue"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftBlue"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftBlue"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.violet) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftViolet"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftViolet"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftViolet"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.marineblue) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftMarineblue"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftMarineblue"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftMarineblue"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.brown) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftBrown"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftBrown"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftBrown"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.pink) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftPink"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftPink"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftPink"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.orange) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftOrange"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftOrange"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftOrange"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.yellow) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftYellow"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftYellow"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftYellow"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.skyblue) {

            marked = database.toggleMark(verseId, appHelper.getColorId("SoftSkyblue"));

            if (marked) {
                appHelper.animateBackground(appContext, listElement, priorColor, appHelper.getColorByName(appContext, "SoftSkyblue"), 300, dailyMode);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, listElement, appHelper.getColorByName(appContext, "SoftSkyblue"), priorColor, 300, dailyMode);
            }

        } else if (id == R.id.wbanliSmgox || id == R.id.txt_favorites) {

            // Two view ids lead to each of the remaining actions.
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (database.toggleBookmark(verseId)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rarrivesAcharn)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rteqdzCircon)), "SHORT", 1);
            }

        } else if (id == R.id.rouragaEnlace || id == R.id.txt_note) {

            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // The saved verse id is parsed back to an int for the note editor.
            NoteEditor.instance.open(appContext, Integer.parseInt(verseId), 0);
            notesOpened = true;

        } else if (id == R.id.yrepandrScelera || id == R.id.txt_copy) {

            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the verse text, unlike the context menu's copy, which copies the general
            // share text.
            ClipboardManager cManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cManager != null) {
                ClipData clipData = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                cManager.setPrimaryClip(clipData);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
            }

        } else if (id == R.id.wnerijPartici || id == R.id.sdelivBrule) {

            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.soinstoPeleg));
            sendIntent.putExtra(Intent.EXTRA_TEXT, otherMsg);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dpreferOiseaux)));

        } else if (id == R.id.oaudevanRancon || id == R.id.txt_img) {

            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            // Same extras as the context menu's image share, built from the saved verse; the saved
            // number must be integer text.
            Intent iImg = new Intent(appContext, TaposacBaals.class);
            iImg.putExtra("ChapQuant", chapterCount);
            iImg.putExtra("v_text", verseText);
            iImg.putExtra("b_name", bookName);
            iImg.putExtra("v_number", Integer.parseInt(verseNumberText));
            iImg.putExtra("c_number", chapterNumber);
            iImg.putExtra("b_id", bookId);
            iImg.putExtra("imgBg", imageBackground);
            iImg.putExtra("ref", "Verses");
            iImg.putExtra("from", "verse");
            iImg.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(iImg);
        }
        // The clicked view is marked selected, then loader 112 restarts to redraw marks and
        // bookmarks from the database.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, CouvrPhilos.this);
    }
}
