/*
 * Declares the endpoints as Retrofit calls relative to Constants.BASE_URL, each returning a raw
 * ResponseBody. Form posts send a field map or single fields, the image and video posts send one
 * multipart part each, and download takes a full URL and streams the body.
 */
package com.dalteren.airepair.networkconfig;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server's endpoints. The token travels in the "token" header; answers are JSON
 * {"code":1|0,"msg":"...","data":...} read by the beans.
 */
public interface ApiService {
    @FormUrlEncoded
    @POST("api/login")
    Call<ResponseBody> login(@FieldMap Map<String, String> map);

    /**
     * Calls that need a login take the token as a header argument, and Retrofit leaves the header
     * out when the value is null.
     */
    @FormUrlEncoded
    @POST("api/user/info")
    Call<ResponseBody> getUserInfo(@Header("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/user/cancel")
    Call<ResponseBody> cancelAccount(@Header("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/task/center")
    Call<ResponseBody> taskCenter(@Header("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/task/sign")
    Call<ResponseBody> signNow(@Header("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/task/reward")
    Call<ResponseBody> getReward(@Header("token") String token, @FieldMap Map<String, String> map);

    /**
     * getRules, vipPrice, login and alipay send no token header.
     */
    @FormUrlEncoded
    @POST("api/rules")
    Call<ResponseBody> getRules(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/gold/minus")
    Call<ResponseBody> minusGold(@Header("token") String token, @FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/vip/price")
    Call<ResponseBody> vipPrice(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("api/order/create")
    Call<ResponseBody> createOrder(@Header("token") String token, @Field("vip_id") String vipId);

    @FormUrlEncoded
    @POST("api/order/alipay")
    Call<ResponseBody> alipay(@Field("order_id") String orderId);

    /**
     * Each image endpoint takes one part, whose form name and file name come from the
     * MultipartBody.Part the caller builds.
     */
    @Multipart
    @POST("api/image/colourize")
    Call<ResponseBody> getColourize(@Part MultipartBody.Part image);

    @Multipart
    @POST("api/image/enhance")
    Call<ResponseBody> getEnhance(@Part MultipartBody.Part image);

    @Multipart
    @POST("api/image/dehaze")
    Call<ResponseBody> getDehaze(@Part MultipartBody.Part image);

    @Multipart
    @POST("api/image/definition")
    Call<ResponseBody> getDefinition(@Part MultipartBody.Part image);

    @Multipart
    @POST("api/image/restore")
    Call<ResponseBody> getRestore(@Part MultipartBody.Part image);

    @Multipart
    @POST("api/video/repair")
    Call<ResponseBody> repairVideo(@Part MultipartBody.Part video);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
