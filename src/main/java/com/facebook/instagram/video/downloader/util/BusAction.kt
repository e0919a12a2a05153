/*
 * Tag strings for RxBus events; publisher and subscriber must use the same constant, as
 * DownloadManagerFragment does with FINISH_DOWN_TASK, UPDATE_DOWN_TASK and SHOW_LAST.
 */
package com.facebook.instagram.video.downloader.util

object BusAction {
    const val SHAKE = "SHAKE"
    const val HIDE_GUIDE = "HIDE_GUIDE"
    const val ADD_TAB = "ADD_TAB"
    const val LOAD_URL_FROM_SEARCH = "LOAD_URL_FROM_SEARCH"
    const val DOWN_LOAD = "download"
    const val UPDATE_DOWN_TASK = "UPDATE_DOWN_TASK"
    const val FINISH_DOWN_TASK = "FINISH_DOWNLOAD"
    const val ADD_DOWN_TASK = "ADD_DOWN_TASK"
    const val SHOW_FINISHED = "SHOW_FINISH_"
    const val SHOW_LAST = "SHOW_LAST"
}
