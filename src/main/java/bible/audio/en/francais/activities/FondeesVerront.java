/*
 * Shows a list of verses loaded from the provider's favourites URI through a CursorLoader, and
 * lets the user bookmark, colour-mark, annotate, copy or share each one. onCreate builds the list
 * with a text header that cannot be selected, a loading overlay and an adapter whose getView
 * reformats each row, colours it by its mark and fills in commentary and notes from the database.
 * onLoadFinished then hands the cursor to the adapter and hides the overlay. A long press or the
 * row's menu icon opens a context menu handled by onContextItemSelected. Marking an unmarked verse
 * saves its details to shared preferences and opens a bottom sheet, whose buttons call
 * uirreprSortie, which reads those details back. Actions that change bookmarks or marks restart
 * loader 112 so the list is queried again.
 */
package bible.audio.en.francais.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.audio.en.francais.adapters.VerseCursorAdapter;

import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import bible.audio.en.francais.notes.NoteEditor;

/**
 * Activity that lists verses from a cursor and acts as its own loader callback for loader id 112,
 * the one id used for init and for every restart.
 */
public class FondeesVerront extends SplashActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * defaultColor is the background of unmarked rows, and the context menu compares a row's
     * colour with it. fontSize is read from preferences and turned into a font scale in onResume.
     * verseIndex comes from the "Ver" extra; when it is non-zero the list scrolls to that row.
     */
    private int defaultColor, fontSize, verseIndex;
    private Cursor cursor;
    private TextView headerText;
    private ListView listView;
    private VerseCursorAdapter adapter;
    /**
     * Holder of the row bound most recently by getView; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder holder;
    /**
     * Set when the note editor is opened from this screen, so that onDestroy releases NoteEditor
     * only when it was used.
     */
    private boolean notesDirty;
    /**
     * Always this activity, set in onCreate. It is used to get the LoaderManager and to check
     * isFinishing before the bottom sheet is shown.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Full-screen overlay with a centred spinner. It is added over the content in onCreate and
     * hidden once the first load finishes.
     */
    private RelativeLayout loadingLayout;
    private ViewGroup rootView;
    /**
     * The bottom sheet currently open, if any. onPause, onDestroy and uirreprSortie each dismiss
     * it and set it to null.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Cursor columns paired by index with the views in toViews. getView parses the second and
     * third columns back out of their views as integers, so they must hold whole numbers.
     */
    String[] fromColumns = {"texto", "numero", "capitulo"};
    int[] toViews = {R.id.dsauroRestit, R.id.edecouvAutou, R.id.pfaisaConfi};

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even if the cursor is null or closed; in that case the adapter
        // keeps whatever cursor it had before.
        loadingLayout.setVisibility(View.INVISIBLE);
        if ((data != null) && !(data.isClosed())) {
            // The previous cursor is not closed here. When the load succeeds, the new cursor
            // replaces the old one in the adapter.
            adapter.swapCursor(data);
            // An empty result still replaces the cursor, so the list becomes empty, and a long
            // snackbar tells the user there is nothing to show.
            if (data.getCount() == 0) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.mmodestiGoutte)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // The adapter is detached from its cursor, and that cursor is closed so no one keeps using
        // it after the loader is reset.
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    // Stores the selected verse and shows the bottom sheet with colours and actions
    public void showVerseSheet(final String verId, final int verPosition, final int verPriorColor, final String verNumber, final String verText, final String bookName, final int chapNumber, final int bookId) {
        // Runs the work on the UI thread because it inflates views and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These values are written before the sheet appears because the sheet's buttons
                // are handled by uirreprSortie, which has no other way to know which verse was
                // chosen. verPosition counts the list header, since it comes straight from the
                // context menu position.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verId);
                editor.putInt("ver_position_color", verPosition);
                editor.putInt("ver_prior_color", verPriorColor);
                editor.putInt("ver_capitulo", chapNumber);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("edecouvAutouber", verNumber);
                editor.putString("ver_text", verText);
                editor.putString("ver_nombre_libro", bookName);
                editor.apply();
                // Picks one of two sheet layouts depending on whether the device runs API 21
                // (Lollipop) or newer.
                int resId = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.layout.filles_ugjpc : R.layout.eterne_sauve;
                View bottomSheetView = getLayoutInflater().inflate(resId, null);

                bottomSheet = new BottomSheetDialog(FondeesVerront.this);
                bottomSheet.setContentView(bottomSheetView);

                // The dialog is only shown while the activity is alive. Showing a dialog on a
                // finishing activity would fail because its window is going away.
                if ((loaderOwner != null) && (!loaderOwner.isFinishing())) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {

        // The cast holds because the menu is registered on the ListView, which supplies
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = menuInfo.position;
        cursor = adapter.getCursor();
        // The ListView's position 0 is the header added in onCreate, so adapter row n sits at list
        // position n + 1. Subtracting one moves the cursor onto the pressed verse; for example,
        // the third verse at list position 3 is read from cursor row 2.
        cursor.moveToPosition(position - 1);
        if ((cursor.getCount() != 0) && (cursor != null)) {
            LinearLayout target = (LinearLayout) menuInfo.targetView;
            // The row's holder is taken from the view's tag, so the row's text is read from what
            // getView displayed, not from the cursor.
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) target.getTag();
            TextView verNumber = holder.verseNumber;
            TextView verText = holder.verseText;
            TextView verNotes = holder.note;
            TextView verComments = holder.commentary;
            TextView verChapter = holder.chapter;
            TextView verBook = holder.bookName;
            String verId = String.valueOf(menuInfo.id);
            String verNbr = String.valueOf(verNumber.getText());
            // getView shows the chapter as "3:", so the colon is removed to get back "3". The mark
            // and share-as-image branches pass this value to Integer.parseInt.
            String verChap = String.valueOf(verChapter.getText()).replace(":", "");
            String verTxt = String.valueOf(verText.getText());
            String verBookName = String.valueOf(verBook.getText());
            String verNote = String.valueOf(verNotes.getText());
            String verCom = String.valueOf(verComments.getText());
            // Three versions of the share text are built in advance, tagged "FB", "Other" and
            // "WA". Each branch below uses the one it needs.
            String sFaceBook = appHelper.buildShareText(appContext, "FB", verBookName, verChap, verNbr, verTxt);
            String sOthers = appHelper.buildShareText(appContext, "Other", verBookName, verChap, verNbr, verTxt);
            String sWatsApp = appHelper.buildShareText(appContext, "WA", verBookName, verChap, verNbr, verTxt);

            int menuItemID = item.getItemId();

            // toggleBookmark's result chooses between two snackbars, one for each state. The
            // loader is then restarted so the list is queried again with the new bookmark state.
            if (menuItemID == R.id.fav) {

                if (database.toggleBookmark(verId)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rarrivesAcharn)), "SHORT", 1);
                } else {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rteqdzCircon)), "SHORT", 1);
                }

                LoaderManager loaderManager = LoaderManager.getInstance(loaderOwner);
                loaderManager.restartLoader(112, null, this);
                return true;

            } else if (menuItemID == R.id.share) {

                // Plain-text share through the system chooser, using the "Other" text and a
                // subject taken from resources.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.soinstoPeleg));
                sendIntent.putExtra(Intent.EXTRA_TEXT, sOthers);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dpreferOiseaux)));
                return true;

            } else if (menuItemID == R.id.whats) {

                // Sends straight to the WhatsApp package, and only when appHelper reports it
                // installed. If no activity takes the intent, nothing happens; the item is
                // consumed either way.
                if (appHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent waIntent = new Intent();
                        waIntent.setAction(Intent.ACTION_SEND);
                        waIntent.setPackage("com.whatsapp");
                        waIntent.putExtra(Intent.EXTRA_TEXT, sWatsApp);
                        waIntent.setType("text/plain");
                        startActivity(waIntent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
                return true;

            } else if (menuItemID == R.id.face) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // Shares through the Facebook share dialog. The quote is the verse text, and the
                // link is this app's store listing built from getPackageName().
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(sFaceBook)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())) // L'adresse de l'application ou autre URL.
                        .build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;

            } else if (menuItemID == R.id.note) {

                // Opens the note editor for this verse id. Integer.parseInt works here because
                // verId comes from the row's long id. notesDirty makes onDestroy release the
                // editor.
                NoteEditor.instance.open(appContext, Integer.parseInt(verId), 1);
                notesDirty = true;
                return true;

            } else if (menuItemID == R.id.copy) {
                // Copies the "Other" share text, meaning the reference plus the verse, not the
                // bare verse. The confirmation only appears when the clipboard service is
                // available.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), sOthers);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }
                return true;

            } else if (menuItemID == R.id.copycom) {
                // Copies the commentary only when the row shows some. The item is hidden in that
                // case anyway, but this check guards it too.
                if (!(verCom.equals(""))) {
                    ClipboardManager chipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (chipboard != null) {
                        ClipData chip = ClipData.newPlainText(getResources().getText(R.string.app_name), verCom);
                        chipboard.setPrimaryClip(chip);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                    }
                }
                return true;

            } else if (menuItemID == 7777) {
                ClipboardManager chipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (chipboard != null) {
                    ClipData chip = ClipData.newPlainText(getResources().getText(R.string.app_name), verNote);
                    chipboard.setPrimaryClip(chip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }
                return true;

            } else if (menuItemID == R.id.mark) {
                // The cast relies on getView having set the row's background with
                // setBackgroundColor, which gives a ColorDrawable.
                ColorDrawable viewColor = (ColorDrawable) target.getBackground();
                int intColor = viewColor.getColor();
                // A mark of "0" means the verse has no colour. In that case the colour sheet opens
                // with the row's current colour as the starting point. Any other mark is cleared
                // to 0 and the row fades back to defaultColor over 300 ms.
                String verMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int bId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                if (verMark.equals("0")) {

                    showVerseSheet(verId, position, intColor, verNbr, verTxt, verBookName, Integer.parseInt(verChap), bId);

                } else {
                    database.toggleMark(verId, 0);
                    appHelper.animateBackground(appContext, target, intColor, defaultColor, 300, 0);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.sdonnemAppes)), "SHORT", 3);
                }
                // The list is requeried in both cases. The sheet path changes nothing yet, and
                // uirreprSortie restarts the loader again after a colour is picked.
                LoaderManager loaderManager = LoaderManager.getInstance(loaderOwner);
                loaderManager.restartLoader(112, null, this);

                return true;
            } else if (menuItemID == R.id.share_as_img) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // The book id comes from the "libro" column of the row the cursor was moved to
                // above. The image screen also gets the book's chapter count.
                int bId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                Intent intent = new Intent(appContext, TaposacBaals.class);
                intent.putExtra("ChapQuant", database.getChapterCount(bId));
                intent.putExtra("v_text", verTxt);
                intent.putExtra("b_name", verBookName);
                intent.putExtra("v_number", Integer.parseInt(verNbr));
                intent.putExtra("c_number", Integer.parseInt(verChap));
                intent.putExtra("b_id", bId);
                intent.putExtra("imgBg", appHelper.getImageBackground(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // A unique action per launch keeps this intent from comparing equal to an earlier
                // one, because intent equality checks the action.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magdiel_nathan);
        // Resets a shared back-press counter kept on MpnoxAchev whenever this screen is created.
        MpnoxAchev.readerBackPresses = 0;
        loaderOwner = this;
        appHelper.setupWindow(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The action bar shows a custom view instead of a title. headerText points at that
            // view's text, so the title below is only set when an action bar exists.
            View customActionBarView = LayoutInflater.from(this).inflate(R.layout.command_vierge, null);
            headerText = customActionBarView.findViewById(R.id.sprophLaposam);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        if (logger != null) {
            logger.logScreen(this, "Favorites");
        }
        headerText.setText(getResources().getString(R.string.ojugemProce));

        // The default font size is a string resource parsed to int; an entry that is not a number
        // would throw here. The value is only turned into a scale in onResume.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        // The language read here is passed to appHelper.convertText for every row in getView, so
        // it must be set before the first bind.
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        // forceLoad starts the query right away instead of waiting for the loader to start with
        // the activity.
        loaderManager.initLoader(112, null, this).forceLoad();
        defaultColor = getResources().getColor(R.color.ssachanJizre);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseIndex = extras.getInt("Ver");
        }
        listView = findViewById(R.id.smaladeRuinee);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay is added on top of android.R.id.content and matches the list background,
        // hiding the list until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ssachanJizre));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        listView.setEmptyView(progressBar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        // This local TextView shadows the headerText field. It becomes the list's header row,
        // while the field keeps pointing at the action bar title.
        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.ojugemProce));
        headerText.setTextSize(34f);
        headerText.setTextColor(getResources().getColor(R.color.ecavalieEngra));
        headerText.setPadding(appHelper.dpToPx(appContext, 15f), appHelper.dpToPx(appContext, 15f), 0, appHelper.dpToPx(appContext, 15f));
        headerText.setGravity(Gravity.START);

        // A new TextView has no layout params yet, so the else branch normally runs. ListView
        // header views need AbsListView.LayoutParams.
        AbsListView.LayoutParams headerParams = (AbsListView.LayoutParams) headerText.getLayoutParams();

        if (headerParams != null) {
            headerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            headerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {

            headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Set the header view's layout params to the ListView's LayoutParams
        headerText.setLayoutParams(headerParams);

        // Add the TextView to the ListView as the header view
        listView.addHeaderView(headerText, null, false);

        // The adapter starts with no cursor; onLoadFinished supplies one. getView is overridden so
        // each bound row is reformatted, coloured and given click handlers.
        adapter = new VerseCursorAdapter(this, R.layout.anneaux_autour, null, fromColumns, toViews, 0,0) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The reads of "mark" and "libro" below expect the cursor to sit on this row after
                // super.getView has bound it.
                cursor = getCursor();
                View row = super.getView(position, convertView, parent);
                holder = (VerseCursorAdapter.ViewHolder) row.getTag();

                final TextView verseText = holder.verseText;
                final TextView verseNumber = holder.verseNumber;
                final TextView verseChapter = holder.chapter;
                final TextView verseBook = holder.bookName;
                final TextView commentaryView = holder.commentary;
                final TextView noteView = holder.note;
                final ImageView menuIcon = holder.menuIcon;
                final ImageView shareIcon = holder.shareIcon;

                // Verse and chapter numbers are parsed from the text the base binding just set.
                // This must happen before the chapter view is rewritten with a trailing colon, or
                // the second parse of a recycled value would fail.
                final String txtNumber = verseNumber.getText().toString();
                final int verseNum = Integer.parseInt(txtNumber);

                final String txtChapter = verseChapter.getText().toString();
                final int chapNum = Integer.parseInt(txtChapter);

                final String rawVerText = verseText.getText().toString();

                // The raw text is converted for the user's language and then shown as HTML, so
                // tags in the stored text are rendered rather than shown.
                final String verText = appHelper.convertText(rawVerText, MpnoxAchev.userLanguage);
                final String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final int bId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Two database lookups per bound row turn the "libro" id into a book number, used
                // for commentary and notes, and a display name.
                final int bookNumber = database.getBookNumber(bId);
                final String bookName = database.getBookNameById(bId);
                verseText.setText(Html.fromHtml(verText));
                verseBook.setText(bookName);
                // For chapter 3, "%s:" gives "3:". onContextItemSelected strips this colon again
                // before parsing.
                String cvNbr = String.format("%s:", txtChapter);
                verseChapter.setText(cvNbr);


                int verMarked = Integer.parseInt(marked);

                // A non-zero mark is turned into a colour name and then a colour for the row
                // background. Only when the "modType" preference is 2 are the icons and labels
                // recoloured for contrast on that background.
                if (!marked.equals("0")) {
                    int colorVers = appHelper.getColorByName(appContext, appHelper.getColorName(verMarked));
                    row.setBackgroundColor(colorVers);
                    if (prefs.getInt("modType", 1) == 2) {
                        shareIcon.setColorFilter(appContext.getResources().getColor(R.color.wverroConduct));
                        menuIcon.setColorFilter(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        verseChapter.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        verseBook.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                    }
                } else {
                    row.setBackgroundColor(defaultColor);
                    shareIcon.setColorFilter(appContext.getResources().getColor(R.color.earomaMyriad));
                    menuIcon.setColorFilter(appContext.getResources().getColor(R.color.ecavalieEngra));
                    verseChapter.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                    verseNumber.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                    verseBook.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                }

                // The commentary is enabled when this string resource equals "1". When it is
                // absent or disabled, the text is cleared as well as hidden, because
                // onCreateContextMenu reads this text to decide whether "copy commentary" appears.
                if ((getResources().getString(R.string.iabrahaQuapose).equals("1"))) {
                    String commentary = database.getCommentary(bookNumber, chapNum, Integer.parseInt(txtNumber));
                    if (commentary != null) {
                        commentaryView.setVisibility(View.VISIBLE);
                        commentaryView.setText(Html.fromHtml(commentary));
                    } else {
                        commentaryView.setVisibility(View.GONE);
                        commentaryView.setText("");
                    }
                } else {
                    commentaryView.setVisibility(View.GONE);
                    commentaryView.setText("");
                }

                // Notes are enabled by a second flag resource. Only the part before the first "|"
                // is shown: a stored note "abc|def" displays "abc".
                if ((getResources().getString(R.string.hsaisisEgorgee).equals("1"))) {
                    String noteText = database.getNoteText(bookNumber, chapNum, Integer.parseInt(txtNumber));
                    if (noteText != null) {
                        noteView.setVisibility(View.VISIBLE);
                        String starCom = noteText.split("\\|")[0];
                        noteView.setText(starCom);
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // Tapping a row opens the chapter at this verse, passing the book's chapter count
                // along.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appHelper.openChapter(appContext, bookName, chapNum, bId, verseNum, database.getChapterCount(bId), 0);
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The menu icon opens the same context menu as a long press. This needs
                        // the registration below.
                        openContextMenu(view);
                    }
                });

                shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The share icon builds the Facebook quote from the language-converted
                        // text. The context menu path uses the text exactly as displayed.
                        String fShare = appHelper.buildShareText(appContext, "FB", bookName, txtChapter, txtNumber, verText);
                        if (logger != null) {
                            logger.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fShare)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())) // L'adresse de l'application ou autre URL.
                                .build();
                        ShareDialog shareDialog = new ShareDialog(FondeesVerront.this);
                        shareDialog.show(content);
                    }
                });
                return row;
            }
        };
        listView.setAdapter(adapter);
        // Registering the list makes long presses, and openContextMenu from the menu icon, go to
        // onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // A click marks the view as selected and requeries the list.
                view.setSelected(true);
                LoaderManager loaderManager = LoaderManager.getInstance(loaderOwner);
                loaderManager.restartLoader(112, null, FondeesVerront.this);
            }
        });

        if (verseIndex != 0) {
            // Selection is posted so it runs after the list has been laid out. Because of the
            // header, verseIndex is a list position, not an adapter row.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(verseIndex);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Builds the verse menu from resources, then hides, renames or adds items based on the
        // pressed row's views and the database.
        getMenuInflater().inflate(R.menu.anges_connai, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        MenuItem copyCom = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo menuInfos = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout target = (LinearLayout) menuInfos.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) target.getTag();
        TextView verseComments = holder.commentary;
        TextView verseNotes = holder.note;
        String verId = String.valueOf(menuInfos.id);
        String verCom = String.valueOf(verseComments.getText());
        String verNot = String.valueOf(verseNotes.getText());

        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        // "Copy commentary" is hidden when commentary is disabled by the flag resource, and also
        // when the row shows no commentary or shows exactly the text of the apresenPassees
        // resource.
        if ((getResources().getString(R.string.iabrahaQuapose).equals("0"))) {
            copyCom.setVisible(false);
        }

        if ((verCom.equals("") || (verCom.contentEquals(appContext.getResources().getText(R.string.apresenPassees))))) {
            copyCom.setVisible(false);
        }

        // With notes disabled, the note item is hidden. When the row shows a real note (not empty
        // and not the ademeureFaisan text), the note item is renamed and item 7777, which copies
        // the note, is added at order 9.
        if ((getResources().getString(R.string.hsaisisEgorgee).equals("0"))) {
            note.setVisible(false);
        } else if ((!verNot.equals("")) && (!verNot.contentEquals(appContext.getResources().getText(R.string.ademeureFaisan)))) {
            note.setTitle(getResources().getText(R.string.nremetSacer));
            menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.venterJavan));
        }
        whats.setVisible((appHelper.isWhatsAppInstalled(appContext)));

        // The bookmark item's title switches when the verse id is already bookmarked.
        if (database.isVerseBookmarked(verId)) {
            fav.setTitle(getResources().getText(R.string.lpeniblPillage));
        }
        // Here the row colour, not the cursor, decides the mark item's title. A row whose
        // background equals defaultColor gets one title and any other colour gets the other.
        ColorDrawable viewColor = (ColorDrawable) target.getBackground();
        int intColor = viewColor.getColor();
        mark.setTitle((intColor == defaultColor) ? getResources().getText(R.string.cmalheuFrappa) : getResources().getText(R.string.pimpossLevite));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Dividers are turned on between menu groups. The store and video items only appear when
        // appHelper reports their feature enabled, and the favourites item is always hidden on
        // this screen.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.geniss_rentren, menu);
        MenuItem fav = menu.findItem(R.id.menu_fav);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            video.setVisible(false);
        }
        fav.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is detached from its cursor before the cursor field is closed and the list's
        // adapter is removed, so no bind can touch a closed cursor.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (holder != null) {
            holder = null;
        }
        // The note editor is only released if this screen opened it.
        if (notesDirty) {
            NoteEditor.instance.release();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each branch either sets intent and falls through to the single startActivity below, or
        // returns early after handling the item itself.
        Intent intent = null;
        int id = item.getItemId();

        if (id == R.id.menu_notes) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Notes");
            }
            intent = new Intent(this, NotesListActivity.class);

        } else if (id == R.id.menu_high) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, ServantRepondr.class);

        } else if (id == R.id.menu_feedback) {

            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Feedback");
            }
            // Opens an email chooser with the recipient from resources and a subject made of a
            // resource string, ": " and the package name.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bahumaPris)});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idetaiLorucha) + ": " + getPackageName());

            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.mtroisiDoit)));
            return true;

        } else if (id == R.id.menu_settings) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Settings");
            }
            intent = new Intent(this, MilieuDeser.class);

        } else if (id == R.id.menu_store) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Store");
            }
            appHelper.openLink(appContext, "str");
            return true;

        } else if (id == R.id.menu_video) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Video");
            }
            appHelper.openLink(appContext, "vid");
            return true;
        } else if (id == R.id.menu_ads) {

            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Remove ads");
            }

            // If either of the two resource strings is empty, the click is consumed without
            // opening the ad-removal screen.
            if (appContext.getResources().getString(R.string.nagirasChevau).equals("") || appContext.getResources().getString(R.string.vbeaucoExerc).equals("")) {
               return true;
            }

            intent = new Intent(this, EnversQuapos.class);
        } else if (id == R.id.menu_home) {
            if (logger != null) {
                logger.logEvent(appContext, "Fav menu", "Click", "Home");
            }
            intent = new Intent(this, CeluiciRwbat.class);
        } else if (id == android.R.id.home) {
            // The toolbar's up arrow acts like the back button, then the base class also handles
            // the item.
            this.onBackPressed();
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }

        startActivity(intent);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open bottom sheet is closed when the activity pauses, so it never outlives the
        // visible screen.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored size becomes a decimal scale: 2 gives "1.2f", which parses to 1.2, and 15
        // gives "1.15f", which parses to 1.15. Float.parseFloat accepts the trailing f, but a
        // negative size would produce text that cannot be parsed.
        String fontSizs = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontSizs));
        // The "ExtraData" preference is cleared to an empty string each time the screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads every column of the provider's favourites URI with no selection and default order;
        // the loader id and args are not used.
        Uri favsUri = EnsuiteComma.getInstance().favsUri;
        return new CursorLoader(appContext, favsUri, null, null, null, null);
    }

    // Handles the buttons of the verse bottom sheet
    public void uirreprSortie(final View view) {

        // The sheet is closed first, whatever button was pressed.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These values are the ones showVerseSheet saved. The defaults only apply if the sheet was
        // never opened; a missing prior colour falls back to defaultColor.
        String verseID = prefs.getString("ver_id_color", "1");
        String verseNumber = prefs.getString("edecouvAutouber", "1");
        String verseText = prefs.getString("ver_text", "");
        String verseBookName = prefs.getString("ver_nombre_libro", "");
        int verPosition = prefs.getInt("ver_position_color", 0);
        int verIntPriorColor = prefs.getInt("ver_prior_color", defaultColor);
        int verChapNbr = prefs.getInt("ver_capitulo", 0);
        int verBookId = prefs.getInt("ver_id_libro", 0);
        // Looks up the on-screen row at the saved list position, which counts the header, so the
        // colour animation targets the verse that was pressed.
        View verseBottomPos = appHelper.getViewByPosition(verPosition, listView);
        // The chapter is stored as an int, so it is turned back into text for the share builder:
        // chapter 3 becomes "3".
        String sOther = appHelper.buildShareText(appContext, "Other", verseBookName, String.valueOf(verChapNbr), verseNumber, verseText);

        if ((view.getId()) == R.id.gray) {
            // When toggleMark returns true, the row fades from its previous colour to the new
            // one over 300 ms. When it returns false, the row fades from the new colour back to
            // the previous one. The same pattern repeats for every colour below.
            if (database.toggleMark(verseID, appHelper.getColorId("SoftGray"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftGray"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftGray"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.blue) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftBlue"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftBlue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftBlue"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.pink) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftPink"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftPink"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftPink"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.skyblue) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftSkyblue"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftSkyblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftSkyblue"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.marineblue) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftMarineblue"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftMarineblue"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftMarineblue"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.yellow) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftYellow"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftYellow"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftYellow"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.orange) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftOrange"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftOrange"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftOrange"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.violet) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftViolet"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftViolet"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftViolet"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.green) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftGreen"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftGreen"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftGreen"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.brown) {
            if (database.toggleMark(verseID, appHelper.getColorId("SoftBrown"))) {
                appHelper.animateBackground(appContext, verseBottomPos, verIntPriorColor, appHelper.getColorByName(appContext, "SoftBrown"), 300, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.eivzohSched)), "SHORT", 3);
            } else {
                appHelper.animateBackground(appContext, verseBottomPos, appHelper.getColorByName(appContext, "SoftBrown"), verIntPriorColor, 300, 0);
            }
        } else if ((view.getId()) == R.id.wbanliSmgox) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (database.toggleBookmark(verseID)) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rarrivesAcharn)), "SHORT", 1);
            } else {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rteqdzCircon)), "SHORT", 1);
            }
        } else if ((view.getId()) == R.id.rouragaEnlace) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            // Opens the note editor for the saved verse id and flags it for release in onDestroy.
            NoteEditor.instance.open(appContext, Integer.parseInt(verseID), 1);
            notesDirty = true;

        } else if ((view.getId()) == R.id.yrepandrScelera) {

            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Copy");
            }
            // Copies only the saved verse text, without the book and chapter reference, unlike the
            // context-menu copy.
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), verseText);
                clipboard.setPrimaryClip(clip);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
            }

        }  else if ((view.getId()) == R.id.wnerijPartici) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Share");
            }
            // Shares the "Other" text built from the saved book, chapter, verse and text.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.soinstoPeleg));
            sendIntent.putExtra(Intent.EXTRA_TEXT, sOther);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dpreferOiseaux)));
        } else if ((view.getId()) == R.id.oaudevanRancon) {
            if (logger != null) {
                logger.logEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            // Launches the share-as-image screen from the saved values. The chapter is already an
            // int here, and the verse number string must parse as an integer.
            Intent intent = new Intent(appContext, TaposacBaals.class);
            intent.putExtra("ChapQuant", database.getChapterCount(verBookId));
            intent.putExtra("v_text", verseText);
            intent.putExtra("b_name", verseBookName);
            intent.putExtra("v_number", Integer.parseInt(verseNumber));
            intent.putExtra("c_number", verChapNbr);
            intent.putExtra("b_id", verBookId);
            intent.putExtra("imgBg", appHelper.getImageBackground(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);

        }
        // Every sheet button ends here. The view is marked selected and the list is requeried so
        // changed marks and bookmarks show up.
        view.setSelected(true);
        LoaderManager loaderManager = LoaderManager.getInstance(loaderOwner);
        loaderManager.restartLoader(112, null, FondeesVerront.this);
    }
}
