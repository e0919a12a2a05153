/*
 * Drives SearchActivity and records what it posts on RxBus under LOAD_URL_FROM_SEARCH, as url and
 * action pairs, for the copied-link banner, the hot list, typed queries and stored history. Each
 * accepted entry posts once and finishes the activity, while blank input does neither. History is
 * read and written through the GreenDao session directly, both to seed rows before the activity
 * opens and to check what it stored or deleted.
 */
package com.facebook.instagram.video.downloader

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.HistoryBean
import com.facebook.instagram.video.downloader.model.KeyAction
import com.facebook.instagram.video.downloader.util.BusAction
import com.facebook.instagram.video.downloader.util.JsUtil
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SearchTest : AppTest() {
    /**
     * Subscriber that RxBus calls for the search tag; the list keeps every post in the order it
     * arrived.
     */
    class Loads {
        val actions = ArrayList<Pair<String?, String>>()

        @Subscribe(tags = [Tag(BusAction.LOAD_URL_FROM_SEARCH)])
        fun load(keyAction: KeyAction) {
            actions.add(keyAction.url to keyAction.action)
        }
    }

    private val loads = Loads()
    private val historyDao get() = GreenDaoManager.getInstance().getmDaoSession().historyBeanDao

    /**
     * Registered before each test and unregistered after it, so posts from one test never reach
     * another test's list.
     */
    @Before
    fun listen() = RxBus.get().register(loads)

    @After
    fun stopListening() = RxBus.get().unregister(loads)

    private fun open() = launch(SearchActivity::class.java).get()

    /**
     * Maps each adapter position to its laid-out row. findViewHolderForAdapterPosition gives null
     * for a row that is not laid out, so the !! fails if a list grows past what is laid out.
     */
    private fun rows(activity: SearchActivity, id: Int): List<TextView> {
        val list = activity.findViewById<RecyclerView>(id)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView as TextView }
    }

    @Test
    fun copiedLinkBannerLoadsTheLinkOrCloses() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // A raw URI clip carries no text, so no banner shows.
        clipboard.setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://media/external/images/1")))
        var activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.copied).visibility)

        clipboard.setPrimaryClip(ClipData.newPlainText("", "look at https://vimeo.com/3"))
        activity = open()
        // Closing hides the banner only in that activity. The clip is unchanged, so the next open
        // shows the banner again.
        activity.findViewById<View>(R.id.close).performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.copied).visibility)

        activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.copied).visibility)
        val link = activity.findViewById<TextView>(R.id.copied_text)
        // The banner shows only the link cut out of the copied text, without the words around it.
        assertEquals("https://vimeo.com/3", link.text.toString())
        link.performClick()
        idle()
        // Clicking the link posts it with the action paste and finishes the activity.
        assertEquals(listOf("https://vimeo.com/3" to "paste"), loads.actions)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun hotListShowsTheConfigsQueries() {
        // The hot list is read from JsUtil when the activity opens, so it is filled first.
        JsUtil.hotList.addAll(listOf("funny cats", "cooking"))
        val hot = rows(open(), R.id.hot_list)
        assertEquals(listOf("funny cats", "cooking"), hot.map { it.text.toString() })
        hot[1].performClick()
        idle()
        assertEquals(listOf("cooking" to "search"), loads.actions)
    }

    @Test
    fun typedQueryIsPostedTrimmedAndKeptInHistoryBlankIsIgnored() {
        var activity = open()
        val input = activity.findViewById<EditText>(R.id.searchEt)
        input.setText("   ")
        // Blank input is ignored by both the search button and the keyboard's search action:
        // nothing is posted and the activity stays open.
        activity.findViewById<View>(R.id.seach_action).performClick()
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertTrue(loads.actions.isEmpty())
        assertFalse(activity.isFinishing)

        input.setText(" cats ")
        activity.findViewById<View>(R.id.seach_action).performClick()
        idle()
        assertTrue(activity.isFinishing)

        // Then by the keyboard's search action.
        activity = open()
        activity.findViewById<EditText>(R.id.searchEt).apply { setText("dogs") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertEquals(listOf("cats" to "search", "dogs" to "search"), loads.actions)
        // The bus gets the trimmed query, but history stores the text as typed, so " cats " keeps
        // its spaces.
        assertEquals(listOf(" cats ", "dogs"), historyDao.loadAll().map { it.url })
    }

    @Test
    fun historyRowsLoadOnOpenAndDeleteAllEmptiesListAndStore() {
        historyDao.insert(HistoryBean(1, "a.com", 0))
        historyDao.insert(HistoryBean(2, "b.com", 0))
        var activity = open()
        val history = rows(activity, R.id.history_list)
        // Rows appear in the order the history ids were inserted.
        assertEquals(listOf("a.com", "b.com"), history.map { it.text.toString() })
        history[1].performClick()
        idle()
        assertEquals(listOf("b.com" to "search"), loads.actions)

        activity = open()
        activity.findViewById<View>(R.id.delete).performClick()
        // Deleting asks first; only the dialog's positive button clears both the list and the
        // history table.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.history_list).adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.history_layout).visibility)
        assertEquals(0L, historyDao.count())
    }
}
