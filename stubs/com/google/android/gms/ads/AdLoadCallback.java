// Stand-in for AdMob's AdLoadCallback (com.google.android.gms.ads): base of the app-open and
// interstitial load callbacks. Here only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
