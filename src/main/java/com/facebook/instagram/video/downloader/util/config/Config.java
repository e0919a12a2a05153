/*
 * Reads and writes app settings in the default SharedPreferences, and stores every value, whatever
 * its Java type, as a string. The typed set overloads turn the value into text and go through the
 * one string setter. The typed get overloads pass their default, also turned into text, as the
 * fallback, parse what comes back, and return the default if parsing fails. The nested classes
 * hold key names, page and event labels and fixed numbers. The static IS_DEBUG flag is read once
 * when the class loads, so a later set under that key leaves it unchanged.
 */
package com.facebook.instagram.video.downloader.util.config;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.facebook.instagram.video.downloader.WtvApplication;

/**
 * App 配置相关的类
 */
public class Config {

    private Config() {
    }

    private static SharedPreferences preferences;

    /**
     * Created lazily on first use and then reused. synchronized keeps two threads from both seeing
     * null at the same time. The application instance must already exist when this first runs.
     */
    public static synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(WtvApplication.getInstance());
        }
        return preferences;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void submit(SharedPreferences.Editor editor) {
        SharePrefSubmitor.submit(editor);
    }

    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    @SuppressLint("CommitPrefEdits")
    public static void set(String key, String value) {
        // The edit is handed to SharePrefSubmitor instead of being committed here, so how and when
        // it is written depends on that class.
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        SharePrefSubmitor.submit(editor);
    }

    public static void set(String key, boolean value) {
        set(key, Boolean.toString(value));
    }

    public static void set(String key, int value) {
        set(key, Integer.toString(value));
    }

    public static void set(String key, long value) {
        set(key, Long.toString(value));
    }

    public static String get(String key) {
        // A missing key gives the empty string, not null.
        return get(key, "");
    }

    public static String get(String key, String val) {
        return getPreferences().getString(key, val);
    }

    public static boolean get(String key, boolean val) {
        try {
            // parseBoolean never throws and gives true only for "true", ignoring case. A stored
            // "yes" or "1" therefore reads as false, not as the default.
            return Boolean.parseBoolean(get(key, Boolean.toString(val)));
        } catch (Exception e) {
            return val;
        }
    }

    public static int get(String key, int val) {
        try {
            // A missing key gives back the default's own text, which parses to the default. Stored
            // text such as "abc", or a number out of int range such as "3000000000", throws
            // NumberFormatException and the default is returned.
            return Integer.parseInt(get(key, Integer.toString(val)));
        } catch (Exception e) {
            return val;
        }
    }

    public static long get(String key, long val) {
        try {
            // Same round trip as the int reader, so any text that is not a valid long returns the
            // default.
            return Long.parseLong(get(key, Long.toString(val)));
        } catch (Exception e) {
            return val;
        }
    }

    /**
     * Preference key names, used as they stand with get, set and contains.
     */
    public static class SharedConfig {

        public static final String SEARCH_TEXT = "sfwfsdf";

        public static final String LANGUAGE = "sfwsvsdwf22ff2sdsdf";

        public static final String SHOULD_SHOW_FBAD = "adfwfsgsfw";

        public static final String HAS_FINISH_DOWNLOAD = "saofjsad";

        public static final String LAST_SHOW_POPU = "wfsosfsfww";

        public static final String HAS_CREATE_SHORT_CUT = "sfasfwvsdfsd";

        public static final String UDID = "SDfw";

        public static final String LAUNCH = "swfssffsj";

        public static final String HAS_SHOW_GUIDE = "safevsfsfd";

        public static final String RATE = "fws";

        public static final String INTENT = "sfsfsf";

        public static final String INTENT_SCHE = "sdfsfwfwvs";

        /**
         * debug or release
         */
        public static final String IS_DEBUG = "sdfsfsf";

        /**
         * Every constant in this class is a key name, so renaming one leaves any value already
         * stored under the old key unread.
         */
        public static final String DEFAULT_UA = "sdfsfwfsdfs";

    }

    // 是否为调试模式
    public static boolean IS_DEBUG = Config.get(SharedConfig.IS_DEBUG, false);


    /**
     * Page names and timing values, kept as readable labels rather than stored keys.
     */
    public static class Const {

        public static boolean IS_DEBUG;

        public static final String GUIDE_PAGE = "引导页";

        public static final String MAIN_PAGE = "首页";

        public static final String TAB_PAGE = "TAB页";

        public static final String FINISHED_PAGE = "下载完成页";

        public static final String PROGRESS_PAGE = "下载进度页";

        public static final String ADD_PAGE = "加号";

        public static final String FACEBOOK_PAGE = "Facebook";

        public static final String INS_PAGE = "Instagram";

        public static final String LANDING_AD_PAGE = "LANDING_AD_PAGE";

        /**
         * 60 * 60 * 1000 = 3,600,000 ms, one hour. The product fits in an int before it is widened
         * to long.
         */
        public static final long DEFAULT_DURATION = 60 * 60 * 1000;

        // 一秒的毫秒数
        public static long MILLIS_PER_SECOND = 1000;
    }

    private static final String ASSETS_CHANNEL_FILE_NAME = "channel.mf";

    private static final String KEY_FIRST_CHANNEL = "first_channel";

    private static final String DEFAULT_CHANNEL = "wandoujia_debug";

    private static String sFirstChannel;

    private static String sLastChannel;

    /**
     * Fixed int codes named START, PAUSE and FINISH, numbered 1 to 3.
     */
    public static final int START = 1;

    public static final int PAUSE = 2;

    public static final int FINISH = 3;

    /**
     * Event name strings, used as labels rather than as preference keys.
     */
    public static class Log {

        public static final String PASTE = "paste";

        public static final String SEARCH = "search";

        public static final String DOWNLOAD = "download";

        public static final String LANGUAGE = "language";

        public static final String CHANGE_LANGUAGE = "change_language";

        public static final String SHOW_GUIDE = "showGuide";

        public static final String GUIDE1 = "showGuide1";

        public static final String GUIDE2 = "showGuide2";

        public static final String GUIDE3 = "showGuide3";

        public static final String GUIDE4 = "showGuide4";

        public static final String REFRESH = "refresh";

        public static final String FEED_BACK = "feed_back";

        public static final String BACK = "back";

        public static final String FEED_PLAY = "feed_play";

        public static final String PLAY_VIDEO = "play";

        public static final String SHARE_VIDEO = "share";

        public static final String SHARE_APP = "share_app";

        public static final String DELETE_VIDEO = "delete";

        public static final String LOG_FB = "log_in";

        public static final String RESUME_DOWNLOAD = "continue";

        public static final String CLICK_TAB = "click_tab";

        public static final String DELETE_DOWNLOAD = "delete_download";

        public static final String DELETE_ALERT = "delete_alert";

        public static final String DELETE_CANCEL = "cancel_delete";

        public static final String FROM_SHARE = "from_share";

        public static final String CLICK_HELP = "click_help";

        public static final String DO_IT = "do_it";

        public static final String DOWNLOAD_SUCCESS = "download_success";

        public static final String CLICK_NAVIGATION = "click_navigation";

        public static final String DOWN_POPU = "showPopu";

        public static final String FINISH_DOWN_POPU = "showFinishPopu";

        public static final String KEY_ACTION = "key_action";

        public static final String DOWNLOAD_FROM = "download_from";

        public static final String HTD = "how_to_download";
    }

}
