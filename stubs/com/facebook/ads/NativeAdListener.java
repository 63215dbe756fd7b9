// Stand-in for Audience Network's NativeAdListener (com.facebook.ads): here only onError is ever
// called.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
