/*
 * Base activity that applies the saved language, loads the stored ad object and sets up the AdMob
 * and AppBrain managers that the static flags in Statistics turn on. Subclasses then call
 * showSplashAd, checkSplashAd and setupBannerAd. These read the static manager fields and the
 * shared flags in Constants, so they depend on onCreate having run first. Interstitials try AdMob
 * before AppBrain. Banners switch to AppBrain after repeated AdMob failures.
 */
package com.zenromex.tafaolbehafez.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zenromex.tafaolbehafez.AdMobManager;
import com.zenromex.tafaolbehafez.AppBrainManager;
import com.zenromex.tafaolbehafez.Constants;
import com.zenromex.tafaolbehafez.Entities.Ad;
import com.zenromex.tafaolbehafez.LanguageUtil;
import com.zenromex.tafaolbehafez.SharedManager;
import com.zenromex.tafaolbehafez.Statistics;
import com.zenromex.tafaolbehafez.Utils;

public class MyActivity extends AppCompatActivity {
    private MyActivity myActivity;
    private SharedManager shared;
    /**
     * Static fields are shared by every instance. Each new MyActivity overwrites them with objects
     * from getInstance bound to that activity.
     */
    public static Ad adObj;
    public Utils mUtils;
    public static AppBrainManager appBrainManager;
    public static AdMobManager adMobManager;
    public static final String TAG = MyActivity.class.getSimpleName();



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //set language of app
        LanguageUtil.changeLanguage(this, SharedManager.getInstance(this).getCurrentLanguage());
        // The language is changed before super.onCreate, so subclasses that inflate layouts after
        // this call do so after the change.
        super.onCreate(savedInstanceState);

        myActivity = this;
        mUtils = new Utils();
        shared = SharedManager.getInstance(myActivity);
        adObj = shared.getAdObj(myActivity);

        //check ad type
        checkAdType();
    }

    /**
     * The two flags are independent. When both are true, both managers are set up.
     */
    private void checkAdType() {
        if (Statistics.IS_GOOGLE_ADMOB) {
            setupAdmob();
        }
        if (Statistics.IS_GOOGLE_APPBRAIN) {
            setupAppBrain();
        }
    }

    private void setupAdmob() {
        adMobManager = AdMobManager.getInstance(myActivity);
    }

    private void setupAppBrain() {
        appBrainManager = AppBrainManager.getInstance(myActivity);
    }

    /**
     * AdMob is tried only while BTN_AD_LOADED is false. For example, with AdMob on and AppBrain
     * off, once one AdMob interstitial has been closed, later calls skip AdMob and only log.
     */
    public void showSplashAd() {

        if (Statistics.IS_GOOGLE_ADMOB && !Constants.BTN_AD_LOADED) {
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdNotLoaded() {
                    Constants.BTN_AD_LOADED = false;
                    if (Statistics.IS_GOOGLE_APPBRAIN) {
                        // The AppBrain manager is created here if it is not yet set.
                        if (appBrainManager == null)
                            appBrainManager = AppBrainManager.getInstance(myActivity);
                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager
                                .IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                            }

                            @Override
                            public void onAdNotLoaded() {
                            }
                        }, myActivity);
                    }
                }

                @Override
                public void onAdClosed() {
                    // Setting the flag makes later showSplashAd calls skip AdMob.
                    Constants.BTN_AD_LOADED = true;

                }
            }, myActivity);
        } else if (Statistics.IS_GOOGLE_APPBRAIN) {
            appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdNotLoaded() {

                }
            }, myActivity);
        } else {
            Log.d("ad_btn", "no advertise");
        }
    }

    public void showAppBrainAdButton() {
    }

    public void hideAppBrainAdButton() {
    }

    /**
     * Returns true only when the stored language code is exactly "fa". Any other value takes the
     * English paths in subclasses.
     */
    public boolean isCurrentLanguageLocal() {
        return (SharedManager.getInstance(myActivity).getCurrentLanguage().equals("fa"));
    }

    /**
     * Reloads an AdMob interstitial only when fewer than two interstitials are counted and the
     * last loading status equals FAILED_INTER_STS. For example, a count of 1 with a failed status
     * reloads, while a count of 2 does nothing.
     */
    public void checkSplashAd() {
        if (shared.getInterstitialCount() < 2 && shared.getLoadingInter() == Constants.FAILED_INTER_STS) {
            adMobManager = AdMobManager.getInstance(this);
            adMobManager.loadInterstitialAd();
        }

    }


    /**
     * After an AdMob banner failure, a failure count of 0 or 1 asks AdMob again and a count of 2
     * or more shows AppBrain in the layout. With no failure, the AdMob banner is shown and
     * AppBrain is used if it fails.
     */
    public void setupBannerAd(final Activity activity, final RelativeLayout layout) {
        if (Constants.BANNER_FAILED) {
            Log.d("BANNER==", "  yes banner failed");

            if (Constants.BANNER_FAILED_COUNT <= 1) {
                Log.d("BANNER==", "  so request again");
                adMobManager.requestBanner(activity);

            } else {
                Log.d("BANNER==", "  so show appbrain");
                AppBrainManager.getInstance(this).showAppBrainBanner(activity, layout);
            }
        } else {
            Log.d("BANNER==", "  no banner loaded");

            adMobManager.showAdmobBannerAd(layout, new AdMobManager.IBannerListener() {
                @Override
                public void onBannerFailed() {
                    // The fallback uses this activity, not the activity parameter.
                    AppBrainManager.getInstance(myActivity).showAppBrainBanner(myActivity,layout);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This only asks the JVM for a collection, and the JVM may ignore it.
        System.gc();
    }
}
