// Stand-in for AdMob's AdSize (com.google.android.gms.ads): a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as asked, 15% of the screen height high, kept between 50 and 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        return new AdSize(widthDp, Math.max(50, Math.min(90, Math.round(screenHeightDp * 0.15f))));
    }
}
