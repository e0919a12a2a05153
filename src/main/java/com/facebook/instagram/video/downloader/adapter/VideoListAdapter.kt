/*
 * Shows downloaded videos and native ad rows together in one RecyclerView, all backed by a shared
 * CopyOnWriteArrayList of VideoModel in which a type below 50 is a video row and 50 or above gets
 * the ad layout. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder either fills a video row or fills an ad row. A video row loads its
 * duration and cover on a worker thread and wires share, delete and play taps. An ad row creates
 * and loads that slot's NativeAd on first bind and renders it once loaded. addVideo appends
 * downloads and lets maybeAddAd append further ad slots, and each list change is paired with a
 * notify call so positions stay in step.
 */
package com.facebook.instagram.video.downloader.adapter

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.WtvApplication
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.VideoModel
import com.facebook.instagram.video.downloader.util.ConvertUtils
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.ToastUtils
import com.facebook.instagram.video.downloader.util.VideoDetail
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils

import java.io.File
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The list given here is the one the adapter edits in place: addVideo, maybeAddAd, the delete
 * dialog and the ad no-fill handlers all add to or remove from the caller's list directly.
 */
class VideoListAdapter(videoList: CopyOnWriteArrayList<VideoModel>, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val videos = videoList
    private val context = context
    /**
     * The pattern has no digit before the point, so values under one megabyte lose their leading
     * zero, e.g. 0.5 formats as ".50"; the bind step puts the "0" back.
     */
    private val sizeFormat = java.text.DecimalFormat("#.00")
    /**
     * Returned by getItemViewType and compared in onCreateViewHolder and onBindViewHolder; any
     * value other than VIEW_TYPE_VIDEO gets the ad layout.
     */
    private val VIEW_TYPE_VIDEO = 1
    private val VIEW_TYPE_AD = 2
    /**
     * One NativeAd per slot type (51, 52, 53), created on the first bind of a row of that type and
     * reused afterwards. All rows of the same type therefore share one ad object and its listener.
     */
    private var firstAd: NativeAd? = null
    private var secondAd: NativeAd? = null
    private var thirdAd: NativeAd? = null

    /**
     * Any view type other than VIEW_TYPE_VIDEO falls to the ad layout, so the two constants are
     * the only values expected here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == VIEW_TYPE_VIDEO) {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_download_manager_prime, parent, false)
            return VideoHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_download_ad_layout, parent, false)
            return AdHolder(itemView)
        }
    }

    /**
     * The row kind is decided again from the list at bind time, so videos[position] must still
     * hold the row the RecyclerView asked for.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        //video
        if (getItemViewType(position) == VIEW_TYPE_VIDEO) {
            val videoHolder = holder as VideoHolder
            // The click listeners below capture this model object, so share and play act on it
            // even if the row later moves. The delete confirmation is the exception: it reads the
            // holder's position again when the user confirms.
            val videoModel = videos[position]

            // A null durationStr means the duration has not been read yet. It is read on a worker
            // thread, and the text is written back on the UI thread if the holder still shows it.
            if (videoModel.durationStr == null) {
                ThreadUtils.postOnWorker(object : Runnable {
                    override fun run() {
                        // The duration is stored on the model first, then formatted with the same
                        // call as the else branch, so a later bind sees a non-null durationStr and
                        // skips the worker.
                        videoModel.duration = VideoDetail.getDuration(videoModel, context)
                        Log.d("duration", "" + videoModel.durationStr)
                        videoModel.durationStr = ConvertUtils.millis2FitTimeSpanWith(videoModel.duration, 4)
                        ThreadUtils.postOnUI(object : Runnable {
                            override fun run() {
                                // getOrNull returns null when adapterPosition is -1 or past the
                                // end after a removal. The identity check (===) then also rejects
                                // a holder that now shows a different model.
                                if (videos.getOrNull(videoHolder.adapterPosition) === videoModel) videoHolder.duration.text = videoModel.durationStr
                            }

                        })
                    }
                })
            } else {
                // A string that is already present is rebuilt from duration with the same
                // argument, so the text always follows the current duration value.
                videoModel.durationStr = ConvertUtils.millis2FitTimeSpanWith(videoModel.duration, 4)
            }
            // A null cover sends the lookup to a worker thread. The result is stored on the model,
            // so later binds of this row take the else branch and hand the cover straight to
            // Glide.
            if (videoModel.cover == null) {
                ThreadUtils.postOnWorker(object : Runnable {
                    override fun run() {
                        Log.d("thumbnail", "downadapter get thumbnail")
                        VideoDetail.getDuration(videoModel, context)
                        videoModel.cover = VideoDetail.getOnlineThumbnail(videoModel, context)
                        ThreadUtils.postOnUI(object : Runnable {
                            override fun run() {
                                // The holder may have been rebound to another row meanwhile.
                                if (videos.getOrNull(videoHolder.adapterPosition) !== videoModel) return
                                Log.d("thumbnail", "downadapter set thumbnail")
                                // The placeholder and error images are the same drawable, so a
                                // missing or failed cover looks the same as one still loading.
                                // Glide is given the application, so the request is not tied to an
                                // activity's lifecycle.
                                val options = RequestOptions().error(R.drawable.video).placeholder(R.drawable.video)
                                Glide.with(WtvApplication.getInstance()).applyDefaultRequestOptions(options).load(videoModel.cover).transition(DrawableTransitionOptions.withCrossFade( 300)).into(videoHolder.cover)
                            }

                        })

                    }
                })
            } else {
                val options = RequestOptions().error(R.drawable.video).placeholder(R.drawable.video)
                Glide.with(WtvApplication.getInstance()).applyDefaultRequestOptions(options).load(videoModel.cover).transition(DrawableTransitionOptions.withCrossFade( 300)).into(videoHolder.cover)

            }
            // Sharing runs only when the file is on disk; otherwise the user sees the
            // file_not_exist toast.
            videoHolder.share.setOnClickListener {
                LogUtils.logShare(videoModel.url)

                val share = Intent()
                share.action = Intent.ACTION_SEND

                // The path is built by plain string joining, so filePath needs a trailing
                // separator to name the same file as File(filePath, title) in the delete handler.
                val filePath = videoModel.filePath + videoModel.title
                val file = File(filePath)

                if (file.exists()) {
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        var uri = VideoDetail.getVideoContentUri(context, file)
                        if(uri == null){
                            uri = FileProvider.getUriForFile(context, WtvApplication.getInstance().packageName + ".fileprovider", file)
                        }
                        uri
                    } else {
                        Uri.fromFile(file)
                    }

                    // The read grant lets the receiving app open the content URI. It is set here
                    // and added again below, with the same flag either way.
                    share.flags = FLAG_GRANT_READ_URI_PERMISSION
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    share.type = "video/*"
                    share.putExtra(Intent.EXTRA_TEXT, "I have just downloaded an video by VIDI - video downloader for social platform ! Come and watch it  https://play.google.com/store/apps/details?id=com.facebook.instagram.video.downloader&referrer=utm_source%3Dvideoshare")
                    share.addFlags(FLAG_GRANT_READ_URI_PERMISSION)

                    // With no app able to take the share, the tap does nothing and no message is
                    // shown.
                    try {
                        context.startActivity(share)
                    } catch (ex: android.content.ActivityNotFoundException) {
                    }
                } else {
                    ToastUtils.show(context.getString(R.string.file_not_exist))
                }
            }

            // Deletion waits for the user to confirm in a dialog; Cancel only logs the choice.
            videoHolder.delete.setOnClickListener {
                if (context == null) {
                } else {
                    AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.alert))
                            .setMessage(context.getString(R.string.ask_delete))
                            .setPositiveButton(context.getString(R.string.yes)) { _, _ ->
                                val confirmedPosition = holder.adapterPosition
                                // The position is read when the user confirms, not when the row
                                // was bound, because rows may shift while the dialog is open. The
                                // size check skips removal when that position is now past the end.
                                if (confirmedPosition < videos.size) {
                                    videos.removeAt(confirmedPosition)
                                    this.notifyItemRemoved(confirmedPosition)
                                    // Rebinding from the removed index onward refreshes every
                                    // later row, whose positions each dropped by one.
                                    this.notifyItemRangeChanged(confirmedPosition, videos.size)
                                }

                                val mDaoSession = GreenDaoManager.getInstance().getmDaoSession()
                                val videoModelDao = mDaoSession.videoModelDao
                                // The database record is deleted by the model's id whether or not
                                // the row removal above ran.
                                videoModelDao.deleteByKey(videoModel.id)
                                LogUtils.logDeleteVideo(videoModel.url)
                                // Without write permission only the permission request is made,
                                // with code 2020, and the file stays on disk while its record is
                                // already gone. The cast needs the adapter's context to be an
                                // Activity.
                                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(context as Activity, arrayOf(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE), 2020)
                                } else {
                                    val filePath = videoModel.filePath
                                    // File(parent, child) joins the two parts itself, unlike the
                                    // string join used by share and play.
                                    val file = File(filePath, videoModel.title)
                                    if (file.exists()) {
                                        file.delete()
                                    }

                                }
                            }
                            .setNegativeButton(context.getString(R.string.cancel)) { _, _ ->
                                LogUtils.logCancelDelete(videoModel.url)
                            }
                            .show()
                }
            }


            // This may still be null while the worker is reading the duration; the worker's UI
            // post fills it in later.
            videoHolder.duration.text = videoModel.durationStr
            videoHolder.title.text = videoModel.title
            // Bytes are shown as megabytes with two decimals. For example, 3145728 bytes is 3.0
            // and shows "3.00MB", while 524288 bytes is 0.5, formats as ".50" and becomes
            // "0.50MB".
            var size = sizeFormat.format(videoModel.size * 1.0 / (1024 * 1024)) + "MB"
            if (size.startsWith("."))
                size = "0" + size
            videoHolder.videoSize.text = size
            // Tapping the cover opens the file in a video viewer. It always uses the FileProvider
            // URI from N on, without the content lookup that share tries first.
            videoHolder.cover.setOnClickListener {
                LogUtils.logPlay(videoModel.url)
                val intent = Intent()
                val filePath = videoModel.filePath + videoModel.title
                val file = File(filePath)
                if (file.exists()) {
                    // The same version split as in share: FileProvider from N on, a plain file URI
                    // below.
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(context, WtvApplication.getInstance().packageName + ".fileprovider", file)
                    } else {
                        Uri.fromFile(file)
                    }
                    Log.d("play", uri.toString())
                    intent.flags = FLAG_GRANT_READ_URI_PERMISSION
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "video/*")
                    // A missing viewer app is only logged.
                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log.e("error", "notfound", e)
                    }

                } else {
                    ToastUtils.show(context.getString(R.string.file_not_exist))
                }

            }

            // Same viewer intent as the cover tap, but a missing viewer app is ignored without a
            // log.
            videoHolder.play.setOnClickListener {
                LogUtils.logPlay(videoModel.url)

                val intent = Intent()
                val filePath = videoModel.filePath + videoModel.title
                val file = File(filePath)
                if (file.exists()) {
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(context, WtvApplication.getInstance().packageName + ".fileprovider", file)
                    } else {
                        Uri.fromFile(file)
                    }

                    intent.flags = FLAG_GRANT_READ_URI_PERMISSION
                    intent.action = Intent.ACTION_VIEW
                    intent.setDataAndType(uri, "video/*")

                    try {
                        context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                    }
                } else {
                    ToastUtils.show(context.getString(R.string.file_not_exist))
                }
            }

            // Tapping the title card builds the same viewer intent for the model's file. It shows
            // no toast, because there is no existence check on this path.
            videoHolder.titleLine.setOnClickListener {
                LogUtils.logPlay(videoModel.url)

                val intent = Intent()
                val filePath = videoModel.filePath + videoModel.title
                val file = File(filePath)
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(context, WtvApplication.getInstance().packageName + ".fileprovider", file)
                } else {
                    Uri.fromFile(file)
                }

                intent.flags = FLAG_GRANT_READ_URI_PERMISSION
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(uri, "video/*")

                try {
                    context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        } else {
            // The row's type picks one of the three ad slots. Each slot's NativeAd is created and
            // loaded only on the first bind of that type; later binds reuse it and render only
            // once it reports loaded.
            val nativeAd = if (videos[position].type == 51) {
                if (firstAd == null) {
                    // The string passed as the second argument is the placement id the ad is
                    // requested under.
                    firstAd = NativeAd(context, "FB_PLACEMENT_ID_1")
                    firstAd?.setAdListener(object : NativeAdListener {
                        override fun onAdClicked(p0: Ad?) {
                            Log.d("fbad_onAdClicked", p0?.placementId)
                        }

                        override fun onMediaDownloaded(p0: Ad?) {
                            Log.d("fbad_MediaD", p0?.placementId)
                        }

                        // The listener's position was captured when the ad was first created. On
                        // no-fill the row there is removed only if it still holds this slot type,
                        // so a video that shifted into that index is never removed.
                        override fun onError(p0: Ad?, p1: AdError?) {
                            Log.d("fbad_download1", p1?.errorMessage)
                            Log.d("fbad_download1", p1?.errorCode.toString())

                            if (p1?.errorCode == AdError.NO_FILL.errorCode) {
                                if (position < videos.size) {
                                    if (videos[position].type == 51) {
                                        videos.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videos.size)
                                    }
                                }
                            }
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                            Log.d("fbad_mpression", p0?.placementId)
                        }

                        override fun onAdLoaded(p0: Ad?) {
                            Log.d("fbad_onAdLoaded", p0?.placementId)
                            Log.d("fbad_onAdLoaded_", position.toString())

                            // Rebinding this position runs the ad branch again, which now sees
                            // isAdLoaded and fills the views.
                            notifyItemChanged(position)
                        }

                    })
                    // Loading is asynchronous; its result arrives through onAdLoaded or onError.
                    firstAd?.loadAd()
                }
                firstAd
            } else if (videos[position].type == 52) {
                if (secondAd == null) {
                    // The second slot follows the same steps as the first: create once, attach the
                    // listener, load.
                    secondAd = NativeAd(context, "FB_PLACEMENT_ID_2")
                    secondAd?.setAdListener(object : NativeAdListener {
                        override fun onAdClicked(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onMediaDownloaded(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onError(p0: Ad?, p1: AdError?) {
                            Log.d("fbad_download", p1?.errorMessage)
                            Log.d("fbad_download", p1?.errorCode.toString())

                            // No-fill removes the row only while it is still a type 52 row at the
                            // captured position.
                            if (p1?.errorCode == AdError.NO_FILL.errorCode) {
                                if (position < videos.size) {
                                    if (videos[position].type == 52) {
                                        videos.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videos.size)
                                    }
                                }
                            }
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onAdLoaded(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)

                            // Same rebind-on-load step as the first slot, using the position of
                            // the first row bound with this type.
                            notifyItemChanged(position)
                        }

                    })
                    secondAd?.loadAd()
                }
                secondAd
            } else if (videos[position].type == 53) {
                if (thirdAd == null) {
                    // The third slot repeats the pattern. maybeAddAd can append several type 53
                    // rows, and all of them show this single ad.
                    thirdAd = NativeAd(context, "FB_PLACEMENT_ID_3")
                    thirdAd?.setAdListener(object : NativeAdListener {
                        override fun onAdClicked(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onMediaDownloaded(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onError(p0: Ad?, p1: AdError?) {
                            Log.d("fbad_download", p1?.errorMessage)
                            Log.d("fbad_download", p1?.errorCode.toString())

                            // No-fill removes only the type 53 row at the captured position; any
                            // other type 53 rows stay.
                            if (p1?.errorCode == AdError.NO_FILL.errorCode) {
                                if (position < videos.size) {
                                    if (videos[position].type == 53) {
                                        videos.removeAt(position)
                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, videos.size)
                                    }
                                }
                            }
                        }

                        override fun onLoggingImpression(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)
                        }

                        override fun onAdLoaded(p0: Ad?) {
                            Log.d("fbad_download", p0?.placementId)

                            notifyItemChanged(position)
                        }

                    })
                    thirdAd?.loadAd()
                }
                thirdAd
            } else {
                // Any other ad-range type, such as 50, gets no ad, and the row keeps whatever its
                // views held before.
                null
            }

            val adViewHolder = holder as AdHolder
            // The AdChoices container is cleared on every bind, so a recycled holder never stacks
            // a second AdChoices view. The new one is added at index 0.
            adViewHolder.getAdChoicesContainer().removeAllViews()
            // Until the ad reports loaded, nothing below runs, so a recycled holder still shows
            // the texts from its previous bind.
            if (nativeAd?.isAdLoaded != true) {
            } else {
                if (context != null) {
                    val nativeAdTitle = adViewHolder.getAdTitle()
                    nativeAdTitle.text = nativeAd.advertiserName

                    val nativeAdBody = adViewHolder.getAdBody()
                    nativeAdBody.text = nativeAd.adBodyText

                    /* Render native ad social context */
                    val nativeAdSocialContext = adViewHolder.getAdSocialContext()
                    nativeAdSocialContext.text = nativeAd.adSocialContext

                    val sponsoredLabel = adViewHolder.getAdSponsoredLabel()
                    sponsoredLabel.text = nativeAd.sponsoredTranslation

                    /* Render call to action */
                    val nativeAdCallToAction = adViewHolder.getCallToActionButton()
                    nativeAdCallToAction.text = nativeAd.adCallToAction
                    // The button is hidden when the ad has no call to action, though its text is
                    // still set.
                    nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.GONE

                    /* Render ad choices */
                    val adChoicesView = AdChoicesView(context, nativeAd, true)
                    adViewHolder.getAdChoicesContainer().addView(adChoicesView, 0)

                    // Only these three views are registered as click targets, so taps on the
                    // title, body or labels do not open the ad.
                    val clickableViews = ArrayList<View>()
                    clickableViews.add(adViewHolder.getAdIcon())
                    clickableViews.add(adViewHolder.getMediaView())
                    clickableViews.add(adViewHolder.getCallToActionButton())

                    // Registration ties the ad to this holder's root, media and icon views; the
                    // icon is passed cast to MediaView.
                    nativeAd.registerViewForInteraction(adViewHolder.getAdView(), adViewHolder.getMediaView(), adViewHolder.getAdIcon() as MediaView, clickableViews)
                }
            }
        }
    }

    /**
     * Scans the list backward from the end, counting rows until it reaches the most recent ad row
     * (type above 50). With no ad row it returns, so it only follows an ad already in the list.
     * After a 51 it appends a 52 once two or more rows follow. After a 52 or 53 it appends a 53
     * once three or more follow. For example, [51, v, v] gains 52, and [52, v, v, v] gains 53.
     */
    private fun maybeAddAd() {
        var count = 0
        var i = videos.size - 1
        var adFound = false
        var type = -1
        while (true) {
            if (i < 0) {
                break
            }
            // A type of exactly 50 counts as a video here, although getItemViewType gives it the
            // ad layout.
            if (videos[i].type > 50) {
                adFound = true
                type = videos[i].type
                break
            }

            count++
            i--
        }

        if (!adFound) {
            return
        }

        if (type == 51) {
            if (count >= 2) {
                val video = VideoModel()
                video.type = 52
                // The ad row's title holds its placement id string; the ad branch of
                // onBindViewHolder goes by type only.
                video.title = "FB_PLACEMENT_ID_2"
                videos.add(video)

                notifyItemInserted(videos.size - 1)
            }
        } else if (type >= 52) {
            if (count >= 3) {
                val video = VideoModel()
                video.type = 53
                video.title = "FB_PLACEMENT_ID_3"
                videos.add(video)

                notifyItemInserted(videos.size - 1)
            }
        }
    }

    /**
     * Any id already in the list is ignored. With exactly one row present, the new video goes in
     * front of it and no ad check runs. Otherwise it is appended and maybeAddAd may append an ad
     * after it.
     */
    fun addVideo(video: VideoModel) {
        val index = findPositionById(video.id)
        if (index != -1) {
            return
        } else {
            if (videos.size == 1) {
                videos.add(0, video)
                notifyItemInserted(0)
            } else {
                videos.add(video)
                notifyItemInserted(videos.size - 1)

                maybeAddAd()
            }
        }
    }


    override fun getItemCount(): Int {
        return videos.size
    }

    /**
     * A linear scan returning the index of the first row whose id matches, or -1 when none does.
     */
    fun findPositionById(id: Long): Int {
        for (v in videos) {
            if (id == v.id) {
                return videos.indexOf(v)
            }
        }
        return -1
    }

    /**
     * Rebinds the row for this id, so changed fields such as the size show up; unknown ids are
     * ignored.
     */
    fun refreshVideo(id: Long) {
        val index = findPositionById(id)
        if (index != -1) {
            Log.d("update", "" + index)
            notifyItemChanged(index)
        }
    }

    /**
     * Looks up the row's views once per holder so binds reuse them; every id must exist in the
     * video row layout.
     */
    inner class VideoHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView
        val duration: TextView
        val title: TextView
        val share: ImageView
        val delete: ImageView
        val play: ImageView
        val videoSize: TextView
        val titleLine: CardView

        init {
            cover = view.findViewById(R.id.cover)
            duration = view.findViewById(R.id.duration)
            title = view.findViewById(R.id.title)
            share = view.findViewById(R.id.share)
            delete = view.findViewById(R.id.delete)
            play = view.findViewById(R.id.play)
            videoSize = view.findViewById(R.id.video_size)
            titleLine = view.findViewById(R.id.title_line)
        }
    }

    /**
     * Types below 50 are video rows; 50 and above use the ad layout, matching the 51 to 53 slot
     * types that maybeAddAd appends.
     */
    override fun getItemViewType(position: Int): Int {
        if (videos[position].type < 50) {
            return VIEW_TYPE_VIDEO
        } else {
            return VIEW_TYPE_AD
        }
    }

    /**
     * Holds the ad row's views, looked up once from the ad layout, behind getters that the ad
     * branch of onBindViewHolder uses for rendering and registration.
     */
    inner class AdHolder constructor(view: View) : RecyclerView.ViewHolder(view) {
        private val adView: View
        private val mediaView: MediaView
        private val adTitle: TextView
        private val adBody: TextView
        private val adSocialContext: TextView
        private val adSponsoredLabel: TextView
        private val callToActionButton: Button
        private val adIcon: AdIconView
        private val adChoicesContainer: LinearLayout

        init {
            adView = view
            mediaView = view.findViewById(R.id.native_ad_media)
            adTitle = view.findViewById(R.id.native_ad_title)
            adBody = view.findViewById(R.id.native_ad_body)
            adSocialContext = view.findViewById(R.id.native_ad_social_context)
            adSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label)
            callToActionButton = view.findViewById(R.id.native_ad_call_to_action)
            adIcon = view.findViewById(R.id.native_ad_icon)
            adChoicesContainer = view.findViewById(R.id.ad_choices_container)
        }

        /**
         * The root view is passed to registerViewForInteraction as the ad's container.
         */
        fun getAdView(): View {
            return adView
        }

        fun getMediaView(): MediaView {
            return mediaView
        }

        fun getAdTitle(): TextView {
            return adTitle
        }

        fun getAdBody(): TextView {
            return adBody
        }

        fun getAdSocialContext(): TextView {
            return adSocialContext
        }

        fun getAdSponsoredLabel(): TextView {
            return adSponsoredLabel
        }

        fun getCallToActionButton(): Button {
            return callToActionButton
        }

        /**
         * The icon's declared type is AdIconView; the ad branch casts it to MediaView when
         * registering.
         */
        fun getAdIcon(): AdIconView {
            return adIcon
        }

        fun getAdChoicesContainer(): LinearLayout {
            return adChoicesContainer
        }

    }
}
