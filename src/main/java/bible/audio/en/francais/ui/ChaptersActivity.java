/*
 * Shows the chapter numbers of one book in a grid and opens the reading screen for the tapped
 * chapter. onCreate reads the book id, name and daily flag from the launching intent. It starts a
 * cursor loader whose onCreateLoader and onLoadFinished callbacks fill the grid adapter and record
 * the chapter count, then builds the adapter, action bar title and click handlers. The chapter
 * held in selectedChapter is highlighted and scrolled to, and a tap stores the chapter under
 * "last" plus the book name. Without intent extras, none of the grid, loader or title setup
 * happens.
 */
package bible.audio.en.francais.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import bible.audio.en.francais.adapter.ChapterAdapter;
import bible.audio.en.francais.dialogs.ChapterDialog;
import bible.audio.en.francais.MpnoxAchev;
import bible.audio.en.francais.CeluiciRwbat;
import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;
import bible.audio.en.francais.provisipeleri.EnsuiteComma;
import bible.audio.en.francais.provisipeleri.MilieuDeser;
import bible.audio.en.francais.activities.CouvrPhilos;
import bible.audio.en.francais.activities.EnversQuapos;
import bible.audio.en.francais.activities.FondeesVerront;
import bible.audio.en.francais.activities.NotesListActivity;
import bible.audio.en.francais.activities.ServantRepondr;
import bible.audio.en.francais.activities.TaposacBaals;

import java.util.ArrayList;

public class ChaptersActivity extends SplashActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Theme mode from the "modType" preference: the menu shows the day-mode title when it is 2,
	 * and toggling stores 1 for day and 2 for night.
	 */
	private int modType;
	/**
	 * Font size preference, turned into a scale factor in onResume.
	 */
	private int fontSize;
	/**
	 * Chapter number as text. It is compared with each cell's text to pick the highlighted cell
	 * and parsed for the first scroll, which is skipped when it is null.
	 */
	private String selectedChapter;
	private TextView titleView;
	private Integer bookId;
	private String bookName;

	/**
	 * Read with getInt, so it is 0 when the "Daily" extra is absent. A nonzero value makes a
	 * chapter tap finish this screen.
	 */
	private Integer dailyFlag;
	private AppCompatActivity activity;

	/**
	 * Set on a title tap so that onStop and onDestroy dismiss the chapter dialog.
	 */
	private boolean chapterDialogShown;
	/**
	 * Dialog created in onCreate on some runs, and dismissed and cancelled in onDestroy.
	 */
	private Dialog dial;

	private GridView chapterGrid;
	private TextView tv_chapters;

	/**
	 * The adapter binds column "capitulo" to R.id.chapter_number, pairing this array index for
	 * index with toViews.
	 */
	String[] fromColumns = new String[] { "capitulo" };

	int[] toViews = new int[] { R.id.chapter_number };


	private ChapterAdapter chapterAdapter;
	/**
	 * Holder of the most recently bound cell, overwritten on every getView call and cleared in
	 * onDestroy.
	 */
	private ChapterAdapter.ViewHolder viewHolder;

	/**
	 * Row count of the loaded cursor, passed on as "ChapQuant". It stays null until the first load
	 * completes.
	 */
	private Integer chapterCount;



	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// is about to be closed. We need to make sure we are no
		// longer using it.
		if (chapterAdapter != null) {
			Cursor cursor;
			cursor = chapterAdapter.swapCursor(null);
			//the previous cursor is returned, we close it to avoid memory leaks
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		// A null or closed cursor is ignored, so the adapter keeps its previous data and
		// chapterCount keeps its previous value.
		if (cursor != null) {
			if (!cursor.isClosed()) {
				chapterAdapter.swapCursor(cursor);
				chapterCount = cursor.getCount();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chapters);
		activity = this;

		appHelper.setupWindow(appContext,getWindow());

		MpnoxAchev.readerBackPresses = 0;
		ActionBar actionBar = getSupportActionBar();


		if(logger!=null)
			logger.logScreen(this,"Chapters");



		// All setup below depends on the extras, and missing "Book" or "Daily" keys read as 0
		// through getInt.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			bookId = extra.getInt("Book");
			bookName = extra.getString("BookName");
			dailyFlag = extra.getInt("Daily");

			// Loader id 112 routes this request to onCreateLoader below, and forceLoad triggers
			// the query right away.
			LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();


			selectedChapter = appHelper.getLastChapter(appContext,bookName);

			modType = prefs.getInt("modType", 1);
			fontSize = prefs.getInt("fontSize",Integer.parseInt(appContext.getString(R.string.default_font_size)));
			int ShorcutInstalled = prefs.getInt("ShorcutInstalled", 0);
			int numRun = prefs.getInt("numRun", 0);
			int rateMeCall = prefs.getInt("rateMeCall", 0);

			// From the second run on, even run counts show the dialog while "rateMeCall" is 0, and
			// other runs go to the shortcut check. For example, numRun 4 with rateMeCall 0 creates
			// the dialog. numRun 5, or numRun 4 with rateMeCall 1, installs the shortcut only if
			// the stored version differs and shortcuts are supported.
			if(numRun >= 2){
				if((numRun % 2 == 0) && rateMeCall==0) {
					dial = appHelper.createDialog(appContext,"dial");
				}
				else if(ShorcutInstalled!=appHelper.getShortcutVersion(appContext) && appHelper.isShortcutSupported(appContext)){
					appHelper.installShortcut(appContext);
				}
			}

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setDisplayShowHomeEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);

				LayoutInflater inflater = LayoutInflater.from(this);
				View customView = inflater.inflate(R.layout.actionbar_title, null);
				//COllego con la customview
				titleView = customView.findViewById(R.id.actionbar_title_text);
				actionBar.setCustomView(customView);
				actionBar.setDisplayShowCustomEnabled(true);
				titleView.setText(bookName);
			}

			chapterGrid = findViewById(R.id.chapters_grid);
			// Single choice mode lets getView mark the highlighted cell through setItemChecked.
			chapterGrid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

			chapterAdapter = new ChapterAdapter(this, R.layout.chapter_item, null, fromColumns, toViews, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The superclass binds the "capitulo" value, so the cell text compared below
					// is the chapter number. FLAG_REGISTER_CONTENT_OBSERVER also makes the adapter
					// react to changes in the cursor's data.
					View cell = super.getView(position, convertView, parent);
					viewHolder = (ChapterAdapter.ViewHolder) cell.getTag();
					if (viewHolder != null) {

						TextView chapterText = viewHolder.textView;

						// This is a plain string comparison: selectedChapter "3" matches only the
						// cell showing "3". Every other cell gets the normal style back, which a
						// recycled convertView may need after having been the selected one.
						if (chapterText.getText().toString().equals(selectedChapter)) {
							chapterGrid.setItemChecked(position, true);
							chapterText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chapter_selected_bg));
							chapterText.setTextColor(getResources().getColor(android.R.color.white));
						} else {
							chapterText.setBackground(ContextCompat.getDrawable(appContext, R.drawable.chapter_bg));
							chapterText.setTextColor(getResources().getColor(R.color.chapter_text));
						}
					}

					return cell;
				}
			};

			chapterGrid.setAdapter(chapterAdapter);


			chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					tv_chapters = view.findViewById(R.id.chapter_number);
					// The chapter number comes from the cell text, not the position. Text that is
					// not an integer throws NumberFormatException here.
					Integer chapterNumber = Integer.valueOf(tv_chapters.getText()
							.toString());
					view.setSelected(true);
					tv_chapters.setBackgroundResource(R.drawable.chapter_pressed_bg);
					tv_chapters.setTextColor(getResources().getColor(android.R.color.white));

					SharedPreferences.Editor last = prefs.edit();
					// There is one key per book, for example "lastRuth" for a book named Ruth,
					// holding the chapter as text.
					last.putString("last" + bookName, String.valueOf(chapterNumber));
					last.apply();


					Intent i = new Intent(ChaptersActivity.this, CouvrPhilos.class);
					i.putExtra("Book", bookId);
					i.putExtra("Chap", chapterNumber);
					i.putExtra("ChapQuant", chapterCount);
					i.putExtra("BookName", bookName);

					// When opened as daily, this screen finishes before the reader starts, so
					// going back from the reader does not return to this grid.
					if (dailyFlag != 0)
						finish();

					startActivity(i);
				}

			});
		}

		// Without extras or an action bar there is no title view.
		if (titleView != null) titleView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chapter count comes from the database here, not from chapterCount, so the
				// dialog does not depend on the loader having finished.
				ChapterDialog.INSTANCE.show(appContext,bookId,database.getChapterCount(bookId),bookName);

				// The flag is never reset, so once set, the dialog is dismissed in onStop and again in
				// onDestroy.
				chapterDialogShown = true;
			}
		});

		//Dynamic listview option
		if (selectedChapter != null) {
			// Posting defers the scroll until the grid has been laid out. setSelection takes an
			// adapter position: chapter n sits at position n - 1.
			chapterGrid.post(new Runnable() {
				@Override
				public void run() {

					chapterGrid.setSelection(Integer.parseInt(selectedChapter) - 1);
				}
			});
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);

		getMenuInflater().inflate(R.menu.chapters_menu, menu);

		MenuItem night_mode = menu.findItem(R.id.menu_night);
		MenuItem item = menu.findItem(R.id.menu_home);
		MenuItem store = menu.findItem(R.id.menu_store);
		MenuItem video = menu.findItem(R.id.menu_video);

		item.setVisible(true);

		if (!appHelper.isFeatureEnabled(appContext,"str")){
			store.setVisible(false);
		}

		if (!appHelper.isFeatureEnabled(appContext,"vid")){
			video.setVisible(false);
		}


		//Night/ Day mode
		if (modType == 2) {
			// While night mode is stored, the item offers the switch back to day mode.
			night_mode.setTitle(getResources().getString(R.string.day_mode));
		}

		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();


		// Detaching the cursor from the adapter and the adapter from the grid drops the references
		// these views hold to loaded data.
		if (chapterAdapter != null)
			chapterAdapter.swapCursor(null);
		if (chapterGrid != null)
			chapterGrid.setAdapter(null);
		if (viewHolder != null)
			viewHolder = null;


		if (chapterDialogShown) {
			ChapterDialog.INSTANCE.dismiss();
		}

		if (dial != null) {
			dial.dismiss();
			dial.cancel();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Branches that act in place return early. The rest set i and fall through to the single
		// startActivity at the end.
		Intent i = null;


		if (id == R.id.menu_home) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Home");
			i = new Intent(ChaptersActivity.this, CeluiciRwbat.class);
		}
		 else if (id == R.id.menu_fav) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Favorites");
			i = new Intent(ChaptersActivity.this, FondeesVerront.class);
		} else if (id == R.id.menu_notes) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Notes");
			i = new Intent(ChaptersActivity.this, NotesListActivity.class);
		} else if (id == R.id.menu_high) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Marked");
			i = new Intent(ChaptersActivity.this, ServantRepondr.class);
		} else if (id == R.id.menu_daily) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Daily");
			i = new Intent(ChaptersActivity.this, TaposacBaals.class);
			ArrayList<String> daily = appHelper.getDailyVerseData(appContext);
			// A non-empty list must hold at least eight entries. Indexes 0–5 and 7 are read and 6
			// is skipped. With an empty list, TaposacBaals starts with no extras.
			if (daily.size() > 0) {
				int chapQuant = Integer.parseInt(daily.get(0));
				String verseText = daily.get(1);
				int bid = Integer.parseInt(daily.get(2));
				String bname = daily.get(3);
				int vid = Integer.parseInt(daily.get(4));
				int cid = Integer.parseInt(daily.get(5));
				int imgPosition = Integer.parseInt(daily.get(7));

				i.putExtra("ChapQuant", chapQuant);
				i.putExtra("v_text", verseText);
				i.putExtra("b_name", bname);
				i.putExtra("v_number", vid);
				i.putExtra("c_number", cid);
				i.putExtra("b_id", bid);

				i.putExtra("imgBg", imgPosition);
				i.putExtra("from", "daily");
			}
		} else if (id == R.id.menu_random) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Random");
			i = new Intent(ChaptersActivity.this, TaposacBaals.class);
		} else if (id == R.id.menu_night) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Night");
			//night mode
			if (modType == 2 || modType != 1) {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = 1;
			} else {
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;
			}
			// The mode is saved before recreate, so the new instance reads it back into modType in
			// onCreate.
			prefs.edit().putInt("modType", modType).apply();
			if (activity != null && !activity.isFinishing())
				activity.recreate();

			return true;

		} else if (id == R.id.menu_rateus) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Rate Us");
			appHelper.rateApp(appContext);
			return true;
		}
		else if (id == R.id.menu_more) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","More apps");
			i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(getResources().getString(
					R.string.more_apps_url)));
		} else if (id == R.id.menu_feedback) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Feedback");
			final Intent feedbackIntent = new Intent(android.content.Intent.ACTION_SEND);

			feedbackIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { getResources().getString(
                            R.string.feedback_email) });

			feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
					R.string.feedback_subject)+": " + getPackageName());
			feedbackIntent.setType("message/rfc822");
			i = Intent.createChooser(feedbackIntent, getResources().getString(
					R.string.feedback_chooser_title));

		}  else if (id == R.id.menu_settings) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Settings");
			i = new Intent(ChaptersActivity.this, MilieuDeser.class);

		} else if (id == R.id.menu_ads) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Remove ads");

			// If either the sku or the key resource string is empty, the item is consumed without
			// opening the next screen.
			if (appContext.getResources().getString(R.string.remove_ads_sku).equals(""))
				return true;

			if (appContext.getResources().getString(R.string.remove_ads_key).equals(""))
				return true;

			i = new Intent(ChaptersActivity.this, EnversQuapos.class);

		} else if (id == R.id.menu_share) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Share app");
			i = new Intent();
			i.setAction(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
					R.string.share_subject));
			i.putExtra(
					Intent.EXTRA_TEXT,
					getResources().getString(R.string.share_text)
							+ "\n https://play.google.com/store/apps/details?id="
							+ getApplicationContext().getPackageName());
			i.setType("text/plain");

			i = Intent.createChooser(i, getResources().getString(
					R.string.share_chooser_title));
		} else if (id == R.id.menu_store) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Store");
			appHelper.openLink(appContext,"str");

			return true;
		} else if (id == R.id.menu_video) {
			if(logger!=null)
				logger.logEvent(appContext,"Chapter menu","Click","Video");
			appHelper.openLink(appContext,"vid");

			return true;
		}
		else if (id == android.R.id.home) {
			// Back handling runs first, then the superclass also gets the home item.
			onBackPressed();

			return super.onOptionsItemSelected(item);
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		startActivity(i);
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back to a stopped instance replaces it with a fresh one built from the same
		// intent. onCreate then runs again and rereads the last chapter, the preferences and the
		// theme.
		finish();
		startActivity(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The size is appended as digits after "1.", and Float.parseFloat accepts the trailing f.
		// For example, fontSize 5 gives "1.5f" and a scale of 1.5, while fontSize 12 gives "1.12f"
		// and a scale of 1.12.
		String nb = "1."+fontSize+"f";
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(nb));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// After any title tap, the chapter dialog is closed each time this screen stops.
		if (chapterDialogShown) {
			ChapterDialog.INSTANCE.dismiss();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The provider's chapter URI is queried with no projection or selection, and the book id
		// is passed only in the sort-order argument.
		Uri uri = EnsuiteComma.getInstance().chapsUri;
		return new CursorLoader(this, uri, null, null, null,String.valueOf(bookId));
	}

}
