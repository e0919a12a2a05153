/*
 * Drives the main screen through a tab switch, a click on the download button, a page start and a
 * pause, then reads the analytics lines that AppTest collects from the log. It checks that each
 * kind of entry arrives: lifecycle calls, the tab click, the popup event with its parameters, page
 * start and end, and a reported error.
 */
package com.facebook.instagram.video.downloader

import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest : AppTest() {

    @Test
    fun eventsPagesAndErrorsOfTheAppReachTheAnalyticsLog() {
        val controller = launch(MainActivity::class.java)
        val activity = controller.get()
        activity.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_dashboard
        activity.findViewById<View>(R.id.download).performClick()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // The page start is given a content URI rather than an http link, and the
        // MalformedURLException the test expects in the error report can only come from it.
        shadowOf(webView).webViewClient.onPageStarted(webView, "content://media/external/file/1", null)
        // The pause comes before any check, so the onPause and onPageEnd entries are already
        // written when the log is read.
        controller.pause()

        val log = analytics()
        assertTrue(log.contains("onResume MainActivity"))
        assertTrue(log.contains("onEvent click_tab Progress"))
        assertTrue(log.any { it.startsWith("onEvent showPopu {") && it.contains("download_url=") && it.contains("source_src=") })
        assertTrue(log.contains("onPageStart 首页"))
        assertTrue(log.contains("onPageEnd 首页"))
        assertTrue(log.contains("onPause MainActivity"))
        assertTrue(log.any { it.startsWith("reportError java.net.MalformedURLException") })
    }
}
