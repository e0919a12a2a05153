/*
 * Records user actions as analytics events through the Umeng MobclickAgent. Every method is a
 * static one-liner that passes WtvApplication.getInstance() as context, a fixed event id, and
 * either the caller's string as the event label or, in two methods, a two-entry attribute map.
 * Nothing is stored here, so calls can come in any order, but WtvApplication.getInstance() must
 * already return the running application when any method runs.
 */
package com.facebook.instagram.video.downloader.util;

import com.facebook.instagram.video.downloader.WtvApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The event id literals group the counts on the analytics side, so keep them as written; several
 * differ from their method names, and changing one starts a separate series.
 */
public class LogUtils {
    public static void logRefresh(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "refresh", value);
    }

    public static void logBack(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "back", value);
    }

    public static void logSearch(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "search", value);
    }

    public static void logDownload(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download", value);
    }

    /**
     * Unlike the single-label methods, this sends named attributes: name goes under download_url
     * and value under source_src, so callers must pass them in that order.
     */
    public static void logShowPopu(String name, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("download_url", name);
        map.put("source_src", value);
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showPopu", map);
    }

    public static void logShowFinishPopu(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showFinishPopu", value);
    }

    /**
     * Sends the event id continue, not resume.
     */
    public static void logResume(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "continue", value);
    }

    /**
     * Uses delete_download, while logDeleteVideo below uses plain delete, so the two kinds of
     * deletion are counted apart.
     */
    public static void logDelete(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "delete_download", value);
    }

    public static void logCancelDelete(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "cancel_delete", value);
    }

    public static void logDeleteVideo(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "delete", value);
    }

    public static void logShare(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "share", value);
    }

    public static void logShareApp(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "share_app", value);
    }

    public static void logPlay(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "play", value);
    }

    public static void logClickTab(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_tab", value);
    }

    public static void logFeedback(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "feed_back", value);
    }

    /**
     * Sends the event id log_in, which does not follow the method name.
     */
    public static void logFblog(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "log_in", value);
    }

    public static void logShowGuide(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide", value);
    }

    /**
     * logShowGuide1 to logShowGuide4 each send their own numbered id, counted apart from
     * showGuide.
     */
    public static void logShowGuide1(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide1", value);
    }

    public static void logShowGuide2(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide2", value);
    }

    public static void logShowGuide3(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide3", value);
    }

    public static void logShowGuide4(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide4", value);
    }

    public static void logLanguage(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "language", value);
    }

    public static void logPaste(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "paste", value);
    }

    /**
     * Shares the source_src key with logShowPopu, so that attribute lines up across both events;
     * value goes under download_from, which is also the event id.
     */
    public static void logDownloadFrom(String value, String source) {
        HashMap<String, String> map = new HashMap<>();
        map.put("download_from", value);
        map.put("source_src", source);
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download_from", map);
    }

    public static void logClickNavigation(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_navigation", value);
    }

    public static void logDownloadSuccess(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download_success", value);
    }

    public static void logFeedPlay(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "feed_play", value);
    }

    public static void logFromShare(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "from_share", value);
    }

    public static void logChangeLanguage(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "change_language", value);
    }

    public static void logClickHelp(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_help", value);
    }

    /**
     * Despite the show prefix, this sends an event like the log methods, under how_to_download.
     */
    public static void showClickHowToDownload(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "how_to_download", value);
    }

    public static void logKeyAction(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "key_action", value);
    }

    /**
     * Any new event follows the same pattern: one fixed id plus the caller's label.
     */
    public static void logDoit(String value) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "do_it", value);
    }
}
