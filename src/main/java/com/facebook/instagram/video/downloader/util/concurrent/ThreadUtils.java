/*
 * Runs work on three shared fixed thread pools and a main-looper handler, all created once in the
 * static initializer, so every caller uses the same threads. Work goes to the four-thread general
 * pool, the one-thread serial pool or the five-thread download pool, and UI work goes through the
 * handler or runs inline when the caller is already on the main thread.
 */
package com.facebook.instagram.video.downloader.util.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Thread 相关的工具类
 *
 */
public class ThreadUtils {

    static final Executor THREAD_POOL_EXECUTOR;
    static final Executor THREAD_SERIAL_EXECUTOR;
    static final Executor THREAD_DOWNLOAD_EXECUTOR;
    static final Handler UI_HANDLER;

    static {

        THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(4);
        // One thread means tasks passed to postOnSerial run one at a time, in the order they were
        // submitted.
        THREAD_SERIAL_EXECUTOR = Executors.newFixedThreadPool(1);
        THREAD_DOWNLOAD_EXECUTOR = Executors.newFixedThreadPool(5);
        UI_HANDLER = new Handler(Looper.getMainLooper());
    }

    public static void postOnUI(Runnable runnable) {
        // On the main thread the runnable runs at once and finishes before postOnUI returns. From
        // any other thread it is queued and runs later.
        if (isUiThread()) {
            runnable.run();
        } else {
            UI_HANDLER.post(runnable);
        }
    }

    public static void postDelayOnUI(Runnable runnable, long delayMills) {
        UI_HANDLER.postDelayed(runnable, delayMills);
    }

    public static void removeOnUiThread(Runnable runnable) {
        UI_HANDLER.removeCallbacks(runnable);
    }

    public static Handler getUiHandler() {
        return UI_HANDLER;

    }

    public static boolean isUiThread() {
        Looper looper = Looper.myLooper();
        // myLooper() gives null on a thread with no Looper. Comparing against null gives false, so
        // such threads count as not the UI thread.
        return Looper.getMainLooper().equals(looper);
    }

    public static void ensureUiThread() {
    }

    public static void postOnWorker(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static void postOnSerial(Runnable runnable) {
        THREAD_SERIAL_EXECUTOR.execute(runnable);
    }

    public static void postOnDownload(Runnable runnable) {
        THREAD_DOWNLOAD_EXECUTOR.execute(runnable);
    }

    /**
     * make sure we are not running in UI thread
     */
    public static void ensureNonUiThread() {
        if (isUiThread()) {
            throw new IllegalStateException("ensureNonUiThread: thread check failed");
        }
    }

    public static void postIdle(final Runnable runnable) {
        // The idle handler goes on the calling thread's own queue, so the caller must be a thread
        // with a Looper, not necessarily the main thread.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                runnable.run();
                // Returning false removes the idle handler, so the runnable runs on the first idle
                // moment only, not on every later one.
                return false;
            }
        });
    }
}
