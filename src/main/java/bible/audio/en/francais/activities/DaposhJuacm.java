/*
 * Builds the intro pager: it reads which permissions are already granted from the launching
 * intent's extras and two feature settings from prefs, then assembles a list of page indices that
 * PageAdapter turns into tabs. The single button advances the pager, and the page-change listener
 * switches its label to the finish text on the last page. A click while that label shows on the
 * last page calls appHelper.finishIntro. onResume reapplies the stored font scale each time the
 * screen returns.
 */
package bible.audio.en.francais.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import bible.audio.en.francais.R;
import bible.audio.en.francais.SplashActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import bible.audio.en.francais.pager.PageAdapter;

public class DaposhJuacm extends SplashActivity {
	private ViewPager viewPager;
	private Button nextButton;
	private int pageCount;
	private int fontSize;
	private List<Integer> pages = new ArrayList<>();
	/**
	 * Grant flags from the intent extras; they stay false when the intent has no extras, which
	 * leaves every conditional permission page eligible.
	 */
	private boolean permLocation, permState, permOverlay, permChinese, permXiaomi;
	private boolean isChinese = false, isXiaomi = false;
	/**
	 * Read from prefs with resource defaults; they stay 0 when prefs is null, which drops those
	 * pages. A value of 1 enables the location page (findValue) or the state and overlay pages
	 * (stateValue).
	 */
	private int findValue, stateValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apotre_prepare);
		appHelper.setupWindow(appContext, DaposhJuacm.this.getWindow());
		if (logger != null) logger.logScreen(DaposhJuacm.this, "Intro");

		Bundle extras = getIntent().getExtras();
		if (extras != null && !extras.isEmpty()) {
			permLocation = extras.getBoolean("Perm_Location");
			permState = extras.getBoolean("Perm_State");
			permOverlay = extras.getBoolean("Perm_Overlay");
			permChinese = extras.getBoolean("Perm_Chinese");
			permXiaomi = extras.getBoolean("Perm_Xiaomi");
			isChinese = extras.getBoolean("Is_Chinese");
			isXiaomi = extras.getBoolean("Is_Xiaomi");
		}
		if (prefs != null) {
			findValue = prefs.getInt("find", Integer.parseInt(getString(R.string.gserezVictime)));
			stateValue = prefs.getInt("state", Integer.parseInt(getString(R.string.uroyaleAccou)));
			fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.jpoissTrenten)));
		}

		// Intro pages: first and last always, permission pages only where still needed
		pages.add(0);
		// Example: no extras, findValue 1, stateValue 0 and both device flags false give pages [0,
		// 1, 6], so pageCount is 3.
		if (!permLocation && findValue == 1) pages.add(1);
		if (!permState && stateValue == 1) pages.add(2);
		if (!permOverlay && stateValue == 1) pages.add(3);
		if (isChinese && !permChinese) pages.add(4);
		if (isXiaomi && !permXiaomi) pages.add(5);
		pages.add(6);

		viewPager = findViewById(R.id.mmondeChacun);
		TabLayout tabLayout = findViewById(R.id.tabs);
		nextButton = findViewById(R.id.button);
		PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
		viewPager.setAdapter(pageAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Read only after pages is complete; both listeners compare the current index against it.
		pageCount = pageAdapter.getCount();
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing needs both the finish label and the last index; for pageCount 3 that
				// is current item 2. The label check means the click finishes only after
				// onPageSelected has relabelled the button.
				if (nextButton.getText().toString().equals(getResources().getString(R.string.tsaposesLaiss)) && viewPager.getCurrentItem() + 1 == pageCount) {
					appHelper.finishIntro(appContext, "IntroActivity");
				}
				if (viewPager.getCurrentItem() < pageCount) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}

			@Override
			public void onPageSelected(int i) {
				// Only the last index gets the finish label; any other selection restores the next
				// label, so swiping back from the end switches it back.
				if(i == pageCount - 1) {
					nextButton.setText(R.string.tsaposesLaiss);
				} else {
					nextButton.setText(R.string.qlieulCortege);
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale as a decimal string from the stored integer: fontSize 5 gives "1.5f",
		// which parses to 1.5, and 15 gives "1.15f", which parses to 1.15. Float.parseFloat
		// accepts the trailing f.
		String formatting = "1."+fontSize+"f";
		appHelper.applyFontScale(DaposhJuacm.this, this.getResources().getConfiguration(), Float.parseFloat(formatting));
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
