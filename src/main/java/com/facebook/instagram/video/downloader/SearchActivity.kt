/*
 * Search screen that turns typed text, a clipboard link, a hot-list entry or a saved history entry
 * into a "LOAD_URL_FROM_SEARCH" RxBus event carrying a KeyAction, then finishes itself. onCreate
 * binds views first, because the loaders and listeners it calls next dereference those view
 * fields. The clipboard is checked again on every onResume. History lives in GreenDao: typed
 * searches insert a HistoryBean, loadHistory reads the rows into historyItems, which
 * HistoryAdapter shares, and the delete dialog empties the list, the adapter and the table.
 */
package com.facebook.instagram.video.downloader

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.facebook.instagram.video.downloader.adapter.HistoryAdapter
import com.facebook.instagram.video.downloader.adapter.StringListAdapter
import com.facebook.instagram.video.downloader.model.GreenDaoManager
import com.facebook.instagram.video.downloader.model.HistoryBean
import com.facebook.instagram.video.downloader.model.HistoryBeanDao
import com.facebook.instagram.video.downloader.model.KeyAction
import com.facebook.instagram.video.downloader.util.JsUtil
import com.facebook.instagram.video.downloader.view.fragment.BaseLogActivity
import com.facebook.instagram.video.downloader.view.widget.Listen2PasteEditText
import com.hwangjr.rxbus.RxBus

class SearchActivity : BaseLogActivity() {
    private var backButton: ImageView? = null
    private var clipboardManager: ClipboardManager? = null
    private var closeIcon: ImageView? = null
    private var copiedLayout: RelativeLayout? = null
    private var copiedText: TextView? = null
    private var deleteIcon: ImageView? = null
    private var deleteIcon2: ImageView? = null
    private val extraUrlKey = "EXTRA_URL"
    private var hotAdapter: StringListAdapter? = null
    private var hotLayout: LinearLayout? = null
    private var hotList: RecyclerView? = null
    /**
     * Replaced wholesale by JsUtil.hotList in loadHotList, so this initial empty list is only a
     * placeholder until onCreate runs.
     */
    private var hotUrls = ArrayList<String>()
    private var historyAdapter: HistoryAdapter? = null
    private var historyLayout: LinearLayout? = null
    private var historyList: RecyclerView? = null
    /**
     * The same instance is handed to HistoryAdapter, so the delete dialog clears it through
     * getHistoryItems rather than by swapping in a new list.
     */
    private var historyItems = ArrayList<HistoryBean>()
    private var searchEditText: Listen2PasteEditText? = null
    private var searchButton: ImageView? = null
    private var startIcon: ImageView? = null
    private var startIcon1: ImageView? = null
    private var startIcon2: ImageView? = null
    /**
     * Read by the copied-text click listener at click time, not when the listener is created, so
     * it always sends the latest clipboard value.
     */
    private var url: String? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_search)
        // Must come before the other calls, which use the view fields with !! or ?. and would
        // crash or do nothing on nulls.
        bindViews()
        loadHistory()
        loadHotList()
        bindEditorAction()
        bindClickListeners()
    }

    // Offers the copied clipboard text, cut to start at "http", as a link to load.
    private fun checkClipboard() {
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Proceeds only when there is a primary clip with at least one item; every other path ends
        // by hiding the copied banner.
        if (clipboardManager != null && clipboardManager!!.primaryClip != null && clipboardManager!!.primaryClip!!.itemCount > 0) {
            // Null clip text becomes an empty string, and the trim drops spaces and control
            // characters (anything at or below ' ').
            url = (clipboardManager!!.primaryClip!!.getItemAt(0).text ?: "").toString().trim { it <= ' ' }
            if (url!!.length != 0) {
                val indexOf = url!!.indexOf("http")
                Log.d( "position", "" + indexOf)
                Log.d( "url", "" + url)
                if (indexOf != -1) {
                    url = url!!.substring(indexOf, url!!.length)
                    copiedLayout!!.visibility = View.VISIBLE
                    copiedText!!.text = url
                    copiedText!!.setOnClickListener(object: View.OnClickListener{
    override fun onClick(view: View?) {
                            // Unlike the other entry points, this one tags the KeyAction "paste"
                            // instead of "search" and does not write history.
                            searchEditText!!.setText(url)
                            hideSoftInput()
                            RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(url, "paste"))
                            this@SearchActivity.finish()
                        }
})
                    // Only hides the banner; the clipboard itself is untouched, so the next
                    // onResume shows the same link again.
                    closeIcon!!.setOnClickListener(object: View.OnClickListener{
    override fun onClick(view: View) {
                            url = ""
                            copiedLayout!!.visibility = View.GONE
                        }
})
                    return
                }
                copiedLayout!!.visibility = View.GONE
                return
            }
            copiedLayout!!.visibility = View.GONE
            return
        }
        copiedLayout!!.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Rechecking here means a link copied while the screen was in the background appears on
        // return.
        checkClipboard()
    }

    private fun loadHotList() {
        hotUrls = JsUtil.hotList
        if (hotUrls.size > 0) {
            hotLayout?.visibility = View.VISIBLE
            // Hot entries flow vertically across 8 staggered spans; the section stays hidden when
            // the list is empty.
            hotList?.setLayoutManager(StaggeredGridLayoutManager(8, StaggeredGridLayoutManager.VERTICAL))
            hotAdapter = StringListAdapter( this, hotUrls)
            hotAdapter?.setListener(object: StringListAdapter.OnStringClickListener{
    // Picking a hot entry sends it as a search but, unlike typed text, does not store it in
    // history.
    override fun onStringSelected(str: String) {
                    hideSoftInput()
                    RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(str, "search"))
                    this@SearchActivity.finish()
                }
})
            hotList?.setAdapter(hotAdapter)
            return
        }
        hotLayout?.visibility = View.GONE
    }

    private fun bindClickListeners() {
        deleteIcon?.setOnClickListener(object: View.OnClickListener{
    override fun onClick(view: View?) {
                // Clearing only happens after the positive button, and the negative button does
                // nothing but dismiss.
                AlertDialog.Builder( this@SearchActivity).setTitle(getString(R.string.alert)).setMessage(getString(R.string.ask_delete)).setPositiveButton(getString(R.string.yes), object: DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
                        // The in-memory list, the adapter and the visible section are cleared
                        // before the database rows are deleted with deleteAll.
                        getHistoryItems().clear()
                        getHistoryAdapter()?.clearHistory()
                        historyLayout?.visibility = View.GONE
                        GreenDaoManager.getInstance().getmDaoSession().getHistoryBeanDao().deleteAll()
                    }
}).setNegativeButton(getString(R.string.cancel),object: DialogInterface.OnClickListener{
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}
}).show()
            }
})
        backButton?.setOnClickListener(object: View.OnClickListener{
    override fun onClick(view: View) {
                this@SearchActivity.finish()
            }
})
        searchButton?.setOnClickListener(object: View.OnClickListener{
    override fun onClick(view: View) {
                // The search button and the keyboard search action share this same
                // check-post-save-finish sequence.
                val text = searchEditText?.text
                if (text != null) {
                    // Blank or whitespace-only input is ignored and the screen stays open.
                    if (text.trim().length > 0) {
                        hideSoftInput()
                        // The event carries the trimmed text, while the history row below stores
                        // the text as typed.
                        RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(text.trim().toString(), "search"))
                        GreenDaoManager.getInstance().getmDaoSession().getHistoryBeanDao().insert(HistoryBean(System.currentTimeMillis(), text.toString(), 0))
                        this@SearchActivity.finish()
                    }
                }
            }
})
    }

    /**
     * Accessors used from the dialog's anonymous listener to reach the shared list and adapter.
     */
    fun getHistoryAdapter(): HistoryAdapter? {
        return historyAdapter
    }

    fun getHistoryItems(): ArrayList<HistoryBean> {
        return historyItems
    }

    private fun bindEditorAction() {
        searchEditText?.setOnEditorActionListener(object: TextView.OnEditorActionListener{
    override fun onEditorAction(textView: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
                // Only the IME search action is handled; it returns true even for blank input, so
                // the key is consumed, while other actions return false for default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    val text = searchEditText?.text
                    if (text != null) {
                        if (text.trim().length > 0) {
                            hideSoftInput()
                            RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(text.trim().toString(), "search"))
                            GreenDaoManager.getInstance().getmDaoSession().getHistoryBeanDao().insert(HistoryBean(System.currentTimeMillis(), text.toString(), 0))
                            this@SearchActivity.finish()
                        }
                    }
                    return true
                }
                return false
            }
})
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open.
     */
    private fun hideSoftInput() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(window.decorView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    private fun loadHistory() {
        // Rows are read in ascending Id order, which is the order HistoryAdapter receives them in.
        val historyQuery = GreenDaoManager.getInstance().getmDaoSession().getHistoryBeanDao().queryBuilder().orderAsc(HistoryBeanDao.Properties.Id)
        if (historyQuery.list().size > 0) {
            // Appends to historyItems without clearing it first, which holds because onCreate
            // calls this once per activity instance.
            for (historyBean in historyQuery.list()) historyItems.add(historyBean)
        }
        if (historyItems.size > 0) {
            historyLayout?.visibility = View.VISIBLE
        } else {
            historyLayout?.visibility = View.GONE
        }
        // History chips use 4 staggered vertical spans, half the column count of the hot list.
        historyList?.setLayoutManager(StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL))
        historyAdapter = HistoryAdapter( this, historyItems)
        historyAdapter?.setListener(object: HistoryAdapter.OnUrlClickListener{
    // Selecting a history entry re-sends it as a search without inserting a duplicate row.
    override fun onUrlSelected(str: String) {
                hideSoftInput()
                RxBus.get().post("LOAD_URL_FROM_SEARCH", KeyAction(str, "search"))
                this@SearchActivity.finish()
            }
})
        historyList?.setAdapter(historyAdapter)
    }

    private fun bindViews() {
        // IDs must exist in activity_search; findViewById returns null otherwise and the !! uses
        // elsewhere would throw.
        startIcon = findViewById(R.id.start)
        startIcon1 = findViewById(R.id.start1)
        startIcon2 = findViewById(R.id.start2)
        deleteIcon2 = findViewById(R.id.delete2)
        copiedLayout = findViewById(R.id.copied)
        copiedText = findViewById(R.id.copied_text)
        closeIcon = findViewById(R.id.close)
        backButton = findViewById(R.id.backbt)
        searchEditText = findViewById(R.id.searchEt)
        searchButton = findViewById(R.id.seach_action)
        deleteIcon = findViewById(R.id.delete)
        historyLayout = findViewById(R.id.history_layout)
        hotLayout = findViewById(R.id.hot_layout)
        historyList = findViewById(R.id.history_list)
        hotList = findViewById(R.id.hot_list)
    }
}
