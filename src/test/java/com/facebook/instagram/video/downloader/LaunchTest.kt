/*
 * Tests start-up routing: LandingActivity starts MainActivity and, on a first run only,
 * GuideActivity above it. The tests also check that MainActivity builds three pages and three
 * tabs, and that the home shortcut is pinned on the first launch only. Started activities are read
 * from the application shadow, one per call.
 */
package com.facebook.instagram.video.downloader

import android.content.pm.ShortcutManager
import androidx.viewpager.widget.ViewPager
import com.facebook.instagram.video.downloader.util.config.Config
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LaunchTest : AppTest() {
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    @Test
    fun landingOpensMainWithItsPagesAndTheGuideOnFirstRun() {
        val landing = launch(LandingActivity::class.java).get()
        // Robolectric hands back started activities last first: the guide lies over the main screen.
        assertEquals(GuideActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // MainActivity is launched with this same intent, so it starts exactly as the landing
        // screen asked.
        val main = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(landing.isFinishing)

        val activity = launch(MainActivity::class.java, main).get()
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        // The pager's page count and the bottom menu's item count are both expected to be 3.
        assertEquals(3, pager.adapter!!.count)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(3, navigation.menu.size())
    }

    @Test
    fun guideIsNotOpenedOnceShown() {
        Config.set(Config.SharedConfig.HAS_SHOW_GUIDE, true)
        val landing = launch(LandingActivity::class.java)
        assertEquals(MainActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // With HAS_SHOW_GUIDE set, MainActivity is the only activity started.
        assertNull(app.nextStartedActivity)

        landing.recreate()
        // After recreate the landing screen holds exactly one fragment, so the fragment is not
        // added a second time.
        assertEquals(1, landing.get().supportFragmentManager.fragments.size)
    }

    @Test
    fun shortcutIsOfferedOnceAndItsCallbackReachesTheReceiver() {
        val shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager::class.java)
        launch(MainActivity::class.java)
        // The one pinned shortcut has the app name as its id.
        assertEquals(listOf(RuntimeEnvironment.getApplication().getString(R.string.app_name)), shortcuts.pinnedShortcuts.map { it.id })
        // A single ShortCutReceiver log line shows that the shortcut's callback ran.
        assertEquals(1, ShadowLog.getLogsForTag("ShortCutReceiver").size)

        // A second launch adds no log line, so the shortcut is not offered again.
        launch(MainActivity::class.java)
        assertEquals(1, ShadowLog.getLogsForTag("ShortCutReceiver").size)
    }
}
