/*
 * Shows a list of verse rows loaded through a CursorLoader from one content URI, with a header
 * label above them and a loading overlay that stays until the first load finishes. onCreate builds
 * the views, registers the list for context menus and starts loader 112. onLoadFinished then swaps
 * each fresh cursor into the adapter, whose getView fills and colours every row from the cursor
 * and from extra database lookups. Context-menu actions read the tapped row's views, and any
 * action that changes stored data restarts loader 112 so the list is queried again. The options
 * menu only opens other screens or links.
 */
package bible.audio.en.francais.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.audio.en.francais.adapters.VerseCursorAdapter;
import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import bible.audio.en.francais.notes.NoteEditor;

/**
 * Acts as its own loader callback for a single loader id, 112. Every initLoader and restartLoader
 * call here must use that same id.
 */
public class ServantRepondr extends SplashActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The same URI serves the loader query and the change notification sent after a highlight
     * toggle.
     */
    private final Uri contentUri = EnsuiteComma.getInstance().highUri;
    /**
     * Shared by getView and onContextItemSelected. Each one reassigns it from the adapter before
     * use, so it always refers to the adapter's current cursor and not a private copy.
     */
    private Cursor cursor;
    /**
     * Paired by index with columnViewIds: "texto" binds to the first view id, "numero" to the
     * second and "capitulo" to the third. Both arrays must stay the same length and order.
     */
    String[] columnNames = new String[]{"texto", "numero", "capitulo"};
    int[] columnViewIds = new int[]{R.id.dsauroRestit, R.id.edecouvAutou, R.id.pfaisaConfi};
    private VerseCursorAdapter cursorAdapter;
    /**
     * Unmarked rows are painted with this exact color, and onCreateContextMenu compares a row's
     * background against it to tell highlighted rows apart. Both uses must keep reading the same
     * value.
     */
    private int defaultBackgroundColor;
    private TextView headerText;
    private ListView verseList;
    /**
     * Comes from the "Ver" extra. It stays 0 when the extra is missing, and 0 means no row is
     * scrolled to.
     */
    private int verseToSelect;
    private AppCompatActivity loaderOwner;
    /**
     * Set once a note editor is opened from a row, so onDestroy knows to release it.
     */
    private boolean notesChanged;
    /**
     * Full-screen overlay shown over the content until onLoadFinished hides it.
     */
    private RelativeLayout loadingLayout;
    /**
     * Read once in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    private ViewGroup rootView;
    /**
     * Holder of the most recently bound row; onDestroy clears it.
     */
    private VerseCursorAdapter.ViewHolder viewHolder;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        String verseId, verseNumber, chapterNumber, verseText, bookName, commentary, footNote, textForFacebook, extraText, textForWhatsapp;
        // Menu info describes the row that opened the menu, either by long press or through the
        // row's menu icon.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();

        final int position = info.position;
        // Refreshed here because getView may have left the field pointing at a row from an earlier
        // pass.
        cursor = cursorAdapter.getCursor();
        // The list has a header view, so adapter positions are shifted by one
        cursor.moveToPosition(position - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            // Verse fields are taken from the row's views, so they match what getView displayed
            // (converted text, chapter with a trailing colon), not the raw cursor values.
            LinearLayout layout = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) layout.getTag();
            final TextView verseNumberTv = holder.verseNumber;
            final TextView verseTextTv = holder.verseText;
            final TextView commentaryTv = holder.commentary;
            final TextView footNoteTv = holder.footNote;
            final TextView chapterTv = holder.chapter;
            final TextView bookTv = holder.bookName;

            verseId = String.valueOf(info.id);
            verseNumber = String.valueOf(verseNumberTv.getText());
            // getView shows the chapter as "3:", so stripping the colon gives back "3" for the
            // share text and for parsing.
            chapterNumber = String.valueOf(chapterTv.getText()).replace(":", "");
            verseText = String.valueOf(verseTextTv.getText());
            bookName = String.valueOf(bookTv.getText());
            commentary = String.valueOf(commentaryTv.getText());
            footNote = String.valueOf(footNoteTv.getText());
            // The three share strings differ only by the channel tag passed in; each branch below
            // picks the one it needs.
            textForFacebook = appHelper.buildShareText(appContext, "FB", bookName, chapterNumber, verseNumber, verseText);
            extraText = appHelper.buildShareText(appContext, "Other", bookName, chapterNumber, verseNumber, verseText);
            textForWhatsapp = appHelper.buildShareText(appContext, "WA", bookName, chapterNumber, verseNumber, verseText);

            if (menuItem.getItemId() == R.id.fav) {
                // The returned boolean chooses which of the two messages is shown after the
                // bookmark is toggled.
                if (database.toggleBookmark(verseId)) {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rarrivesAcharn)), "SHORT", 1);
                } else {
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.rteqdzCircon)), "SHORT", 1);
                }
                // Requerying makes the rows reflect the new bookmark state.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            } else if (menuItem.getItemId() == R.id.share) {
                // A plain-text send intent wrapped in a chooser, so the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.soinstoPeleg));
                sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.dpreferOiseaux)));
                return true;
            } else if (menuItem.getItemId() == R.id.whats) {
                // Sends only when the helper reports the app installed. A missing activity is
                // caught and ignored, and the item counts as handled in every case.
                if (appHelper.isWhatsAppInstalled(appContext)) {
                    try {
                        if (logger != null) {
                            logger.logEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, textForWhatsapp);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    } catch (ActivityNotFoundException e) {

                    }
                }
                return true;

            } else if (menuItem.getItemId() == R.id.face) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Facebook");
                }

                // The quote carries the verse text. The link points to the store page built from
                // this app's package name, with a referrer query that repeats the package name.
                ShareLinkContent content = new ShareLinkContent.Builder().setQuote(textForFacebook).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;

            } else if (menuItem.getItemId() == R.id.note) {
                // The row id from the menu info is taken as the verse id, so it must be numeric or
                // parseInt throws.
                NoteEditor.instance.open(appContext, Integer.parseInt(verseId), 3);
                notesChanged = true;
                return true;
            } else if (menuItem.getItemId() == R.id.copy) {
                // If the clipboard service is unavailable, nothing is copied and no message is
                // shown, but the item is still consumed.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), extraText);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }
                return true;
            } else if (menuItem.getItemId() == R.id.copycom) {
                // An empty commentary copies nothing yet still returns true.
                if (!commentary.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentary);
                        clipboard.setPrimaryClip(clip);
                        appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                    }
                }
                return true;
            } else if (menuItem.getItemId() == 7777) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), footNote);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.apresenPassees)), "SHORT", 0);
                }
                return true;
            } else if (menuItem.getItemId() == R.id.mark) {
                // The mark is toggled first, then observers of the URI are notified, then the
                // loader is restarted, so the row's background follows the new mark value.
                database.toggleMark(verseId, 0);
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.sdonnemAppes)), "SHORT", 0);
                appContext.getContentResolver().notifyChange(contentUri, null);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            } else if (menuItem.getItemId() == R.id.share_as_img) {
                if (logger != null) {
                    logger.logEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                // "libro" holds the book id as text; parseInt throws if it is not numeric.
                String bookIdText = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int bookID = Integer.parseInt(bookIdText);
                // Chapter count of the verse's book, handed to the next screen together with the
                // verse details.
                int totalChapterCount = database.getChapterCount(bookID);
                Intent share = new Intent(appContext, TaposacBaals.class);
                share.putExtra("ChapQuant", totalChapterCount);
                share.putExtra("v_text", verseText);
                share.putExtra("b_name", bookName);
                // The verse and chapter numbers are parsed from displayed text. This works only
                // while the number view holds digits and the chapter text's only extra character
                // is the colon removed above.
                share.putExtra("v_number", Integer.parseInt(verseNumber));
                share.putExtra("c_number", Integer.parseInt(chapterNumber));
                share.putExtra("b_id", bookID);
                share.putExtra("imgBg", appHelper.getImageBackground(appContext));
                share.putExtra("ref", "Verses");
                share.putExtra("from", "verse");
                share.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(share);
                return true;
            }
        }
        // Reached when the cursor is empty or no branch matched the item id.
        return super.onContextItemSelected(menuItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ditell_maudism);
        // Kept so the anonymous listeners can pass this activity to LoaderManager.
        loaderOwner = this;

        appHelper.setupWindow(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Inflated without a parent because the action bar takes it as its custom view.
            final View customActionBarView = LayoutInflater.from(this).inflate(R.layout.command_vierge, null);
            headerText = customActionBarView.findViewById(R.id.sprophLaposam);
            actionBar.setCustomView(customActionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Resets this static field to zero whenever this screen is created.
        MpnoxAchev.readerBackPresses = 0;

        if (logger != null) {
            logger.logScreen(this, "Highlighted");
        }

        headerText.setText(getResources().getString(R.string.zpnzabRevet));
        // The default size comes from a string resource parsed as an int and is used only when the
        // preference is absent.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
        MpnoxAchev.userLanguage = prefs.getString("pherodeEsdras", "DEFAULT");
        // Starts the query; its result arrives in onLoadFinished, which fills the adapter.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // The same color resource is used for the loading overlay background.
        defaultBackgroundColor = getResources().getColor(R.color.ssachanJizre);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            verseToSelect = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.smaladeRuinee);
        // Single choice lets the item-click handler mark one row as selected.
        verseList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.ssachanJizre));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The progress bar stands in for the list while the adapter has no rows.
        verseList.setEmptyView(progressBar);

        // 100 by 100 pixels, centered in the overlay.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        // Added last to the content root, so it sits above the layout set earlier.
        rootView.addView(loadingLayout);

        TextView headerView = new TextView(this);
        headerView.setText(getResources().getString(R.string.zpnzabRevet));
        // TextView.setTextSize takes scaled pixels, so this is 34sp.
        headerView.setTextSize(34);
        headerView.setTextColor(getResources().getColor(R.color.ecavalieEngra));
        // 15dp of padding on the start, top and bottom, none at the end.
        headerView.setPadding(appHelper.dpToPx(appContext, 15.0F), appHelper.dpToPx(appContext, 15.0F), 0, appHelper.dpToPx(appContext, 15.0F));
        headerView.setGravity(Gravity.START);
        // A new TextView normally has no layout params, so the else branch usually runs. List
        // headers need AbsListView.LayoutParams.
        AbsListView.LayoutParams params2 = (AbsListView.LayoutParams) headerView.getLayoutParams();
        if (params2 != null) {
            params2.width = AbsListView.LayoutParams.MATCH_PARENT;
            params2.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }
        headerView.setLayoutParams(params2);
        // Not selectable, and it takes list position 0, which shifts every verse row down by one.
        verseList.addHeaderView(headerView, null, false);

        // Created with no cursor; rows only appear once onLoadFinished swaps one in.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.anneaux_autour, null, columnNames,
                columnViewIds, 2, 1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String verseText, chapterNumber, verseNumber, bookId, bookName, mark, enableBis;
                int chapNumberInt, verNumberInt, bookIdInt, bookNumber;

                // The superclass binds the mapped columns first. The code below reads those bound
                // values and then overwrites some of them.
                View view = super.getView(position, convertView, parent);
                viewHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                cursor = getCursor();
                final TextView verseTextTv = viewHolder.verseText;
                final TextView verseNumberTv = viewHolder.verseNumber;
                final TextView chapterTv = viewHolder.chapter;
                final TextView bookTv = viewHolder.bookName;
                final TextView commentaryTv = viewHolder.commentary;
                final TextView footNoteTv = viewHolder.footNote;
                final ImageView menuIcon = viewHolder.menuIcon;
                ImageView fb = viewHolder.facebookIcon;

                chapterNumber = chapterTv.getText().toString();
                verseNumber = verseNumberTv.getText().toString();
                verseText = verseTextTv.getText().toString();
                // Converted according to the user language stored in onCreate before it is
                // rendered as HTML.
                verseText = appHelper.convertText(verseText, MpnoxAchev.userLanguage);
                final String finalVerseText = verseText;
                mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                enableBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // Parses the chapter text while it still holds the plain number; the colon is only
                // added further down.
                chapNumberInt = Integer.parseInt(chapterNumber);
                verNumberInt = Integer.parseInt(verseNumber);
                bookId = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                bookIdInt = Integer.parseInt(bookId);
                // Two lookups on the same id: the book number keys commentary and footnote
                // queries, while the id itself is used for opening the chapter.
                bookNumber = database.getBookNumber(bookIdInt);
                bookName = database.getBookNameById(bookIdInt);
                verseTextTv.setText(Html.fromHtml(verseText));
                bookTv.setText(bookName);
                chapterTv.setText(String.format("%s:", chapterNumber));

                // "0" means no highlight. Any other value is parsed as an int and mapped to a
                // named color for the background.
                if (!mark.equals("0")) {
                    view.setBackgroundColor(appHelper.getColorByName(appContext, appHelper.getColorName(Integer.parseInt(mark))));
                    // Only with preference "modType" equal to 2 do highlighted rows get the
                    // alternate icon and text colors.
                    if (prefs.getInt("modType", 1) == 2) {
                        fb.setColorFilter(appContext.getResources().getColor(R.color.wverroConduct));
                        menuIcon.setColorFilter(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        chapterTv.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        verseNumberTv.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                        bookTv.setTextColor(appContext.getResources().getColor(R.color.arestaieJmvsa));
                    }
                } else {
                    // Unmarked rows reset every color explicitly, so a recycled view loses the
                    // colors of a highlighted row.
                    view.setBackgroundColor(defaultBackgroundColor);
                    fb.setColorFilter(appContext.getResources().getColor(R.color.earomaMyriad));
                    menuIcon.setColorFilter(appContext.getResources().getColor(R.color.ecavalieEngra));
                    chapterTv.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                    verseNumberTv.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                    bookTv.setTextColor(appContext.getResources().getColor(R.color.wverroConduct));
                }
                // A "bis" value of "1" shows the verse in italics; any other value resets it to
                // normal.
                verseTextTv.setTypeface(null, enableBis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // A string resource of "1" turns commentary on. When it is off, or no commentary
                // exists, the view is hidden and emptied.
                if (getResources().getString(R.string.iabrahaQuapose).equals("1")) {
                    String comment = database.getCommentary(bookNumber, chapNumberInt, verNumberInt);
                    if (comment != null) {
                        commentaryTv.setVisibility(View.VISIBLE);
                        commentaryTv.setText(Html.fromHtml(comment));
                    } else {
                        commentaryTv.setVisibility(View.GONE);
                        commentaryTv.setText("");
                    }
                } else {
                    commentaryTv.setVisibility(View.GONE);
                    commentaryTv.setText("");
                }

                if (getResources().getString(R.string.hsaisisEgorgee).equals("1")) {
                    String footNote = database.getNoteText(bookNumber, chapNumberInt, verNumberInt);
                    if (footNote != null) {
                        footNoteTv.setVisibility(View.VISIBLE);
                        // Only the text before the first "|" is shown; "abc|def" displays "abc".
                        String shorternFoonote = footNote.split("\\|")[0];
                        footNoteTv.setText(shorternFoonote);
                    } else {
                        footNoteTv.setVisibility(View.GONE);
                        footNoteTv.setText("");
                    }
                } else {
                    footNoteTv.setVisibility(View.GONE);
                    footNoteTv.setText("");
                }
                // Effectively final copies for the click listeners created below.
                int finalChapNumberInt = chapNumberInt;
                final int finalBookIdInt = bookIdInt;
                final String finalBookName = bookName;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the verse's chapter at this verse, passing the chapter count
                        // looked up at click time.
                        appHelper.openChapter(appContext, finalBookName, finalChapNumberInt, finalBookIdInt, verNumberInt, database.getChapterCount(finalBookIdInt), 0);
                    }
                });

                menuIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Works because the list is registered for context menus, so tapping the
                        // icon opens the same menu as a long press.
                        openContextMenu(v);
                    }
                });
                fb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text is rebuilt at tap time from the values this row was bound
                        // with.
                        final String textForFacebook = appHelper.buildShareText(appContext, "FB", bookName, chapterNumber, verseNumber, finalVerseText);
                        if (logger != null) {
                            logger.logEvent(appContext, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder().setQuote(textForFacebook).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
                        ShareDialog shareDialog = new ShareDialog(ServantRepondr.this);
                        shareDialog.show(content);
                    }
                });
                return view;
            }
        };

        verseList.setAdapter(cursorAdapter);
        // Needed for both the long-press menu and the openContextMenu call from each row's icon.
        registerForContextMenu(verseList);
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Requeries the list after a row is marked selected.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, ServantRepondr.this);
            }
        });
        if (verseToSelect != 0) {
            // Posted so the selection runs after the list has been laid out. The position counts
            // the header, so a value of 5 lands on list position 5, which is cursor row 4.
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(verseToSelect);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getMenuInflater().inflate(R.menu.anges_connai, menu);
        final MenuItem favourite = menu.findItem(R.id.fav);
        final MenuItem highlight = menu.findItem(R.id.mark);
        final MenuItem whatsApp = menu.findItem(R.id.whats);
        final MenuItem note = menu.findItem(R.id.note);
        final MenuItem copyCommentary = menu.findItem(R.id.copycom);
        final MenuItem listen = menu.findItem(R.id.listen);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout) info.targetView;
        // The row's holder supplies the commentary and footnote text, which decide which items are
        // shown.
        final VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) layout.getTag();
        final TextView commentaryTv = holder.commentary;
        final TextView footNoteTv = holder.footNote;
        final String verseId = String.valueOf(info.id);
        final String commentary = commentaryTv.getText().toString();
        final String textFromFootNotes = footNoteTv.getText().toString();
        // The listen item is hidden on this screen in every case.
        listen.setVisible(false);

        // Copy-commentary is hidden when the feature resource is "0", when the row has no
        // commentary, or when the text equals the copied-message string.
        if (getResources().getString(R.string.iabrahaQuapose).equals("0")) {
            copyCommentary.setVisible(false);
        }
        if (commentary.equals("") || commentary.contentEquals(appContext.getResources().getText(R.string.apresenPassees))) {
            copyCommentary.setVisible(false);
        }

        // With the footnote resource at "0" the note item is hidden. Otherwise, a row showing
        // footnote text gets a retitled note item plus item 7777 at order 9, which copies the
        // footnote.
        if (getResources().getString(R.string.hsaisisEgorgee).equals("0")) {
            note.setVisible(false);
        } else {
            if (!textFromFootNotes.equals("") && !textFromFootNotes.contentEquals(appContext.getResources().getText(R.string.ademeureFaisan))) {
                note.setTitle(getResources().getText(R.string.nremetSacer));
                menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.venterJavan));
            }
        }

        // Shown only when the helper reports the app installed, matching the check made again when
        // the item is chosen.
        whatsApp.setVisible(appHelper.isWhatsAppInstalled(appContext));
        // A bookmarked verse gets the alternate title for the favourite item.
        if (database.isVerseBookmarked(verseId)) {
            favourite.setTitle(getResources().getText(R.string.lpeniblPillage));
        }

        // Rows without a highlight keep the default background color
        int colorCode = ((ColorDrawable) layout.getBackground()).getColor();
        // getView always paints rows with setBackgroundColor, so the background is a
        // ColorDrawable, and equality with the default color means the row is unmarked.
        if (colorCode == defaultBackgroundColor) {
            highlight.setTitle(getResources().getText(R.string.cmalheuFrappa));
        } else {
            highlight.setTitle(getResources().getText(R.string.pimpossLevite));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Dividers appear between the menu's item groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.geniss_rentren, menu);
        final MenuItem high = menu.findItem(R.id.menu_high);
        final MenuItem store = menu.findItem(R.id.menu_store);
        final MenuItem videos = menu.findItem(R.id.menu_video);

        // Store and video entries appear only when the helper reports their feature enabled.
        if (!appHelper.isFeatureEnabled(appContext, "str")) {
            store.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(appContext, "vid")) {
            videos.setVisible(false);
        }
        // The entry for this same screen is hidden.
        high.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter lets go of its cursor before the field's cursor is closed, so no row is
        // bound to a closed cursor.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (viewHolder != null) {
            viewHolder = null;
        }
        // The note editor opened from this screen is closed with it.
        if (notesChanged) {
            NoteEditor.instance.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent optionsMenuIntent;
        int itemId = item.getItemId();

        // Branches that build an intent fall through to the single startActivity at the end;
        // store, video and home-up return on their own.
        if (itemId == R.id.menu_ads) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Remove ads");
            }
            // If either resource string is empty, the item is consumed and nothing opens.
            if (appContext.getResources().getString(R.string.nagirasChevau).equals("") || appContext.getResources().getString(R.string.vbeaucoExerc).equals("")) {
                return true;
            }
            optionsMenuIntent = new Intent(this, EnversQuapos.class);

        } else if (itemId == R.id.menu_fav) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Favorites");
            }
            optionsMenuIntent = new Intent(this, FondeesVerront.class);

        } else if (itemId == R.id.menu_notes) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Notes");
            }
            optionsMenuIntent = new Intent(this, NotesListActivity.class);

        } else if (itemId == R.id.menu_settings) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Settings");
            }
            optionsMenuIntent = new Intent(this, MilieuDeser.class);

        } else if (itemId == R.id.menu_feedback) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Feedback");
            }
            // The message/rfc822 type narrows the chooser to mail apps; the address and subject
            // come from resources plus the package name.
            optionsMenuIntent = new Intent(Intent.ACTION_SEND);
            optionsMenuIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.bahumaPris)});
            optionsMenuIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.idetaiLorucha) + ": " + getPackageName());
            optionsMenuIntent.setType("message/rfc822");
            optionsMenuIntent = Intent.createChooser(optionsMenuIntent, getResources().getString(R.string.mtroisiDoit));

        } else if (itemId == R.id.menu_home) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Home");
            }
            optionsMenuIntent = new Intent(this, CeluiciRwbat.class);

        } else if (itemId == R.id.menu_store) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Store");
            }
            // The helper opens the link for the key, so no intent is started here.
            appHelper.openLink(appContext, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (logger != null) {
                logger.logEvent(appContext, "High menu", "Click", "Video");
            }
            appHelper.openLink(appContext, "vid");
            return true;

        } else if (itemId == android.R.id.home) {
            // The up arrow behaves like the back button.
            onBackPressed();
            return super.onOptionsItemSelected(item);

        } else {
            return super.onOptionsItemSelected(item);
        }

        // Only the branches that set optionsMenuIntent reach this line.
        startActivity(optionsMenuIntent);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is built as text: fontSize 5 gives "1.5f", parsed as 1.5, while fontSize 12
        // gives "1.12f", parsed as 1.12.
        String newSize = "1." + fontSize + "f";
        appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(newSize));
        // Clears the "ExtraData" preference each time this screen resumes.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No projection, selection or sort order, so every column and row the provider returns for
        // the URI is loaded.
        return new CursorLoader(appContext, contentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The overlay is hidden even when the result is null or closed.
        loadingLayout.setVisibility(View.INVISIBLE);
        // A closed cursor is never given to the adapter. swapCursor does not close the previous
        // cursor; the loader owns it.
        if (data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);
            // An empty result still goes to the adapter, then a long message is shown.
            if (data.getCount() == 0) {
                appHelper.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.sinstrucPrepara)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // The cursor swapped out is closed here once the loader is reset.
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }
}
