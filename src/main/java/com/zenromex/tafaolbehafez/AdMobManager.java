/*
 * Manages AdMob ads as a process-wide singleton: one cached interstitial, an adaptive anchored
 * banner and a medium-rectangle "rate" banner. Each ad unit id comes from the Ad object stored by
 * SharedManager when that object has one, and otherwise from a string resource. loadInterstitialAd
 * fills the cache, showInterstitialAd uses it once, and dismissing a shown ad starts the next
 * load. A failure count kept in preferences stops loading after two failures in a row.
 * requestBanner and requestRateBanner must run before the matching show methods, because those
 * methods attach the AdView fields the requests create.
 */
package com.zenromex.tafaolbehafez;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zenromex.tafaolbehafez.Entities.Ad;

public class AdMobManager {

    private static final String TAG = AdMobManager.class.getSimpleName();
    /**
     * Holds at most one loaded interstitial. The load callback sets it, and showing, dismissal or
     * a failed load clears it, so a non-null value means an unshown ad is ready.
     */
    private InterstitialAd mInterstitialAd;
    private static AdMobManager mInstance;

    /**
     * Only the rate banner's listener in requestRateBanner sets this; showRateBanner reads it to
     * choose between attaching rateView at once and requesting again.
     */
    public boolean rateLoaded = false;
    public boolean adRequest = false;
    /**
     * Read from preferences once, when the singleton is built; loadInterstitialAd uses this
     * snapshot, while the banner requests read preferences again on every call.
     */
    private Ad response;

    private Context context;
    /**
     * Set by each showInterstitialAd call; the dismissal callback reports to whichever listener
     * was set last.
     */
    private IInterstitialListener mInterstitialListener;
    private SharedManager shared;
    AdView bannerView;
    AdView rateView;
    private Utils mUtils;

    private AdMobManager(Context context) {
        this.context = context;
        shared = SharedManager.getInstance(context);
        response = shared.getAdObj(context);
    }

    /**
     * The first caller's Context is kept for the life of the process to load ads and read
     * resources; showInterstitialAd is given the activity to show on.
     */
    public static AdMobManager getInstance(Context context) {
        if (mInstance == null)
            mInstance = new AdMobManager(context);
        return mInstance;
    }

    public void loadInterstitialAd() {
        // The stored count goes up by one on each failed load and is reset to 0 on success, so
        // after fail, fail the count is 2 and calls return without loading.
        if (shared.getInterstitialCount() < 2) {
            String inter_id;
            if (response != null && response.getInter_id() != null)
                inter_id = response.getInter_id();
            else inter_id = context.getString(R.string.ain);
            AdRequest adRequest = new AdRequest.Builder().build();
            // Loading is asynchronous: the method returns before either callback runs, so
            // mInterstitialAd stays null until onAdLoaded.
            InterstitialAd.load(context, inter_id, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAd = interstitialAd;

                    shared.setInterstitialCount(0);
                    shared.setLoadingInter(Constants.LOADED_INTER_STS);

                    Log.i(TAG, "onAdLoaded");

                    // Attached to each newly loaded ad: on dismissal it drops the reference,
                    // notifies the listener and starts a fresh load, so an ad can be ready for the
                    // next show.
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                            mInterstitialListener.onAdClosed();
                            loadInterstitialAd();
                        }
                    });

                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.i(TAG, "failed error -> " + loadAdError.getMessage());
                    mInterstitialAd = null;

                    shared.setLoadingInter(Constants.FAILED_INTER_STS);
                    // The new count is the stored value plus one, so it carries across calls and
                    // restarts until a successful load resets it.
                    shared.setInterstitialCount(shared.getInterstitialCount() + 1);

                }

            });
        }
    }

    /**
     * Shows the cached ad on the given activity or, if none is ready, calls onAdNotLoaded at once.
     * The cache is cleared in both branches, so one ad is shown at most once, and closing is
     * reported later by the dismissal callback.
     */
    public void showInterstitialAd(IInterstitialListener listener, Activity activity) {
        mInterstitialListener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
        } else {
            Log.d(TAG, "The interstitial ad wasn't ready yet.");
            mInterstitialListener.onAdNotLoaded();
            mInterstitialAd = null;
        }
    }

    /**
     * Creates a new AdView on each call and replaces bannerView; a non-null banner id in the
     * stored Ad overrides the resource id.
     */
    public void requestBanner(Activity activity) {

        String banner_id = activity.getString(R.string.abnt);
        Ad ad = shared.getAdObj(activity);
        bannerView = new AdView(activity);
        if (ad != null && ad.getBanner_id() != null) {
            banner_id = ad.getBanner_id();
        }

        bannerView.setAdUnitId(banner_id);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize(activity);
        bannerView.setAdSize(adSize);
        bannerView.loadAd(adRequest);
        Log.d("BANNER", "request banner");

        // Records the result in static Constants fields: each failure raises BANNER_FAILED_COUNT
        // and sets BANNER_FAILED, while a success clears the flag but leaves the count.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Constants.BANNER_FAILED_COUNT++;
                Constants.BANNER_FAILED = true;
                Log.d("BANNER==", "   failed");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Constants.BANNER_FAILED = false;
                Log.d("BANNER==", "   loaded");
            }
        });


    }

    /**
     * Empties the container and attaches the view from the latest requestBanner; nothing happens
     * when bannerView is null. The new listener replaces the one from requestBanner, so later
     * failures go to the caller's listener and no longer update Constants.
     */
    public void showAdmobBannerAd(ViewGroup bannerContainer, IBannerListener listener) {

        Log.d("BANNER==", "show banner");
        if (bannerView != null) {
            bannerContainer.removeAllViews();
            bannerContainer.addView(bannerView);
            bannerListener = listener;

            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    listener.onBannerFailed();
                    Log.d("BANNER::", "failed banner:" + loadAdError);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("BANNER::", "banner loaded.");
                }
            });
        }

    }

    private IBannerListener bannerListener;

    public interface IBannerListener {
        void onBannerFailed();
    }

    public interface IInterstitialListener {
        void onAdNotLoaded();

        void onAdClosed();
    }

    /**
     * Width in dp is pixels divided by density, truncated; for example 1080 px at density 2.75
     * gives 392 dp, which sizes the adaptive banner for the current orientation.
     */
    private AdSize getAdSize(Activity activity) {
        Display display = activity.getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Works like requestBanner, but uses the rate id and a fixed 300x250 medium rectangle, and
     * reports the outcome in rateLoaded.
     */
    public void requestRateBanner(Context context) {
        String rate_id = context.getString(R.string.arbnt);
        Ad ad = shared.getAdObj(context);
        rateView = new AdView(context);
        if (ad != null && ad.getRate_id() != null) {
            rate_id = ad.getRate_id();
        }
        rateView.setAdUnitId(rate_id);
        rateView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        rateView.loadAd(adRequest);
        Log.d("rateBanner", "request rate bn");
        rateView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                rateLoaded = true;
                Log.d("rateBanner", "loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                rateLoaded = false;
                Log.d("rateBanner", "failed" + loadAdError);
            }
        });

    }

    /**
     * When not yet loaded, it sends a new request and replaces that request's listener with one
     * that hides the progress bar and attaches the view on load; this listener leaves rateLoaded
     * as it was. When already loaded, it attaches the view at once.
     */
    public void showRateBanner(RelativeLayout layout, Context context, ProgressBar progress) {

        if (!rateLoaded) {
            Log.d("rateBanner", "req again");
            requestRateBanner(context);
            rateView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    progress.setVisibility(View.GONE);
                    layout.addView(rateView);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    progress.setVisibility(View.GONE);
                }
            });
        } else {
            progress.setVisibility(View.GONE);
            layout.addView(rateView);
        }

    }

    /**
     * Removes the view from the latest requestBanner; if that view is not in this container, the
     * container is unchanged.
     */
    public void removeBannerView(RelativeLayout bannerContainer) {
        bannerContainer.removeView(bannerView);
    }

}
