/*
 * A NestedWebView with a thin progress bar pinned to the visible top edge. ProgressWebChromeClient
 * drives the bar from page load progress, and an optional ScrollListener is told of every scroll
 * change.
 */
package com.facebook.instagram.video.downloader.webclient;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.facebook.instagram.video.downloader.R;

public class ProgressWebView extends NestedWebView {
    private final Context context;
    private ProgressBar progressBar;
    private ScrollListener listener;

    public ProgressWebView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width and 10 pixels high, at 0,0 in content coordinates.
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                10, 0, 0);
        progressBar.setLayoutParams(params);
        progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progress_bar_states));
        addView(progressBar);
        // The bar updates only while this chrome client stays installed.
        setWebChromeClient(new ProgressWebChromeClient());
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }

    public void setProgressDrawable(int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        progressBar.setProgressDrawable(drawable);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The listener runs before the bar is moved and before super.
        if (listener != null)
            listener.onScrolled();
        AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // Setting x and y to the scroll origin keeps the bar at the visible top. For example, a
        // scroll to y 250 moves it to y 250 in content.
        layoutParams.x = l;
        layoutParams.y = t;
        progressBar.setLayoutParams(layoutParams);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    public interface ScrollListener {
        void onScrolled();
    }

    public class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // A finished load hides the bar; lower values show it again if hidden and set the
            // level.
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
