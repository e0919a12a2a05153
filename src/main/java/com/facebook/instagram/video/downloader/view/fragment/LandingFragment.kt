/*
 * Routes app launch. As soon as its view exists, it starts MainActivity, adds GuideActivity on top
 * while the guide flag in Config is unset or false, and then finishes the hosting activity.
 */
package com.facebook.instagram.video.downloader.view.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.facebook.instagram.video.downloader.GuideActivity
import com.facebook.instagram.video.downloader.MainActivity
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.util.config.Config

/**
 * The launch screen: opens MainActivity, with GuideActivity over it until the guide has been
 * shown once, and closes its activity.
 */
class LandingFragment : BaseScreenFragment() {
    override fun getPageName(): String = Config.Const.LANDING_AD_PAGE
    override fun getLayoutId(): Int = R.layout.fragment_landing

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun initViews() {
        val activity = requireActivity()
        // MainActivity is started first, so GuideActivity lands above it and closing the guide
        // reveals the main screen.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        if (!Config.get(Config.SharedConfig.HAS_SHOW_GUIDE, false)) {
            activity.startActivity(Intent(activity, GuideActivity::class.java))
        }
        // Finishing the launch activity removes it from the back stack, so back never returns to
        // it.
        activity.finish()
    }
}
