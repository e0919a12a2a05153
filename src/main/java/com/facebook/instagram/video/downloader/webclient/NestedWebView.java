/*
 * A WebView that acts as a nested-scrolling child, so an enclosing nested-scrolling parent can
 * consume part of each vertical drag before and after the page scrolls. onTouchEvent shifts a copy
 * of each event by the accumulated window offset and reports moves through the
 * NestedScrollingChild methods. Those methods all delegate to one NestedScrollingChildHelper.
 * ProgressWebView and ProgressWebHeaderView build on it.
 */
package com.facebook.instagram.video.downloader.webclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedWebView extends WebView implements NestedScrollingChild {
    /**
     * Out-parameter for how far the view moved in its window during a dispatch; index 1 is
     * vertical.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Out-parameter for the part of a pre-scroll the parent consumed.
     */
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;
    private int lastTouchY;
    /**
     * Sum of window shifts during the current gesture, reset on ACTION_DOWN.
     */
    private int nestedOffsetY;

    public NestedWebView(Context context) {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before setNestedScrollingEnabled, which delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A copy is offset and passed to super, leaving the original event untouched.
        final MotionEvent vtev = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(vtev);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) vtev.getY();
        // Adds back the parent-induced shift so the page scrolls by finger movement relative to
        // content, not to the window.
        vtev.offsetLocation(0, nestedOffsetY);
        boolean returnValue = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(vtev);
                lastTouchY = eventY;
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Let the nested scrolling parent consume part of the move first
                int deltaY = lastTouchY - eventY;
                // The reference Y moves to this event at once, so consecutive moves give per-event
                // deltas. For example, 500 then 480 then 470 gives 20 then 10.
                lastTouchY = eventY;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    // When the parent shifted the view, for example by -15, the reference becomes
                    // eventY + 15 and the event is moved to match.
                    lastTouchY = eventY - scrollOffset[1];
                    vtev.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(vtev);
                // The remaining deltaY goes to the parent as unconsumed scroll after the page
                // handled the event.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(vtev);
                stopNestedScroll();
                break;
        }
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
