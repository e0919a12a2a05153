package com.facebook.instagram.video.downloader.model

/**
 * One search typed on the search screen, stored by HistoryBeanDao; the id is the time it was made.
 */
class HistoryBean(var id: Long, var url: String, var type: Int)
