// Stand-in for AdMob's FullScreenContentCallback (com.google.android.gms.ads): events of a shown
// full-screen ad. No ad ever loads here, so none is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
