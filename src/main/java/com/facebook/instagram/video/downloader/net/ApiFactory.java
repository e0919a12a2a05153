/*
 * Builds one Retrofit Api in a static initializer when the class loads, and getApi hands out that
 * same instance, so every caller shares one OkHttp client. The client adds UserAgentInterceptor
 * and 30-second connect, write and read timeouts. Retrofit adds Gson to parse JSON bodies and the
 * RxJava2 adapter so Api methods can return Observable.
 */
package com.facebook.instagram.video.downloader.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

    /**
     * Assigned once by the static block; getApi returns it unchanged.
     */
    static Api api;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor())
                .connectTimeout(30000, TimeUnit.MILLISECONDS)
                .writeTimeout(30000, TimeUnit.MILLISECONDS)
                .readTimeout(30000, TimeUnit.MILLISECONDS);

        // Paths with a leading slash, such as /api/config/js, resolve against this host, while
        // methods taking @Url use the full URL they are given.
        Retrofit retrofit = new Retrofit.Builder()
                // The system property "wtv.api.base.url" points runs and tests at another host.
                .baseUrl(System.getProperty("wtv.api.base.url", "https://www.videoapi.example"))
                .client(builder.build())
                //添加GSON转换器
                .addConverterFactory(GsonConverterFactory.create())
                //想使用RxJava作为回调，需要添加该转换器
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        api = retrofit.create(Api.class);
    }


    public static Api getApi() {
        return api;
    }

}
