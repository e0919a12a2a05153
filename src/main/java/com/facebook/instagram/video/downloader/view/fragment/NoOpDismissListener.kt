/*
 * Popup dismiss listener that ignores the event; a single shared object.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.widget.PopupWindow

object NoOpDismissListener: PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
