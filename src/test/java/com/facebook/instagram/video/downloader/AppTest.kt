package com.facebook.instagram.video.downloader

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.facebook.instagram.video.downloader.util.JsUtil
import com.facebook.instagram.video.downloader.util.config.Config
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * Shared set-up of the Robolectric tests: the app's static state (settings, script config) starts
 * empty, and every activity a test launches is destroyed after it, so it leaves the bus.
 */
abstract class AppTest {
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun resetAppState() {
        Config.getPreferences().edit().clear().commit()
        JsUtil.domainMap.clear()
        JsUtil.passSites.clear()
        JsUtil.hotList.clear()
        ShadowLog.clear()
    }

    @After
    fun destroyActivities() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        idle()
        return controller
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Waits for work on other threads (downloads, requests) while the main thread handles its posts. */
    fun waitUntil(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(10)
        }
        idle()
    }

    /** The analytics events written to the log by the Umeng stand-in. */
    fun analytics(): List<String> = ShadowLog.getLogsForTag("MobclickAgent").map { it.msg }
}
