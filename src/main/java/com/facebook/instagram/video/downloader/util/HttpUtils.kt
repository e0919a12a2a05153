/*
 * Asks a URL for its content length over HttpURLConnection, giving -1 on an IOException or when
 * the server sends no length, and disconnects in every case.
 */
package com.facebook.instagram.video.downloader.util

import android.util.Log
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {
    fun getLength(url: String?): Int {
        var conn: HttpURLConnection? = null
        try {
            conn = URL(url).openConnection() as HttpURLConnection
            Log.d("getSize", conn.url.toString())
            // Reading contentLength makes the connection send the request, and disconnect in
            // finally still runs after this return.
            return conn.contentLength
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        } finally {
            if (conn != null) {
                conn.disconnect()
            }
        }
    }
}
