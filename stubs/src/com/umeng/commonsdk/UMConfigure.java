/*
 * Stand-in for Umeng's UMConfigure, which no public registry serves: init only writes to the
 * Android log, as the MobclickAgent stand-in does with each event.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("MobclickAgent", "init " + context.getPackageName() + " device type " + deviceType);
    }
}
