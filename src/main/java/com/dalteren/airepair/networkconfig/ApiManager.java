/*
 * Builds one Retrofit-backed ApiService on the first getInstence() call and hands out that same
 * instance afterwards; synchronized stops two threads from building it twice.
 */
package com.dalteren.airepair.networkconfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds the one Retrofit client of the app.
 */
public class ApiManager {
    private static ApiManager apiManager;
    private ApiService dailyService;

    private ApiManager() {
        // A connect may take up to 15 seconds, and a single read or write may wait up to 60.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        // No converter is added, so the service methods can only use raw types such as
        // ResponseBody, which every ApiService method returns; callers parse with Gson.
        dailyService = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(client)
                .build()
                .create(ApiService.class);
    }

    public static synchronized ApiManager getInstence() {
        if (apiManager == null) {
            apiManager = new ApiManager();
        }
        return apiManager;
    }

    public ApiService getDailyService() {
        return dailyService;
    }
}
