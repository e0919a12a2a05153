package com.facebook.instagram.video.downloader.model

/**
 * A found, downloading or finished video. VideoModelDao stores it in the VIDEO_MODEL table; type 1
 * is downloading, 2 paused or failed, 3 finished, and above 50 an ad row of the finished list.
 */
class VideoModel : Video()
