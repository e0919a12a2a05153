/*
 * Runs video downloads through ApiFactory's download call on the RxJava io scheduler, writes each
 * body into the video's file with a RandomAccessFile, and mirrors progress into the matching
 * ProgressAdapter row. addTask chooses a fresh or ranged request from the video's saved
 * currentSize. startDownload copies bytes in 1024-byte chunks and calls updateProgress after each
 * chunk. updateProgress turns the byte count into a percentage and chooses an error, completion or
 * progress branch. pauseTask and deleteTask stop a copy loop only by removing the video id from
 * runningDownloads, which the loop checks before every chunk is written.
 */
package com.facebook.instagram.video.downloader.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.instagram.video.downloader.R;
import com.facebook.instagram.video.downloader.WtvApplication;
import com.facebook.instagram.video.downloader.adapter.ProgressAdapter;
import com.facebook.instagram.video.downloader.model.VideoModel;
import com.facebook.instagram.video.downloader.net.ApiFactory;
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils;
import com.facebook.instagram.video.downloader.util.config.Config;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Produce;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that runs downloads on the io scheduler and writes their progress into the rows of a
 * RecyclerView whose adapter is a ProgressAdapter. A download counts as running only while its
 * video id is a key in runningDownloads.
 */
public class DownloadUtils {

    private static final String TAG = "DownloadUtils";
    /**
     * Maps each video id to its subscription. Membership is the running flag: the copy loop reads
     * it on every chunk, so removing a key stops that download after its current read.
     */
    private static Map<Long, Disposable> runningDownloads = new ConcurrentHashMap<>();
    /**
     * Collects each subscription startDownload creates; entries leave it only through delete in
     * pauseTask and deleteTask.
     */
    private static CompositeDisposable compositeDisposable = new CompositeDisposable();
    private static ArrayList<VideoModel> pauseTask = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Shared formatter for the MB labels; its two-digit fraction limit is set in setRecyclerView.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * Reassigned from the RecyclerView on every updateProgress call and read later by the error
     * runnable on the UI thread.
     */
    private ProgressAdapter adapter;
    private String sizeText;
    /**
     * Shared by all downloads: it is set back to true when a download's body arrives and cleared
     * after the first progress update writes the total size label, so that label is written once
     * per started body.
     */
    private boolean hasNoSize = true;

    private static DownloadUtils instance = new DownloadUtils();

    public static DownloadUtils getInstance() {
        return instance;
    }

    /**
     * Until a view is set, updateProgress skips every branch, including completion and the
     * FINISH_DOWNLOAD post.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        numberFormat.setMaximumFractionDigits(2);
        this.recyclerView = recyclerView;
    }

    /**
     * Acts only on a running download. For an id not in runningDownloads, such as a paused one,
     * neither the subscription nor the file is touched. The file is named by filePath plus title,
     * as in addTask.
     */
    public void deleteTask(VideoModel video) {
        if (runningDownloads.containsKey(video.getId())) {
            try {
                // CompositeDisposable.delete only detaches the subscription and does not dispose
                // it. The copy loop stops because the id is then gone from runningDownloads.
                compositeDisposable.delete(runningDownloads.get(video.getId()));
                runningDownloads.remove(video.getId());
                File file = new File(video.getFilePath(), video.getTitle());
                if (file.exists()) file.delete();
            } catch (Exception e) {
                Log.e(TAG, "delete task: ", e);
            }
        }
    }

    /**
     * Leaves the partial file and the video's currentSize as they are, so a later addTask sends a
     * Range request from that byte count. Does nothing for an id that is not running.
     */
    public void pauseTask(VideoModel video) {
        if (runningDownloads.containsKey(video.getId())) {
            try {
                compositeDisposable.delete(runningDownloads.get(video.getId()));
                runningDownloads.remove(video.getId());
            } catch (Exception e) {
                Log.e(TAG, "delete task: ", e);
            }
        }
    }

    public void restartTask(String progress, String count) {

    }

    /**
     * Creates an empty file if none exists, then branches on currentSize. Zero starts from byte 0
     * with no headers. A value below size resumes. A value at or above size skips the network and
     * reports the result at once.
     */
    public void addTask(VideoModel video) {
        File file = new File(video.getFilePath(), video.getTitle());
        Log.d(TAG, "addTask: file path" + file.getPath());
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        int currentSize = video.getCurrentSize();
        ArrayMap<String, String> headers = new ArrayMap<>();
        if (currentSize != 0) {
            if (currentSize < video.getSize()) {
                //继续下载
                headers.put("Range", "bytes=" + currentSize + "-" + video.getSize());
                startDownload(video, file, currentSize, headers);
            } else {
                //直接更新状态
                updateProgress(video, currentSize);
            }
        } else {
            //从头下载
            startDownload(video, file, currentSize, headers);
        }
    }

    /**
     * The request is made and the body copied on io threads, not on the caller's thread.
     * currentSize is both the file offset to start writing at and the first byte count reported.
     */
    private void startDownload(VideoModel video, File file, int currentSize, ArrayMap<String, String> headers) {
        Disposable disposable = ApiFactory.getApi().downloadPicFromNet(video.getUrl(), headers)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(body -> {
                    try {
                        InputStream is = null;
                        byte[] buf = new byte[1024];
                        int len = 0;
                        RandomAccessFile output = null;
                        int totalSize = currentSize;
                        // Set back to true for each new body so the next progress update writes
                        // the total size label.
                        hasNoSize = true;
                        // A body longer than the saved size means the saved size is stale, e.g. 0
                        // for a first download. In that case size takes the body length and
                        // writing restarts at offset 0. A body no longer than size keeps the
                        // resume offset.
                        if (video.getSize() < body.contentLength()) {
                            video.setSize(body.contentLength());
                            video.setCurrentSize(0);
                            Log.d("getVideoSize", String.valueOf(body.contentLength()));
                            totalSize = 0;
                        }
                        try {
                            is = body.byteStream();
                            // Mode "rwd" makes each write of file content reach the storage device
                            // synchronously, so the bytes counted in currentSize are already in
                            // the file.
                            output = new RandomAccessFile(file, "rwd");
                            output.seek(totalSize);
                            // Ends at end of stream or once the id leaves runningDownloads. The
                            // check runs after read, so the last chunk read before a pause or
                            // delete is dropped, not written.
                            while ((len = is.read(buf)) != -1 && runningDownloads.containsKey(video.getId())) {
                                output.write(buf, 0, len);
                                //设置下载进度
                                totalSize += len;
                                // Updated per chunk so a pause leaves the exact resume offset;
                                // e.g. three full chunks from offset 4096 leave 7168.
                                video.setCurrentSize(totalSize);
                                updateProgress(video, totalSize);
                            }
                        } catch (IOException e) {
                            Log.e("error", ",", e);
                            // -11 is the marker updateProgress treats as an error.
                            updateProgress(video, -11);
                        } finally {
                            if (is != null) is.close();
                            if (output != null) output.close();
                        }
                    } catch (IOException e) {
                        Log.e("error2", ",", e);
                        // Reached when closing a stream in the finally block throws; it shows the
                        // same error state.
                        updateProgress(video, -11);
                    }
                    Log.d(TAG, "accept: end");
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Log.e(TAG, "accept: ", e);
                        // Request failures before any body arrives land here.
                        updateProgress(video, -11);
                    }
                });

        // Registering the id is what lets the copy loop keep going; removing it in pauseTask or
        // deleteTask ends the loop.
        compositeDisposable.add(disposable);
        runningDownloads.put(video.getId(), disposable);
    }

    @Produce(tags = {
            @Tag(value = "FINISH_DOWNLOAD")}, thread = EventThread.IO
    )
    public VideoModel finishTask(VideoModel videoModel) {
        Log.d("finish task id", videoModel.getId() + "");
        return videoModel;
    }

    /**
     * updateSize is a byte count, or -11 for an error. Nothing happens unless a RecyclerView is
     * set and the video has a row. The error and progress branches also need the row's holder;
     * the completion branch runs while the row is off screen too.
     */
    private void updateProgress(VideoModel video, int updateSize) {
        // Percentage of the saved size: 5120 of 10240 bytes gives 50.0, and the marker -11 gives a
        // negative value. With a size of 0, any positive count gives Infinity and counts as
        // complete.
        double progress = (updateSize / (1.0 * video.getSize())) * 100;
        Log.d(TAG, "updateProgress: " + video.getTitle() + progress);
        int position = -1;
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                adapter = (ProgressAdapter) recyclerView.getAdapter();
                // findPosition yields -1 when no row holds this id, and then nothing below runs.
                position = adapter.findPosition(video.getId());
            }
            if (position != -1) {
                // Null when the row is not laid out, e.g. when it is scrolled off screen.
                ProgressAdapter.ProgressViewHolder holder = (ProgressAdapter.ProgressViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null || (updateSize != -11 && progress >= 100)) {
                    // Copied into a local so the anonymous Runnable can capture it, since position
                    // is reassigned above.
                    int finalPosition = position;
                    if (updateSize == -11) {
                        //error
                        ThreadUtils.postDelayOnUI(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                holder.getCurrentSizeView().setText("0MB/");
                                holder.getProgressBar().setProgress(0);
                                holder.getActionView().setImageResource(R.drawable.new_alert);
                                holder.getActionView().setTag(R.id.action, "error");
                                if (adapter.getVideo(finalPosition) != null)
                                    adapter.getVideo(finalPosition).setType(Config.PAUSE);
                                Toast.makeText(WtvApplication.getInstance(), WtvApplication.getInstance().getString(R.string.down_fail), Toast.LENGTH_LONG).show();
                            }
                        }, 0);
                    } else if (progress >= 100) {
                        //完成
                        RxBus.get().post("FINISH_DOWNLOAD", video);
                        // Runs on the calling io thread, not posted to the UI, and also when the
                        // row has no holder. Each call that reaches 100 posts FINISH_DOWNLOAD
                        // again.
                        video.setType(Config.FINISH);
                        LogUtils.logDownloadSuccess(video.getUrl());
                    } else {
                        //进行中
                        ThreadUtils.postDelayOnUI(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                // The total size label is set only on the first update after
                                // hasNoSize was reset; e.g. a size of 1500000 bytes shows 1.43MB.
                                if (hasNoSize) {
                                    sizeText = numberFormat.format(video.getSize() * 1.0 / (1024 * 1024)) + "MB";
                                    if (sizeText.startsWith("."))
                                        sizeText = "0" + sizeText;
                                    holder.getSizeView().setText(sizeText);
                                    hasNoSize = false;
                                }
                                // Current bytes in MB with at most two fraction digits. The bar
                                // takes the truncated percentage, so 49.9 shows as 49.
                                holder.getCurrentSizeView().setText(numberFormat.format(updateSize * 1.0 / (1024 * 1024)) + "MB/");
                                holder.getProgressBar().setProgress((int) progress);
                            }
                        }, 0);
                    }
                }
            }
        }
    }
}
