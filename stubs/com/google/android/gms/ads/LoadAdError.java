// Stand-in for AdMob's LoadAdError (com.google.android.gms.ads): what every load reports here,
// since there is no ad server.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
