/*
 * Lists download tasks, each row showing the title, total size, downloaded size, cover, a progress
 * bar, a pause/resume button and a delete button. Pause/resume state lives in the action view's
 * tag under R.id.action, where "start" means running. PauseResumeListener flips that tag, calls
 * DownloadUtils.pauseTask or addTask and updates video.type. Deleting a row removes the task from
 * DownloadUtils, from the list and from the GreenDao table by id. findPosition, removeVideo,
 * insertItem and getVideo let other code update the list by id or by index.
 */
package com.facebook.instagram.video.downloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.daimajia.numberprogressbar.NumberProgressBar
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.WtvApplication
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.DownloadUtils
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.config.Config
import java.text.DecimalFormat

class ProgressAdapter(
    private val videoList: ArrayList<VideoModel>,
    private val mContext: Context
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val sizeFormat = DecimalFormat("#.00")


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_progress_manager, parent, false)
        return ProgressViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ProgressViewHolder
        // Unlike the other adapters here, this one reads the model with the position argument.
        val videoModel = videoList[position]

        viewHolder.titleView.text = videoModel.title
        // Rewritten on every bind, so a recycled progress bar always carries the id of the model
        // it now shows.
        viewHolder.progressBar.tag = videoModel.id
        // For example, 3145728 bytes gives "3.00MB".
        var sizeText = sizeFormat.format(videoModel.size * 1.0 / (1024 * 1024)) + "MB"
        // "#.00" drops the leading zero for sizes below 1 MB
        if (sizeText.startsWith(".")) {
            sizeText = "0$sizeText"
        }
        viewHolder.sizeView.text = sizeText
        if (videoModel.cover != null) {
            Glide.with(WtvApplication.getInstance())
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .error(R.drawable.video)
                        .placeholder(R.drawable.video)
                )
                .load(videoModel.cover).transition(DrawableTransitionOptions.withCrossFade(300))
                .into(viewHolder.coverView)
        } else {
            // Clearing cancels any Glide load still pending for the recycled view, so an earlier
            // row's cover cannot land on top of the default image.
            Glide.with(WtvApplication.getInstance()).clear(viewHolder.coverView)
            viewHolder.coverView.setImageResource(R.drawable.video)
        }
        // Ends with "/": for example, 1048576 downloaded bytes gives "1.00MB/".
        var currentSize =sizeFormat.format(videoModel.currentSize*1.0/(1024*1024)) + "MB/"
        if (currentSize.startsWith(".")) {
            currentSize = "0$currentSize"
        }
        viewHolder.currentSizeView.text = currentSize
        // The bar starts at 0 on every bind, whatever currentSize holds.
        viewHolder.progressBar.setProgress(0)
        // Config.START shows the pause icon with tag "start". Any other type shows the download
        // icon with tag "pause", which PauseResumeListener reads on click.
        if (videoModel.type == Config.START) {
            viewHolder.actionView.setImageResource(R.drawable.new_pause)
            viewHolder.actionView.setTag(R.id.action, "start")
        } else {
            viewHolder.actionView.setImageResource(R.drawable.new_download)
            viewHolder.actionView.setTag(R.id.action, "pause")
        }

        // A fresh listener is created on each bind and bound to this holder and this model.
        viewHolder.actionView.setOnClickListener(PauseResumeListener(viewHolder, videoModel))

        // The steps run in this order: stop the task in DownloadUtils, remove the row from the
        // list and the screen, then delete the stored record by the model's id.
        viewHolder.closeView.setOnClickListener {
            LogUtils.logDelete(videoModel.url)
            DownloadUtils.getInstance().deleteTask(videoModel)
            videoList.remove(videoModel)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, videoList.size)
            val mDaoSession =
                GreenDaoManager.getInstance().getmDaoSession()
            val videoModelDao =
                mDaoSession.videoModelDao
            videoModelDao.deleteByKey(videoModel.id)
        }
    }

    /**
     * Adds the row and also starts the download. insertItem only adds the row.
     */
    fun addVideo(video: VideoModel) {
        videoList.add(video)
        notifyItemInserted(videoList.size - 1)
        DownloadUtils.getInstance().addTask(video)
    }

    /**
     * Decides from the action view's tag, not from video.type. For example, tag "start" leads to
     * pauseTask, type PAUSE and tag "pause", and the next click leads to addTask, type START and
     * tag "start".
     */
    class PauseResumeListener(private val holder: ProgressViewHolder, private val video: VideoModel) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            if (holder.actionView.getTag(R.id.action) == "start") {
                DownloadUtils.getInstance().pauseTask(video)
                holder.actionView.setImageResource(R.drawable.new_download)
                video.type = Config.PAUSE
                holder.actionView.setTag(R.id.action, "pause")
            } else {
                holder.actionView.setImageResource(R.drawable.new_pause)
                // Resuming goes through addTask. No separate resume call is made.
                DownloadUtils.getInstance().addTask(video)
                video.type = Config.START
                holder.actionView.setTag(R.id.action, "start")
            }
        }
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    inner class ProgressViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        val coverView: ImageView = rootView.findViewById(R.id.cover)
        val titleView: TextView = rootView.findViewById(R.id.title)
        val sizeView: TextView = rootView.findViewById(R.id.video_size)
        val closeView: ImageView = rootView.findViewById(R.id.close)
        val progressBar: NumberProgressBar = rootView.findViewById(R.id.progress)
        val actionView: ImageView = rootView.findViewById(R.id.action)
        val currentSizeView: TextView = rootView.findViewById(R.id.current)
    }


    /**
     * A linear scan that returns the index of the first model with a matching id, or -1 when no
     * model has that id.
     */
    fun findPosition(id: Long): Int {
        for (v in videoList) {
            if (id == v.id) {
                return videoList.indexOf(v)
            }
        }
        return -1
    }

    fun removeVideo(video: VideoModel) {
        // The position is looked up by id before the model leaves the list, since afterwards it
        // could no longer be found.
        val position = findPosition(video.id)
        videoList.remove(video)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, videoList.size)

    }

    fun insertItem(item: VideoModel) {
        videoList.add(item)
        notifyItemInserted(videoList.size - 1)
    }

    /**
     * Returns null when index is at or past the end of the list.
     */
    fun getVideo(index: Int): VideoModel? {
        return if (index < videoList.size) {
            videoList[index]
        } else null
    }
}
