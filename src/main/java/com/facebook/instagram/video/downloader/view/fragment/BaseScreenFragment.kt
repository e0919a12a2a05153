package com.facebook.instagram.video.downloader.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.umeng.analytics.MobclickAgent

/**
 * A page: its view is inflated from getLayoutId into rootView, and its start and end are reported
 * to analytics under getPageName. Subclasses call initViews themselves once the view exists.
 */
abstract class BaseScreenFragment : Fragment() {
    lateinit var rootView: View

    abstract fun getPageName(): String?

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(getPageName())
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(getPageName())
    }
}
