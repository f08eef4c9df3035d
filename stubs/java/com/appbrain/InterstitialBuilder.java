/*
 * Stand-in for the AppBrain SDK (an ad service, not rebuilt here): only the members the app calls.
 */
package com.appbrain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Preloads an interstitial: it loads when the device has a connection and fails when it has none,
 * answered on the main looper. A shown one is presented, then dismissed, then the done callback runs.
 */
public class InterstitialBuilder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialListener listener;
    private Runnable onDone;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        return this;
    }

    public InterstitialBuilder setListener(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected())
            main.post(listener::onAdLoaded);
        else
            main.post(() -> listener.onAdFailedToLoad(InterstitialListener.InterstitialError.NO_FILL));
        return this;
    }

    public void show(Context context) {
        main.post(() -> {
            listener.onPresented();
            listener.onDismissed(false);
            onDone.run();
        });
    }
}
