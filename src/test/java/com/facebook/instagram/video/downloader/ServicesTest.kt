/*
 * Checks the alarm and job services that keep clipboard watching running. The alarm starts
 * AlarmService, which rearms the alarm, schedules PeriodJobService and listens to the clipboard.
 * Either job service, once started, rearms the alarm. Alarms are read from the shadowed
 * AlarmManager, whose next scheduled alarm carries its PendingIntent's saved intent. The app arms
 * an alarm as it starts, so tests that check a rearm cancel that alarm first.
 */
package com.facebook.instagram.video.downloader

import android.app.AlarmManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.facebook.instagram.video.downloader.service.AlarmService
import com.facebook.instagram.video.downloader.service.PeriodJobService
import com.facebook.instagram.video.downloader.util.JsUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServicesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * A getter, so each read gives whichever alarm is scheduled at that moment.
     */
    private val nextAlarm get() = alarms.peekNextScheduledAlarm()

    private fun alarmIntent(): Intent = shadowOf(nextAlarm!!.operation).savedIntent

    /** Runs what arms the alarm, which must then fire delay ms from when it ran (the app's own clock). */
    private fun assertArmsIn(delay: Long, arm: () -> Unit) {
        val before = System.currentTimeMillis()
        arm()
        assertTrue(nextAlarm!!.triggerAtTime in before + delay..System.currentTimeMillis() + delay)
    }

    /** Waits for the alarm that the app arms as it starts, then clears it. */
    private fun clearStartupAlarm() {
        // The startup alarm may not be set yet when the test begins, so the test waits for it,
        // then cancels it by its own PendingIntent.
        waitUntil { nextAlarm != null }
        (app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(nextAlarm!!.operation)
        assertNull(nextAlarm)
    }

    @Test
    fun alarmStartsTheServiceWhichWatchesTheClipboardSchedulesTheJobAndRearms() {
        assertArmsIn(1000) { AlarmService.startAlarm(app) }
        assertEquals(ComponentName(app, AlarmService::class.java), alarmIntent().component)

        // Starting the service from the alarm's own intent rearms the alarm one hour ahead.
        assertArmsIn(3600_000) { Robolectric.buildService(AlarmService::class.java, alarmIntent()).create().startCommand(0, 1) }
        // single() also asserts that exactly one job is pending.
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
        assertEquals(ComponentName(app, PeriodJobService::class.java), job.service)
        assertEquals(4 * 3600_000L, job.minLatencyMillis)
        assertEquals(6 * 3600_000L, job.maxExecutionDelayMillis)
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.networkType)
        // The clipboard is only changed after ClipManager has logged a line about registering.
        waitUntil { ShadowLog.getLogsForTag("ClipManager").any { it.msg.contains("register") } }

        JsUtil.passSites.add("instagram.com")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see https://vimeo.com/1"))
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no link here, instagram.com"))
        // nextStartedActivity consumes what it returns, so null here means neither the vimeo link
        // nor the bare site name started anything.
        assertNull(shadowOf(app).nextStartedActivity)
        clipboard.setPrimaryClip(ClipData.newPlainText("", "look https://www.instagram.com/p/x"))
        val share = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName(app, MainActivity::class.java), share.component)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // Only the link is forwarded; the word before it is dropped.
        assertEquals("https://www.instagram.com/p/x", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun periodJobRearmsTheAlarm() {
        clearStartupAlarm()
        // A null job parameter is enough for onStartJob here.
        Robolectric.buildService(PeriodJobService::class.java).create().get().onStartJob(null)
        assertEquals(ComponentName(app, AlarmService::class.java), alarmIntent().component)
    }

    @Test
    fun pasteJobIsDeclaredForTheSchedulerAndToastsAndRearms() {
        val declared = app.packageManager.getServiceInfo(ComponentName(app, PasteJobScheduler::class.java), 0)
        // The manifest entry must require BIND_JOB_SERVICE, or the system scheduler will not bind
        // to the service.
        assertEquals("android.permission.BIND_JOB_SERVICE", declared.permission)
        clearStartupAlarm()
        Robolectric.buildService(PasteJobScheduler::class.java).create().get().onStartJob(null)
        assertEquals("start", ShadowToast.getTextOfLatestToast())
        assertEquals(ComponentName(app, AlarmService::class.java), alarmIntent().component)
    }
}
