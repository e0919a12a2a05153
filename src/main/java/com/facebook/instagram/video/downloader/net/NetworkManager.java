/*
 * Holds one process-wide instance, created eagerly, that keeps the application context.
 */
package com.facebook.instagram.video.downloader.net;

import android.content.Context;

/**
 * Keeps the application context for the network layer.
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private Context context;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context rather than the given one avoids holding on to an
        // Activity passed in.
        this.context = context.getApplicationContext();
    }
}
