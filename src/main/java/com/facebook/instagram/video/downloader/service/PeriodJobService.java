/*
 * When the job runs, calls AlarmService.startAlarm and returns false, so the job counts as
 * finished at once. onStopJob also returns false, so a stopped job is not rescheduled.
 */
package com.facebook.instagram.video.downloader.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

public class PeriodJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        AlarmService.startAlarm(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
