/*
 * Wraps AppBrain ads in a process-wide singleton. The constructor builds one interstitial builder
 * for the level-complete placement and preloads it, and the on-done callback preloads again after
 * each interstitial finishes. A static isLoaded flag follows the load results: the show method
 * shows only when it is true and otherwise reports onAdNotLoaded. The banner method replaces a
 * container's views with a new AppBrainBanner.
 */
package com.zenromex.tafaolbehafez;

import android.content.Context;
import android.view.ViewGroup;

import com.appbrain.AdId;
import com.appbrain.AppBrainBanner;
import com.appbrain.InterstitialBuilder;
import com.appbrain.InterstitialListener;

public class AppBrainManager {

    private static String TAG = AppBrainManager.class.getSimpleName();
    private static AppBrainManager mInstance;
    private InterstitialBuilder interstitialBuilder;
    private IInterstitialListener mInterstitialListener;
    /**
     * Only the builder's listener sets this; it stays true after a load until a later load fails,
     * because showing does not reset it.
     */
    private static boolean isLoaded = false;

    public static AppBrainManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppBrainManager(context);
        }
        return mInstance;
    }

    private AppBrainManager(final Context context) {

        interstitialBuilder = InterstitialBuilder.create().setAdId(
                AdId.LEVEL_COMPLETE).setListener(new InterstitialListener() {

            @Override
            public void onPresented() {
                // The Interstitial was shown on the screen.
            }

            @Override
            public void onClick() {
                // The user has clicked on the Interstitial.
            }

            @Override
            public void onDismissed(boolean b) {

                // The listener stays null until the first show call, so callbacks before then are
                // dropped.
                if (mInterstitialListener != null)
                    mInterstitialListener.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                // The Interstitial was successfully loaded.
                isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(InterstitialError interstitialError) {
                if (mInterstitialListener != null)
                    mInterstitialListener.onAdNotLoaded();
                isLoaded = false;
            }

        }).setOnDoneCallback(new Runnable() {
            // Uses the Context given to the first getInstance, so later preloads always run
            // against that context.
            public void run() {
                interstitialBuilder.preload(context);
            }
        }).preload(context);

    }

    /**
     * The listener is stored before showing, so later dismissal or load-failure callbacks reach
     * this caller.
     */
    public void showAppBrainInterstitialAd(IInterstitialListener listener, Context context) {
        mInterstitialListener = listener;
        if (isLoaded) {
            interstitialBuilder.show(context);
        } else {
            if (mInterstitialListener != null) {
                mInterstitialListener.onAdNotLoaded();
            }
        }

    }

    public void showAppBrainBanner(Context context, ViewGroup bannerContainer) {
        bannerContainer.removeAllViews();
        AppBrainBanner bannerAds = new AppBrainBanner(context);
        bannerContainer.addView(bannerAds);
    }

    public interface IInterstitialListener {
        void onAdNotLoaded();

        void onAdClosed();
    }
}
