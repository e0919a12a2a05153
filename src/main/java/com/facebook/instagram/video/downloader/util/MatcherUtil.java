/*
 * Builds a file name for a video from its URL: the first path segment ending in .mp4 or .3gp,
 * otherwise an MD5Utils.md5Digest-based name, or the current time if that throws, plus .mp4.
 */
package com.facebook.instagram.video.downloader.util;

import android.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil {
    /**
     * The lookbehind needs a slash before the match and [^/]+ stops at the next slash, so for
     * .../path/clip.mp4?x=1 the match is clip.mp4.
     */
    public static final String FACEBOOK_REGEX = "(?<=\\/)[^/]+(\\.mp4|\\.3gp)";

    public static String getName(String url) {
        Pattern pattern = Pattern.compile(FACEBOOK_REGEX);
        Matcher matcher = pattern.matcher(url);

        String encode = "";
        Log.d("MatcherUtil", "getName: " + url);

        try {
            String md5 = MD5Utils.md5Digest(url);
            encode = md5 + ".mp4";
        } catch (IOException e) {
            encode = System.currentTimeMillis() + ".mp4";
            e.printStackTrace();
        }

        if (matcher.find()) {
            Log.d("MatcherUtil", "getName: " + matcher.group(0));
            String group = matcher.group(0).trim();
            if (group.length() == 4 && group.equals(".mp4")) {
                group = encode + ".mp4";
            }

            // Keeps the last 32 characters so the extension survives; a 40-character match loses
            // its first 8.
            if (group.length() > 32) {
                group = group.substring(group.length() - 32, group.length());
            }

            Log.d("md5 name", "getName: " + group);
            return group;
        }

        return "" + encode;
    }
}
