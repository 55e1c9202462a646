/*
 * Lazily builds and keeps one process-wide Retrofit. Its OkHttp client allows two minutes each to
 * connect, read and write, and it turns JSON replies into objects with Gson.
 */
package com.velrador.welcome.myapplication;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one shared Retrofit for the imageUploads path, without a cache and without a Context, so
 * services and background threads can use it too. Same base and converter as retrofitOfCache.
 */
public class serviceGenerator {

    /**
     * Computed once, at class initialization, from linksAddress.linkOfLocation(), so the location
     * must already be settled when this class is first touched.
     */
    @NonNull private static final String BaseUrl = linksAddress.linkOfLocation() + "imageUploads/";
    @Nullable private static Retrofit retrofit = null;

    /**
     * Synchronized so that two threads asking at once cannot both build a client. The field is
     * static and not final, so whatever later sets it (the tests reset it reflectively) replaces
     * the instance for every caller.
     */
    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // Uploads go through here as well, so the timeouts match retrofitOfCache.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .build();
            retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .baseUrl(BaseUrl).build();
        }
        return retrofit;
    }
}
