package com.facebook.instagram.video.downloader

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.instagram.video.downloader.util.JsUtil
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer
import java.io.File

/**
 * Starts the app under Robolectric from its launcher and prints the main screen's views and the
 * script config that the app fetched at start from the stand-in config API (stubs/server, started
 * before the app on the port that the build's "wtv.api.base.url" names). Not a test (its name
 * keeps it out of the test run): `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private val stub = StubServer(File("target"))

        @JvmStatic
        @BeforeClass
        fun startConfigApi() {
            stub.start(18089)
        }

        @JvmStatic
        @AfterClass
        fun stopConfigApi() = stub.server.shutdown()
    }

    @Test
    fun start() {
        Robolectric.buildActivity(LandingActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()
        println("Landing started: " + started.map { it.component!!.shortClassName })
        val main = started.first { it.component!!.className == MainActivity::class.java.name }
        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        print(activity.window.decorView, "")
        val end = System.currentTimeMillis() + 10_000
        while (JsUtil.hotList.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("Script config: sites " + JsUtil.passSites + ", hot list " + JsUtil.hotList + ", scripts for " + JsUtil.domainMap.keys.toList())
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) " #" + view.resources.getResourceEntryName(view.id) else ""
        val text = if (view is TextView && view.text.isNotEmpty()) " \"" + view.text + "\"" else ""
        println(indent + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
