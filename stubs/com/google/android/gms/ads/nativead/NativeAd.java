// Stand-in for AdMob's NativeAd (com.google.android.gms.ads.nativead): no native ad is ever
// delivered here (every AdLoader load fails), so no NativeAd exists.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
