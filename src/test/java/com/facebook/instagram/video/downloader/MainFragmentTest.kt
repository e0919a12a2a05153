/*
 * Tests the browsing page of MainActivity. Its WebView is driven by bus posts, shared intents,
 * header controls and the back key, and pages it finds fill a download popup. The WebView is a
 * Robolectric shadow, so the tests read its last loaded URL and call its client's callbacks
 * directly to stand for real page loads. Popups are read as the application's latest PopupWindow,
 * and a bus subscriber captures the task that a tap hands to the downloader.
 */
package com.facebook.instagram.video.downloader

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.facebook.instagram.video.downloader.model.KeyAction
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.BusAction
import com.facebook.instagram.video.downloader.util.JsUtil
import com.facebook.instagram.video.downloader.util.MatcherUtil
import com.facebook.instagram.video.downloader.util.config.Config
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import stubs.server.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest : AppTest() {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var webView: WebView

    private fun open(intent: Intent? = null) {
        controller = launch(MainActivity::class.java, intent)
        activity = controller.get()
        webView = activity.findViewById(R.id.web_view)
    }

    /**
     * A getter, so every read returns the URL most recently passed to loadUrl.
     */
    private val loaded get() = shadowOf(webView).lastLoadedUrl
    private val client get() = shadowOf(webView).webViewClient
    private val popup: PopupWindow get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /**
     * The expected search URL for free text, with the query encoded by Uri.encode.
     */
    private fun search(text: String) = "https://www.google.com/search?q=" + Uri.encode(text)

    /**
     * Records every video posted on ADD_DOWN_TASK. The test registers it only around the tap that
     * should post.
     */
    class AddedTasks {
        val videos = ArrayList<VideoModel>()

        @Subscribe(tags = [Tag(BusAction.ADD_DOWN_TASK)])
        fun add(video: VideoModel) {
            videos.add(video)
        }
    }

    @Test
    fun keyActionFromSearchLoadsALinkOrSearchesTextAndSetsTheClientsAction() {
        open()
        // A KeyAction holding a link loads the link itself; one holding plain text loads a search
        // for it.
        RxBus.get().post(BusAction.LOAD_URL_FROM_SEARCH, KeyAction("https://vimeo.com/1", "paste"))
        idle()
        assertEquals("https://vimeo.com/1", loaded)
        RxBus.get().post(BusAction.LOAD_URL_FROM_SEARCH, KeyAction("funny cats", "search"))
        idle()
        assertEquals(search("funny cats"), loaded)

        // With the action "search", a listed site's script is injected as its resources load.
        JsUtil.domainMap["example.com"] = "javascript:found()"
        client.onPageStarted(webView, "https://example.com/", null)
        client.onLoadResource(webView, "https://example.com/app.js")
        // The injected script is loaded through the main looper, so it appears only after idle.
        idle()
        assertEquals("javascript:found()", loaded)
    }

    @Test
    fun sharesLoadOnResumeOnceAsLinkOrSearch() {
        // The shared text holds a link inside other words, and only the link is loaded.
        open(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://www.instagram.com/p/x"))
        assertEquals("https://www.instagram.com/p/x", loaded)
        // The stored INTENT is empty once the share has loaded, and that is what keeps a later
        // resume from loading it again.
        assertEquals("", Config.get(Config.SharedConfig.INTENT))

        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "cute dogs"))
        // A new intent takes effect on the next resume, so pause and resume come after newIntent.
        controller.pause().resume()
        assertEquals(search("cute dogs"), loaded)
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://vimeo.com/2")))
        controller.pause().resume()
        assertEquals("https://vimeo.com/2", loaded)

        webView.loadUrl("about:blank")
        // With no new intent, a resume leaves the page the user opened.
        controller.pause().resume()
        assertEquals("about:blank", loaded)
        // A share with no text loads nothing.
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain"))
        controller.pause().resume()
        assertEquals("about:blank", loaded)
    }

    @Test
    fun foundVideoIsListedOnceAndTappingItHandsItToTheDownloader() {
        open()
        val url = "https://scontent.cdninstagram.com/v/clip.mp4?x=1"
        client.onLoadResource(webView, url)
        // The same URL arrives twice, as a loaded resource and through JsInterface.getMp4, and the
        // popup must still list it once.
        JsInterface().getMp4(url)
        idle()
        activity.findViewById<View>(R.id.download).performClick()
        val list = popup.contentView.findViewById<RecyclerView>(R.id.popular_list)
        // The popup's list only creates its rows after a measure and a layout pass.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(MatcherUtil.getName(url), row.findViewById<TextView>(R.id.title).text.toString())

        val tasks = AddedTasks()
        RxBus.get().register(tasks)
        // finally unregisters the subscriber even if the tap throws, so it never stays on the bus
        // for later tests.
        try {
            row.findViewById<View>(R.id.title).performClick()
            idle()
        } finally {
            RxBus.get().unregister(tasks)
        }
        val video = tasks.videos.single()
        assertEquals(url, video.url)
        // The task is set to save into the wtv_download folder, and the tapped row leaves the
        // popup list.
        assertTrue(video.filePath!!.endsWith("/wtv_download/"))
        assertEquals(0, list.adapter!!.itemCount)
    }

    /**
     * A minimal main-frame GET request with no headers, built for shouldInterceptRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun youtubeGetsTheNoticePageAndVimeosConfigGivesItsMiddleRendition() {
        open()
        // A YouTube page is intercepted and replaced by an HTML notice with the
        // please_download_from_other_websites text.
        val notice = client.shouldInterceptRequest(webView, request("https://m.youtube.com/watch?v=1"))!!
        assertEquals("text/html", notice.mimeType)
        assertTrue(notice.data.reader().readText().contains(activity.getString(R.string.please_download_from_other_websites)))

        val folder = File(activity.cacheDir, "vimeo").apply { mkdirs() }
        // There are three progressive renditions, 1280, 640 and 960 wide. Sorted by width, the
        // middle one is 960, not 640, which is the middle one in list order.
        File(folder, "config").writeText("""{"request": {"files": {"progressive": [
            {"width": 1280, "url": "https://cdn.example/1280.mp4"}, {"width": 640, "url": "https://cdn.example/640.mp4"},
            {"width": 960, "url": "https://cdn.example/960.mp4"}]}}}""")
        // The stub serves this folder, so "$base/config" returns the JSON above.
        val stub = StubServer(folder)
        val base = stub.start()
        try {
            client.onPageStarted(webView, "https://vimeo.com/1", null)
            // The config request itself is not intercepted (null). The app is expected to read the
            // config on its own, and the test waits for the popup to list its rendition.
            assertNull(client.shouldInterceptRequest(webView, request("$base/config?player=1")))
            activity.findViewById<View>(R.id.download).performClick()
            val list = popup.contentView.findViewById<RecyclerView>(R.id.popular_list)
            waitUntil { list.adapter!!.itemCount > 0 }
            list.measure(0, 0)
            list.layout(0, 0, 1000, 1000)
            val title = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title)
            assertEquals("960.mp4", title.text.toString())
        } finally {
            stub.server.shutdown()
        }
    }

    @Test
    fun headerAddressBoxPasteAndShake() {
        open()
        // The Instagram header entry loads the Instagram home page.
        activity.findViewById<View>(R.id.ins_layout).performClick()
        assertEquals("https://www.instagram.com", loaded)

        val address = activity.findViewById<EditText>(R.id.address)
        address.setText("vimeo cats")
        // IME_ACTION_GO on text that is not a link starts a search.
        address.onEditorAction(EditorInfo.IME_ACTION_GO)
        assertEquals(search("vimeo cats"), loaded)

        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "copied text"))
        // A paste from the context menu logs a paste event.
        address.onTextContextMenuItem(android.R.id.paste)
        assertTrue(analytics().any { it.startsWith("onEvent paste") })

        // Frames advance only with the clock, step by step, so the shake can be seen under way.
        ShadowChoreographer.setPaused(true)
        RxBus.get().post(BusAction.SHAKE, "www.instagram.com")
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        // After five 20 ms frames (100 ms), the download button has moved sideways.
        assertNotEquals(0f, activity.findViewById<View>(R.id.download).translationX)
    }

    @Test
    fun backGoesToTheHomePageThenWebHistoryThenTheExitPopup() {
        open()
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        pager.currentItem = 1
        // Back on another page first returns the pager to page 0.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)

        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressed()
        // While the WebView can go back, the back key calls goBack exactly once.
        assertEquals(1, shadowOf(webView).goBackInvocations)

        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressed()
        // With no web history left, the back key opens the exit popup instead of closing the
        // screen.
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.exit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun lastDownloadLeavingShowsTheFinishedPopupToRateAndViewThem() {
        open()
        val video = VideoModel().apply {
            id = 7
            title = "done.mp4"
            filePath = RuntimeEnvironment.getApplication().cacheDir.absolutePath + "/"
            size = 10
            // size equals currentSize, so the video counts as complete.
            currentSize = 10
        }
        RxBus.get().post(BusAction.ADD_DOWN_TASK, video)
        idle()
        // Finishing the only added task is what brings up the finished popup.
        RxBus.get().post(BusAction.FINISH_DOWN_TASK, video)
        idle()
        assertTrue(popup.isShowing)
        assertTrue(analytics().any { it.startsWith("onEvent showFinishPopu") })

        val rate = popup.contentView.findViewById<Button>(R.id.rate)
        // Rate stays disabled until a star is picked; picking the third star enables it and stores
        // 3 in RATE.
        assertFalse(rate.isEnabled)
        popup.contentView.findViewById<View>(R.id.star3).performClick()
        assertTrue(rate.isEnabled)
        rate.performClick()
        assertEquals(3, Config.get(Config.SharedConfig.RATE, 0))
        assertFalse(popup.isShowing)

        RxBus.get().post(BusAction.SHOW_FINISHED, "")
        idle()
        // The popup's view button switches the pager to page 2.
        popup.contentView.findViewById<View>(R.id.view).performClick()
        idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.mViewPager).currentItem)
    }
}
