/*
 * Base for the Robolectric tests. Before each test, newProcess uses reflection to clear the
 * singletons and static flags the app keeps, so state in those fields does not carry from one test
 * into the next. The helpers give tests the stored preferences and settings, the AdMob state the
 * splash leaves, the network state and control of the main looper's clock. A test that imitates a
 * restart partway through calls newProcess again.
 */
package com.zenromex.tafaolbehafez;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenromex.tafaolbehafez.Activities.MyActivity;
import com.zenromex.tafaolbehafez.Cache.DBAdapter;
import com.zenromex.tafaolbehafez.Entities.Ad;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's process state is static: each test starts it afresh, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        // Robolectric supplies a fresh Application for each test, but static fields outlive it,
        // which is why they are reset below.
        app = RuntimeEnvironment.getApplication();
        set(SharedManager.class, "myInstance", null);
        set(AdMobManager.class, "mInstance", null);
        set(AppBrainManager.class, "mInstance", null);
        set(AppBrainManager.class, "isLoaded", false);
        set(DBAdapter.class, "mInstance", null);
        Statistics.IS_GOOGLE_ADMOB = false;
        Statistics.IS_GOOGLE_APPBRAIN = false;
        Constants.BTN_AD_LOADED = false;
        Constants.BANNER_FAILED_COUNT = 0;
        Constants.BANNER_FAILED = false;
        MyActivity.adObj = null;
        MyActivity.adMobManager = null;
        MyActivity.appBrainManager = null;
    }

    /**
     * Writes a static field even when it is private; a misspelled name throws NoSuchFieldException
     * and fails the test in setup.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected SharedManager shared() {
        return SharedManager.getInstance(app);
    }

    /** Stores remote settings as a successful settings request would have. */
    protected void storeAd(String json) {
        shared().setAdObj(app, new Gson().fromJson(json, Ad.class));
    }

    /** AdMob as the splash leaves it: on, an interstitial and a banner requested, the splash finished. */
    protected void admobFromSplash(Activity splash) {
        // The flag is set before the manager exists. The splash is finished only after idle(0) has
        // delivered the load answers, so the requests were answered while it was still alive.
        Statistics.IS_GOOGLE_ADMOB = true;
        MyActivity.adMobManager = AdMobManager.getInstance(splash);
        MyActivity.adMobManager.loadInterstitialAd();
        MyActivity.adMobManager.requestBanner(splash);
        idle(0);
        splash.finish();
    }

    protected void online(boolean connected) {
        // The ad stubs treat a null active network as offline; connected gives a Wi-Fi network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED)
                : null);
    }

    protected static void idle(long millis) {
        // Advances the main looper's clock by millis and runs each task due by then; 0 runs only
        // what is already due.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds: network answers come in real time. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds of real time. Each pass sleeps 10 ms so the network thread
        // can deliver, then runs whatever it posted.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected Intent nextStarted() {
        // Takes the next activity start recorded on the application, or null when none is left;
        // each call consumes one.
        return shadowOf(app).getNextStartedActivity();
    }
}
