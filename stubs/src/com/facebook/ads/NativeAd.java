/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK keeps its code in a dex
 * file that the JVM cannot load. This is a plain ad service that never fills: every load answers
 * AdError.NO_FILL on the main thread, nothing is ever loaded, and its views are plain layouts.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Nothing is ever loaded, so there is no ad to bind to the views. */
    public void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
    }

    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
    }
}
