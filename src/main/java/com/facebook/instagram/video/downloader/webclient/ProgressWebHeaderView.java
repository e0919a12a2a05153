/*
 * A NestedWebView with a thin progress bar and an inflated header of six tappable cells, both
 * placed inside the web view itself. The bar follows the scroll position in onScrollChanged so it
 * stays at the visible top, while the header is never repositioned and scrolls with the page.
 * HeaderChromeClient shows, updates and hides the bar from load progress, and header taps go to
 * the HeaderClickListener set with setListener.
 */
package com.facebook.instagram.video.downloader.webclient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.facebook.instagram.video.downloader.R;

public class ProgressWebHeaderView extends NestedWebView {
    private final Context context;
    private View header;
    private ProgressBar progressBar;
    private HeaderClickListener listener;

    public ProgressWebHeaderView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Starts full width and 10 pixels tall at 0,0; onScrollChanged later rewrites x and y.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        // The bar is added first and the header second, both as direct children of the web view.
        addView(progressBar);
        addHeader(context);
        // Progress reaches the bar only through this client; a later setWebChromeClient call would
        // stop the bar from updating.
        setWebChromeClient(new HeaderChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }

    private void addHeader(Context context) {
        header = LayoutInflater.from(context).inflate(R.layout.header_layout, null);
        // Measures with zero exact sizes; the measured height is only logged.
        header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        Log.d("ProgressWebHeaderView", "addHeader: " + header.getMeasuredHeight());
        // Each cell forwards to the listener only when one is set, so taps before setListener do
        // nothing.
        header.findViewById(R.id.fb_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onFacebookClick();
            }
        });
        header.findViewById(R.id.ins_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onInstagramClick();
            }
        });
        header.findViewById(R.id.vimeo_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onVimeoClick();
            }
        });
        header.findViewById(R.id.twitter_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onTwitterClick();
            }
        });
        header.findViewById(R.id.vuclip_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onVuclipClick();
            }
        });
        header.findViewById(R.id.live_leak_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onLiveLeakClick();
            }
        });
        // No layout params are passed, so the web view's default params apply to the header.
        addView(header);
    }

    /**
     * Replaces the bar's drawable with a resource looked up through the construction Context.
     */
    public void setProgressDrawable(int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        progressBar.setProgressDrawable(drawable);
    }

    public void setListener(HeaderClickListener headerClickListener) {
        this.listener = headerClickListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The cast holds because the bar was given AbsoluteLayout params at construction.
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Moving the bar to the scroll origin keeps it at the top edge of the visible area. For
        // example, after scrolling to y 300 it sits at y 300 in content.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * One method per header cell, matching the six click handlers in addHeader.
     */
    public interface HeaderClickListener {
        void onFacebookClick();

        void onVuclipClick();

        void onLiveLeakClick();

        void onVimeoClick();

        void onInstagramClick();

        void onTwitterClick();
    }

    public class HeaderChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar; any other value shows it again if hidden and sets its level.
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
}
