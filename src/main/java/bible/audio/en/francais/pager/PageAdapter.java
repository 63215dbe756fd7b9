/*
 * Builds the intro from a list of page ids. The adapter makes one Page per position and passes it
 * its id in the arguments, and each Page builds its content from that id alone. Pages 1 to 5 have
 * a button whose label and enabled state come from hasPermission. That state is read again when
 * the view is built, on every resume, after a permission answer and right after a request. Runtime
 * and overlay grants are kept by the system; the autostart pages rely on the chinesePermission and
 * xiaomiPermission prefs.
 */
package bible.audio.en.francais.pager;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import bible.audio.en.francais.R;
import bible.audio.en.francais.provisipeleri.AppHelper;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Pages of the intro: one page per id in pages (0 welcome, 1 location, 2 phone state, 3 display
 * over other apps, 4 autostart, 5 Xiaomi autostart, 6 ready), in the list's order.
 */
public class PageAdapter extends FragmentPagerAdapter {
    /**
     * The list's order is the page order and its size the page count; e.g. [0, 1, 6] gives the
     * welcome, location and ready pages.
     */
    private final List<Integer> pages;

    public PageAdapter(FragmentManager fragmentManager, int behavior, List<Integer> pages) {
        super(fragmentManager, behavior);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        Page page = new Page();
        Bundle args = new Bundle();
        // The id goes in the arguments rather than a field, so a Page that the FragmentManager
        // recreates still knows which page it is.
        args.putInt("page", pages.get(position));
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * One intro page: the text of its id (R.array.intro_pages). A permission page (1 to 5) has a
     * button that asks for its permission as the settings screen does, or tells that it is given.
     */
    public static class Page extends Fragment {
        private final AppHelper appHelper = AppHelper.INSTANCE;
        /**
         * Null on pages 0 and 6, where showPermission then does nothing.
         */
        private Button permissionButton;

        private int page() {
            // requireArguments throws for a Page made without arguments; getItem always sets them.
            return requireArguments().getInt("page");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            layout.setPadding(48, 48, 48, 48);
            TextView textView = new TextView(inflater.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(20);
            // The id is also an index into R.array.intro_pages, so ids 0 to 6 need seven entries
            // there.
            textView.setText(getResources().getStringArray(R.array.intro_pages)[page()]);
            layout.addView(textView);
            if (page() >= 1 && page() <= 5) {
                permissionButton = new Button(inflater.getContext());
                permissionButton.setOnClickListener(view -> askPermission());
                layout.addView(permissionButton);
                // Labels the button at once, without waiting for onResume.
                showPermission();
            }
            return layout;
        }

        // Also on the way back from a system screen the page was left for.
        @Override
        public void onResume() {
            super.onResume();
            showPermission();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // The answer reaches this fragment because askPermission builds each request with this
            // fragment as its host.
            showPermission();
        }

        private boolean hasPermission() {
            Context context = requireContext();
            switch (page()) {
                case 1:
                    return EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                case 2:
                    return EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
                case 3:
                    // needsOverlayPermission is false below Android 6, so this page shows as
                    // granted there.
                    return !appHelper.needsOverlayPermission(context);
                case 4:
                    return appHelper.hasChinesePermission(context);
                // Only page 5 gets here: the button, and so this call, exists only for pages 1 to
                // 5.
                default:
                    return appHelper.hasXiaomiPermission(context);
            }
        }

        private void showPermission() {
            if (permissionButton != null) {
                boolean given = hasPermission();
                // A granted permission disables the button, so the page never asks again for what
                // it has.
                permissionButton.setText(given ? R.string.intro_permission_given : R.string.intro_permission_ask);
                permissionButton.setEnabled(!given);
            }
        }

        // Codes 25 and 35 are the settings screen's; the autostart screens are opened once, as
        // nothing tells whether the user allowed it there.
        private void askPermission() {
            Context context = requireContext();
            switch (page()) {
                case 1:
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    break;
                case 2:
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    break;
                case 3:
                    appHelper.requestOverlayPermission(context, this);
                    break;
                case 4:
                    // Opens the first vendor screen that resolves on this device; if none does,
                    // nothing opens and the pref stays 0, so the button still asks.
                    for (Intent intent : appHelper.autostartIntents) {
                        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivity(intent);
                            // Saved once the screen has been started, because hasChinesePermission
                            // reads this 1 as granted.
                            appHelper.getPreferences(context).edit().putInt("chinesePermission", 1).apply();
                            break;
                        }
                    }
                    break;
                default:
                    // The first autostart screen is MIUI's.
                    try {
                        // Started without checking that it resolves; on a device without this
                        // screen the exception is caught and xiaomiPermission stays 0.
                        startActivity(appHelper.autostartIntents.get(0));
                        appHelper.getPreferences(context).edit().putInt("xiaomiPermission", 1).apply();
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            // Updates the autostart pages at once, since their prefs were just set; runtime and
            // overlay answers arrive later through onRequestPermissionsResult or onResume.
            showPermission();
        }
    }
}
