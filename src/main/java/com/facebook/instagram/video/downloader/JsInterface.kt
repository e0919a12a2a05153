/*
 * Receives JavaScript calls from a web page and forwards each non-empty media URL as an RxBus
 * "download" event; getSource reads it from a JSON "src" field, getMp4 takes it directly.
 */
package com.facebook.instagram.video.downloader

import android.util.Log
import android.webkit.JavascriptInterface
import com.hwangjr.rxbus.RxBus
import org.json.JSONException
import org.json.JSONObject

class JsInterface {

    @JavascriptInterface
    @Throws(JSONException::class)
    fun getSource(json: String) {
        Log.d(tag, json)
        // getString throws JSONException when "src" is missing, so nothing is posted then.
        val src = JSONObject(json).getString("src")
        Log.d(tag, src)
        if (src != null && src.length > 0) {
            RxBus.get().post("download", src)
        }
    }

    @JavascriptInterface
    fun getMp4(url: String) {
        Log.d(tag, url)
        if (url.length > 0) {
            RxBus.get().post("download", url)
        }
    }

    @JavascriptInterface
    fun log(message: String) {
        Log.d(tag, message)
    }

    private val tag = "InJavaScriptLocalObj"
}
