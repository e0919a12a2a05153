/*
 * Checker that registers a clipboard listener on a worker thread when scheduled and turns copied
 * links into a share Intent for MainActivity. A clip qualifies when its first item's text contains
 * "http" and some entry of JsUtil.passSites. The text from the first "http" to the end then goes
 * out as EXTRA_TEXT with ACTION_SEND, in a new task.
 */
package com.facebook.instagram.video.downloader.service;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.instagram.video.downloader.MainActivity;
import com.facebook.instagram.video.downloader.WtvApplication;
import com.facebook.instagram.video.downloader.service.base.AlarmService.CheckContext;
import com.facebook.instagram.video.downloader.service.base.AlarmService.Checker;
import com.facebook.instagram.video.downloader.util.JsUtil;
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils;

public class ClipboardWatcher implements Checker {

    /**
     * Fetched from the application at construction; registerListener skips registration when it is
     * null.
     */
    private ClipboardManager clipboardManager;
    private int count = 0;
    /**
     * Holds the listener from the latest registerListener call.
     */
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    public ClipboardWatcher() {
        clipboardManager = WtvApplication.getInstance().getClipboardManager();
    }

    @Override
    public void scheduleCheck(Context context, CheckContext checkContext) {
        Log.d("ClipManager", "scheduleCheck: ");
        ThreadUtils.postOnWorker(() -> registerListener(context));
    }

    private void registerListener(Context context) {
        if (clipboardManager != null) {
            // The lambda keeps the Context given to scheduleCheck and later uses it to start the
            // activity.
            clipListener = () -> onClipChanged(context);
            clipboardManager.addPrimaryClipChangedListener(clipListener);
            Log.d("ClipManager", "run: register clipmanager");
        }
    }

    /**
     * Called when content in the clipboard has changed.
     */
    private void onClipChanged(Context context) {
        if (clipboardManager.getPrimaryClip() != null) {
            // Only the first item is read; a clip without text ends the check here.
            CharSequence text = clipboardManager.getPrimaryClip().getItemAt(0).getText();
            if (text == null) {
                return;
            }
            String str = text.toString();
            Log.d("ClipManager", "onPrimaryClipChanged: " + str);
            if (str.contains("http")) {
                // The first matching site decides the outcome: after it the method returns whether
                // or not an Intent was sent, so later sites are never checked.
                for (int k = 0; k < JsUtil.passSites.size(); k++) {
                    if (str.contains(JsUtil.passSites.get(k))) {
                        int position = str.indexOf("http");
                        Log.d("position", position + "");
                        Log.d("url", "" + str);
                        if (position != -1) {
                            String finalUrl = str.substring(position, str.length());
                            Log.d("final url", finalUrl + "");
                            if (!finalUrl.isEmpty()) {
                                Intent share = new Intent(context, MainActivity.class);
                                share.setAction(Intent.ACTION_SEND);
                                // Required because the Context may not be an Activity when it
                                // starts one.
                                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                share.putExtra(Intent.EXTRA_TEXT, finalUrl);
                                share.setType("text/plain");
                                context.startActivity(share);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

}
