package bible.audio.en.francais.pager;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import bible.audio.en.francais.R;

/**
 * Pages of the intro: one page per id in pages (0 welcome, 1 location, 2 phone state, 3 display
 * over other apps, 4 autostart, 5 Xiaomi autostart, 6 ready), in the list's order.
 */
public class PageAdapter extends FragmentPagerAdapter {
    private final List<Integer> pages;

    public PageAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pages) {
        super(fragmentManager, behavior);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        args.putInt("page", pages.get(position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    // One intro page: the text of its id (R.array.intro_pages).
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(48, 48, 48, 48);
            textView.setTextSize(20);
            textView.setText(getResources().getStringArray(R.array.intro_pages)[requireArguments().getInt("page")]);
            return textView;
        }
    }
}
