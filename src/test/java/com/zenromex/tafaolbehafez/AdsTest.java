/*
 * Checks how AdMob and AppBrain ads take over from each other, driven by the ad stubs, which fill
 * a request when the device is online and fail it when it is not, and by AppTest's online switch.
 * A plain Activity serves as the splash the managers are built from, and idle runs the answers
 * they post on the main looper. A banner is read as the first child of layout_banner, or null when
 * that layout is empty.
 */
package com.zenromex.tafaolbehafez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdView;
import com.zenromex.tafaolbehafez.Activities.HomeActivity;
import com.zenromex.tafaolbehafez.Activities.MyActivity;
import com.zenromex.tafaolbehafez.Activities.ResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AdsTest extends AppTest {
    private static final String SETTINGS = "{\"google_admob\": true, \"google_apbrain\": true, "
            + "\"autoUpdate\": {\"type\": \"0\"}, \"dialog\": {\"type\": \"0\"}}";

    private Activity splash() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static View banner(Activity activity) {
        ViewGroup layout = activity.findViewById(R.id.layout_banner);
        return layout.getChildCount() == 0 ? null : layout.getChildAt(0);
    }

    @Test
    public void appBrainInterstitialStandsInWhenAdMobHasNoneAndTheResultOpensOnce() {
        storeAd(SETTINGS);
        Statistics.IS_GOOGLE_ADMOB = true;
        Statistics.IS_GOOGLE_APPBRAIN = true;
        // No AdMob manager is created here, so the click can only go through AppBrain's
        // interstitial; idle(6000) gives any timed step room to run, and the result must start
        // exactly once, with nothing more in the following second.
        MyActivity.appBrainManager = AppBrainManager.getInstance(splash());
        idle(0);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.mLayout_result).performClick();
        idle(6000);

        assertEquals(ResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        idle(1000);
        assertNull(nextStarted());
    }

    @Test
    public void interstitialLoadsStopAfterTwoFailuresInARowAndASuccessClearsTheCount() {
        AdMobManager manager = AdMobManager.getInstance(splash());
        online(false);
        // Offline, a load counts one failure and marks the state failed; the online load after it
        // sets the count back to 0 and the state to loaded.
        manager.loadInterstitialAd();
        idle(0);
        assertEquals(1, shared().getInterstitialCount());
        assertEquals(Constants.FAILED_INTER_STS, shared().getLoadingInter());

        online(true);
        manager.loadInterstitialAd();
        idle(0);
        assertEquals(0, shared().getInterstitialCount());
        assertEquals(Constants.LOADED_INTER_STS, shared().getLoadingInter());

        online(false);
        manager.loadInterstitialAd();
        idle(0);
        manager.loadInterstitialAd();
        idle(0);
        online(true);
        // After two failures in a row, this online call loads nothing: the count stays 2 and the
        // state failed.
        manager.loadInterstitialAd();
        idle(0);
        assertEquals(2, shared().getInterstitialCount());
        assertEquals(Constants.FAILED_INTER_STS, shared().getLoadingInter());
    }

    @Test
    public void admobBannerShowsOnHomeAndIsRemovedOnPause() {
        storeAd(SETTINGS);
        admobFromSplash(splash());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(banner(home.get()) instanceof AdView);
        assertEquals(View.VISIBLE, banner(home.get()).getVisibility());

        // Pausing takes the banner out of the layout and resuming puts an AdView back.
        home.pause();
        assertNull(banner(home.get()));
        home.resume();
        assertTrue(banner(home.get()) instanceof AdView);
    }

    @Test
    public void bannerThatFailedTwiceGivesWayToAppBrain() {
        online(false);
        // Offline, the splash's banner request fails once and Home's request fails again, making
        // 2; Home then shows no banner, and after a pause and resume it shows an AppBrainBanner.
        admobFromSplash(splash());
        assertEquals(1, Constants.BANNER_FAILED_COUNT);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(0);
        assertEquals(2, Constants.BANNER_FAILED_COUNT);
        assertNull(banner(home.get()));

        home.pause().resume();
        assertTrue(banner(home.get()) instanceof AppBrainBanner);
    }
}
