/*
 * A settings screen whose main control is a language spinner. The stored language code picks the
 * spinner's starting item, and a later user choice updates the locale of the activity and
 * application resources and saves the new code to Config. It then relaunches the app in a fresh
 * task, carrying the URL passed in as the current_url extra.
 */
package com.facebook.instagram.video.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.facebook.instagram.video.downloader.util.LogUtils;
import com.facebook.instagram.video.downloader.util.config.Config;
import com.facebook.instagram.video.downloader.view.fragment.BaseLogActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseLogActivity {

    private ImageView backButton;
    private RelativeLayout languageLayout;
    private Spinner languageSpinner;
    private String currentUrl;
    /**
     * The display order must match the case indexes in setupLanguageSpinner and changeLanguage: 0
     * en, 1 es, 2 pt, 3 in.
     */
    private ArrayList<String> languageList;
    /**
     * The spinner reports its first selection on its own after the adapter is set. This flag lets
     * that first call through without changing the language.
     */
    private boolean initialSelectionSkipped;
    private ArrayAdapter<String> languageAdapter;
    private Locale currentLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        languageLayout = findViewById(R.id.language_layout);
        languageSpinner = findViewById(R.id.current_language);

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(view -> {
            onBackClicked(view);
        });

        setupLanguageSpinner();
        readCurrentUrl();
    }

    private void onBackClicked(View view) {
        finish();
    }
    private void readCurrentUrl() {
        Intent intent = getIntent();
        currentUrl = intent.getStringExtra("current_url");
    }
    private void setupLanguageSpinner() {
        languageList = new ArrayList<String>();
        languageList.add("English");
        languageList.add("Español");
        languageList.add("Português");
        languageList.add("Bahasa indonesia");

        String lang = Config.get("sfwsvsdwf22ff2sdsdf", "");
        // An empty or unknown stored code leaves select at -1, so the spinner stays on its default
        // first item (English) and nothing is saved.
        int select = -1;
        switch (lang) {
            case "en":
                select = 0;
                break;
            case "es":
                select = 1;
                break;
            case "pt":
                select = 2;
                break;
            case "in":
                select = 3;
                break;
            default:
                break;
        }
        languageAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, languageList);
        languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageAdapter);
        if (select != -1) {
            languageSpinner.setSelection(select);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // Only selections after the first one count as user choices. For example, a stored
                // "pt" selects item 2; that first callback only sets the flag, and a later pick of
                // item 1 switches to "es" and relaunches.
                if (initialSelectionSkipped) {
                    changeLanguage(position);
                    shareUrl();
                }else{
                    initialSelectionSkipped = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    private void changeLanguage(int i) {
        android.content.res.Resources resources = getResources();
        if (resources == null) {
            return;
        }
        android.content.res.Configuration config = resources.getConfiguration();
        if (config == null) {
            return;
        }
        // 获得屏幕参数：主要是分辨率，像素等。
        android.util.DisplayMetrics dm = resources.getDisplayMetrics();
        // 语言
        String la;
        // Positions outside 0..3 fall back to the device default locale, and its language code is
        // what gets saved.
        switch (i) {
            case 0:
                config.locale = Locale.ENGLISH;
                la = "en";
                break;
            case 1:
                config.locale = new Locale("es");
                la = "es";
                break;
            case 2:
                config.locale = new Locale("pt");
                la = "pt";
                break;
            case 3:
                config.locale = new Locale("in");
                la = "in";
                break;
            default:
                config.locale = Locale.getDefault();
                la = Locale.getDefault().getLanguage();
                break;
        }
        LogUtils.logChangeLanguage(la);

        // Kept in a field so applyLocale can apply the same locale to the application-level
        // resources.
        currentLocale = config.locale;
        Log.d("language", "setLanguage11: " + la);
        // 应用用户选择语言
        resources.updateConfiguration(config, dm);
        // The saved code is the one setupLanguageSpinner reads back the next time this screen
        // opens.
        Config.set("sfwsvsdwf22ff2sdsdf", la);
        applyLocale(this);
        Log.d("language", "setLanguage2: " + Config.get("sfwsvsdwf22ff2sdsdf", "en"));
    }

    /**
     * Applies currentLocale to the application context's resources, so it must only be called
     * after changeLanguage has set that field. On API 24 and above it also sets the default
     * LocaleList and the JVM default Locale.
     */
    public void applyLocale(Context context) {
        // 获取资源管理器
        Resources resources = context.getApplicationContext().getResources();
        // 获取屏幕参数：主要是分辨率，像素等。
        android.util.DisplayMetrics dm = resources.getDisplayMetrics();

        // 获取当前配置
        Configuration configuration = resources.getConfiguration();
        configuration.locale = currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(currentLocale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
            context.getApplicationContext().createConfigurationContext(configuration);
            Locale.setDefault(currentLocale);
        }
        resources.updateConfiguration(configuration, dm);
    }

    /**
     * Restarts the app from its launcher entry. CLEAR_TASK together with NEW_TASK clears the
     * current task, so screens come back with the new locale. NEW_TASK is also needed because the
     * activity is started from the application context.
     */
    public void shareUrl() {
        PackageManager pm = WtvApplication.getInstance().getPackageManager();
        Intent appShareIn = pm.getLaunchIntentForPackage(WtvApplication.getInstance().getPackageName());
        if (appShareIn != null) {
            appShareIn.setAction(Intent.ACTION_VIEW);
            appShareIn.setType("text/plain");
            // currentUrl is null if the screen was opened without the current_url extra.
            appShareIn.putExtra(Intent.EXTRA_TEXT, currentUrl);
            appShareIn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appShareIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            WtvApplication.getInstance().startActivity(appShareIn);
        }

    }

}
