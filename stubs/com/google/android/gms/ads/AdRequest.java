// Stand-in for AdMob's AdRequest (com.google.android.gms.ads): there is no ad server here, so a
// request carries nothing and every load it starts fails.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * No request goes out, so there is nothing to time out.
         */
        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
