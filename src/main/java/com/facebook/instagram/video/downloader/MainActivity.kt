/*
 * Hosts the app's three-page screen: a ViewPager whose pages (main, progress, finished) stay in
 * step with a bottom navigation bar, with each tab change logged through LogUtils. Text or links
 * shared into the activity are written to Config for other code to read. An exit popup is built
 * once and holds a native ad that is loaded in the background. The activity also asks for a
 * launcher shortcut on its first run, and it listens on RxBus between onCreate and onDestroy so
 * other code can jump it to the finished page.
 */
package com.facebook.instagram.video.downloader

import android.app.Activity
import android.app.PendingIntent
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdsManager
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.config.Config
import com.facebook.instagram.video.downloader.view.fragment.BaseLogActivity
import com.facebook.instagram.video.downloader.view.fragment.DownloadManagerFragment
import com.facebook.instagram.video.downloader.view.fragment.MainFragment
import com.facebook.instagram.video.downloader.view.fragment.ProgressFragment
import com.facebook.instagram.video.downloader.view.widget.Listen2PasteEditText
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeng.analytics.MobclickAgent

class MainActivity : BaseLogActivity(), Listen2PasteEditText.ClipboardListener {
    /**
     * Index of the last page logged as selected (0 main, 1 progress, 2 finished). It is compared
     * before logging so that choosing the same tab again is not logged twice.
     */
    private var selectedTab = 0
    /**
     * Read once, when the activity object is constructed, from the application singleton. onPaste
     * reads the current clip from it.
     */
    private var clipboardManager: ClipboardManager? = WtvApplication.getInstance().clipboardManager
    private var viewPager: ViewPager? = null
    private var bottomNavigationView: BottomNavigationView? = null
    private lateinit var popupWindow: PopupWindow
    /**
     * Position in this list is the page index used by the adapter, by the navigation listener and
     * by the casts in refreshProgressFragment and onBackPressed.
     */
    private var fragments = ArrayList<Fragment>()
    private lateinit var finishAdsManager: NativeAdsManager
    private lateinit var nativeAdFinishLayout: com.facebook.ads.NativeAdLayout

    /**
     * Receives RxBus events tagged "SHOW_LAST" on the main thread while the activity is
     * registered. It moves to the finished page and logs only if that page was not already the
     * selected one.
     */
    @Subscribe(tags = [Tag("SHOW_LAST")], thread = EventThread.MAIN_THREAD)
    fun showLast(message: String) {
        viewPager?.setCurrentItem(2)
        if (selectedTab != 2) {
            selectedTab = 2
            LogUtils.logClickTab("Finished")
        }
    }

    override fun onCut(clipboardManager: Any?) {
    }

    override fun onPaste(clipboardManager: Any?) {
        // A missing clip counts as zero items, so only a non-empty clip reaches the log call.
        val count = this.clipboardManager?.primaryClip?.itemCount ?: 0
        if (count > 0) {
            val item = this.clipboardManager?.primaryClip?.getItemAt(0)
            LogUtils.logPaste(item.toString())
        }
    }

    override fun onCopy(clipboardManager: Any?) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Registered before any view exists. Delivery happens on the main thread, so a SHOW_LAST
        // event is handled only after onCreate returns, when viewPager is set.
        RxBus.get().register(this)
        initViews()
        // Must run before loadNativeAds, because showNextNativeAd writes to nativeAdFinishLayout,
        // which only this call initializes.
        setupExitPopup()
        handleIntent(intent)
        loadNativeAds()
        showShortcutPrompt()
    }


    /**
     * Runs createShortcut once: the flag defaults to true and is set to false right after the
     * request, so later launches skip it.
     */
    fun showShortcutPrompt() {
        if (Config.get("sfasfwvsdfsd", true)) {
            createShortcut(this)
            Config.set("sfasfwvsdfsd", false)
        }
    }

    /**
     * Handles two cases. For a plain-text ACTION_SEND it stores the text under "sfsfsf" and the
     * kind ("url" or "text") under "sdfsfwfwvs". For ACTION_VIEW with data it stores the data URI
     * as a url. Any other intent leaves Config untouched.
     */
    private fun handleIntent(intent: Intent?) {
        val action = intent?.action
        val type = intent?.type
        val data: Uri? = intent?.data
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                var text = intent!!.getStringExtra(Intent.EXTRA_TEXT)
                // Null or empty shared text is ignored, so values from an earlier share stay in
                // Config.
                if (!text.isNullOrEmpty()) {
                    if (text.contains("http")) {
                        if (text.contains("http")) {
                            // Drops everything before the first "http". For the text "see http"
                            // the index is 4, and the stored value becomes "http".
                            val start = text.indexOf("http")
                            Log.d("position", "$start")

                            Log.d("url", "$text")
                            if (start != -1) {
                                text = text.substring(start, text.length)
                            }
                            Log.d("final url", "$text")
                            Config.set("sdfsfwfwvs", "url")
                            Config.set("sfsfsf",text)
                        }


                    }else{
                        Config.set("sfsfsf", text)
                        Config.set("sdfsfwfwvs", "text")
                    }
                }
            }
        } else if (Intent.ACTION_VIEW == action && data != null) {
            Config.set("sdfsfwfwvs", "url")
            Config.set("sfsfsf", data.toString())
        }
    }

    /**
     * Needed because a running instance that receives a new share gets it here and not in
     * onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun initViews() {
        viewPager = findViewById(R.id.mViewPager)
        bottomNavigationView = findViewById(R.id.navigation)
        // Each branch moves the pager and logs only when the tab actually changes. Returning true
        // tells the view to mark the item as selected.
        bottomNavigationView!!.setOnNavigationItemSelectedListener(object :
            BottomNavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.navigation_home -> {
                        if (selectedTab != 0) {
                            selectedTab = 0
                            LogUtils.logClickTab("Tab")
                        }
                        viewPager?.setCurrentItem(0)
                    }

                    R.id.navigation_dashboard -> {
                        if (selectedTab != 1) {
                            selectedTab = 1
                            LogUtils.logClickTab("Progress")
                            // Runs only when switching to the progress tab from another tab, so
                            // reselecting it does not show another ad.
                            refreshProgressFragment()
                        }
                        viewPager?.setCurrentItem(1)
                    }

                    R.id.navigation_notifications -> {
                        if (selectedTab != 2) {
                            selectedTab = 2
                            LogUtils.logClickTab("Finished")
                        }
                        viewPager?.setCurrentItem(2)
                    }

                    else -> {
                        LogUtils.logClickTab("Tab")
                        viewPager?.setCurrentItem(0)

                    }
                }

                return true
            }
        })

        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the bar in step when the user swipes. This assumes the menu items are in
                // the same order as the fragments list.
                bottomNavigationView!!.menu.getItem(position).isChecked = true

            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        fragments = ArrayList(3)
        fragments.add(MainFragment())
        fragments.add(ProgressFragment())
        fragments.add(DownloadManagerFragment())

        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        viewPager!!.adapter = adapter
        // A limit of 2 keeps both other pages alive from any of the three positions, so no
        // fragment is torn down while switching tabs.
        viewPager!!.offscreenPageLimit = 2

    }

    private fun refreshProgressFragment() {
        // The cast relies on index 1 holding the ProgressFragment added in initViews.
        val fragment = fragments[1] as ProgressFragment
        fragment.showNativeAd()
    }

    private fun showGuide() {
        // Only logs, and only while the "safevsfsfd" flag is false (its default). It is called on
        // every onResume.
        if (!Config.get("safevsfsfd", false)) {
            LogUtils.logShowGuide("1")

        }
    }


    private fun setupExitPopup() {
        val view = LayoutInflater.from(this).inflate(R.layout.finish_exit, null)
        // The last argument makes the popup focusable, so it takes back presses and touches while
        // it is shown.
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val btExit = view.findViewById<TextView>(R.id.exit)
        nativeAdFinishLayout = view.findViewById(R.id.native_ad_container)
        btExit.setOnClickListener {
            popupWindow.dismiss()
            finish()
        }

        popupWindow.isOutsideTouchable = true
        // Every dismissal, whether from the exit button, an outside touch or back, undoes
        // dimWindow.
        popupWindow.setOnDismissListener { restoreWindow() }
        // A background drawable is set so that outside touches and back presses can dismiss the
        // popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }


    private fun bindNativeAd(nativeAd: NativeAd) {
        // Clears any earlier interaction registration on this ad object before it is bound to the
        // new views.
        nativeAd.unregisterView()

        val context = this
        val inflater = LayoutInflater.from(context)
        // Inflated with attachToRoot false and then added by hand, so the layout params come from
        // nativeAdFinishLayout while addView controls the insertion.
        val adView = inflater.inflate(R.layout.native_ad_layout_popu_finish, nativeAdFinishLayout, false)

        nativeAdFinishLayout.addView(adView)

        val adChoicesContainer = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, nativeAd, nativeAdFinishLayout)
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        val nativeAdIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Setting the Text
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext

        if (nativeAd.hasCallToAction()) {
            nativeAdCallToAction.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
            // between ads with and without a call to action.
            nativeAdCallToAction.visibility = View.INVISIBLE
        }
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        val clickableViews = java.util.ArrayList<View>()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)
        // Only the title and the call-to-action button are registered as clickable. The media and
        // icon views are passed so the SDK can fill them.
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews)

    }


    private fun loadNativeAds() {
        // Requests up to 10 ads in one batch. Each showNextNativeAd call takes the next one from
        // it.
        finishAdsManager = NativeAdsManager(this, "YOUR_PLACEMENT_ID", 10)
        finishAdsManager.setListener(object : NativeAdsManager.Listener {

            override fun onAdsLoaded() {
                showNextNativeAd()
            }

            // Load errors are ignored, so the ad container keeps its layout visibility and the
            // popup still works without an ad.
            override fun onAdError(adError: AdError?) {

            }
        })
        finishAdsManager.loadAds()
    }

    fun showNextNativeAd() {
        // Guards against calls before loadNativeAds has set the lateinit manager and before any
        // ads have loaded. A null next ad is skipped.
        if (this::finishAdsManager.isInitialized) {
            if (finishAdsManager.isLoaded) {
                val nativeAd = finishAdsManager.nextNativeAd()
                if (nativeAd != null) {
                    bindNativeAd(nativeAd)
                    nativeAdFinishLayout.visibility = View.VISIBLE
                }
            }
        }

    }

    private fun restoreWindow() {
        val wl = window.attributes
        wl.alpha = 1.0f
        window.attributes = wl
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }


    private fun dimWindow() {
        val wl = window.attributes
        // Sets the whole activity window to 30% opacity while the exit popup is shown.
        // restoreWindow puts it back to 1.0 and clears the dim flag.
        wl.alpha = 0.3f
        window.attributes = wl
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onResume() {
        super.onResume()
        showGuide()
    }

    override fun onBackPressed() {
        // Back on any page other than the first returns to the main page. Only on the main page
        // does MainFragment decide what back does.
        if (viewPager!!.currentItem > 0) {
            viewPager!!.currentItem = 0
            selectedTab = 0
            LogUtils.logClickTab("Tab")

        } else {
            val fragment = fragments[0]
            if (fragment != null) {
                val mainFragment = fragment as MainFragment
                try {
                    mainFragment.handleBack(this)
                } catch (e: Exception) {
                    MobclickAgent.reportError(this, e)
                }
            }
        }

    }

    fun createShortcut(context: Activity) {
        // Below API 26 it sends the launcher install broadcast, with "duplicate" false asking the
        // launcher not to add a second copy. From API 26 it uses a pin request, and only when the
        // launcher supports one.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            // Older launchers install shortcuts through a broadcast
            val shortcut = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            val shortcutName = getString(R.string.app_name)
            shortcut.putExtra("android.intent.extra.shortcut.NAME", shortcutName)
            shortcut.putExtra("duplicate", false)
            shortcut.putExtra("android.intent.extra.shortcut.ICON", BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_fb))
            val shortcutIntent = Intent(context, MainActivity::class.java)
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER)
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
            context.sendBroadcast(shortcut)
        } else {

            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                val shortcutIntent = Intent(context, MainActivity::class.java)
                shortcutIntent.action = Intent.ACTION_VIEW

                // The app name is used as both the shortcut id and its label, so repeated requests
                // refer to the same shortcut.
                val pinShortcutInfo = ShortcutInfoCompat.Builder(context, getString(R.string.app_name))
                    .setIcon(IconCompat.createWithResource(context, R.mipmap.ic_launcher_fb))
                    .setShortLabel(getString(R.string.app_name))
                    .setIntent(shortcutIntent)
                    .build()
                val shortcutCallbackIntent = Intent(context, ShortCutReceiver::class.java)

                // The launcher fires this broadcast to ShortCutReceiver only after the shortcut is
                // pinned. The fixed request code 220 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent across calls.
                val successCallback = PendingIntent.getBroadcast(context, 220, shortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)

                ShortcutManagerCompat.requestPinShortcut(this, pinShortcutInfo, successCallback.intentSender)

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops SHOW_LAST events from reaching a destroyed activity.
        RxBus.get().unregister(this)
        Config.set("adfwfsgsfw", true)
    }


    /**
     * show exit popup
     */
    fun showExitPopup() {
        // Falls back to closing the activity if setupExitPopup has not run yet. Otherwise it dims
        // the window and shows the popup at the bottom, anchored to the pager's window.
        if (this::popupWindow.isInitialized) {
            dimWindow()
            popupWindow.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0)
        } else {
            finish()
        }

    }

}
