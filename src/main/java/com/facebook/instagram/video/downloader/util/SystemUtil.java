package com.facebook.instagram.video.downloader.util;

import android.os.Build;

public class SystemUtil {

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean aboveApiLevel(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
