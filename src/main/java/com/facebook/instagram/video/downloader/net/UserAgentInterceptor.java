/*
 * OkHttp interceptor that logs each outgoing request. For URLs containing both "vimeo" and
 * "/config?", it replaces the User-Agent header with the http.agent system property before passing
 * the request down the chain.
 */
package com.facebook.instagram.video.downloader.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    static final String TAG = "b";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Log.i(TAG, "intercept request: " + originalRequest);

        Request.Builder requestBuilder = originalRequest.newBuilder();

        // Both substrings must appear; every other request is rebuilt with its headers unchanged.
        if (originalRequest.url().toString().contains("vimeo") && originalRequest.url().toString().contains("/config?")) {
            try {
                requestBuilder.removeHeader("User-Agent")
                        .addHeader("User-Agent", System.getProperty("http.agent"));
            } catch (Exception e) {

            }
        }
        Request request = requestBuilder.build();
        // The rebuilt request, not the original, continues down the chain.
        return chain.proceed(request);
    }
}
