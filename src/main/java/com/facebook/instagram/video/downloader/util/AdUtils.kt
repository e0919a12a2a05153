/*
 * Companion constants, each an ad placement ID string for one screen slot: landing, progress,
 * progress finished, three finish-list slots, download and a bottom slot.
 */
package com.facebook.instagram.video.downloader.util

class AdUtils {
    companion object {

        /**
         * 开屏
         */
        const val FB_BANNER_ID_LANDING = "YOUR_FB_PLACEMENT_ID_LANDING"


        /**
         * 进度条
         */
        const val FB_BANNER_ID_PROGRESS = "YOUR_FB_PLACEMENT_ID_PROGRESS"

        const val FB_BANNER_ID_PROGRESS_FINISHED = "YOUR_FB_PLACEMENT_ID_PROGRESS_FINISHED"

        /**
         * DownloadManagerFragment puts these three IDs in the titles of ad rows of types 51, 52
         * and 53 in its finished list.
         */
        const val FB_BANNER_ID_FINISH_1 = "YOUR_FB_PLACEMENT_ID_FINISH_1"
        const val FB_BANNER_ID_FINISH_2 = "YOUR_FB_PLACEMENT_ID_FINISH_2"
        const val FB_BANNER_ID_FINISH_3 = "YOUR_FB_PLACEMENT_ID_FINISH_3"

        const val FB_BANNER_ID_DOWNLOAD = "YOUR_FB_PLACEMENT_ID_DOWNLOAD"

        const val FB_BANNER_ID_FACEBOOK_BOTTOM = "YOUR_FB_PLACEMENT_ID_FACEBOOK_BOTTOM"
    }
}
