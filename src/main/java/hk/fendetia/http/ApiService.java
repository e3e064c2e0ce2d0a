/*
 * Declares the Retrofit endpoints, each returning the raw response body as an RxJava Observable
 * for the caller to parse. The paths are relative, so they resolve against the base URL the
 * Retrofit instance is built with.
 */
package hk.fendetia.http;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface ApiService {
    /**
     * The Cache-Control header lets a cache reuse a verify response for up to 60 seconds.
     */
    @Headers("Cache-Control: public, max-age=60")
    @GET("verifynew")
    Observable<ResponseBody> verify(@Query("mac_address") String macAddress, @Query("serial") String serial, @Query("deviceid") String deviceid, @Query("wifimac") String wifimac, @Query("deviceno") String deviceno, @Query("versionname") String versionname, @Query("cpuid") String cpuid, @Query("isroot") String isroot);

    @GET("channelNew")
    Observable<ResponseBody> channel(@Query("type") String type, @Query("mac_address") String macAddress);

    @GET("appstoread")
    Observable<ResponseBody> getAd();

    @GET("version")
    Observable<ResponseBody> getVersion();

    @GET("appstore_agentad")
    Observable<ResponseBody> getAgentAd();

    /**
     * Sends the MAC as a form-encoded field named mac, matching the mac parameter that
     * RequestParams.message builds for the TvHttp path.
     */
    @Headers("Cache-Control: public, max-age=60")
    @FormUrlEncoded
    @POST("msg")
    Observable<ResponseBody> msg(@Field("mac") String macAddress);

}
