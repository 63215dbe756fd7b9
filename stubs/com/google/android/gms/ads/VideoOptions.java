// Stand-in for AdMob's VideoOptions (com.google.android.gms.ads): no video ad ever plays here, so
// the options carry nothing.
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
