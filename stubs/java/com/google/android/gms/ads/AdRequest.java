/*
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * A request: it fills when the device has a connection and fails when it has none, answered on
 * the main looper.
 */
public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public void answer(Context context, Runnable filled, Runnable failed) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        new Handler(Looper.getMainLooper()).post(info != null && info.isConnected() ? filled : failed);
    }

    public static LoadAdError noConnection() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No connection");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
