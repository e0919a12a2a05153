/*
 * Keeps three static lookups filled from one JsBean: domainMap maps each domain to its script
 * text, passSites lists sites, and hotList holds the non-empty hot queries. init restores them
 * from a JSON cache in the app's files directory, then calls fetchJs on every path, so cached
 * values serve until a network reply replaces them. fetchJs requests a fresh bean. On a successful
 * reply with data, it rewrites the cache and then refills the three lookups on the main thread.
 */
package com.facebook.instagram.video.downloader.util;

import android.util.Log;

import androidx.collection.ArrayMap;

import com.facebook.instagram.video.downloader.WtvApplication;
import com.facebook.instagram.video.downloader.model.JsBean;
import com.facebook.instagram.video.downloader.net.ApiFactory;
import com.facebook.instagram.video.downloader.util.config.Config;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

public class JsUtil {
    private static final String TAG = "JsUtil";
    /**
     * Written on the main thread after a fetch and on init's calling thread during the restore.
     */
    public static final ArrayMap<String, String> domainMap = new ArrayMap<>();
    public static final ArrayList<String> passSites = new ArrayList<>();
    public static final ArrayList<String> hotList = new ArrayList<>();


    /**
     * The request runs on the io scheduler and results arrive on the main thread. Errors only show
     * a debug toast, leaving the current lookups and cache as they are.
     */
    public static void fetchJs() {
        ToastUtils.debugShow("start fetch js");
        ApiFactory.getApi().fetchJs(Config.get("SDfw"), 20).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsBean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(JsBean jsBean) {
                // Only code 0 with at least one domain entry is applied; any other reply changes
                // neither the lookups nor the cache.
                if (jsBean.getCode() == 0) {
                    if (jsBean.getData() != null && jsBean.getData().getData().size() > 0) {
                        ToastUtils.debugShow("fetjs ok" + jsBean.getData().getData().size());
                        // The whole bean is serialized back to JSON so reStoreDomainMap can parse
                        // it with the same class.
                        String domainMapJson = new Gson().toJson(jsBean);
                        if (domainMapJson != null && !domainMapJson.isEmpty()) {
                            Log.d(TAG, "storeDomainMap: " + domainMapJson);
                            storeDomainMap(domainMapJson);
                        }
                        ArrayList<JsBean.DataBeanX.DataBean> domains = new ArrayList<>(jsBean.getData().getData());
                        // domainMap is cleared only when the new list has entries. A duplicate
                        // domain keeps the last script, since put overwrites.
                        if (domains.size() > 0) {
                            domainMap.clear();
                        }
                        for (int i = 0; i < domains.size(); i++) {
                            domainMap.put(domains.get(i).getDomain(), domains.get(i).getJs());
                        }
                        ArrayList<String> sites = jsBean.getData().getSites();
                        // Unlike domainMap, passSites and hotList are replaced on every applied
                        // reply.
                        passSites.clear();
                        passSites.addAll(sites);
                        ArrayList<String> list = jsBean.getData().getHotQuery();
                        Log.d("hotlist", "onNext: " + list.size());
                        hotList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            // Empty queries are dropped; e.g. ["a", "", "b"] yields ["a", "b"].
                            if (!list.get(i).isEmpty()) {
                                hotList.add(list.get(i));
                            }
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.debugShow("fetjs error" + e.getMessage());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Creates the config directory and file if needed, then writes content as UTF-8 in place of
     * the previous cache. Failures are only printed.
     */
    private static void storeDomainMap(String content) {
        File destFile = new File(WtvApplication.getInstance().getFilesDir() + "/config/");
        if (!destFile.exists())
            destFile.mkdirs();
        destFile = new File(destFile.getAbsolutePath()+"/domain.config");
        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try (Sink sink = Okio.sink(destFile)) {
            BufferedSink bufferedSink = Okio.buffer(sink);
            bufferedSink.writeString(content, Charset.forName("utf-8"));
            // flush pushes the buffered text into the file before the sinks are closed.
            bufferedSink.flush();
            sink.close();
            bufferedSink.close();
            ToastUtils.debugShow("缓存js成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static void reStoreDomainMap() {
        // File collapses the doubled slash, so this is the same config/domain.config path that
        // storeDomainMap writes.
        File destFile = new File(WtvApplication.getInstance().getFilesDir() + "/config//domain.config");
        if (destFile.exists()) {
            // An empty file or a bean without data leaves the lookups unchanged, and fetchJs is
            // still called afterwards.
            try (Source source = Okio.source(destFile)) {
                BufferedSource bufferedSource = Okio.buffer(source);
                String content = bufferedSource.readString(Charset.forName("utf-8"));
                if (!content.isEmpty()) {
                    Log.d(TAG, "reStoreDomainMap: " + content);
                    // Parses the text storeDomainMap wrote, which is the full serialized JsBean.
                    JsBean jsBean = new Gson().fromJson(content, JsBean.class);
                    if (jsBean != null && jsBean.getData() != null) {
                        ArrayList<JsBean.DataBeanX.DataBean> domains = new ArrayList<>(jsBean.getData().getData());
                        if (domains.size() > 0) {
                            domainMap.clear();
                        }
                        for (int i = 0; i < domains.size(); i++) {
                            domainMap.put(domains.get(i).getDomain(), domains.get(i).getJs());
                        }
                        ArrayList<String> sites = jsBean.getData().getSites();
                        passSites.clear();
                        passSites.addAll(sites);

                        ArrayList<String> list = jsBean.getData().getHotQuery();
                        Log.d("restore", "onNext: " + list.size());
                        hotList.clear();
                        for (int i = 0; i < list.size(); i++) {
                            if (!list.get(i).isEmpty()) {
                                hotList.add(list.get(i));
                            }
                        }
                    }
                }
                source.close();
                bufferedSource.close();
                fetchJs();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                fetchJs();
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                fetchJs();
            }
        } else {
            fetchJs();
        }
    }

    /**
     * Runs the restore, including the file read and the parse, on the calling thread before
     * fetchJs goes to the network.
     */
    public static void init() {
        reStoreDomainMap();
    }
}
