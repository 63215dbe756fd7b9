// Stand-in for Audience Network's InterstitialAd (com.facebook.ads): there is no ad server here, so
// loadAd reports onError to the config's listener, posted on the main looper; no ad is ever loaded
// or shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = ((LoadConfig) config).listener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(this, new AdError(1000, "No ad server (stand-in).")));
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    public interface InterstitialLoadAdConfig {
    }

    private static class LoadConfig implements InterstitialAdLoadConfigBuilder, InterstitialLoadAdConfig {
        private InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }
}
