// Stand-in for com.ncornette.cache.OkCacheControl (OkCacheControl library): adds OkHttp interceptors that replace the
// server's cache headers with a fixed max-age and, while the NetworkMonitor reports offline, answer from the cache only.
package com.ncornette.cache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkCacheControl {

    public interface NetworkMonitor {
        boolean isOnline();
    }

    private final OkHttpClient.Builder builder;
    private long maxAgeSeconds = -1;
    private NetworkMonitor networkMonitor;

    private OkCacheControl(OkHttpClient.Builder builder) {
        this.builder = builder;
    }

    public static OkCacheControl on(OkHttpClient.Builder builder) {
        return new OkCacheControl(builder);
    }

    public OkCacheControl overrideServerCachePolicy(long time, TimeUnit unit) {
        this.maxAgeSeconds = unit.toSeconds(time);
        return this;
    }

    public OkCacheControl forceCacheWhenOffline(NetworkMonitor networkMonitor) {
        this.networkMonitor = networkMonitor;
        return this;
    }

    public OkHttpClient.Builder apply() {
        if (networkMonitor != null) {
            final NetworkMonitor monitor = networkMonitor;
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (!monitor.isOnline()) {
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
                    }
                    return chain.proceed(request);
                }
            });
        }
        if (maxAgeSeconds >= 0) {
            final long maxAge = maxAgeSeconds;
            builder.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Expires")
                            .header("Cache-Control", new CacheControl.Builder()
                                    .maxAge((int) maxAge, TimeUnit.SECONDS).build().toString())
                            .build();
                }
            });
        }
        return builder;
    }
}
