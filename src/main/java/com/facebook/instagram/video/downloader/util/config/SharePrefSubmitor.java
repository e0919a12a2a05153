package com.facebook.instagram.video.downloader.util.config;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes to memory at once and to disk in the background.
 */
public class SharePrefSubmitor {

    public static void submit(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
