/*
 * Drives single app parts under Robolectric without going through an activity flow: HTTPS factory
 * helpers, the time-span formatter, a pager whose swiping can be locked, the web views that show
 * load progress, their nested-scroll behaviour and the NestedCustom site header. Views are built
 * straight from the application context. Only the drag test places its tree in an activity window
 * and measures and lays it out by hand. Every web view variant goes through one shared helper that
 * feeds progress values to the view's own chrome client, so all variants are held to the same
 * show-then-hide rule.
 */
package com.facebook.instagram.video.downloader

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.PagerAdapter
import com.facebook.instagram.video.downloader.util.ConvertUtils
import com.facebook.instagram.video.downloader.util.HttpsUtils
import com.facebook.instagram.video.downloader.view.widget.NoScrollViewPager
import com.facebook.instagram.video.downloader.webclient.FlexWebview
import com.facebook.instagram.video.downloader.webclient.NestedCustom
import com.facebook.instagram.video.downloader.webclient.ProgressWebView
import com.facebook.instagram.video.downloader.webclient.VideoWebViewClient
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class PartsForCallersTest {
    /**
     * A getter, so each use reads the application that Robolectric set up for the running test
     * rather than one captured when the class was built.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Test
    fun httpsFactoriesTrustThePlatformOrTheGivenCertificatesAndFallBackSafely() {
        assertNotNull(HttpsUtils.createSSLSocketFactory())
        // The certificate is taken from the accepted issuers of HttpsUtils.UnSafeTrustManager, so
        // the test needs no certificate file. Its encoded DER bytes are fed back as the only
        // certificate stream.
        val certificate = HttpsUtils.UnSafeTrustManager.acceptedIssuers.first()
        val pinned = HttpsUtils.getSslSocketFactory(null, null, null, arrayOf(ByteArrayInputStream(certificate.encoded)))
        assertNotNull(pinned.sSLSocketFactory)
        // The trust manager built from the streams accepts exactly that one issuer, in an array
        // equal to the single-element input.
        assertArrayEquals(arrayOf(certificate), pinned.trustManager.acceptedIssuers)
        // With no certificate streams, the returned trust manager is the very UnSafeTrustManager
        // object, checked by identity.
        assertSame(HttpsUtils.UnSafeTrustManager, HttpsUtils.getSslSocketFactory(null, null, null, null).trustManager)
    }

    @Test
    fun millisShowInUnitsDownToThePrecision() {
        // 90_061_000 ms is 86_400_000 (one day) + 3_600_000 (one hour) + 60_000 (one minute) +
        // 1_000 (one second), so precision 4 names all four units.
        assertEquals("1天1小时1分钟1秒", ConvertUtils.millis2FitTimeSpan(90_061_000, 4))
        // Precision 2 keeps only the two largest units, day and hour, and drops the minute and
        // second.
        assertEquals("1天1小时", ConvertUtils.millis2FitTimeSpan(90_061_000, 2))
        // Below one second no unit is reached and the result is empty, while zero gives null, so
        // callers must handle both.
        assertEquals("", ConvertUtils.millis2FitTimeSpan(500, 4))
        assertNull(ConvertUtils.millis2FitTimeSpan(0, 4))
    }

    @Test
    fun noScrollPagerTakesNoSwipeUntilAllowed() {
        val pager = NoScrollViewPager(context)
        // ViewPager ignores touch when it has no adapter or no pages, so two blank pages give it
        // something to swipe.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = 2
            override fun isViewFromObject(view: View, page: Any) = view === page
            override fun instantiateItem(container: ViewGroup, position: Int) = View(context).also { container.addView(it) }
        }
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 50f, 0)
        // Locked by default, the pager neither intercepts nor consumes the down event.
        assertFalse(pager.onInterceptTouchEvent(down))
        assertFalse(pager.onTouchEvent(down))
        pager.setNoScroll(false)
        // Once unlocked, ViewPager's own handling consumes the same down event.
        assertTrue(pager.onTouchEvent(down))
    }

    /**
     * Reaches the chrome client that the view installed on itself through its Robolectric shadow
     * and calls it directly. At 40 the bar must be visible and show 40, and at 100 it must be
     * GONE.
     */
    private fun assertProgressHidesWhenLoaded(webView: WebView, bar: ProgressBar) {
        val chrome = shadowOf(webView).webChromeClient
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals(40, bar.progress)
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun webViewsBuiltFromCodeOrALayoutShowProgressUntilLoaded() {
        val fromCode = ProgressWebView(context, null)
        // ProgressWebView holds its progress bar as child 0.
        assertProgressHidesWhenLoaded(fromCode, fromCode.getChildAt(0) as ProgressBar)
        val nested = NestedCustom(context)
        // NestedCustom sets a VideoWebViewClient on its inner web view and keeps its progress bar
        // as child 2.
        assertTrue(shadowOf(nested.webview).webViewClient is VideoWebViewClient)
        assertProgressHidesWhenLoaded(nested.webview, nested.getChildAt(2) as ProgressBar)

        // The constructors a layout inflates with.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "match_parent")
            .addAttribute(android.R.attr.layout_height, "match_parent")
            .build()
        // Each view is built with the attribute-set constructor and added to a FlexWebview, as
        // inflation would do, then checked like the ones built from code.
        val frame = FlexWebview(context, attrs)
        frame.addView(ProgressWebView(context, attrs))
        frame.addView(NestedCustom(context, attrs))
        val inflated = frame.getChildAt(0) as ProgressWebView
        assertProgressHidesWhenLoaded(inflated, inflated.getChildAt(0) as ProgressBar)
        val nestedInflated = frame.getChildAt(1) as NestedCustom
        assertProgressHidesWhenLoaded(nestedInflated.webview, nestedInflated.getChildAt(2) as ProgressBar)
    }

    @Test
    fun dragScrollsTheNestedParentAsFarAsTheFingerMoves() {
        val web = ProgressWebView(context, null)
        // A frame at least 1000 px tall inside a 100 by 100 NestedScrollView leaves up to 900 px
        // for the parent to scroll.
        val parent = NestedScrollView(context).apply { addView(FrameLayout(context).apply { minimumHeight = 1000; addView(web) }) }
        // Setting the tree as an activity's content attaches it to a window. Measure and layout
        // then fix the parent at 100 by 100 explicitly.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(parent, ViewGroup.LayoutParams(100, 100))
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        parent.layout(0, 0, 100, 100)
        // Each event is at the finger's place in the web view, which moves up as the parent scrolls.
        for ((action, fingerY) in listOf(MotionEvent.ACTION_DOWN to 100, MotionEvent.ACTION_MOVE to 90, MotionEvent.ACTION_MOVE to 80, MotionEvent.ACTION_MOVE to 70)) {
            // The finger sits at 100, 90, 80 and 70 on screen. Because the web view moves up by
            // scrollY, its local y is fingerY plus scrollY, e.g. 80 + 10 = 90 for the second move.
            web.onTouchEvent(MotionEvent.obtain(0, 0, action, 10f, (fingerY + parent.scrollY).toFloat(), 0))
        }
        // Three moves of 10 px each add up to the 30 px the parent scrolled.
        assertEquals(30, parent.scrollY)
    }

    @Test
    fun nestedCustomHeaderClicksReachItsListener() {
        val nested = NestedCustom(context)
        val clicked = ArrayList<String>()
        nested.setListener(object : NestedCustom.SiteClickListener {
            override fun onFacebookClick() { clicked.add("facebook") }
            override fun onLiveLeakClick() { clicked.add("liveleak") }
            override fun onVuclipClick() { clicked.add("vuclip") }
            override fun onInstagramClick() { clicked.add("instagram") }
            override fun onVimeoClick() { clicked.add("vimeo") }
        })
        // Each header row is clicked once, in an order unlike the listener's method order. The
        // recorded list therefore shows which method each row calls and that each click calls only
        // one.
        for (id in listOf(R.id.fb_layout, R.id.ins_layout, R.id.vimeo_layout, R.id.vuclip_layout, R.id.live_leak_layout)) {
            nested.findViewById<View>(id).performClick()
        }
        assertEquals(listOf("facebook", "instagram", "vimeo", "vuclip", "liveleak"), clicked)
    }
}
