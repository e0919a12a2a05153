/*
 * Shows a list of plain strings, reusing the history row layout and its url text view for each
 * entry. Tapping a row passes that row's string to the OnStringClickListener, if one was set
 * through setListener. The list is public and the adapter never replaces it, so callers change it
 * in place and must then notify the adapter themselves.
 */
package com.facebook.instagram.video.downloader.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.instagram.video.downloader.R

class StringListAdapter(private val context: Context?, val stringList: ArrayList<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var listener: OnStringClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_history, parent, false)
        return StringViewHolder(view)
    }


    class StringViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Reuses the url text view id from list_item_history.
         */
        val textView: TextView = itemView.findViewById(R.id.url)
    }

    override fun getItemCount(): Int {
        return stringList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as StringViewHolder
        // The click lambda captures this bind-time position, so a click reads the string that was
        // at this index when the row was bound.
        val adapterPosition = viewHolder.adapterPosition


        viewHolder.textView.text = stringList[adapterPosition]
        viewHolder.textView.setOnClickListener {
            // Without a listener, a click does nothing.
            if (listener != null) listener?.onStringSelected(stringList[adapterPosition])
        }
    }

    fun setListener(listener: OnStringClickListener) {
        this.listener = listener
    }

    interface OnStringClickListener {
        fun onStringSelected(string: String)
    }
}
