/*
 * A vertical LinearLayout that builds a header of tappable cells, a WebView and a thin horizontal
 * progress bar, and acts as a nested-scrolling child so a scrolling parent can take part in
 * vertical drags. Header taps go to the SiteClickListener set through setListener, and page load
 * progress drives the bar through NestedChromeClient. onTouchEvent reports each vertical move to
 * the parent before and after handling it itself, and the NestedScrollingChild methods all
 * delegate to one NestedScrollingChildHelper.
 */
package com.facebook.instagram.video.downloader.webclient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.facebook.instagram.video.downloader.R;

public class NestedCustom extends LinearLayout implements NestedScrollingChild {
    private final WebView webView;
    /**
     * Reused out-parameters filled by the helper during dispatch: this one holds how far the view
     * moved in its window, the next one how much of a pre-scroll the parent consumed. Index 1 is
     * the vertical value.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;
    /**
     * Y of an earlier touch event in view coordinates, used to compute each move's delta.
     */
    private int lastTouchY;
    /**
     * Total vertical window shift caused by the parent during the current gesture. It is added
     * back to each event so super sees stable coordinates, and it is reset on ACTION_DOWN.
     */
    private int nestedOffsetY;
    private ProgressBar progressBar;
    private final Context context;
    /**
     * May stay null; every header click checks it before calling.
     */
    private SiteClickListener listener;

    public NestedCustom(Context context) {
        this(context, null);
    }

    public NestedCustom(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must exist before setNestedScrollingEnabled, which delegates to it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 10 pixels tall.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        addView(progressBar);
        // Inflated without a parent, so its size is set explicitly on the next line.
        final View header = LayoutInflater.from(context).inflate(R.layout.header_layout, null);
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.findViewById(R.id.fb_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFacebookClick();
            }
        });
        header.findViewById(R.id.ins_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onInstagramClick();
            }
        });
        header.findViewById(R.id.vimeo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onVimeoClick();
            }
        });
        header.findViewById(R.id.vuclip_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onVuclipClick();
            }
        });
        header.findViewById(R.id.live_leak_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLiveLeakClick();
            }
        });
        // Child order after these inserts: the bar starts at index 0, and the header is placed
        // before it. The WebView then goes in at index 1, pushing the bar to the end, which gives
        // header, WebView, bar.
        addView(header, 0);
        webView = new WebView(context);
        webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(webView, 1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new NestedChromeClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new VideoWebViewClient());
    }

    /**
     * Exposes the inner WebView; the layout itself offers no page methods.
     */
    public WebView getWebview() {
        return webView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Works on a copy so the offsets applied below do not alter the caller's event.
        final MotionEvent vtev = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(vtev);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int eventY = (int) vtev.getY();
        // Shifts by the accumulated parent offset so super receives coordinates as if the view had
        // not moved in the window.
        vtev.offsetLocation(0, nestedOffsetY);
        boolean returnValue = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(vtev);
                lastTouchY = eventY;
                // The result is not checked; later dispatch calls return false when no parent
                // accepted.
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Let the nested scrolling parent consume part of the move first
                int deltaY = lastTouchY - eventY;
                // Example: last Y 500 and now 480 gives deltaY 20. If the parent consumes 15, only
                // 5 remain for this view and for the later unconsumed report.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    // The parent may have moved this view in the window, so the reference Y and
                    // the event are shifted by that movement to keep later deltas relative to
                    // content.
                    lastTouchY = eventY - scrollOffset[1];
                    vtev.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                returnValue = super.onTouchEvent(vtev);
                // Reports the leftover deltaY as unconsumed after this view handled the event, so
                // the parent can scroll further. Any new window shift is folded into the offsets
                // again.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(vtev);
                // Ends the nested scroll on both release and cancel so the parent is not left
                // mid-gesture.
                stopNestedScroll();
                break;
        }
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Each NestedScrollingChild method here passes straight through to childHelper, which
        // tracks the accepting parent.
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

    /**
     * One callback per header cell wired in the constructor.
     */
    public interface SiteClickListener {
        void onFacebookClick();

        void onLiveLeakClick();

        void onVuclipClick();

        void onInstagramClick();

        void onVimeoClick();
    }

    public class NestedChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides. Any lower value shows it again if hidden and sets its level,
            // so a new load after a finished one brings it back.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE)
                    progressBar.setVisibility(VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    public void setListener(SiteClickListener listener) {
        this.listener = listener;
    }
}
