/*
 * Shows finished downloads from the greenDAO store in a RecyclerView, with ad rows mixed in. On
 * view creation it sets up the list, loads the stored rows, then registers on RxBus. Finish and
 * update events then reach the adapter and the store, and each pause writes finished rows back.
 * videoList is the one list shared by loading, the adapter, scrolling and saving.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.adapter.VideoListAdapter
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.model.VideoModelDao
import com.facebook.instagram.video.downloader.util.AdUtils
import com.facebook.instagram.video.downloader.util.BusAction
import com.facebook.instagram.video.downloader.util.config.Config
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.CopyOnWriteArrayList

class DownloadManagerFragment : BaseScreenFragment() {
    /**
     * Copy-on-write, so the save loop works over a snapshot; the same instance is handed to every
     * adapter built here.
     */
    private val videoList = CopyOnWriteArrayList<VideoModel>()
    private lateinit var adapter: VideoListAdapter
    /**
     * Looked up from rootView on each access, so it works only while the view exists.
     */
    private val download_recycler: RecyclerView get() = rootView.findViewById(R.id.download_recycler)

    override fun getPageName(): String = "下载完成页"
    override fun getLayoutId(): Int = R.layout.fragment_download_manager

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        loadVideos()
        // Registered last, so the lateinit adapter is set before any bus event reaches a handler
        // that uses it.
        registerBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the registration in onViewCreated, so events stop arriving once the view is
        // gone.
        RxBus.get().unregister(this)
    }

    override fun initViews() {
        download_recycler.layoutManager = LinearLayoutManager(context)
        adapter = VideoListAdapter(videoList, this.context!!)
        download_recycler.adapter = adapter
    }

    private fun registerBus() {
        RxBus.get().register(this)
    }

    private fun loadVideos() {
        val videoModelDao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
        val builder = videoModelDao.queryBuilder()
            .where(VideoModelDao.Properties.Type.eq(Config.FINISH))
            .orderAsc(VideoModelDao.Properties.Id)
        // A recreated view lists the stored rows afresh.
        videoList.clear()
        // With no finished rows, the list holds only one type-51 ad row; otherwise builder.list()
        // runs the query again below.
        if (builder.list().size == 0) {
            val model = VideoModel()
            model.type = 51
            model.title = AdUtils.FB_BANNER_ID_FINISH_1
            videoList.add(model)
        } else {
            // Ad entries are interleaved between the downloaded videos
            for (video in builder.list()) {
                // Each stored row is copied field by field into a new VideoModel before it is
                // listed.
                val modelCopy = VideoModel()
                modelCopy.title = video.title
                modelCopy.durationStr = video.durationStr
                modelCopy.duration = video.duration
                modelCopy.cover = video.cover
                modelCopy.filePath = video.filePath
                modelCopy.id = video.id
                modelCopy.size = video.size
                modelCopy.url = video.url
                modelCopy.type = video.type
                modelCopy.currentSize = video.currentSize

                videoList.add(modelCopy)

                // Sizes count the ads already added. Video 1 gives size 1, so ad 51 follows. Video
                // 3 gives size 4, so ad 52 follows. Video 6 gives size 8, and every third video
                // after it (sizes 12, 16 and so on) gets ad 53.
                if (videoList.size == 1) {
                    val ad = VideoModel()
                    ad.type = 51
                    ad.title = AdUtils.FB_BANNER_ID_FINISH_1
                    videoList.add(ad)
                } else if (videoList.size == 4) {
                    val ad = VideoModel()
                    ad.type = 52
                    ad.title = AdUtils.FB_BANNER_ID_FINISH_2
                    videoList.add(ad)
                } else if (videoList.size >= 8) {
                    if ((videoList.size - 4) % 4 == 0) {
                        val ad = VideoModel()
                        ad.type = 53
                        ad.title = AdUtils.FB_BANNER_ID_FINISH_3
                        videoList.add(ad)
                    }
                }
            }
        }
        // Replaces the adapter from initViews with one built over the filled list.
        refreshAdapter()
    }

    private fun refreshAdapter() {
        adapter = VideoListAdapter(videoList, this.context!!)
        download_recycler.adapter = adapter
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(BusAction.FINISH_DOWN_TASK)])
    fun finishDownload(video: VideoModel) {
        Log.d("finish download ", video.id.toString())
        // Marked finished before saving, so both the onPause filter and the next load's query
        // include it.
        video.type = Config.FINISH
        adapter.addVideo(video)
        saveVideo(video)
    }

    private fun saveVideo(videoModel: VideoModel) {
        val videoModelDao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
        // insertOrReplace overwrites any row with the same key, so saving one video again keeps a
        // single record.
        videoModelDao.insertOrReplace(videoModel)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(BusAction.UPDATE_DOWN_TASK)])
    fun updateVideo(id: Long) {
        Log.d("update download ", id.toString())
        // Runs on the main thread, as the subscription declares, because it touches the adapter.
        adapter.refreshVideo(id)
    }

    @Subscribe(tags = [Tag(BusAction.SHOW_LAST)], thread = EventThread.MAIN_THREAD)
    fun showLast(str: String) {
        try {
            // Scrolls to the last row of the shared list; any exception from scrolling is ignored.
            download_recycler?.scrollToPosition(videoList.size - 1)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Writes back on every pause, so finished rows reach the store before the page leaves the
        // foreground.
        saveFinishedVideos()
    }

    private fun saveFinishedVideos() {
        val videoModelDao = GreenDaoManager.getInstance().getmDaoSession().videoModelDao
        for (model in videoList) {
            // Rows, ad rows included, are written only when their type equals Config.FINISH.
            if (model.type == Config.FINISH)
                videoModelDao.insertOrReplace(model)
        }
    }
}
