/*
 * Drives the home browser screen: a WebView, an address bar, and popups for found videos and for
 * finished downloads. Text reaches load from the address bar, from the search screen over RxBus,
 * and from a share stored in Config that onResume consumes. load turns anything that is not a link
 * into a search and tells the client which action caused it. Video URLs posted on the download tag
 * become VideoModel rows in foundVideos, which the popup's adapter shows directly. onViewCreated
 * builds the views and both popups before registering on RxBus, and onDestroy unregisters.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.Spanned
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.instagram.video.downloader.JsInterface
import com.facebook.instagram.video.downloader.MainActivity
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.SearchActivity
import com.facebook.instagram.video.downloader.SettingActivity
import com.facebook.instagram.video.downloader.adapter.PopularAdapter
import com.facebook.instagram.video.downloader.model.KeyAction
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.AnimateUtils
import com.facebook.instagram.video.downloader.util.BusAction
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.MatcherUtil
import com.facebook.instagram.video.downloader.util.config.Config
import com.facebook.instagram.video.downloader.view.widget.Listen2PasteEditText
import com.facebook.instagram.video.downloader.webclient.ProgressWebHeaderView
import com.facebook.instagram.video.downloader.webclient.VideoWebViewClient
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

/**
 * The home page: a browser for the video sites. Links and searches arrive from the search screen
 * and from shares; the videos its pages play arrive on "download" and are offered in a list from
 * the download icon.
 */
class MainFragment : BaseScreenFragment() {
    private lateinit var addressView: Listen2PasteEditText
    private lateinit var downloadIcon: ImageView
    private lateinit var webView: ProgressWebHeaderView
    /**
     * One client is kept as a field, so the page listener, load and the popup logging all talk to
     * the same object.
     */
    private val client = VideoWebViewClient()

    /**
     * This list is PopularAdapter's own list, so rows added here appear in the popup once the
     * adapter is notified.
     */
    private val foundVideos = CopyOnWriteArrayList<VideoModel>()
    /**
     * URLs already offered. It is never cleared, so a URL found again on a later page is still
     * skipped for the fragment's life.
     */
    private val foundUrls = HashSet<String>()
    /**
     * The last id handed out, kept so that ids strictly increase even within one millisecond.
     */
    private var lastVideoId = 0L
    private lateinit var popularAdapter: PopularAdapter
    private lateinit var videosPopup: PopupWindow
    private lateinit var finishPopup: PopupWindow

    override fun getPageName(): String = Config.Const.MAIN_PAGE
    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupVideosPopup()
        setupFinishPopup()
        // Registered last, so no bus event can reach a handler before the views and popups it uses
        // exist.
        RxBus.get().register(this)
    }

    override fun initViews() {
        addressView = rootView.findViewById(R.id.address)
        downloadIcon = rootView.findViewById(R.id.download)
        webView = rootView.findViewById(R.id.web_view)

        // Any editor action, such as Enter, loads the typed text; returning true consumes the
        // action.
        addressView.setOnEditorActionListener { _, _, _ ->
            load(addressView.text.toString(), "search")
            true
        }
        rootView.findViewById<View>(R.id.search).setOnClickListener {
            startActivity(Intent(activity, SearchActivity::class.java))
        }
        rootView.findViewById<View>(R.id.setting).setOnClickListener {
            // webView.url is null before any page has loaded, so settings may receive no
            // current_url value.
            startActivity(Intent(activity, SettingActivity::class.java).putExtra("current_url", webView.url))
        }
        downloadIcon.setOnClickListener {
            // webView.url is null before the first load, so an empty string is logged instead.
            LogUtils.logShowPopu(webView.url ?: "", client.getCurrentSite())
            videosPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        }

        webView.settings.javaScriptEnabled = true
        // Page scripts can call JsInterface through the global name java_obj.
        webView.addJavascriptInterface(JsInterface(), "java_obj")
        client.setListener(object : VideoWebViewClient.PageEventListener {
            override fun onPageStarted(url: String) {
                // Keeps the address bar showing each page the client reports as started.
                addressView.setText(url)
            }

            override fun onPageCommitVisible(url: String) {
            }
        })
        webView.webViewClient = client
        webView.setListener(object : ProgressWebHeaderView.HeaderClickListener {
            // Header shortcuts go straight to loadUrl, not through load, so the client's key
            // action is left unchanged.
            override fun onFacebookClick() = openSite("facebook", "https://m.facebook.com")
            override fun onInstagramClick() = openSite("instagram", "https://www.instagram.com")
            override fun onVimeoClick() = openSite("vimeo", "https://vimeo.com")
            override fun onTwitterClick() = openSite("twitter", "https://mobile.twitter.com")
            override fun onVuclipClick() = openSite("vuclip", "https://m.vuclip.com")
            override fun onLiveLeakClick() = openSite("liveleak", "https://www.liveleak.com")
        })
    }

    private fun openSite(name: String, url: String) {
        LogUtils.logClickNavigation(name)
        webView.loadUrl(url)
    }

    /**
     * A link is loaded as it is, any other text is searched for. The action tells the client
     * whether the sites' scripts may load.
     */
    private fun load(text: String?, action: String) {
        // Trimming first means text made only of spaces counts as empty and loads nothing.
        val input = text?.trim()
        if (input.isNullOrEmpty()) return
        LogUtils.logKeyAction(action)
        // Set before loadUrl, so the client already holds the action when this load's page events
        // arrive.
        client.setKeyAction(action)
        // isNetworkUrl accepts only http and https links; other text, even example.com without a
        // scheme, is searched. For example, cat videos loads SEARCH_URL plus cat%20videos.
        webView.loadUrl(if (URLUtil.isNetworkUrl(input)) input else SEARCH_URL + Uri.encode(input))
    }

    @Subscribe(tags = [Tag(BusAction.LOAD_URL_FROM_SEARCH)], thread = EventThread.MAIN_THREAD)
    fun loadFromSearch(keyAction: KeyAction) {
        load(keyAction.url, keyAction.action)
    }

    /**
     * Loads what MainActivity stored from a share, once: a link as it is, text as a search.
     */
    override fun onResume() {
        super.onResume()
        val shared = Config.get(Config.SharedConfig.INTENT)
        if (shared.isNotEmpty()) {
            // Cleared before loading, so each share is loaded once and later resumes, such as
            // returning from settings, find it empty.
            Config.set(Config.SharedConfig.INTENT, "")
            LogUtils.logFromShare(Config.get(Config.SharedConfig.INTENT_SCHE))
            load(shared, "share")
        }
    }

    @Subscribe(tags = [Tag(BusAction.DOWN_LOAD)], thread = EventThread.MAIN_THREAD)
    fun addFoundVideo(url: String) {
        // add returns false for a URL already in the set, so the rest runs once per URL.
        if (!foundUrls.add(url)) return
        val video = VideoModel()
        // If three URLs arrive at time 1000, they get ids 1000, 1001 and 1002.
        lastVideoId = maxOf(System.currentTimeMillis(), lastVideoId + 1)
        video.id = lastVideoId
        video.url = url
        video.title = MatcherUtil.getName(url)
        // Only the folder is stored here; filePath holds no file name at this point.
        video.filePath = Environment.getExternalStorageDirectory().absolutePath + "/wtv_download/"
        video.type = Config.START
        foundVideos.add(video)
        // Only the new last position is announced, which matches add appending to the end of the
        // list.
        popularAdapter.notifyItemInserted(foundVideos.size - 1)
    }

    @Subscribe(tags = [Tag(BusAction.SHAKE)], thread = EventThread.MAIN_THREAD)
    fun shake(site: String) {
        // The site argument is not used; every event shakes the icon the same way.
        AnimateUtils.shakeKeyframe(downloadIcon, 10, 1000).start()
    }

    @Subscribe(tags = [Tag(BusAction.SHOW_FINISHED)], thread = EventThread.MAIN_THREAD)
    fun showFinishPopup(message: String) {
        // An event that arrives while the popup is open is ignored, so it is neither shown nor
        // logged twice.
        if (finishPopup.isShowing) return
        LogUtils.logShowFinishPopu(message)
        finishPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }

    private fun setupVideosPopup() {
        val view = LayoutInflater.from(context).inflate(R.layout.popu_download, null)
        popularAdapter = PopularAdapter(context, foundVideos)
        popularAdapter.setListener(object : PopularAdapter.OnPopularUrlListener {
            override fun onPopularUrlSelected(url: String?) {
                LogUtils.logDownloadFrom(url, client.getCurrentSite())
            }
        })
        val list = view.findViewById<RecyclerView>(R.id.popular_list)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = popularAdapter
        // A focusable popup takes touches and the back key; with outside touch on and a background
        // drawable set, a tap outside dismisses it.
        videosPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        videosPopup.isOutsideTouchable = true
        videosPopup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * The "downloads finished" popup: stars to rate the app (five open its store page) and a
     * button that shows the finished page.
     */
    private fun setupFinishPopup() {
        val view = LayoutInflater.from(context).inflate(R.layout.popu_finish, null)
        // Stars in order, so index 0 is the one-star button.
        val stars = listOf(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5).map { view.findViewById<ImageView>(it) }
        val rateButton = view.findViewById<Button>(R.id.rate)
        // One holder is shared by all five star listeners and the rate button, so the button reads
        // the star clicked last. It stays 0 if no star was clicked.
        val rating = Ref.IntRef()
        stars[0].setOnClickListener(RateOneStarListener(stars[0], stars[1], stars[2], stars[3], stars[4], rateButton, rating))
        stars[1].setOnClickListener(RateTwoStarListener(stars[0], stars[1], stars[2], stars[3], stars[4], rateButton, rating))
        stars[2].setOnClickListener(RateThreeStarListener(stars[0], stars[1], stars[2], stars[3], stars[4], rateButton, rating))
        stars[3].setOnClickListener(RateFourStarListener(stars[0], stars[1], stars[2], stars[3], stars[4], rateButton, rating))
        stars[4].setOnClickListener(RateFiveStarListener(stars[0], stars[1], stars[2], stars[3], stars[4], rateButton, rating))

        val word = getString(R.string.view)
        val message = SpannableString(getString(R.string.finish_message, word))
        // The word was passed as the format argument, so start is its first position in the
        // formatted message.
        val start = message.indexOf(word)
        message.setSpan(OrangeLinkSpan(), start, start + word.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.finish_message).text = message
        view.setOnClickListener(NoOpClickListener)

        finishPopup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        finishPopup.setOnDismissListener(NoOpDismissListener)
        rateButton.setOnClickListener {
            // Saved and logged even when no star was chosen, in which case the value is 0.
            Config.set(Config.SharedConfig.RATE, rating.element)
            LogUtils.logFeedback(rating.element.toString())
            // Only a rating of 5 opens this package's store page; any other rating just closes the
            // popup.
            if (rating.element == 5) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + requireContext().packageName)))
            }
            finishPopup.dismiss()
        }
        view.findViewById<View>(R.id.view).setOnClickListener {
            // Posts SHOW_LAST with an empty payload for whichever subscriber shows the finished
            // page.
            RxBus.get().post(BusAction.SHOW_LAST, "")
            finishPopup.dismiss()
        }
    }

    /**
     * Back goes through the web history first, then offers to leave the app.
     */
    fun handleBack(activity: MainActivity) {
        // Each back press steps one page back in the WebView; the exit popup appears only when
        // there is no history left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity.showExitPopup()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onViewCreated, so bus events stop reaching this fragment
        // once it is destroyed.
        RxBus.get().unregister(this)
    }

    companion object {
        /**
         * The search text is appended URI-encoded by load.
         */
        private const val SEARCH_URL = "https://www.google.com/search?q="
        /**
         * The app's own package name is appended to form its store page link.
         */
        private const val STORE_URL = "https://play.google.com/store/apps/details?id="
    }
}
