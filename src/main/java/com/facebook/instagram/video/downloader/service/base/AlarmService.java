package com.facebook.instagram.video.downloader.service.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.instagram.video.downloader.util.config.Config;

import java.util.List;

/**
 * A service started by an alarm. Each start runs every checker of createCheckerList, then
 * scheduleJob, which arms the next alarm.
 */
public abstract class AlarmService extends Service {
    public static final String EXTRA_TAG = "tag";
    private List<Checker> checkerList;

    /**
     * Arms an alarm that starts serviceClass with tag after delayMillis. A later call for the same
     * service replaces the earlier alarm.
     */
    public static void scheduleAlarm(Context context, long delayMillis, String tag,
                                     Class<? extends AlarmService> serviceClass) {
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_TAG, tag);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        checkerList = createCheckerList();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CheckContext checkContext = new CheckContext(intent == null ? null : intent.getStringExtra(EXTRA_TAG));
        for (Checker checker : checkerList) {
            checker.scheduleCheck(this, checkContext);
        }
        scheduleJob();
        return START_NOT_STICKY;
    }

    /**
     * Arms the next start after Config.Const.DEFAULT_DURATION.
     */
    public void scheduleJob() {
        scheduleAlarm(this, Config.Const.DEFAULT_DURATION, "SCHEDULE", getClass());
    }

    protected abstract List<Checker> createCheckerList();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface Checker {
        void scheduleCheck(Context context, CheckContext checkContext);
    }

    /**
     * What a run of the checkers was started by: the tag of the alarm.
     */
    public static class CheckContext {
        private final String tag;

        public CheckContext(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
