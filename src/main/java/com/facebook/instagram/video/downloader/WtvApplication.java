/*
 * The application class that holds the shared instance and ClipboardManager for other components,
 * and sets up the analytics, ads, screen-size and networking libraries at startup. It then uses a
 * worker thread to read the device's primary locale, initialize JsUtil, log the language tag and
 * start the alarm, which keeps that work off the main thread during startup.
 */
package com.facebook.instagram.video.downloader;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.instagram.video.downloader.net.NetworkManager;
import com.facebook.instagram.video.downloader.service.AlarmService;
import com.facebook.instagram.video.downloader.util.JsUtil;
import com.facebook.instagram.video.downloader.util.LogUtils;
import com.facebook.instagram.video.downloader.util.UmengUtil;
import com.facebook.instagram.video.downloader.util.concurrent.ThreadUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Locale;

import me.jessyan.autosize.AutoSizeConfig;

public class WtvApplication extends MultiDexApplication {

    private static WtvApplication instance;
    private static ClipboardManager clipboardManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that any code reached later in onCreate, including the worker task,
        // gets a non-null getInstance().
        instance = this;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        MultiDex.install(this);
        AutoSizeConfig.getInstance().setCustomFragment(true);
        //友盟初始化
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        //youmeng debug crash
        MobclickAgent.setCatchUncaughtExceptions(true);
        AudienceNetworkAds.initialize(this);
        NetworkManager.getInstance().init(getApplicationContext());

        ThreadUtils.postOnWorker(new Runnable() {
            @Override
            public void run() {
                String lang;
                String cntry;
                Locale locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 24 and above the first entry of the user's locale list is used as the
                    // primary locale.
                    locale =  LocaleList.getDefault().get(0);
                } else{
                    locale = Locale.getDefault();
                }
                JsUtil.init();
                lang = locale.getLanguage();
                cntry = locale.getCountry();

                // Joins language and country with a hyphen: en and US give "en-US", while a locale
                // with no country gives "en-".
                String language = lang + "-" +  cntry;
                LogUtils.logLanguage(language);
                Log.d("language", language);
                AlarmService.startAlarm(WtvApplication.getInstance());
            }
        });

        Log.d("umeng", "onCreate: " + UmengUtil.getDeviceInfo(this));
    }

    public static WtvApplication getInstance() {
        return instance;
    }

    public ClipboardManager getClipboardManager() {
        // Returns the static field set in onCreate. It is null if called before onCreate.
        return this.clipboardManager;
    }

}
