/*
 * Click listener whose onClick ignores every click; a single shared object.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.view.View

object NoOpClickListener: View.OnClickListener {
    override fun onClick(view: View?) {
    }
}
