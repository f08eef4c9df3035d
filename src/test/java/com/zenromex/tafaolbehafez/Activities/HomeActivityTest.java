/*
 * Exercises HomeActivity in Robolectric through its clicks, back presses and dialogs, and checks
 * the intents it starts, the snackbars it shows and the preference values it leaves. Each test
 * stores remote settings as JSON with storeAd and launches home after a plain Activity goes
 * through admobFromSplash. It then advances the clock with idle and reads started intents with
 * nextStarted. NO_DIALOGS turns off both the update check and the custom dialog so they don't
 * cover the screen, while the update and custom-dialog tests build their own settings. A
 * MockWebServer rule serves the store page for the version tests.
 */
package com.zenromex.tafaolbehafez.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.AdView;
import com.zenromex.tafaolbehafez.AppTest;
import com.zenromex.tafaolbehafez.Constants;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.Utils;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HomeActivityTest extends AppTest {
    /**
     * Type "0" in both objects is neither of the types the app acts on, so no update flow and no
     * custom dialog start.
     */
    private static final String NO_DIALOGS = "\"autoUpdate\": {\"type\": \"0\"}, \"dialog\": {\"type\": \"0\"}";

    /**
     * Builds a new controller on each call, so calling it twice counts as two launches;
     * admobFromSplash always gets a throwaway Activity first.
     */
    private ActivityController<HomeActivity> launch() {
        admobFromSplash(Robolectric.buildActivity(Activity.class).setup().get());
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /**
     * Last home launched through home(); the forced custom dialog test needs it because its helper
     * returns only the dialog.
     */
    private HomeActivity current;

    private HomeActivity home(String settings) {
        // The settings are spliced into one JSON object that always has google_admob set to true.
        storeAd("{\"google_admob\": true, " + settings + "}");
        current = launch().get();
        return current;
    }

    private void assertStarted(String action, String data) {
        // Idles first so that an intent started by queued main-thread work is recorded before
        // nextStarted reads it.
        idle(0);
        Intent intent = nextStarted();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
    }

    private static String snackbar(Activity activity) {
        idle(0);
        // snackbar_text is the Snackbar's own text view; it is null when no snackbar is showing in
        // the activity.
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void tapOpensTheResultAfterTheAnimationAndTheAd() {
        HomeActivity home = home(NO_DIALOGS);
        home.findViewById(R.id.mLayout_result).performClick();
        home.findViewById(R.id.mLayout_result).performClick();

        idle(5900);
        assertNull(nextStarted());
        idle(200);
        assertEquals(ResultActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void languageSaveRecreatesTheScreenInTheOtherLanguage() {
        // The stored language is set before launch so the dialog's fa radio starts checked.
        shared().setCurrentLanguage("fa");
        storeAd("{\"google_admob\": true, " + NO_DIALOGS + "}");
        ActivityController<HomeActivity> controller = launch();
        HomeActivity first = controller.get();
        first.findViewById(R.id.mLayout_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.mRadio_fa)).isChecked());

        dialog.findViewById(R.id.mLayout_en).performClick();
        assertFalse(((RadioButton) dialog.findViewById(R.id.mRadio_fa)).isChecked());
        dialog.findViewById(R.id.save_button).performClick();
        idle(0);

        assertFalse(dialog.isShowing());
        assertEquals("en", shared().getCurrentLanguage());
        // Recreation swaps the controller's activity, so a different instance proves the screen
        // was rebuilt, and poet_num then resolves from English resources.
        assertTrue(controller.get() != first);
        assertEquals("Poem No.", controller.get().getString(R.string.poet_num));
    }

    @Test
    public void savingTheSameLanguageOnlyClosesTheDialog() {
        shared().setCurrentLanguage("en");
        HomeActivity home = home(NO_DIALOGS);
        home.findViewById(R.id.mLayout_language).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.mRadio_en)).isChecked());
        // Checked without idling: saving the language already chosen only closes the dialog, and
        // the activity is not finishing.
        dialog.findViewById(R.id.save_button).performClick();

        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals("en", shared().getCurrentLanguage());
    }

    @Test
    public void rateOpensTheStoreAndPrivacyTheRemoteOrTheBundledLink() {
        // Spaces around the remote link are sent on purpose; the started intent carries it
        // trimmed.
        HomeActivity home = home("\"privacy_google\": \" https://example.org/p \", " + NO_DIALOGS);
        home.findViewById(R.id.mLayout_rate).performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.zenromex.tafaolbehafez");
        home.findViewById(R.id.mLayout_privacy).performClick();
        assertStarted(Intent.ACTION_VIEW, "https://example.org/p");

        // With the stored settings cleared and the device offline, privacy falls back to the
        // bundled string ppg.
        shared().setAdObj(app, null);
        online(false);
        HomeActivity bare = launch().get();
        bare.findViewById(R.id.mLayout_privacy).performClick();
        assertStarted(Intent.ACTION_VIEW, app.getString(R.string.ppg));
    }

    @Test
    public void adButtonShowsTheInterstitial() {
        HomeActivity home = home(NO_DIALOGS);
        home.findViewById(R.id.ad_image).performClick();
        idle(0);

        // The check reads the static flag Constants.BTN_AD_LOADED rather than a started activity.
        assertTrue(Constants.BTN_AD_LOADED);
    }

    @Test
    public void secondBackWithinTwoSecondsExitsAndCountsTowardsTheRateDialog() {
        HomeActivity home = home(NO_DIALOGS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        assertEquals(home.getString(R.string.exit_app), snackbar(home));
        // After 2100 ms the two-second window has passed, so this back only warns again; the next
        // one comes within the window and finishes.
        idle(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(2, shared().getRateState());
    }

    /**
     * With the rate state set to 3 before launch, the first back shows the rate dialog instead of
     * the exit snackbar and stores 2. The dialog holds an AdView banner, and its progress view is
     * gone.
     */
    private RatingBar rateDialog(HomeActivity home) {
        home.onBackPressed();
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertEquals(2, shared().getRateState());
        RelativeLayout banner = dialog.findViewById(R.id.adView_rate);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, dialog.findViewById(R.id.mProgress).getVisibility());
        return dialog.findViewById(R.id.mRating);
    }

    @Test
    public void fiveStarsInTheRateDialogOpenTheStore() {
        shared().setRateState(3);
        HomeActivity home = home(NO_DIALOGS);
        rateDialog(home).setRating(5);

        // Any rating sets the state to -1; five stars also open the store.
        assertEquals(-1, shared().getRateState());
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.zenromex.tafaolbehafez");
    }

    @Test
    public void fewerStarsInTheRateDialogThankAndNeverAskAgain() {
        shared().setRateState(3);
        HomeActivity home = home(NO_DIALOGS);
        rateDialog(home).setRating(3);

        assertEquals(-1, shared().getRateState());
        assertNull(nextStarted());
        assertEquals(home.getString(R.string.rating_bar), snackbar(home));
        // At state -1 no rate dialog appears, so two backs exit and the state stays -1.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertEquals(-1, shared().getRateState());
    }

    /**
     * With skip_count 1 the first home() call shows no dialog and the second shows it, since each
     * call is one launch.
     */
    private AlertDialog customDialogOnSecondLaunch(String type, boolean force) {
        String settings = "\"autoUpdate\": {\"type\": \"0\"}, \"dialog\": {\"type\": \"" + type + "\", \"skip_count\": 1, "
                + "\"title\": \"News\", \"button_text_ok\": \"Go\", \"button_text_cancel\": \"No\", \"force\": " + force + ", "
                + "\"intent_uri\": \"https://example.org/news\", \"intent_body\": \"hello\"}";
        home(settings);
        assertNull(ShadowDialog.getLatestDialog());
        home(settings);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void customDialogOfTypeOneOpensItsLink() {
        customDialogOnSecondLaunch("1", false).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertStarted(Intent.ACTION_VIEW, "https://example.org/news");
    }

    @Test
    public void customDialogOfTypeTwoSendsItsSms() {
        customDialogOnSecondLaunch("2", false).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        idle(0);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // A bare smsto: with no number, and the body in the sms_body extra.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("hello", sms.getStringExtra("sms_body"));
    }

    @Test
    public void forcedCustomDialogClosesTheAppOnCancel() {
        customDialogOnSecondLaunch("1", true).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);

        assertTrue(current.isFinishing());
        // Cancelling a forced dialog also leaves the stored custom_dialog_skip_count at 0.
        assertEquals(0, new Utils().loadPreferencesInt(app, "custom_dialog_skip_count"));
    }

    /**
     * Settings with the custom dialog off and an update of type "2" at the given version.
     */
    private String update(String version, boolean force) {
        return "\"dialog\": {\"type\": \"0\"}, \"autoUpdate\": {\"type\": \"2\", \"last_playstore_version\": \"" + version
                + "\", \"dialog_title\": \"Update\", \"button_ok_text\": \"Now\", \"button_cancel_text\": \"Later\", \"force\": "
                + force + "}";
    }

    @Test
    public void newerVersionOfTypeTwoShowsTheUpdateDialog() {
        // Remote version "1" brings no dialog but "2" does, and since force is false the positive
        // button opens the store while home keeps running.
        home(update("1", false));
        assertNull(ShadowDialog.getLatestDialog());

        HomeActivity home = home(update("2", false));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.zenromex.tafaolbehafez");
        assertFalse(home.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissedAndCancelClosesTheApp() {
        HomeActivity home = home(update("2", true));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back is ignored while a forced update dialog is showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);

        assertTrue(home.isFinishing());
    }

    /**
     * As a rule the server starts before each test and shuts down after it.
     */
    @Rule
    public MockWebServer storePage = new MockWebServer();

    /** Home online with no remote settings, the store page served here; the page is fetched before onCreate ends. */
    private AlertDialog updateFromStorePage(String version) throws Exception {
        storePage.enqueue(new MockResponse().setBody("<div><span>Current Version</span><span>" + version + "</span></div>"));
        System.setProperty("storepage.url", storePage.url("/store/apps/details?id=").toString());
        // AsyncTask work runs on the calling thread, so the page is fetched during launch; going
        // online with no storeAd leaves no remote settings.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        online(true);
        launch();
        idle(0);
        // The app appends its package name and &hl=en to storepage.url; takeRequest waits up to 6
        // seconds for the request.
        assertEquals("/store/apps/details?id=com.zenromex.tafaolbehafez&hl=en", storePage.takeRequest(6, TimeUnit.SECONDS).getPath());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionOnTheStorePageShowsTheUpdateDialog() throws Exception {
        AlertDialog dialog = updateFromStorePage("2");

        assertTrue(dialog.isShowing());
        // With no remote settings, the dialog's title, message and buttons come from the bundled
        // strings.
        assertEquals(app.getString(R.string.update_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(app.getString(R.string.force_update), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.update_now), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(app.getString(R.string.later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void versionOnTheStorePageThatIsNoWholeNumberShowsNoDialog() throws Exception {
        // A version that is not a whole number brings no dialog, so getLatestDialog returns null.
        assertNull(updateFromStorePage("1.2.0"));
    }

    @Test
    public void updateOfTypeOneGoesThroughPlayInsteadOfTheDialog() {
        // Type "1" with version "9" goes through Play's in-app update, so no dialog appears and
        // home stays open.
        HomeActivity home = home("\"dialog\": {\"type\": \"0\"}, \"autoUpdate\": {\"type\": \"1\", \"last_playstore_version\": \"9\"}");
        idle(0);

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(home.isFinishing());
    }
}
