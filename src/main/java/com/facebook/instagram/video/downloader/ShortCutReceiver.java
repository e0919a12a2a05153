/*
 * A broadcast receiver that only logs each broadcast it gets and does nothing else.
 */
package com.facebook.instagram.video.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ShortCutReceiver extends BroadcastReceiver {

    public ShortCutReceiver(){
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ShortCutReceiver", "onReceive: ");
    }
}
