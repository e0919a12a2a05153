package com.facebook.instagram.video.downloader.util;

import android.content.Context;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengUtil {

    /**
     * The device id the analytics console asks for when a test device is added, as JSON.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
