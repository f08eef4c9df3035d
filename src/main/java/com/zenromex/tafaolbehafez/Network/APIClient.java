package com.zenromex.tafaolbehafez.Network;

import android.os.Handler;
import android.os.Looper;

import com.zenromex.tafaolbehafez.Statistics;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients: the settings server on Statistics.BASE_URL, and the IP-check server at the
 * setting "ipcheck.url" (this machine's IP-check replacement by default). Callbacks come on the
 * main thread.
 */
public class APIClient {
    public static final String IP_CHECK_URL = "ipcheck.url";

    public static Retrofit getClient() {
        return build(Statistics.BASE_URL);
    }

    public static Retrofit getIPClient() {
        return build(System.getProperty(IP_CHECK_URL, "http://localhost:8090/"));
    }

    private static Retrofit build(String baseUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callbackExecutor(main::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
