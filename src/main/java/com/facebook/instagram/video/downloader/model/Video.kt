/*
 * Mutable record for one video: id, type code, title, URL, cover, total and downloaded sizes,
 * duration as a number and as text, and local file path.
 */
package com.facebook.instagram.video.downloader.model

open class Video {
    var id: Long = 0
    var title: String? = null
    var type: Int = 0
    /**
     * 文件大小
     */
    var size: Long = 0
    /**
     * 视频URL
     */
    var url: String? = null
    /**
     * 下载完成大小
     */
    var currentSize: Int = 0
    /**
     * 封面
     */
    var cover: String? = null
    var duration: Long = 0
    var durationStr: String? = null
    var filePath: String? = null
}
