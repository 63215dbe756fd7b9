// Stand-in for Audience Network's NativeAdBase (com.facebook.ads): there is no ad server here, so
// loadAd reports onError to the config's listener, posted on the main looper (unless destroy() came
// first), and an ad never has assets.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    public void destroy() {
        destroyed = true;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(NativeLoadAdConfig config) {
        final NativeAdListener listener = ((LoadConfig) config).listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && listener != null) {
                listener.onError(this, new AdError(1000, "No ad server (stand-in)."));
            }
        });
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    public interface NativeLoadAdConfig {
    }

    private static class LoadConfig implements NativeAdLoadConfigBuilder, NativeLoadAdConfig {
        private NativeAdListener listener;

        @Override
        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public NativeLoadAdConfig build() {
            return this;
        }
    }
}
