/*
 * Retrofit declarations for a statistics logging service. One call fetches extra app information
 * as an AppExtraInfo from device and channel query parameters. The other posts a tracking event as
 * form fields and returns the raw response body.
 */
package com.dalmero.comment.statservice;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.ResponseBody;

public interface StatServiceApi {
    /**
     * Retrofit needs a base URL ending in "/" so that relative paths such as "track/log" resolve
     * beneath it.
     */
    String BASE_URL = "https://log1.statlog.example/";
    int VERSION_CODE = 1;

    interface AppExtraInfoApi {
        @GET("track/ext-info")
        Call<AppExtraInfo> getExtraInfo(
                @Query("appid") String appid,
                @Query("appv") String appVersion,
                @Query("imei") String imei,
                @Query("andid") String andid,
                @Query("mac") String mac,
                @Query("channel") String channel
        );
    }

    interface AppTrackEventApi {
        @FormUrlEncoded
        @POST("track/log")
        Call<ResponseBody> trackEvent(
                @Field("v") int v,
                @Field("appid") String appid,
                @Field("ext") String ext,
                @Field("uid") String uid,
                @Field("event") int event,
                @Field("subevent") String subEvent,
                @Field("regt") int regt,
                @Field("pay") double pay,
                @Field("payt") int payt,
                @Field("paystep") int paystep,
                @Field("orderid") String orderid,
                @Field("uactor") String uactor,
                @Field("ulevel") int ulevel,
                @Field("userver") String userver
        );
    }
}
