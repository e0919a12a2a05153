package com.facebook.instagram.video.downloader

import android.util.Log
import android.webkit.JavascriptInterface
import com.hwangjr.rxbus.RxBus
import org.json.JSONException
import org.json.JSONObject

class JsInterface {

    /**
     * Page script calls these on a WebView bridge thread, not the main thread, so posts leave from
     * there.
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getSource(html: String) {
        Log.d(tag, html)
        // Throws JSONException when the text is not JSON or has no "src".
        val string = JSONObject(html).getString("src")
        Log.d(tag, string)
        if (string != null && string.length > 0) {
            RxBus.get().post("download", string)
        }
    }

    @JavascriptInterface
    fun getMp4(html: String) {
        Log.d(tag, html)
        if (html.length > 0) {
            RxBus.get().post("download", html)
        }
    }

    @JavascriptInterface
    fun log(type: String) {
        Log.d(tag, type)
    }

    private val tag = "InJavaScriptLocalObj"
}
