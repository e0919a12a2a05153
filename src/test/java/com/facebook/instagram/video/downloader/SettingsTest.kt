/*
 * Opens SettingActivity with a stored language and a current page, then changes the spinner to
 * check the stored setting, the applied locale and the restart intent.
 */
package com.facebook.instagram.video.downloader

import android.content.Intent
import android.widget.Spinner
import com.facebook.instagram.video.downloader.util.config.Config
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {

    @Test
    fun choosingALanguageStoresAndAppliesItAndRestartsTheAppOnTheCurrentPage() {
        val app = RuntimeEnvironment.getApplication()
        Config.set(Config.SharedConfig.LANGUAGE, "pt")
        val intent = Intent(app, SettingActivity::class.java).putExtra("current_url", "https://vimeo.com/5")
        val activity = launch(SettingActivity::class.java, intent).get()
        val spinner = activity.findViewById<Spinner>(R.id.current_language)
        // Stored pt shows as position 2, and position 1 below stands for es.
        assertEquals(2, spinner.selectedItemPosition)
        // The spinner's own first selection changes nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("pt", Config.get(Config.SharedConfig.LANGUAGE))

        spinner.setSelection(1)
        idle()
        assertEquals("es", Config.get(Config.SharedConfig.LANGUAGE))
        assertEquals("es", app.resources.configuration.locale.language)
        val restart = shadowOf(app).nextStartedActivity
        assertEquals(LandingActivity::class.java.name, restart.component!!.className)
        // The restart carries the page URL passed in under current_url, so the app reopens on it.
        assertEquals("https://vimeo.com/5", restart.getStringExtra(Intent.EXTRA_TEXT))
        // Masking with both flags checks that both are set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
