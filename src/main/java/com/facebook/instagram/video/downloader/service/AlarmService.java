/*
 * Extends the base AlarmService with a JobScheduler job and a checker list holding one
 * ClipboardWatcher. startAlarm schedules this class through the base scheduleAlarm after 1 ×
 * MILLIS_PER_SECOND, tagged APPLICATION_START. On Lollipop and later, scheduleJob replaces any
 * pending job with this id by one that runs PeriodJobService 4 to 6 hours later on any network.
 * That job calls startAlarm again, which keeps the cycle going.
 */
package com.facebook.instagram.video.downloader.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.facebook.instagram.video.downloader.util.SystemUtil;
import com.facebook.instagram.video.downloader.util.config.Config;

import java.util.ArrayList;
import java.util.List;

public class AlarmService extends com.facebook.instagram.video.downloader.service.base.AlarmService {
    /**
     * Derived from the class name, so every run gets the same id and cancel can find the job
     * scheduled earlier.
     */
    private static final int JOB_ID = AlarmService.class.getName().hashCode();

    public static void startAlarm(Context context) {
        AlarmService.scheduleAlarm(context, 1L * Config.Const.MILLIS_PER_SECOND, "APPLICATION_START", AlarmService.class);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void scheduleJob() {
        try {
            if (SystemUtil.aboveApiLevel(Build.VERSION_CODES.LOLLIPOP)) {
                ComponentName jobName = new ComponentName(this, PeriodJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, jobName);

                // 14400000 ms is 4 hours and 21600000 ms is 6 hours, so the job runs somewhere in
                // that window.
                builder.setMinimumLatency(14400000L); // wait at least
                builder.setOverrideDeadline(21600000L); // maximum delay
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                if (jobScheduler != null) {
                    // Cancelling first leaves at most one pending job with this id.
                    jobScheduler.cancel(JOB_ID);
                    jobScheduler.schedule(builder.build());
                }
            }

        } catch (Exception e) {

        }
        // Runs below Lollipop and after a caught exception as well, so the base scheduling happens
        // either way.
        super.scheduleJob();
    }

    @Override
    protected List<Checker> createCheckerList() {
        Log.d("AlarmService", "initCheckerList: ");
        // A fresh list on each call, with the clipboard watcher as its only checker.
        List<Checker> checkerList = new ArrayList<>();
        checkerList.add(new ClipboardWatcher());
        return checkerList;
    }

}
