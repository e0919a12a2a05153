/*
 * A LinearLayout subclass that only forwards the three standard view constructors, so it can be
 * built in code or inflated from XML with no added behavior.
 */
package com.facebook.instagram.video.downloader.webclient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class FlexWebview extends LinearLayout {

    public FlexWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FlexWebview(Context context) {
        super(context);
    }

    public FlexWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
