/*
 * Shows a list of HistoryBean entries in a RecyclerView, one row per entry, with the row's text
 * view holding the entry's url. Tapping a row passes that url to the OnUrlClickListener, if one
 * was set through setListener. clearHistory swaps in a new empty list and asks the RecyclerView to
 * redraw every row.
 */
package com.facebook.instagram.video.downloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.model.HistoryBean

class HistoryAdapter(private val context: Context?, historyList: ArrayList<HistoryBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Public to read but only the adapter can reassign it. clearHistory replaces the reference
     * rather than emptying the list, so the list passed to the constructor keeps its entries.
     */
    var historyList: ArrayList<HistoryBean>
        private set

    private var listener: OnUrlClickListener? = null

    init {
        this.historyList = historyList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_history, parent, false)
        return HistoryViewHolder(view)
    }

    class HistoryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val urlView: TextView = itemView.findViewById(R.id.url)
    }

    override fun getItemCount(): Int {
        return historyList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as HistoryViewHolder
        // The click lambda below captures this bind-time position, not the position at the moment
        // of the click.
        val adapterPosition = viewHolder.adapterPosition


        viewHolder.urlView.text = historyList[adapterPosition].url
        // Clicks are ignored until setListener has been called.
        viewHolder.urlView.setOnClickListener {
            if (listener != null) {
                val url = historyList[adapterPosition].url
                listener!!.onUrlSelected(url)
            }
        }
    }

    fun setListener(listener: OnUrlClickListener) {
        this.listener = listener
    }

    fun clearHistory() {
        // With the new empty list, getItemCount returns 0, and notifyDataSetChanged makes the
        // RecyclerView drop and re-query every row.
        historyList = ArrayList()
        notifyDataSetChanged()
    }

    interface OnUrlClickListener {
        fun onUrlSelected(url: String)
    }
}
