/*
 * Tests GuideActivity's four-page ViewPager: its next and back buttons, the back key, the close
 * button and a hidden tap sequence that turns on debug mode. The page views come from the
 * activity's private pageViews field through reflection. AppTest clears the settings before each
 * test, so HAS_SHOW_GUIDE and IS_DEBUG both start false.
 */
package com.facebook.instagram.video.downloader

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.facebook.instagram.video.downloader.util.config.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GuideTest : AppTest() {
    private lateinit var activity: GuideActivity
    private val pager get() = activity.findViewById<ViewPager>(R.id.viewpager)

    @Suppress("UNCHECKED_CAST")
    private fun page(index: Int): View {
        // pageViews is private, so the field is made accessible before it is read.
        val pages = GuideActivity::class.java.getDeclaredField("pageViews").apply { isAccessible = true }
        return (pages.get(activity) as List<View>)[index]
    }

    /** The guide opens over the main screen, so it is not the root of its task. */
    private fun open() {
        activity = launch(GuideActivity::class.java).get()
        shadowOf(activity).setIsTaskRoot(false)
    }

    @Test
    fun buttonsAndBackKeyMoveBetweenThePagesAndLeavingIsRemembered() {
        open()
        // Next on pages 0, 1 and 2 moves forward one page each time.
        for (i in 0..2) {
            page(i).findViewById<View>(R.id.next).performClick()
            assertEquals(i + 1, pager.currentItem)
        }
        page(3).findViewById<View>(R.id.back).performClick()
        assertEquals(2, pager.currentItem)
        activity.onBackPressed()
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        // On page 0 the back key finishes the guide instead of moving.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        open()
        // A new guide is opened: leaving by the back key did not set HAS_SHOW_GUIDE.
        assertFalse(Config.get(Config.SharedConfig.HAS_SHOW_GUIDE, false))
        // Close on a middle page finishes the guide and records that it was shown.
        page(1).findViewById<View>(R.id.close).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(Config.get(Config.SharedConfig.HAS_SHOW_GUIDE, false))
        open()
        pager.currentItem = 3
        // Next on the last page finishes the guide.
        page(3).findViewById<View>(R.id.next).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun tenQuickTapsOnTheLastPageTurnOnDebugAndAPauseRestartsTheCount() {
        open()
        pager.currentItem = 3
        repeat(5) { page(3).performClick() }
        // The 600 ms gap restarts the count. The 9 taps after it fall short of ten even though 14
        // taps were made in all, so no toast appears.
        Thread.sleep(600)
        repeat(9) { page(3).performClick() }
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(Config.get(Config.SharedConfig.IS_DEBUG, false))

        // The tenth quick tap shows "success" and sets IS_DEBUG.
        page(3).performClick()
        assertEquals("success", ShadowToast.getTextOfLatestToast())
        assertTrue(Config.get(Config.SharedConfig.IS_DEBUG, false))
    }
}
