/*
 * Shows the user's verse notes as a list fed by a CursorLoader on the notes content URI, and lets
 * the user act on each verse: open its chapter, share it, copy it, bookmark it, colour-mark it or
 * edit its note. onCreate builds the action bar, a loading overlay, a header row and an adapter
 * whose getView recolours each row and fills in book name, commentary and user note from the
 * database. onLoadFinished hands each query result to that adapter, and every action that changes
 * data restarts loader 112 so the list reloads. A long press or a row's more button opens a
 * context menu built by onCreateContextMenu and handled by onContextItemSelected. Colour marking
 * goes through showColorSheet, which saves the verse under fixed preference keys and shows a
 * bottom sheet; uirreprSortie reads the same keys back, so both must agree on key names.
 */
package bible.audio.en.francais.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.audio.en.francais.adapters.VerseCursorAdapter;

import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

import bible.audio.en.francais.notes.NoteEditor;

/**
 * Activity that is also the loader callback for its own notes query; prefs, database, appHelper,
 * appContext and logger are not declared in this class, so they are inherited.
 */
public class NotesListActivity extends SplashActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView listView;
    private RelativeLayout loadingLayout;
    /**
     * List position to jump to once the list is laid out, read from the "Ver" extra; 0 means no
     * jump.
     */
    private int scrollPosition;
    /**
     * Font size preference; onResume turns it into a scale factor by placing its digits after
     * "1.".
     */
    private int fontSize;
    /**
     * Cursor last taken from the adapter by getView or onContextItemSelected, not from the loader
     * directly; onDestroy closes it if it is set.
     */
    private Cursor cursor;
    private VerseCursorAdapter cursorAdapter;
    private int backgroundColor;
    private TextView headerText;
    /**
     * Cursor columns bound by the adapter, paired index by index with viewIds, so both arrays must
     * keep the same length and order; for example the third column, "capitulo", goes to the third
     * view id.
     */
    String[] columnNames = new String[] { "texto", "numero", "capitulo", "notas", "date" };
    int[] viewIds = new int[] {
        bible.audio.en.francais.R.id.dsauroRestit,
        bible.audio.en.francais.R.id.edecouvAutou,
        bible.audio.en.francais.R.id.pfaisaConfi,
        bible.audio.en.francais.R.id.xpaissaRiche,
        bible.audio.en.francais.R.id.gtyzjcEtoiles
    };
    private ViewGroup rootView;
    /**
     * Colour sheet created by showColorSheet; kept so onPause, onDestroy and uirreprSortie can
     * dismiss it and drop the reference.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Set to this activity in onCreate; loader restarts go through it, and showColorSheet shows
     * the sheet only while it is non-null and not finishing.
     */
    private AppCompatActivity host;
    /**
     * Holder of the row most recently built in getView; cleared in onDestroy.
     */
    private VerseCursorAdapter.ViewHolder currentHolder;
    /**
     * Snackbar task posted by onNewIntent; kept so onPause and onDestroy can remove it before it
     * runs on a paused or destroyed screen.
     */
    private Runnable pendingRunnable;
    private static class WeakHandler extends Handler {
        public WeakHandler(NotesListActivity activityRef) { new WeakReference<>(activityRef); }
    }
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Set whenever the note editor is opened from this screen, so onDestroy calls
     * NoteEditor.instance.release() only when the editor was used.
     */
    private boolean noteChanged;

    /**
     * Called when the loader's data is dropped: swapCursor(null) detaches the cursor from the
     * adapter and returns the old one without closing it, so it is closed here.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        if(cursorAdapter!= null) {
        Cursor olCur = cursorAdapter.swapCursor(null);
        if (olCur != null) { olCur.close(); } }
    }

    /**
     * Receives every query result, from the first load and from each restartLoader(112, ...) call;
     * it hides the loading overlay, swaps the new cursor into the adapter and, when the result has
     * no rows, also shows a long snackbar.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursorAdapter.swapCursor(cursor);
            if (cursor.getCount() == 0) {
                appHelper.showSnackbar(appContext,
                        rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.xlouanConsume)),
                        "LONG", 0);
            }
        }
    }


    /**
     * Records the verse a colour mark was requested for and opens the colour bottom sheet. The
     * details go into preferences rather than fields, and uirreprSortie reads the same keys back
     * when a sheet action arrives. Running the body through runOnUiThread lets callers on any
     * thread use it, since inflating views and showing a dialog need the UI thread.
     */
    public void showColorSheet(final String id, final int mPosition, final int priorColor,
                               final String verseN, final String verseTXT, final String bookName,
                               final int chapNUM, final int bookN) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // save data to prefs
                SharedPreferences.Editor editor = prefs.edit();
                // mPosition is the ListView position from the context menu, which counts the
                // header row; uirreprSortie passes it back unchanged to
                // appHelper.getViewByPosition with the list.
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", mPosition);
                editor.putInt("ver_prior_color", priorColor);
                editor.putInt("ver_capitulo", chapNUM);
                editor.putInt("ver_id_libro", bookN);
                editor.putString("edecouvAutouber", verseN);
                editor.putString("ver_text", verseTXT);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                View sheetView = null;
                int sdk = Build.VERSION.SDK_INT;
                // Devices on API 21 (Lollipop) or later get one sheet layout, older ones the
                // other.
                if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                    sheetView = getLayoutInflater().inflate(bible.audio.en.francais.R.layout.filles_ugjpc, null);
                } else {
                    sheetView = getLayoutInflater().inflate(bible.audio.en.francais.R.layout.eterne_sauve, null);
                }
                bottomSheet = new BottomSheetDialog(NotesListActivity.this);
                bottomSheet.setContentView(sheetView);
                // The sheet is built even when this check fails, but it is only shown while the
                // activity is alive, so no dialog is attached to a finishing activity.
                if(host != null && !host.isFinishing()) {
                bottomSheet.show(); }
            }
        });
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    /**
     * Handles a choice from the row context menu. It moves the shared cursor to the tapped row,
     * reads the verse's fields from the row's ViewHolder, builds three share texts up front, then
     * runs the branch for the chosen item id. Branches that change stored data (bookmark, mark)
     * restart loader 112 so the list shows the change; each handled branch returns true, and
     * unknown ids fall through to the superclass.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
        int mPosition = info.position;
        cursor = cursorAdapter.getCursor();
        // The ListView has one header row at position 0, so list position n maps to cursor row n -
        // 1; for example, long-pressing the first note (list position 1) selects cursor row 0.
        cursor.moveToPosition(mPosition - 1);
        if (cursor.getCount() == 0) {return super.onContextItemSelected(item);}
        if (cursor != null) {
            LinearLayout row = (LinearLayout) info.targetView;
            TextView verseN = ((VerseCursorAdapter.ViewHolder) row.getTag()).verseNumber;
            TextView verseTXT = ((VerseCursorAdapter.ViewHolder) row.getTag()).verseText;
            TextView note = ((VerseCursorAdapter.ViewHolder) row.getTag()).comment;
            TextView userNote = ((VerseCursorAdapter.ViewHolder) row.getTag()).userNote;
            TextView chapNum = ((VerseCursorAdapter.ViewHolder) row.getTag()).chapterNumber;
            TextView bookN = ((VerseCursorAdapter.ViewHolder) row.getTag()).bookName;
            // get data
            String id = String.valueOf(info.id);
            String verse = String.valueOf(verseN.getText());
            // getView shows the chapter as "3:", so the colon is removed here, leaving "3" for
            // Integer.parseInt in the mark and image branches.
            String chapter = String.valueOf(chapNum.getText()).replace(":", "");
            String verseTEXT = String.valueOf(verseTXT.getText());
            String bookNAME = String.valueOf(bookN.getText());
            String comment = String.valueOf(note.getText());
            String uNote = String.valueOf(userNote.getText());
            // Each text is built with a different format tag ("FB", "Other", "WA"); only the one
            // for the chosen branch is used.
            String facebookMSG = appHelper.buildShareText(appContext, "FB", bookNAME, chapter, verse, verseTEXT);
            String otherMSG = appHelper.buildShareText(appContext, "Other", bookNAME, chapter, verse, verseTEXT);
            String whatsappMSG = appHelper.buildShareText(appContext, "WA", bookNAME, chapter, verse, verseTEXT);
            int itemId = item.getItemId();
            // menu actions
            if (itemId == bible.audio.en.francais.R.id.fav) {
                // toggle bookmark
                boolean added = database.toggleBookmark(id);
                // The snackbar text follows the result of toggleBookmark: true shows one message,
                // false the other.
                if (added) { appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.rarrivesAcharn)), "SHORT", 1);
                } else { appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.rteqdzCircon)), "SHORT", 1); }
                // Reloads through the same loader id used in onCreate, so onLoadFinished swaps in
                // fresh data.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else if (itemId == bible.audio.en.francais.R.id.share) {
                // share verse (menu)
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.audio.en.francais.R.string.soinstoPeleg));
                shareIntent.putExtra(Intent.EXTRA_TEXT, otherMSG);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(bible.audio.en.francais.R.string.dpreferOiseaux)));
                return true; // share
            } else if (itemId == bible.audio.en.francais.R.id.whats) {
                // Sends straight to the WhatsApp package when it is installed; if it is not, or
                // the launch fails with ActivityNotFoundException, nothing happens, but the item
                // still counts as handled.
                if (appHelper.isWhatsAppInstalled(appContext)) { // whatsapp
                    try {
                        if(logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Whatsapp"); }
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, whatsappMSG);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException ignored) { } }
                return true; // whatsapp
            } else if (itemId == bible.audio.en.francais.R.id.face) {
                if(logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Facebook"); }
                // fb share
                Uri AFF_LNK = Uri.parse("https://play.google.com/store/apps/details" +
                        "?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
                // Facebook share dialog with the verse as the quote and a store page link for this
                // package, whose referrer parameters carry the package name.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(facebookMSG)
                        .setContentUrl(AFF_LNK).build();
                ShareDialog dialog = new ShareDialog(this);
                dialog.show(content);
                return true; // fb
            } else if (itemId == bible.audio.en.francais.R.id.note) {
                // Opens the note editor for this row id, with 2 as the third argument; the list is
                // not reloaded here.
                NoteEditor.instance.open(
                        appContext, Integer.parseInt(id), 2);
                // Records that the editor was used, so onDestroy releases it.
                noteChanged = true;
                return true; // edit note
            } else if (itemId == bible.audio.en.francais.R.id.copy) {
                // copy to clip board
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies the "Other" share text rather than the bare verse, with the app name
                    // as the clip label.
                    ClipData clip = ClipData.newPlainText(getResources().getText(bible.audio.en.francais.R.string.app_name), otherMSG);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView,
                            String.valueOf(getResources().getText(bible.audio.en.francais.R.string.apresenPassees)),
                            "SHORT", 0);
                }
                return true; // copy verse
            } else if (itemId == bible.audio.en.francais.R.id.copycom) {
                // getView sets the comment view to "" whenever no commentary is shown, so in that
                // case nothing is copied and no snackbar appears.
                if (!comment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(bible.audio.en.francais.R.string.app_name), comment);
                        clipboard.setPrimaryClip(clip);
                        appHelper.showSnackbar(appContext, rootView,
                                String.valueOf(getResources().getText(bible.audio.en.francais.R.string.apresenPassees)),
                                "SHORT", 0);
                    }
                }
                return true; // copy comment
            } else if (itemId == 7777) {
                // copy to clip board
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // onCreateContextMenu adds item 7777 only when the row shows a user note; the
                    // copied text is the displayed one, which getView cuts at the first "|" and
                    // wraps in double quotes.
                    ClipData clip = ClipData.newPlainText(getResources().getText(bible.audio.en.francais.R.string.app_name), uNote);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView,
                            String.valueOf(getResources().getText(bible.audio.en.francais.R.string.apresenPassees)),
                            "SHORT", 0);
                }
                return true; // copy user note
            } else if (itemId == bible.audio.en.francais.R.id.mark) {
                // mark
                ColorDrawable rowBg = (ColorDrawable) row.getBackground();
                // Current row colour, read from the ColorDrawable that getView's
                // setBackgroundColor produced; it is the start colour of the fade.
                int colorId = rowBg.getColor();
                // A "mark" value of "0" means unmarked, so the colour sheet is offered. Any other
                // value clears the mark with toggleMark(id, 0) and fades the row back to the
                // default background over 300 ms.
                String mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String book_ID = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int b_ID = Integer.parseInt(book_ID);
                if (mark.equals("0")) {
                    showColorSheet(id, mPosition, colorId, verse, verseTEXT, bookNAME, Integer.parseInt(chapter), b_ID);
                } else {
                    database.toggleMark(id, 0);
                    appHelper.animateBackground(appContext, row, colorId, backgroundColor, 300, 0);
                    appHelper.showSnackbar(appContext, rootView,
                            String.valueOf(getResources().getText(bible.audio.en.francais.R.string.sdonnemAppes)),
                            "SHORT", 3);
                }
                // The reload runs in both sub-branches; when the sheet was opened nothing has
                // changed yet, and uirreprSortie reloads again after a choice.
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                return true;
            } else if (itemId == bible.audio.en.francais.R.id.share_as_img) {
                if(logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Share with img"); }
                // share verse as image
                String book_ID = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                // The book id comes from the cursor's "libro" column, not from the row views, so
                // it is only correct if the cursor sits on this row (see the header offset above).
                int b_ID = Integer.parseInt(book_ID);
                Intent iShare = new Intent(appContext, TaposacBaals.class);
                iShare.putExtra("ChapQuant", database.getChapterCount(b_ID));
                iShare.putExtra("v_text", verseTEXT);
                iShare.putExtra("b_name", bookNAME);
                iShare.putExtra("v_number", Integer.parseInt(verse));
                iShare.putExtra("c_number", Integer.parseInt(chapter));
                iShare.putExtra("b_id", b_ID);
                iShare.putExtra("imgBg", appHelper.getImageBackground(appContext));
                iShare.putExtra("ref", "Verses");
                iShare.putExtra("from", "verse");
                // A timestamp action makes each launch intent differ from earlier ones under
                // Intent.filterEquals.
                iShare.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(iShare);
                return true;
            } else { return super.onContextItemSelected(item); }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen in a fixed order: action bar with a custom title view, preference reads,
     * loader start, loading overlay, header row, adapter, then a posted scroll. The loader's
     * result is loaded in the background and delivered on the main thread, so it reaches
     * onLoadFinished only after this method has set cursorAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(bible.audio.en.francais.R.layout.caposet_voyan);
        // host is used by LoaderManager.getInstance in the other methods and by the finishing
        // check in showColorSheet.
        this.host = this;
        appHelper.setupWindow(appContext, this.getWindow());
        // set up actionbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            View viewActionBar = LayoutInflater.from(this).inflate(bible.audio.en.francais.R.layout.command_vierge, null);
            headerText = viewActionBar.findViewById(bible.audio.en.francais.R.id.sprophLaposam);
            actionBar.setCustomView(viewActionBar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        MpnoxAchev.readerBackPresses = 0;
        if(logger != null) { logger.logScreen(this, "Notes"); }
        // headerText is assigned only inside the action-bar block above, so this line needs
        // getSupportActionBar() to return a bar.
        headerText.setText(getResources().getString(bible.audio.en.francais.R.string.bjouirWnubg));
        // fontSize
        String defaultFontSize = appContext.getString(bible.audio.en.francais.R.string.jpoissTrenten);
        // The default comes from a string resource parsed as an integer, so that resource must
        // hold plain digits.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(defaultFontSize));
        // Stores the language preference in a static field that getView passes to convertText for
        // every row.
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        // cursor loader
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // default background color
        backgroundColor = getResources().getColor(bible.audio.en.francais.R.color.ssachanJizre);
        // get root view
        rootView = findViewById(android.R.id.content);
        // get extras (verse requested for scroll position)
        Bundle extras = getIntent().getExtras();
        // Only "Ver" is read here; if it is absent, getInt returns 0 and no scroll happens.
        if (extras != null) { scrollPosition = extras.getInt("Ver"); }
        // view items
        listView = findViewById(bible.audio.en.francais.R.id.smaladeRuinee);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Full-screen overlay in the default background colour with a centred 100 by 100 progress
        // bar; it covers the list until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(bible.audio.en.francais.R.color.ssachanJizre));
        ProgressBar mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams pgLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mProgressBar.setLayoutParams(pgLayoutParams);
        mProgressBar.setIndeterminate(true);
        // The same progress bar also serves as the list's empty view, which ListView shows only
        // while the adapter has no note rows.
        listView.setEmptyView(mProgressBar);
        RelativeLayout.LayoutParams mRelativeParams = new RelativeLayout.LayoutParams(100, 100);
        mRelativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(mProgressBar, mRelativeParams);
        // Added to the content root, on top of the inflated layout, so it overlays the list.
        rootView.addView(loadingLayout);
        // listview header
        TextView tv = new TextView(this);
        tv.setText(getResources().getString(bible.audio.en.francais.R.string.bjouirWnubg));
        tv.setTextSize(34);
        tv.setTextColor(getResources().getColor(bible.audio.en.francais.R.color.ecavalieEngra));
        tv.setPadding(appHelper.dpToPx(appContext, 15),
                appHelper.dpToPx(appContext, 15),
                0,
                appHelper.dpToPx(appContext, 15));
        tv.setGravity(Gravity.START);
        // A newly created TextView has no layout params until it is attached, so the else branch
        // normally runs and builds list-style params.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) tv.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
            layoutParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT); }
        tv.setLayoutParams(layoutParams);
        // Added as a non-selectable header with no data; it shifts every list position by one
        // relative to the cursor.
        listView.addHeaderView(tv, null, false);
        // adapter
        cursorAdapter = new VerseCursorAdapter(
                this,
                bible.audio.en.francais.R.layout.selomit_japos,
                null,
                columnNames,
                viewIds,
                SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                2) {
            // Binds each row with the base adapter first, then reads the bound texts back from the
            // ViewHolder. It then sets what the plain column mapping cannot: the book name from
            // the database, the colour mark, the italic flag, commentary, the user note and three
            // click handlers. It also stores the adapter's cursor in the shared cursor field and
            // this row's holder in currentHolder.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The column reads below run after super.getView, which in CursorAdapter moves
                // this cursor to the row's position, so they match the row being built.
                cursor = getCursor();
                View v = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
                TextView verseTXT = currentHolder.verseText;
                TextView verseN = currentHolder.verseNumber;
                TextView chapNum = currentHolder.chapterNumber;
                TextView bookN = currentHolder.bookName;
                TextView note = currentHolder.comment;
                TextView userNote = currentHolder.userNote;
                ImageView moreButton = currentHolder.moreButton;
                ImageView shareButton = currentHolder.shareButton;
                String chapter = chapNum.getText().toString();
                String verse = verseN.getText().toString();
                String verseTEXT = verseTXT.getText().toString();
                // The converted text is later set as HTML, so markup in the stored text is
                // rendered rather than shown.
                verseTEXT = appHelper.convertText(verseTEXT, MpnoxAchev.userLanguage);
                String getMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String isBold = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Chapter and verse come from the bound text views and must be plain digits;
                // Integer.parseInt throws on anything else.
                final int chapNUM = Integer.parseInt(chapter);
                final int verseNUM = Integer.parseInt(verse);
                String bookNum = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int b_ID = Integer.parseInt(bookNum);
                // get book number
                final int bookNUMBER = database.getBookNumber(b_ID);
                final String bookNAME = database.getBookNameById(b_ID);
                // set data to view
                final String verseTEXT_M = verseTEXT;
                final int bookN_M = b_ID;
                final String verseNUM_S = verse;
                verseTXT.setText(Html.fromHtml(verseTEXT));
                bookN.setText(bookNAME);
                // onContextItemSelected strips this trailing colon before parsing the chapter.
                chapNum.setText(String.format("%s:", chapter));
                // set marked verses
                if (!getMark.equals("0")) {
                    // A nonzero mark is an index turned into a colour name and then a colour; when
                    // "modType" is 2, the icons and labels also switch to the colours used on
                    // marked rows.
                    v.setBackgroundColor(appHelper.getColorByName(
                            appContext, appHelper.getColorName(Integer.parseInt(getMark))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(appContext.getResources().getColor(bible.audio.en.francais.R.color.wverroConduct));
                        moreButton.setColorFilter(appContext.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                        chapNum.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                        verseN.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                        bookN.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.arestaieJmvsa));
                    }
                } else {
                    // Unmarked rows get the default background, and onCreateContextMenu compares
                    // the row colour against it to pick the mark item's title.
                    v.setBackgroundColor(backgroundColor);
                    shareButton.setColorFilter(appContext.getResources().getColor(bible.audio.en.francais.R.color.earomaMyriad));
                    moreButton.setColorFilter(appContext.getResources().getColor(bible.audio.en.francais.R.color.ecavalieEngra));
                    chapNum.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.wverroConduct));
                    verseN.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.wverroConduct));
                    bookN.setTextColor(appContext.getResources().getColor(bible.audio.en.francais.R.color.wverroConduct));
                }
                int boldVerse = Typeface.NORMAL;
                // A "bis" value of "1" renders the verse in italic; any other value renders it
                // normal.
                if (isBold.equals("1")) { boldVerse = Typeface.ITALIC; }
                verseTXT.setTypeface(null, boldVerse);
                // get comments
                String showNote = getResources().getString(bible.audio.en.francais.R.string.iabrahaQuapose);
                // Commentary shows only when this string resource is "1" and the database has text
                // for this book number, chapter and verse. Otherwise the view is hidden and
                // emptied, which onCreateContextMenu relies on to hide the copy-comment item.
                if (showNote.equals("1")) {
                    String commentTEXT = database.getCommentary(bookNUMBER, chapNUM, verseNUM);
                    if (commentTEXT != null) {
                        note.setVisibility(View.VISIBLE);
                        note.setText(Html.fromHtml(commentTEXT));
                    } else {
                        note.setVisibility(View.GONE);
                        note.setText("");
                    }
                } else {
                    note.setVisibility(View.GONE);
                    note.setText("");
                }
                // get user notes
                String showUserNote = getResources().getString(bible.audio.en.francais.R.string.hsaisisEgorgee);
                // A user note is shown only when this resource flag is "1" and database returns a
                // note for that book, chapter and verse.
                if (showUserNote.equals("1")) {
                    String noteTEXT = database.getNoteText(bookNUMBER, chapNUM, verseNUM);
                    if (noteTEXT != null) {
                        userNote.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is kept and then wrapped in double
                        // quotes; a stored Amen|x is shown as "Amen".
                        noteTEXT = noteTEXT.split("\\|")[0];
                        userNote.setText(String.format("\"%s\"", noteTEXT));
                    } else {
                        userNote.setVisibility(View.GONE);
                    }
                } else { userNote.setVisibility(View.GONE); }
                // verse clicks
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on the row opens the verse's chapter, passing the book id, the
                        // verse number and the book's chapter count.
                        appHelper.openChapter(appContext, bookNAME, chapNUM, bookN_M, verseNUM,
                                database.getChapterCount(bookN_M), 0);
                    }
                });
                // listitem options button
                moreButton.setOnClickListener(new View.OnClickListener() {
                    // The context-menu request from the button rises to the ListView registered
                    // below, which supplies the row's AdapterContextMenuInfo, so it opens the same
                    // menu as a long press.
                    @Override
                    public void onClick(View view) {
                        // show popup menu
                        openContextMenu(view);
                    }
                });
                // listitem share button
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share button always uses the Facebook dialog with the same link as
                        // the context-menu branch, built from values captured when this row was
                        // bound.
                        String facebookMSG = appHelper.buildShareText(appContext, "FB", bookNAME, chapter, verseNUM_S, verseTEXT_M);
                        if (logger != null) { logger.logEvent(appContext, "Verse", "Menu", "Facebook"); }
                        // fb share
                        Uri AFF_LNK = Uri.parse("https://play.google.com/store/apps/details" +
                                "?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName());
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(facebookMSG)
                                .setContentUrl(AFF_LNK).build();
                        ShareDialog dialog = new ShareDialog(NotesListActivity.this);
                        dialog.show(content);
                    }
                });
                return v;
            }
        };
        listView.setAdapter(cursorAdapter);
        // Long presses on rows now open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView hostView, View v, int position, long id) {
                // Item clicks only mark the row as selected; opening the chapter is done by each
                // row's own click listener from getView.
                v.setSelected(true);
            }
        });
        // scroll to selected verse
        if (scrollPosition != 0) {
            // Posted so setSelection runs after the list is attached; the position counts the
            // header, so 1 is the first note.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(scrollPosition);
                }
            });
        }
    }

    /**
     * Builds the row menu from the tapped row's current state. It hides the listen item, hides
     * copy-comment when commentary is off or the row's comment is empty or equals a given string,
     * and retitles the note item and adds a copy-user-note item (id 7777, order 9) when a note is
     * shown. The WhatsApp item appears only when that app is installed, and the bookmark and mark
     * titles come from the database and the row colour.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // inflate list item menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(bible.audio.en.francais.R.menu.anges_connai, menu);
        MenuItem fav = menu.findItem(bible.audio.en.francais.R.id.fav);
        MenuItem mark = menu.findItem(bible.audio.en.francais.R.id.mark);
        MenuItem whats = menu.findItem(bible.audio.en.francais.R.id.whats);
        MenuItem note = menu.findItem(bible.audio.en.francais.R.id.note);
        MenuItem copyCom = menu.findItem(bible.audio.en.francais.R.id.copycom);
        MenuItem listen = menu.findItem(bible.audio.en.francais.R.id.listen);
        // menuInfo is an AdapterContextMenuInfo because the menu comes from the ListView
        // registered in onCreate.
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        LinearLayout row = (LinearLayout) info.targetView;
        TextView comment = ((VerseCursorAdapter.ViewHolder) row.getTag()).comment;
        TextView userNote = ((VerseCursorAdapter.ViewHolder) row.getTag()).userNote;
        String id = String.valueOf(info.id);
        String com = String.valueOf(comment.getText());
        String userN = String.valueOf(userNote.getText());
        // hide listen button
        listen.setVisible(false);
        // hide copy comment in show comment settings is OFF
        String showNote = getResources().getString(bible.audio.en.francais.R.string.iabrahaQuapose);
        if (showNote.equals("0")) {copyCom.setVisible(false);}
        // hide copy comment is empty
        if (com.equals("") || com.contentEquals(appContext.getResources().getText(bible.audio.en.francais.R.string.apresenPassees))) {
            copyCom.setVisible(false);
        }
        // hide note options if switch is OFF
        String showUserNote = getResources().getString(bible.audio.en.francais.R.string.hsaisisEgorgee);
        if (showUserNote.equals("0")) {
            note.setVisible(false);
        } else {
            // offer copying the user note when one exists
            if (!userN.equals("")) {
                note.setTitle(getResources().getText(bible.audio.en.francais.R.string.nremetSacer));
                // 7777 is a plain number with no resource id; onContextItemSelected matches it to
                // copy the user note.
                menu.add(Menu.NONE, 7777,
                        9, appContext.getResources().getText(bible.audio.en.francais.R.string.venterJavan));
            }
        }
        // hide whatsapp if not installed
        whats.setVisible(appHelper.isWhatsAppInstalled(appContext));
        // update fav text
        boolean isBookmarked = database.isVerseBookmarked(id);
        if (isBookmarked) { fav.setTitle(getResources().getText(bible.audio.en.francais.R.string.lpeniblPillage)); }
        // update mark text
        ColorDrawable rowBg = (ColorDrawable) row.getBackground();
        int colorId = rowBg.getColor();
        // The row colour is compared with the default background that getView sets: equal means
        // unmarked and picks one title, anything else picks the other.
        if(colorId == backgroundColor) {
            mark.setTitle(getResources().getText(bible.audio.en.francais.R.string.cmalheuFrappa));
        }else { mark.setTitle(getResources().getText(bible.audio.en.francais.R.string.pimpossLevite)); }
    }

    /**
     * The notes item is always hidden; the store and video items are hidden unless their feature
     * flags are on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(bible.audio.en.francais.R.menu.geniss_rentren, menu);
        MenuItem notesMenuItem = menu.findItem(bible.audio.en.francais.R.id.menu_notes);
        MenuItem storeMenuItem = menu.findItem(bible.audio.en.francais.R.id.menu_store);
        MenuItem videosMenuItem = menu.findItem(bible.audio.en.francais.R.id.menu_video);
        // hide store menu item if no store link is available
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            storeMenuItem.setVisible(false);
        }
        // hide videos menu item if no video link is available
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            videosMenuItem.setVisible(false);
        }
        // hide notes item
        notesMenuItem.setVisible(false);
        return true;
    }

    /**
     * Teardown order: remove the posted snackbar, detach and close cursors, unhook the adapter,
     * release the note editor if it was opened, then drop the colour sheet.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // remove pending runnable
        if (handler != null && pendingRunnable != null) { handler.removeCallbacks(pendingRunnable); }
        // clean adapter
        if (cursorAdapter != null) {
            // swapCursor(null) hands back the old cursor without closing it; the cursor field, if
            // set, is closed just below.
            cursorAdapter.swapCursor(null);        // detach cursor
        }
        // close cursor if still alive
        if (cursor != null) {
            cursor.close();
        }
        // detach ListView adapter
        if (listView != null) {
            listView.setAdapter(null);
        }
        currentHolder  = null;
        // Release runs only when a note action happened during this activity's life.
        if (noteChanged) { NoteEditor.instance.release(); }
        // dismiss sheet
        if (bottomSheet != null) {
            // The reference is nulled so later calls do not touch a dismissed dialog.
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Handles a relaunch with extras. A nonzero "From" value reloads the list and, 300 ms later,
     * shows a long snackbar: one message when it is 1, another for any other nonzero value. A
     * value of 0, or no extras, does nothing.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that created
        // the activity.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            final int fromValue = extras.getInt("From");
            if (fromValue != 0) {
                // update listview
                LoaderManager.getInstance(host).restartLoader(112, null, this);
                int msg = fromValue == 1 ? bible.audio.en.francais.R.string.xlevitesBoeufs : bible.audio.en.francais.R.string.poreilleMainten;
                // Kept in a field so onPause and onDestroy can remove it if the delay has not yet
                // passed.
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(msg)), "LONG", 0);
                    }
                };
                handler.postDelayed(pendingRunnable, 300);
            }
        }
    }

    /**
     * Each options item logs a "Note menu" click when a logger exists, then starts a screen, a
     * mail chooser or a link; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent menuIntent;
        int itemId = item.getItemId();
        if (itemId == bible.audio.en.francais.R.id.menu_home) {
            if(logger != null) { logger.logEvent(appContext, "Note menu", "Click", "Home"); }
            menuIntent = new Intent(this, CeluiciRwbat.class);
            startActivity(menuIntent);
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_fav) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Favorites"); }
            menuIntent = new Intent(this, FondeesVerront.class);
            startActivity(menuIntent);
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_high) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Marked"); }
            Intent iHighlights = new Intent(this, ServantRepondr.class);
            startActivity(iHighlights);
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_feedback) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Feedback"); }
            Intent feedbackIntent = new Intent(Intent.ACTION_SEND);
            // The recipient and subject prefix come from string resources, and the subject ends
            // with the package name; the "message/rfc822" type asks for apps that handle mail.
            feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ getResources().getString(bible.audio.en.francais.R.string.bahumaPris) });
            feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(bible.audio.en.francais.R.string.idetaiLorucha) + ": " + getPackageName()); // email subj.
            feedbackIntent.setType("message/rfc822");
            Intent intent = Intent.createChooser(feedbackIntent, getResources().getString(bible.audio.en.francais.R.string.mtroisiDoit));
            startActivity(intent);
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_store) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Store"); }
            appHelper.openLink(appContext, "str");
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_video) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Video"); }
            appHelper.openLink(appContext, "vid");
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_ads) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Remove ads"); }
            String id = appContext.getResources().getString(bible.audio.en.francais.R.string.nagirasChevau);
            String mode = appContext.getResources().getString(bible.audio.en.francais.R.string.vbeaucoExerc);
            // Both resource strings must be non-empty for the screen to open; otherwise the item
            // is consumed without action.
            if (!id.equals("") && !mode.equals("")) {
                Intent iTrial = new Intent(this, EnversQuapos.class);
                startActivity(iTrial);}
            return true;
        } else if (itemId == bible.audio.en.francais.R.id.menu_settings) {
            if(logger != null) { logger.logEvent(appContext,"Note menu", "Click", "Settings"); }
            Intent settingsIntent = new Intent(this, MilieuDeser.class);
            startActivity(settingsIntent);
            return true;
        } else if (itemId == android.R.id.home) {
            // The up arrow acts as back, then the item is also passed to the superclass.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Removes the delayed snackbar and dismisses the colour sheet so neither outlives the visible
     * screen; the verse data that showColorSheet saved in preferences stays.
     */
    @Override
    public void onPause() {
        super.onPause();
        // remove posted runnable
        if (handler != null && pendingRunnable!= null) { handler.removeCallbacks(pendingRunnable); }
        // dismiss sheet
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * Reapplies the font scale each time the screen returns, and clears the "ExtraData"
     * preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // apply font size
        String fontScale = "1." + fontSize + "f";
        // Float.parseFloat accepts the trailing "f": fontSize 5 gives "1.5f", a scale of 1.5, and
        // fontSize 12 gives "1.12f", a scale of 1.12.
        float fScale = Float.parseFloat(fontScale);
        appHelper.applyFontScale(this, getResources().getConfiguration(), fScale);
        // clear extra data from prefs
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ExtraData", "");
        editor.apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Queries the notes URI held by the EnsuiteComma instance with no projection, selection or
        // sort order, so all provider columns are returned; getView and onContextItemSelected
        // depend on "mark", "bis" and "libro" being among them.
        Uri notesUri = EnsuiteComma.getInstance().notsUri;
        return new CursorLoader(
                appContext,
                notesUri,
                null, null, null, null);
    }

    /**
     * Handles a click on one of the colour or action views, told apart by view id. It first closes
     * the sheet, then reads back the verse saved by showColorSheet. Whatever branch ran, it ends
     * by marking the clicked view selected and reloading the list.
     */
    public void uirreprSortie(View view) {
        // dismiss sheet
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // get data from prefs
        String id = prefs.getString("ver_id_color", "1");
        String verseN = prefs.getString("edecouvAutouber", "1");
        String verseTXT = prefs.getString("ver_text", "");
        String bookNAME = prefs.getString("ver_nombre_libro", "");
        int mPosition = prefs.getInt("ver_position_color", 0);
        int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        int chapNUM = prefs.getInt("ver_capitulo", 0);
        int bookID = prefs.getInt("ver_id_libro", 0);
        // smooth fade color
        View v = appHelper.getViewByPosition(mPosition, listView);
        String otherMSG = appHelper.buildShareText(appContext, "Other", bookNAME, String.valueOf(chapNUM), verseN, verseTXT);
        // view chooses
        if (view.getId() == bible.audio.en.francais.R.id.gray) {
            // Each colour branch follows one pattern: toggleMark with that colour's id; on true
            // the row fades from its prior colour to the new one over 300 ms and a snackbar shows;
            // on false it fades from the new colour back to the prior one.
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftGray"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftGray"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftGray"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.blue) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftBlue"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftBlue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftBlue"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.pink) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftPink"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftPink"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftPink"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.skyblue) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftSkyblue"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftSkyblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftSkyblue"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.marineblue) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftMarineblue"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftMarineblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftMarineblue"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.yellow) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftYellow"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftYellow"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftYellow"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.orange) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftOrange"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext,"SoftOrange"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext,"SoftOrange"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.violet) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftViolet"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext,"SoftViolet"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext,"SoftViolet"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.green) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftGreen"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext, "SoftGreen"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext, "SoftGreen"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.brown) {
            boolean updated = database.toggleMark(id, appHelper.getColorId("SoftBrown"));
            if (updated) {
                appHelper.animateBackground(appContext, v, priorColor, appHelper.getColorByName(appContext,"SoftBrown"), 300, 0);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.eivzohSched)), "SHORT", 3);
            } else { appHelper.animateBackground(appContext, v, appHelper.getColorByName(appContext,"SoftBrown"), priorColor, 300, 0); }
        } else if (view.getId() == bible.audio.en.francais.R.id.wbanliSmgox) { // add bookmark
            if (logger != null) { logger.logEvent(appContext, "Chapter", "Bottom menu", "Favorites"); }
            boolean added = database.toggleBookmark(id);
            if (added) {
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.rarrivesAcharn)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.rteqdzCircon)), "SHORT", 1);
            }
        } else if (view.getId() == bible.audio.en.francais.R.id.rouragaEnlace) { // user note
            if (logger != null) { logger.logEvent(appContext, "Chapter", "Bottom menu", "Notes"); }
            // Opens the note editor for the saved id, which must parse as an integer.
            NoteEditor.instance.open(appContext, Integer.parseInt(id), 2);
            noteChanged = true;
        } else if (view.getId() == bible.audio.en.francais.R.id.yrepandrScelera) { // copy verse
            if (logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Copy"); }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                // Unlike the context menu's copy item, this copies the bare verse text saved in
                // preferences, not the share text.
                ClipData clip = ClipData.newPlainText(getResources().getText(bible.audio.en.francais.R.string.app_name), verseTXT);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext, rootView,
                        String.valueOf(getResources().getText(bible.audio.en.francais.R.string.apresenPassees)),
                        "SHORT", 0);
            }
        } else if (view.getId() == bible.audio.en.francais.R.id.wnerijPartici) { // share verse
            if (logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Share"); }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(bible.audio.en.francais.R.string.soinstoPeleg));
            shareIntent.putExtra(Intent.EXTRA_TEXT, otherMSG);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent,
                    getResources().getString(bible.audio.en.francais.R.string.dpreferOiseaux))); // share
        } else if (view.getId() == bible.audio.en.francais.R.id.oaudevanRancon) {
            if (logger != null) { logger.logEvent(appContext, "Chapter", "Menu", "Share as img"); }
            // Same extras as the context menu's share-as-image branch, but the chapter and book
            // come from preferences instead of the cursor.
            Intent iShare = new Intent(appContext, TaposacBaals.class);
            iShare.putExtra("ChapQuant", database.getChapterCount(bookID));
            iShare.putExtra("v_text", verseTXT);
            iShare.putExtra("b_name", bookNAME);
            iShare.putExtra("v_number", Integer.parseInt(verseN));
            iShare.putExtra("c_number", chapNUM);
            iShare.putExtra("b_id", bookID);
            iShare.putExtra("imgBg", appHelper.getImageBackground(appContext));
            iShare.putExtra("ref", "Verses");
            iShare.putExtra("from", "verse");
            iShare.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(iShare);
        }
        // Runs after every branch, including ids that match none of them; the reload that follows
        // redraws all rows from the database, so colour changes show up in the list.
        view.setSelected(true);
        LoaderManager.getInstance(host).restartLoader(112, null, this);
    }
}
