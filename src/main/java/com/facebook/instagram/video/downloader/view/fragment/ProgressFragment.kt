/*
 * Shows a fragment listing unfinished download tasks from a GreenDao table in a RecyclerView, with
 * one Facebook native ad above the list. On view creation the adapter is built first, because
 * loading stored tasks and handling bus events both go through it. Stored tasks are then loaded,
 * and the fragment subscribes to RxBus. The ad layout is prepared before ads are requested, since
 * the load callback binds into that layout. RxBus events add tasks, which are also saved to the
 * database, and remove finished ones; the subscription ends in onDestroyView.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdBase
import com.facebook.ads.NativeAdsManager
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.WtvApplication
import com.facebook.instagram.video.downloader.adapter.ProgressAdapter
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.model.VideoModelDao
import com.facebook.instagram.video.downloader.util.DownloadUtils
import com.facebook.instagram.video.downloader.util.config.Config
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

/**
 * Implements NativeAdsManager.Listener so that the ads manager calls onAdsLoaded and onAdError on
 * this fragment.
 */
class ProgressFragment : BaseScreenFragment(), NativeAdsManager.Listener {

    private var adContainer: ConstraintLayout? = null
    private var adChoicesContainer: RelativeLayout? = null
    private var adBannerContainer: RelativeLayout? = null
    private var adsManager: NativeAdsManager? = null
    private var adChoicesView: AdChoicesView? = null
    /**
     * Set once the ad layout has been put into the banner container, so later ad loads do not add
     * the same view a second time.
     */
    private var adViewAdded: Boolean = false

    private lateinit var adapter: ProgressAdapter
    /**
     * Backing list that is handed to every ProgressAdapter this fragment creates.
     */
    private val videos = arrayListOf<VideoModel>()

    override fun getPageName(): String? {
        return "下载进度页"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_progress
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews must run before loadTasks, because loadTasks calls adapter.findPosition on the
        // lateinit adapter.
        initViews()
        loadTasks()
        registerBus()
        initAdViews()
        loadNativeAds()
    }

    private fun registerBus() {
        RxBus.get().register(this)
        Log.d("progress:", "registered")
    }

    override fun onAdError(error: AdError?) {}

    private fun initAdViews() {
        adBannerContainer = rootView.findViewById(R.id.native_banner_ad_container)
        // Inflated without attaching to the banner container; it is added later in showNativeAd,
        // once an ad has loaded.
        adContainer = LayoutInflater.from(WtvApplication.getInstance().applicationContext).inflate(R.layout.native_ad_progress_top, adBannerContainer, false) as ConstraintLayout
        adChoicesContainer = adContainer!!.findViewById(R.id.ad_choices_container)
    }

    @SuppressWarnings("WrongConstant")
    private fun loadNativeAds() {
        // Asks for up to 10 ads; the listener is set before loadAds so that the result reaches
        // onAdsLoaded.
        adsManager = NativeAdsManager(context, "YOUR_PLACEMENT_ID", 10)
        adsManager?.setListener(this)
        adsManager?.loadAds(NativeAdBase.MediaCacheFlag.ALL)
    }

    override fun onAdsLoaded() {
        showNativeAd()
    }

    @SuppressWarnings("WrongConstant")
    fun showNativeAd() {
        if (adsManager == null) {
            return
        }

        // The ad layout is attached to the banner container only once
        if (!adViewAdded) {
            adViewAdded = true
            adBannerContainer?.addView(adContainer)
        }

        // Returns when the fragment has no activity, since AdChoicesView is built with the
        // activity.
        if (activity == null) {
            return
        }

        // nextNativeAd can return null; a second call is tried, and the method returns if that is
        // null as well.
        var ad = adsManager?.nextNativeAd()
        if (ad == null) {
            ad = adsManager?.nextNativeAd() ?: return
        }

        // The AdChoices view is created only for the first ad shown and is put at index 0 of its
        // container.
        if (adChoicesView == null) {
            adChoicesView = AdChoicesView(activity, ad, true)
            adChoicesContainer?.addView(adChoicesView, 0)
        }

        adBannerContainer?.visibility = View.VISIBLE

        bindAdViews(ad, adContainer!!)
    }

    /**
     * Fills the title, social context, sponsored label and call-to-action views in the given
     * layout from the ad. It then registers those four text views and the button as clickable,
     * with the icon view passed separately.
     */
    private fun bindAdViews(ad: NativeAd, containerView: View) {
        val nativeAdTitle = containerView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdSocialContext = containerView.findViewById<TextView>(R.id.native_ad_social_context)
        val sponsoredLabel = containerView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdIcon = containerView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdCallToAction = containerView.findViewById<Button>(R.id.native_ad_call_to_action)


        // Set the Text.
        nativeAdCallToAction.text = ad.adCallToAction
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdTitle.text = ad.advertiserName
        nativeAdSocialContext.text = ad.adSocialContext
        sponsoredLabel.text = ad.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews = ArrayList<View>()
        clickableViews.add(nativeAdCallToAction)
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdSocialContext)
        clickableViews.add(sponsoredLabel)


        // Register the clickable views for interaction.
        ad.registerViewForInteraction(
            containerView,
            nativeAdIcon,
            clickableViews
        )
    }


    /**
     * Handles events posted with the tag ADD_DOWN_TASK on the main thread. It adds the task to the
     * list, inserts its row, then hands the current RecyclerView to DownloadUtils.
     */
    @Subscribe(tags = [Tag("ADD_DOWN_TASK")], thread = EventThread.MAIN_THREAD)
    fun download(video: VideoModel) {
        Log.d("progress ", "add task" + video.id.toString())
        adapter.addVideo(video)
        saveVideo(video)
        DownloadUtils.getInstance().setRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_view))
    }

    private fun saveVideo(video: VideoModel) {
        val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
        mDaoSession.videoModelDao.insert(video)
    }

    /**
     * Handles FINISH_DOWNLOAD events by removing the task from the list. When the list becomes
     * empty, it posts SHOW_FINISH_ with an empty string as the payload.
     */
    @Subscribe(tags = [Tag("FINISH_DOWNLOAD")], thread = EventThread.MAIN_THREAD)
    fun finishDownload(video: VideoModel) {
        Log.d("finish download ", video.id.toString())

        adapter.removeVideo(video)
        if (adapter.itemCount == 0) {
            RxBus.get().post("SHOW_FINISH_", "")
        }
    }

    /**
     * For example, if stored rows have ids 1, 2 and 5 and row 2 is finished, rows 1 and 5 are
     * added in that order. A row is skipped if the adapter already has a position for its id.
     */
    private fun loadTasks() {
        val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
        // Rows not finished (type 3 means finished) and not listed yet are loaded, in ascending id
        // order.
        mDaoSession.videoModelDao.queryBuilder()
            .where(VideoModelDao.Properties.Type.notEq(Config.FINISH))
            .orderAsc(VideoModelDao.Properties.Id).list().filter { adapter.findPosition(it.id) == -1 }.forEach {
                // Builds a new VideoModel carrying the listed fields of the queried row, and that
                // new object is what gets added.
                val video = VideoModel().apply {
                    title = it.title; durationStr = it.durationStr; duration = it.duration
                    cover = it.cover; filePath = it.filePath; id = it.id; size = it.size
                    url = it.url; type = it.type; currentSize = it.currentSize
                }
                addVideoItem(video)
            }
    }

    /**
     * Because initViews has already set adapter, calls from loadTasks take the else branch. That
     * branch points DownloadUtils at the list and inserts the item through the adapter.
     */
    private fun addVideoItem(video: VideoModel) {
        if (adapter == null) {
            adapter = ProgressAdapter(videos, context!!).apply {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.adapter = this
            }
        } else {
            DownloadUtils.getInstance().setRecyclerView(view?.findViewById<RecyclerView>(R.id.recycler_view))
            adapter.insertItem(video)
        }
    }

    override fun initViews() {
        // A vertical LinearLayoutManager is set on the list before the adapter is attached.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ProgressFragment.context)
        }
        adapter = ProgressAdapter(videos, context!!).apply {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.adapter = this
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Matches the registration in onViewCreated, so bus events stop reaching the adapter once
        // the view is destroyed.
        RxBus.get().unregister(this)
    }

    companion object
}
