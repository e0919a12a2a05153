/*
 * Another click listener that ignores clicks, kept as one shared object.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.view.View

object NoOpViewClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
