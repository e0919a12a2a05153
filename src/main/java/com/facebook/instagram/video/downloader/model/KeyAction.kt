package com.facebook.instagram.video.downloader.model

/**
 * A link or search text for the home page, with the action that produced it ("paste", "search" or
 * "share").
 */
class KeyAction(val url: String?, val action: String)
