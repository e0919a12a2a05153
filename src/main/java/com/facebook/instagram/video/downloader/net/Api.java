/*
 * Declares the Retrofit endpoints, each returning an RxJava Observable. fetchJs calls
 * /api/config/js with clientId and vn query parameters and parses the reply into JsBean. The other
 * two take a full URL: one streams the raw response body with caller-supplied headers, and one
 * parses a Vimeo player config into VimeoBean.
 */
package com.facebook.instagram.video.downloader.net;

import com.facebook.instagram.video.downloader.model.JsBean;
import com.facebook.instagram.video.downloader.model.VimeoBean;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface Api {

    /**
     * 更新JS
     *
     * @param clientId
     * @param vn
     */
    @GET("/api/config/js")
    Observable<JsBean> fetchJs(@Query("clientId") String clientId, @Query("vn") int vn);

    /**
     * 下载照片
     *
     * @param url
     * @param headers
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadPicFromNet(@Url String url, @HeaderMap Map<String, String> headers);

    /**
     * vimeo api
     *
     * @param url http://player.vimeo.com/video/%s/config?
     */
    @GET
    Observable<VimeoBean> getVimeoMsg(@Url String url);

}
