package com.facebook.instagram.video.downloader

import android.os.Looper
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun landingOpensMainWithItsPagesAndTheGuideOnFirstRun() {
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric hands back started activities last first: the guide lies over the main screen.
        assertEquals(GuideActivity::class.java.name, app.nextStartedActivity.component!!.className)
        val main = app.nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(landing.isFinishing)

        val activity = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.mViewPager)
        assertEquals(3, pager.adapter!!.count)
        val navigation = activity.findViewById<BottomNavigationView>(R.id.navigation)
        assertEquals(3, navigation.menu.size())
        navigation.selectedItemId = R.id.navigation_notifications
        assertEquals(2, pager.currentItem)
    }
}
