/*
 * Watches which site the WebView is showing and uses the page lifecycle and resource loads to find
 * video URLs. onPageStarted and onPageFinished set currentSite from the URL host. The other
 * callbacks read that value. They inject scripts from JsUtil.domainMap, post media URLs on the
 * RxBus "download" tag, or, for Vimeo, fetch a config and post one progressive file URL.
 * keyAction, set through setKeyAction, limits some injections to paste, search or share actions.
 * Each callback stores the WebView, so loadSiteScript does nothing until at least one callback has
 * run.
 */
package com.facebook.instagram.video.downloader.webclient

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.util.Log
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.facebook.instagram.video.downloader.R
import com.facebook.instagram.video.downloader.WtvApplication
import com.facebook.instagram.video.downloader.model.VimeoBean
import com.facebook.instagram.video.downloader.net.ApiFactory
import com.facebook.instagram.video.downloader.util.JsUtil
import com.facebook.instagram.video.downloader.util.LogUtils
import com.facebook.instagram.video.downloader.util.ToastUtils
import com.hwangjr.rxbus.RxBus
import com.umeng.analytics.MobclickAgent
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayInputStream
import java.net.URL

class VideoWebViewClient : WebViewClient() {
    /**
     * Last WebView passed to a callback; loadSiteScript relies on it, so it stays null until the
     * client has received some page event.
     */
    private var webView : WebView? = null
    private var listener: PageEventListener? = null
    private val facebookHost = "m.facebook.com"
    private val instagramHost = "www.instagram.com"
    private val vimeoHost = "vimeo.com"
    private val xvideosHost = "www.xvideos.com"
    private val xnxxHost = "www.xnxx.com"
    private val vuclipHost = "m.vuclip.com"
    private val mthaiHost = "video.mthai.com"
    private val liveleakHost = "www.liveleak.com"
    private val tiktokHost = "m.tiktok.com"
    /**
     * Site key for the current page: facebookHost, vimeoHost, instagramHost, a host found in
     * JsUtil.domainMap, "other", or empty before the first valid page start. Later callbacks
     * compare it by exact equality.
     */
    private var currentSite : String = ""
    /**
     * Last Vimeo config URL sent to the API, so a repeated request for the same config is fetched
     * only once.
     */
    private var lastVimeoUrl : String = ""
    /**
     * User action string; onLoadResource checks it with contains in some branches and with equals
     * in others.
     */
    private var keyAction = ""
    companion object {
        private val supportedHosts = arrayListOf(
            "www.xnxx.com", "vimeo.com", "www.xvideos.com", "m.tiktok.com", "m.vuclip.com"
        )
        private var logTag = "BaseCommon"
    }


    fun getCurrentSite(): String {
        return currentSite
    }

    /**
     * http and https URLs are loaded by calling loadUrl on the same WebView, and true is returned.
     * Every other scheme also returns true, so nothing is left to the WebView's default handling.
     */
    @SuppressLint("NewApi")
    override fun shouldOverrideUrlLoading(webView: WebView, request: WebResourceRequest): Boolean {
        this.webView = webView
        val isValidUrl = request.url.toString().startsWith("http:")
                || request.url.toString().startsWith("https:")
        return if (isValidUrl) {
            webView.loadUrl(request.url.toString())
            // This inner return leaves the function directly; its value matches that of the
            // if-expression.
            return true
        } else {
            true
        }
    }

    /**
     * String overload for older platform versions: http and https go to the default handling, and
     * any other scheme returns true without loading. url!! throws on a null url.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        this.webView = view
        Log.d("have video:", url)
        return if (url!!.startsWith("http:") || url.startsWith("https:")) super.shouldOverrideUrlLoading(view, url) else true
    }

    override fun onLoadResource(view: WebView, url: String) {
        this.webView = view
        // Facebook pages inject their click script each time a resource whose URL contains "/a/bz"
        // loads.
        if(currentSite == facebookHost){
            if (url.contains("/a/bz")) {
                // Posting queues the loadUrl call as a later task. The script gives each '_53mw'
                // element a click handler that passes its data-store attribute to
                // window.java_obj.getSource, then pauses every video element on the page.
                view.post {
                    Log.d("regist bz", currentSite)
                    view.loadUrl("javascript:var strScript = document.createElement('script');\n" +
                            "    strScript.type = \"text/javascript\";\n" +
                            "\n" +
                            "    strScript.appendChild(document.createTextNode(\"var playVideoDom = document.getElementsByClassName('_53mw');for(var i = 0; i < playVideoDom.length; i++) {playVideoDom[i].onclick = function (e) {var curClickDom = e.currentTarget;console.log(curClickDom.getAttribute('data-store'));if (curClickDom.getAttribute('data-store')) {window.java_obj.getSource(curClickDom.getAttribute('data-store'));}}};\"));\n" +
                            "\n" +
                            "    document.body.appendChild(strScript);\n" +
                            "var vis = document.getElementsByTagName('video'); var len = vis? vis.length: 0;for(var i=0;i<len;i++){vis[i].pause()};")
                }
                // contains is used here, so an action such as "paste_x" also passes, unlike the
                // equals checks in the generic branch below.
                if (keyAction.contains("paste") || keyAction.contains("search")||keyAction.contains("share")) {
                    ToastUtils.debugShow("facebook load JS")
                    if (JsUtil.domainMap.containsKey(currentSite)) {
                        var host = JsUtil.domainMap.get(currentSite)
                        if (null != host && host.isNotEmpty()) {
                            Log.d("have facebook js:", host)
                            view.post { view.loadUrl(host) }
                        }

                    }

                }
            }
        }else if (url.contains("instagram")){
            // This branch tests the resource URL, not currentSite. Any URL containing "instagram"
            // and ".mp4" or ".3gp" is posted for download, unless it carries the encoded
            // "&dl=https%3A%2F%2Fwww.ins" parameter.
            if (!url.contains("&dl=https%3A%2F%2Fwww.ins") &&
                ((url.contains(".mp4")) || url.contains(".3gp"))
            ) {
                Log.d("have video:", url)
                RxBus.get().post("download", url)
                ToastUtils.debugShow("ins_mp4$url")
            }
            if (keyAction.contains("paste") || keyAction.contains("search")||keyAction.contains("share")) {
                ToastUtils.debugShow("instagram load JS")
                // The script lookup still uses currentSite, which may not be instagramHost yet
                // because only the URL was checked above.
                if (JsUtil.domainMap.containsKey(currentSite)) {
                    var host = JsUtil.domainMap.get(currentSite)
                    if (null != host && host.isNotEmpty()) {
                        Log.d("have ins js:", host)
                        view.post { view.loadUrl(host) }
                    }

                }

            }

        }else{
        // load javascript
        if (JsUtil.domainMap.containsKey(currentSite)) {
            // Sites with a domainMap entry get their script only when keyAction is exactly "paste"
            // or "search", or when it contains "share".
            Log.d("miss_online", currentSite+"")
            Log.d("loadJs", JsUtil.domainMap.get(currentSite)+"")
            if (keyAction.equals("paste") || keyAction.equals("search")||keyAction.contains("share")) {
                view.post { view.loadUrl(JsUtil.domainMap.get(currentSite)) }
            }

        } else if(currentSite=="other"){
            // For unknown sites, any resource URL with ".mp4" or ".3gp" anywhere in it, including
            // the query string, is posted for download.
            if ((url.contains(".mp4")) || (url.contains(".3gp"))) {
                Log.d("have other video:", url)
                RxBus.get().post("download", url)
                ToastUtils.debugShow("other_mp4$url")
            }
        }

    }
        Log.d(logTag, "onLoadResource: $url")

        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        this.webView = view
        // about:blank and invalid URLs are skipped before parsing. A parse failure is reported to
        // MobclickAgent instead of being thrown out of the callback.
        if (url != "about:blank" && URLUtil.isValidUrl(url)) {
            try {
                val webUrl = URL(url)
                Log.d(logTag, "onPageCommitVisibleHost: ${webUrl.host}")
                // The host is matched with contains, so "web.facebook.com" also maps to
                // facebookHost.
                if (webUrl.host.contains("facebook")) {
                    currentSite = facebookHost
                    view?.post {
                        Log.d("regist pageFinish", currentSite)
                        view.loadUrl("javascript:var strScript = document.createElement('script');\n" +
                                "    strScript.type = \"text/javascript\";\n" +
                                "\n" +
                                "    strScript.appendChild(document.createTextNode(\"var playVideoDom = document.getElementsByClassName('_53mw');for(var i = 0; i < playVideoDom.length; i++) {playVideoDom[i].onclick = function (e) {var curClickDom = e.currentTarget;console.log(curClickDom.getAttribute('data-store'));if (curClickDom.getAttribute('data-store')) {window.java_obj.getSource(curClickDom.getAttribute('data-store'));}}};\"));\n" +
                                "\n" +
                                "    document.body.appendChild(strScript);\n" +
                                "var vis = document.getElementsByTagName('video'); var len = vis? vis.length: 0;for(var i=0;i<len;i++){vis[i].pause()};")
                    }
                } else if (webUrl.host.contains("instagram")) {
                    // onPageStarted has no Instagram case of its own, so this is where
                    // instagramHost is assigned.
                    currentSite = instagramHost

                    // url!! cannot fail here, because URLUtil.isValidUrl has already returned
                    // false for a null url.
                    if (url!!.contains("instagram.com/accounts/login/ajax/")) {
                        LogUtils.logFblog("Instagram")
                        Log.w("login", "Instagram")
                    }
                }
            } catch (e: Exception) {
                MobclickAgent.reportError(WtvApplication.getInstance(), e)
            }
        }
        super.onPageFinished(view, url)

    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The listener is told before currentSite is updated; a null url reaches it as the string
        // "null".
        if (listener != null) {
            listener!!.onPageStarted(url.toString())
        }

        // Checks run in this order: facebook by contains, vimeo by contains, exact host in
        // domainMap, else "other". For example, "player.vimeo.com" gives vimeoHost, and
        // "example.org" without a map entry gives "other". For about:blank or an invalid URL,
        // currentSite keeps its old value.
        if (url != "about:blank" && URLUtil.isValidUrl(url)) {
            try {
                val webUrl = URL(url)
                if (webUrl.host.contains("facebook")) {
                    currentSite = facebookHost
                } else if (webUrl.host.contains(vimeoHost)) {
                    currentSite = vimeoHost
                } else if (JsUtil.domainMap.containsKey(webUrl.host)) {
                    currentSite = webUrl.host
                } else {
                    currentSite = "other"
                }
                ToastUtils.debugShow("start:$currentSite")
            } catch (e: Exception) {
                MobclickAgent.reportError(WtvApplication.getInstance(), e)
                Log.e("error", "", e)
            }
        }

        super.onPageStarted(view, url, favicon)

    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        this.webView = view
        super.onPageCommitVisible(view, url)
        // Unlike onLoadResource, this injection is not gated by keyAction. It runs for every site
        // with a domainMap entry, and posts the site key on the "SHAKE" tag first.
        if (JsUtil.domainMap.containsKey(currentSite)) {
            RxBus.get().post("SHAKE", currentSite)

                view?.post {
                    view.loadUrl(JsUtil.domainMap.get(currentSite))
                }

            ToastUtils.debugShow("JS:$currentSite:${JsUtil.domainMap.get(currentSite)}")
        }
        // The listener is told after the injection has been queued.
        if (null != listener) {
            listener!!.onPageCommitVisible(url.toString())
        }
        ToastUtils.debugShow("on pageCommitVisible")
    }

    @SuppressLint("NewApi")
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        this.webView = view
        // A null request becomes the string "null", so the contains checks below never match it.
        val webUrl = request?.url.toString()
        // Any request, sub-resources included, whose URL contains "m.youtube" is answered with a
        // local HTML page built from two string resources, so the real content is never fetched.
        if (webUrl.contains("m.youtube")) {
            var alertPage = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\u00a0\n" +
                    "<meta\u00a0charset=\"utf-8\">\u00a0\n" +
                    "<title>Alert</title>\u00a0\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<p><font   size=\"5px\" color=\"red\">" + WtvApplication.getInstance().getString(R.string.due_to_legal_restrictions_videos_on_youtube_cannot_be_downloaded) + "</font></p>\n" +
                    "<p><font   size=\"5px\" color=\"red\">" + WtvApplication.getInstance().getString(R.string.please_download_from_other_websites) + "</font></p>\n" +
                    "</body>\n" +
                    "</html>"
            // toByteArray encodes as UTF-8 by default, which matches the encoding declared in the
            // response.
            return WebResourceResponse("text/html", "utf-8", ByteArrayInputStream(alertPage.toByteArray()))

        }
        // shouldInterceptRequest is called off the UI thread. view.post moves the loadUrl call
        // onto the WebView's thread, where WebView methods must run.
        if (currentSite == facebookHost) {
            // Story, page_id and "/sub?" requests run the same click script injection as
            // onLoadResource.
            if (webUrl.contains("stories") || webUrl.contains("?page_id=") || webUrl.contains("/sub?")) {

                view?.post {
                    Log.d("regist intercept", currentSite)
                    view.loadUrl("javascript:var strScript = document.createElement('script');\n" +
                            "    strScript.type = \"text/javascript\";\n" +
                            "\n" +
                            "    strScript.appendChild(document.createTextNode(\"var playVideoDom = document.getElementsByClassName('_53mw');for(var i = 0; i < playVideoDom.length; i++) {playVideoDom[i].onclick = function (e) {var curClickDom = e.currentTarget;console.log(curClickDom.getAttribute('data-store'));if (curClickDom.getAttribute('data-store')) {window.java_obj.getSource(curClickDom.getAttribute('data-store'));}}};\"));\n" +
                            "\n" +
                            "    document.body.appendChild(strScript);\n" +
                            "var vis = document.getElementsByTagName('video'); var len = vis? vis.length: 0;for(var i=0;i<len;i++){vis[i].pause()};")
                }

            }

            if (webUrl.contains("-based/login")) {
                LogUtils.logFblog("facebook")
                Log.w("login", "facebook")
            }

        } else if (currentSite == vimeoHost) {
            // Vimeo player config requests are detected by "/config?"; request!! assumes a
            // non-null request on this path.
            if (request!!.url!!.toString().contains("/config?")) {
                Log.d("vimeo", "catch url " + request.url)
                if (lastVimeoUrl != request.url.toString()) {
                    lastVimeoUrl = request.url.toString()
                    try {
                        // Both subscription and observation use the io scheduler, so the
                        // consumers, and their RxBus posts, run on a background thread.
                        ApiFactory.getApi().getVimeoMsg(request.url.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(Schedulers.io())
                            .subscribe(
                                VimeoDownloadConsumer,
                                VimeoErrorConsumer
                            )
                    } catch (t: Exception) {
                        Log.e("vimeo", "", t)
                    }
                }

            }

        }
        // Apart from the YouTube case, the result is always super's, so the page's requests go
        // through unchanged.
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Callbacks for the page lifecycle; onPageStarted fires before the site has been detected.
     */
    interface PageEventListener {
        fun onPageCommitVisible(url: String)

        fun onPageStarted(url: String)
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setListener(listener: PageEventListener) {
        this.listener = listener
    }


    /**
     * Sorts progressive entries by ascending width; a null entry makes the !! in compareWidth
     * throw.
     */
    private object ProgressiveWidthComparator : java.util.Comparator<VimeoBean.RequestBean.FilesBean.ProgressiveBean?> {
        override fun compare(
            bean1: VimeoBean.RequestBean.FilesBean.ProgressiveBean?,
            bean2: VimeoBean.RequestBean.FilesBean.ProgressiveBean?
        ): Int {
            return compareWidth(bean1, bean2)
        }

        private fun compareWidth(bean1: VimeoBean.RequestBean.FilesBean.ProgressiveBean?, bean2: VimeoBean.RequestBean.FilesBean.ProgressiveBean?): Int {
            return bean1!!.width.compareTo(bean2!!.width)
        }
    }


    private object VimeoDownloadConsumer : Consumer<VimeoBean?> {
        override fun accept(bean: VimeoBean?) {
            handleResponse(bean)
        }

        /**
         * With more than one progressive entry, the list is sorted by width in place and index 1,
         * the second-narrowest, is chosen. For example, widths 1920, 640 and 1280 sort to 640,
         * 1280, 1920, and the 1280 entry's URL is posted. With a single entry, that entry is used.
         */
        fun handleResponse(bean: VimeoBean?) {
            var downloadUrl: String? = null
            val files = bean?.request?.files
            Log.d("vimeo", "err" + files?.progressive?.size)
            if (bean?.request?.files?.progressive != null) {
                val progressive = bean?.request?.files?.progressive
                if (progressive?.size!! > 1) {
                    progressive!!.sortWith(ProgressiveWidthComparator)
                    downloadUrl = progressive[1]!!.url
                    RxBus.get().post("download", downloadUrl)


                } else {
                    downloadUrl = progressive!![0].url
                    RxBus.get().post("download", downloadUrl)

                }

            }
        }
    }

    /**
     * Giving subscribe an error consumer keeps a failed Vimeo fetch from reaching RxJava's default
     * error handler; the failure is only logged.
     */
    private object VimeoErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            logError(t)
        }

        internal fun logError(e: Throwable) {
            Log.e("vimeo", "accetpt", e)
        }
    }
    /**
     * Loads the domainMap script for currentSite into the last stored WebView, with no keyAction
     * check. Nothing happens if no WebView has been stored or the site has no entry.
     */
    fun loadSiteScript(videoUrl: String){
        if (JsUtil.domainMap.containsKey(currentSite)) {
            var hackJsStr = JsUtil.domainMap.get(currentSite)
            Log.d("hackJs:$currentSite", hackJsStr)
            webView?.loadUrl(hackJsStr)

        }
    }
    /**
     * Sets the action that later onLoadResource calls compare against; it stays in effect until it
     * is replaced.
     */
    fun setKeyAction(action: String){
        keyAction = action
    }
}
