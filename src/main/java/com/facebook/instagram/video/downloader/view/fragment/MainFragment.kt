package com.facebook.instagram.video.downloader.view.fragment

import android.os.Bundle
import android.view.View
import com.facebook.instagram.video.downloader.MainActivity
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.util.config.Config
import com.facebook.instagram.video.downloader.webclient.ProgressWebHeaderView

/**
 * The home page: a browser for the video sites.
 */
class MainFragment : BaseScreenFragment() {
    private lateinit var webView: ProgressWebHeaderView

    override fun getPageName(): String = Config.Const.MAIN_PAGE
    override fun getLayoutId(): Int = R.layout.fragment_main

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun initViews() {
        webView = rootView.findViewById(R.id.web_view)
    }

    /**
     * Back goes through the web history first, then offers to leave the app.
     */
    fun handleBack(activity: MainActivity) {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            activity.showExitPopup()
        }
    }
}
