// Stand-in for Audience Network's AdError (com.facebook.ads): what every load reports here, since
// there is no ad server.
package com.facebook.ads;

public class AdError {

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
