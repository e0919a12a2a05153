/*
 * A JobService whose job starts the alarm through AlarmService, shows a toast, and reports the
 * work as already done. It logs its lifecycle and, when destroyed, unregisters its clipboard
 * listener from the application's shared ClipboardManager.
 */
package com.facebook.instagram.video.downloader;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.facebook.instagram.video.downloader.service.AlarmService;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PasteJobScheduler extends JobService {
    private String tag = "TestJobScheduler";
    /**
     * Read once when the class loads, so WtvApplication.onCreate must already have run and set the
     * instance; otherwise this is null. The null check in onDestroy covers that case.
     */
    private static ClipboardManager clipboardManager = WtvApplication.getInstance().getClipboardManager();
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "===onCreate===");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (clipboardManager != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }

        Log.d(tag, "===onDestroy===");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "===onStartCommand===");
        // Only logs, then returns whatever the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(tag, "===onStartJob===");
        Toast.makeText(WtvApplication.getInstance(), "start", Toast.LENGTH_LONG).show();

        AlarmService.startAlarm(WtvApplication.getInstance());
        // Returning false tells the system the job finished inside this call, so no jobFinished
        // call is expected.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(tag, "===onStopJob===");
        // Returning false asks the system not to reschedule the job after it is stopped.
        return false;
    }

}
