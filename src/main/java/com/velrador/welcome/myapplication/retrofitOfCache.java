/*
 * Builds one Retrofit client, shared by every instance through a static field, for the server path
 * ending in imageUploads/, with an OkHttp disk cache under the app's cache directory. Responses
 * are kept for 30 minutes whatever the server says. When the monitor reports offline, the cache is
 * used instead of the network.
 */
package com.velrador.welcome.myapplication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ncornette.cache.OkCacheControl;

import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class retrofitOfCache {


    @NonNull private static final String BaseUrl = linksAddress.linkOfLocation() + "imageUploads/";
    /**
     * Built on the first getRetrofit call and reused after that, so the context, cache directory
     * and online check of the instance that built it serve all later callers.
     */
    @Nullable private static Retrofit retrofit = null;
    @NonNull private Context mContext;

    public retrofitOfCache(@NonNull Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Counts a network that is still connecting as available, unlike the online check in
     * getRetrofit, which needs a finished connection.
     */
    public static Boolean hasNetwork(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public Retrofit getRetrofit() {
        if (retrofit == null) {
            // The cache holds up to 10 * 1024 * 1024 = 10,485,760 bytes, and connect, read and
            // write each time out after two minutes.
            OkHttpClient okHttpClient = OkCacheControl.on(new OkHttpClient.Builder())
                    .overrideServerCachePolicy(30, TimeUnit.MINUTES)
                    .forceCacheWhenOffline(new OkCacheControl.NetworkMonitor() {
                        @Override
                        public boolean isOnline() {
                            //networkInfo may be null so check it by using this method...
                            NetworkInfo networkInfo = linksAddress.networkInfo(mContext);
                            return networkInfo != null && networkInfo.isConnected();
                        }
                    })
                    .apply()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .cache(new Cache(mContext.getCacheDir(), 10 * 1024 * 1024)).build();
            retrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                    .client(okHttpClient)
                    .baseUrl(BaseUrl).build();

        }


        return retrofit;

    }
}
