/*
 * Formats a millisecond span by taking whole days, hours, minutes, seconds and milliseconds in
 * turn from the remainder, looking only at the first precision units (capped at 5).
 * millis2FitTimeSpan appends each nonzero amount with a Chinese unit name. millis2FitTimeSpanWith
 * joins amounts with colons from the first nonzero unit onward.
 */
package com.facebook.instagram.video.downloader.util;

public class ConvertUtils {

    /**
     * 毫秒时间戳转时间
     *
     * @param millis    毫秒时间戳
     * @param precision 精度
     * @return 时间字符串，参数不合法时返回 null
     */
    public static String millis2FitTimeSpan(final long millis, int precision) {
        if (millis <= 0 || precision <= 0) return null;
        StringBuilder sb = new StringBuilder();
        String[] units = {"天", "小时", "分钟", "秒", "毫秒"};
        int[] unitLen = {86400000, 3600000, 60000, 1000, 1};
        precision = Math.min(precision, 5);
        long mSec = millis;
        // For 90061001 at precision 5 the result is 1天1小时1分钟1秒1毫秒, and at precision 2 it is 1天1小时;
        // a span below every unit looked at, such as 500 at precision 4, gives an empty string,
        // not null.
        for (int i = 0; i < precision; i++) {
            if (mSec >= unitLen[i]) {
                long mode = mSec / unitLen[i];
                mSec -= mode * unitLen[i];
                sb.append(mode).append(units[i]);
            }
        }
        return sb.toString();
    }

    /**
     * 毫秒时间戳转时间
     *
     * @param millis    毫秒时间戳
     * @param precision 精度
     * @return 以冒号分隔的时间字符串，参数不合法时返回 null
     */
    public static String millis2FitTimeSpanWith(final long millis, int precision) {
        if (millis <= 0 || precision <= 0) return null;
        StringBuilder sb = new StringBuilder();
        String colon = ":";
        String[] units = {"天", "小时", "分钟", "秒", "毫秒"};
        int[] unitLen = {86400000, 3600000, 60000, 1000, 1};
        precision = Math.min(precision, 5);
        long mSec = millis;
        for (int i = 0; i < precision; i++) {
            // Once anything is appended, every later unit is appended even when it is zero, so
            // zeros between units keep their places.
            if (mSec >= unitLen[i] || sb.length() > 0) {
                long mode = mSec / unitLen[i];
                mSec -= mode * unitLen[i];
                sb.append(mode).append(colon);
            }
        }
        // Examples at precision 4: 3723000 gives "1:2:3", 3603000 gives "1:0:3", 5000 gives "0:5",
        // and 500 gives "0".
        if (sb.toString().length() > 0) {
            // Drops the trailing colon that the loop leaves after the last amount.
            String str = sb.substring(0, sb.toString().length() - 1);
            if (!str.contains(colon)) {
                str = "0:" + str;
            }
            return str;
        } else {
            return "0";
        }
    }
}
