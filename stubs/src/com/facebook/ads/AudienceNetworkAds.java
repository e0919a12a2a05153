/*
 * Stand-in for Facebook Audience Network (com.facebook.ads): the served SDK keeps its code in a dex
 * file that the JVM cannot load. This is a plain ad service that never fills: every load answers
 * AdError.NO_FILL on the main thread, nothing is ever loaded, and its views are plain layouts.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize: ads never fill here");
    }
}
