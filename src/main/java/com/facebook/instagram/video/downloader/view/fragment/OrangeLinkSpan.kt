/*
 * Clickable text span drawn in color #ff5b1c with no underline; clicks do nothing. The base
 * styling runs first, and these two settings then override it.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class OrangeLinkSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = Color.parseColor("#ff5b1c")
        ds.isUnderlineText = false
    }
    override fun onClick(widget: View) {}
}
