/*
 * Shows a list of VideoModel items that can be downloaded, each row with a title, a size in MB, a
 * cover image and an action button. A size of 0 or a missing cover starts a ThreadUtils worker job
 * that fetches the value and writes it back onto the model. The result is then applied on the UI
 * thread only if the holder still shows that same model. Tapping the title or the action button
 * starts a download. The adapter makes sure the wtv_download folder exists, notifies the optional
 * listener, posts the model on RxBus under "ADD_DOWN_TASK", removes the row and shows a toast.
 */
package com.facebook.instagram.video.downloader.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.WtvApplication
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.HttpUtils
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.VideoDetail
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils
import com.hwangjr.rxbus.RxBus
import java.io.File
import java.text.DecimalFormat
import java.util.concurrent.CopyOnWriteArrayList

class PopularAdapter(
    val context: Context?,
    val list: CopyOnWriteArrayList<VideoModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used by bind and by the worker's UI callback alike. For example, 1572864 bytes gives 1.5 MB
     * and "1.50MB", always with two decimals.
     */
    private val sizeFormat = DecimalFormat("#.00")

    interface OnPopularUrlListener {
        fun onPopularUrlSelected(url: String?)
    }

    private var listener: OnPopularUrlListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_item_popu_down, parent, false)
        return PopularViewHolder(view)
    }


    override fun getItemCount(): Int {
        return list.size
    }


    inner class PopularViewHolder (itemView : View) : RecyclerView.ViewHolder(itemView) {
        val sizeView: TextView
        val titleView: TextView
        val actionView: ImageView
        val coverView: ImageView

        init {
            sizeView = itemView.findViewById(R.id.video_size)
            titleView = itemView.findViewById(R.id.title)
            actionView = itemView.findViewById(R.id.action)
            coverView = itemView.findViewById(R.id.cover)
        }
    }


    @SuppressLint("SetTextI18n")

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position2: Int) {
        val viewHolder = holder as PopularViewHolder
        val videoModel: VideoModel = list[viewHolder.adapterPosition]
        // A size of 0 is taken to mean "not yet known" and starts a fetch. Until the fetch
        // completes, the text set further down (about "0.00MB") stays on screen.
        if (videoModel.size == 0L) {
            viewHolder.sizeView.text = "0MB"
            ThreadUtils.postOnWorker {
                val url = videoModel.url
                // The fetched length is stored on the shared model, so later binds of the same
                // item skip the fetch once it is nonzero. If the fetch returns 0 again, the next
                // bind fetches again.
                videoModel.size = HttpUtils.getLength(url).toLong()
                ThreadUtils.postOnUI {
                    // The holder may have been rebound to another video while the size was fetched.
                    if (list.getOrNull(viewHolder.adapterPosition) !== videoModel) return@postOnUI
                    var sizeText =
                        sizeFormat.format(videoModel.size * 1.0 / (1024 * 1024)) + "MB"
                    if (sizeText.startsWith(".")) {
                        sizeText = "0$sizeText"
                    }
                    viewHolder.sizeView.text = sizeText
                }
            }
        }
        // Worked example: 524288 bytes is 0.5 MB, which "#.00" formats as ".50", and the prefix
        // step turns that into "0.50MB".
        var sizeText = sizeFormat.format(videoModel.size * 1.0 / (1024 * 1024)) + "MB"
        // "#.00" drops the leading zero for sizes below 1 MB
        if (sizeText.startsWith(".")) {
            sizeText = "0$sizeText"
        }
        viewHolder.sizeView.text = sizeText
        viewHolder.titleView.text = videoModel.title
        // The title and action listeners run the same download steps.
        viewHolder.titleView.setOnClickListener {
            // The position is read again at click time because earlier removals shift rows. The
            // range check skips a holder that is no longer bound, whose adapterPosition is -1.
            val position = viewHolder.adapterPosition
            if (position >= 0 && position < list.size) {
                val url = videoModel.url
                LogUtils.logDownload(url ?: "null")
                val root = Environment.getExternalStorageDirectory()
                val dir = File(
                    root.absolutePath
                            + "/wtv_download/"
                )
                // The folder under the external storage root is created only when it is missing.
                // An existing folder is left as it is.
                if (!dir.exists()) {
                    dir.mkdirs()
                    Log.d("file:", dir.path)
                }
                listener?.onPopularUrlSelected(videoModel.url)
                // Subscribers registered on RxBus for the "ADD_DOWN_TASK" tag receive this model.
                // The row is removed only after this post.
                RxBus.get().post("ADD_DOWN_TASK", videoModel)
                list.removeAt(position)
                // notifyItemRemoved animates the removed row. notifyItemRangeChanged then rebinds
                // the rows after it, so their listeners see current positions.
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, list.size)
                Toast.makeText(
                    context,
                    context?.getString(R.string.start_downloading),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }

        // With no cover yet, the default image is shown while a thumbnail is fetched on a worker
        // thread and stored on the model. The thumbnail is loaded only if context is not null and
        // the holder still shows this video.
        if (videoModel.cover == null) {
            viewHolder.coverView.setImageResource(R.drawable.video)
            ThreadUtils.postOnWorker {
                Log.d("thumbnail", "popu get thumbnail")
                // Storing the cover on the model means a later bind of the same item takes the
                // else branch and loads it directly.
                videoModel.cover =
                    VideoDetail.getOnlineThumbnail(videoModel, context)
                ThreadUtils.postOnUI {
                    if (context != null && list.getOrNull(viewHolder.adapterPosition) === videoModel) {
                        Log.d("thumbnail", "popu set thumbnail")
                        Glide.with(WtvApplication.getInstance())
                            .applyDefaultRequestOptions(
                                RequestOptions()
                                    .error(R.drawable.video)
                                    .placeholder(R.drawable.video)
                            )
                            .load(videoModel.cover)
                            .transition(DrawableTransitionOptions.withCrossFade(300))
                            .into(viewHolder.coverView)
                    }
                }
            }
        } else if (context != null) {
            // Cover already known: Glide loads it through the application instance, with the video
            // drawable as both placeholder and error image and a 300 ms crossfade.
            Glide.with(WtvApplication.getInstance())
                .applyDefaultRequestOptions(
                    RequestOptions()
                        .error(R.drawable.video)
                        .placeholder(R.drawable.video)
                )
                .load(videoModel.cover)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(viewHolder.coverView)
        }
        // Same steps as the title listener: folder check, listener callback, RxBus post, removal
        // and toast.
        viewHolder.actionView.setOnClickListener {
            val position = viewHolder.adapterPosition
            if (position >= 0 && position < list.size) {
                val url = videoModel.url
                LogUtils.logDownload(url ?: "null")
                val root = Environment.getExternalStorageDirectory()
                val dir = File(
                    root.absolutePath
                            + "/wtv_download/"
                )
                if (!dir.exists()) {
                    dir.mkdirs()
                    Log.d("file:", dir.path)
                }
                listener?.onPopularUrlSelected(videoModel.url)
                RxBus.get().post("ADD_DOWN_TASK", videoModel)
                list.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, list.size)
                Toast.makeText(
                    context,
                    context?.getString(R.string.start_downloading),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }

    }

    /**
     * The listener is optional. With none set, the download is still posted on RxBus and the row
     * is still removed.
     */
    fun setListener(listener: OnPopularUrlListener) {
        this.listener = listener
    }
}
