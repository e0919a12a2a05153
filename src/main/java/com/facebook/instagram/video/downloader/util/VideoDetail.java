package com.facebook.instagram.video.downloader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.instagram.video.downloader.WtvApplication;
import com.facebook.instagram.video.downloader.model.VideoModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoDetail {
    private static final String TAG = "VideoDetail";

    private static CopyOnWriteArrayList<Long> ids = new CopyOnWriteArrayList<>();

    /**
     * Reads the length in milliseconds, or 0 when it can't be read, and, as a side effect, sets the
     * model's cover from a frame near the start.
     */
    public static long getDuration(VideoModel model, Context context) {
        long duration = 0;
        // The path and title are joined directly, so getFilePath() must already end with a
        // separator.
        Uri mUri = Uri.parse(model.getFilePath() + model.getTitle());
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Log.d(TAG, "getDuration uri: " + mUri);
        try {
            mmr.setDataSource(context, mUri);
            // The time is in microseconds, so this asks for the frame nearest the very start of
            // the video.
            Bitmap bmp = mmr.getFrameAtTime(2);
            // The cover is stored before the duration is parsed, so a file with no duration
            // metadata still gets its cover. parseLong(null) then throws, and the catch below
            // leaves the duration 0. A file with no frame keeps its cover.
            if (bmp != null) model.setCover(getThumbnail(model.getId(), bmp, context));
            duration = Long.parseLong(mmr.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_DURATION));
            Log.d(TAG, "getDuration : " + duration);
        } catch (Exception e) {
            Log.e(TAG, "getDuration: ", e);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                Log.e(TAG, "getDuration: ", e);
            }
        }
        return duration;
    }

    /**
     * bitmap must be non-null. Returns a FileProvider content URI string on success, or the plain
     * file path if writing fails.
     */
    public static String getThumbnail(long id, Bitmap bitmap, Context context) {
        String basePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/wtv/";
        File baseDir = new File(basePath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        // The name comes from the current millisecond plus "a", so two calls in the same
        // millisecond write to the same file, and the later one replaces the earlier.
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/wtv/"  + System.currentTimeMillis() + "a";

        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(f)) {
            // PNG is lossless, so the quality value 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            // The authority must match the provider declared for this package; otherwise
            // getUriForFile throws.
            path = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider",f).toString();
            Log.i("save image", "已经保存" + path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Returns null when no frame could be read from the URL. Otherwise the result follows the same
     * rules as getThumbnail.
     */
    public static String getOnlineThumbnail(VideoModel model, Context context) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        try {
            // Passes an empty header map, so the request carries no extra headers.
            mmr.setDataSource(model.getUrl(), new HashMap());
            bitmap = mmr.getFrameAtTime(2);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getOnlineThumbnail: ", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "getOnlineThumbnail RuntimeException: ", e);
        } finally {
            try {
                mmr.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null) return null;
        String basePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/wtv/";
        File baseDir = new File(basePath);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/wtv/"  + System.currentTimeMillis() + "a";

        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
            filePath = FileProvider.getUriForFile(context, WtvApplication.getInstance().getPackageName()+".fileprovider",file).toString();
            Log.i("save image", "已经保存" + filePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns the existing media row for this path, inserts a row when the file exists but is not
     * indexed, and returns null when the file does not exist or the row is refused.
     */
    public static Uri getVideoContentUri(Context context,File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/video/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) cursor.close();
            if (videoFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, filePath);
                // The new row carries only the file path. A media store that refuses rows by path
                // (scoped storage, Android 10 and up) gives null, as a missing file does.
                try {
                    return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
    }
}
