/*
 * Shows short toasts from any thread by posting them to the UI thread. It uses the application
 * context, so no activity needs to be alive.
 */
package com.facebook.instagram.video.downloader.util;

import android.widget.Toast;

import com.facebook.instagram.video.downloader.WtvApplication;
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils;
import com.facebook.instagram.video.downloader.util.config.Config;

/**
 * Short toasts on the main thread, whichever thread asks.
 */
public class ToastUtils {

    public static void show(final String text) {
        // Posting lets background threads call show, since a toast must be made on a thread with a
        // Looper.
        ThreadUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(WtvApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shown only while Config.IS_DEBUG is set.
     */
    public static void debugShow(String text) {
        // When the flag is off, the text is dropped and nothing is posted.
        if (Config.IS_DEBUG) {
            show(text);
        }
    }
}
