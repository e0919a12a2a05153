/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK keeps its code in a dex
 * file that the JVM cannot load. This is a plain ad service that never fills: every load answers
 * AdError.NO_FILL on the main thread, nothing is ever loaded, and its views are plain layouts.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdError(AdError.NO_FILL);
        });
    }

    public void loadAds(NativeAdBase.MediaCacheFlag flag) {
        loadAds();
    }

    public boolean isLoaded() {
        return false;
    }

    public NativeAd nextNativeAd() {
        return null;
    }
}
