/*
 * Runs the app's home screen: it binds the views, picks logo and button images by the saved
 * language and, when online, checks a remote dialog and app updates once per creation. Each
 * onResume re-attaches click listeners, resets the animated picture, checks for a downloaded
 * update and re-adds the banner. Tapping the result area plays a 5-second move, scale and spin
 * animation. After 6 seconds it runs an interstitial chain (AdMob, then AppBrain, then none) that
 * always ends in ResultActivity. Back presses use a two-second double-press exit and a stored rate
 * counter that can open a rating dialog. Update checks follow the remote config held in adObj: a
 * Play in-app update or a version-compare dialog, or, with no config, a background scrape of the
 * store page.
 */
package com.zenromex.tafaolbehafez.Activities;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.zenromex.tafaolbehafez.AdMobManager;
import com.zenromex.tafaolbehafez.AppBrainManager;
import com.zenromex.tafaolbehafez.LanguageUtil;
import com.zenromex.tafaolbehafez.Network.ConnectionUtils;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.SharedManager;
import com.zenromex.tafaolbehafez.Statistics;

import java.io.IOException;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HomeActivity extends MyActivity implements View.OnClickListener {

    /**
     * Log tag for the update-check and store-scrape error messages.
     */
    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Holds this activity so anonymous listeners can use it as Context and click listener, where
     * plain this would be the inner object.
     */
    private HomeActivity homeActivity;

    private RelativeLayout mLayout_result, mLayout_home_act, mLayout_ad;
    private ImageView mLayout_privacy, mLayout_rate, mAd_image, mLayout_language;
    private LinearLayout mLayout_ad_type;

    // animation
    private ImageView ivBackPic, logo;
    /**
     * relativeLayout is the root R.id.main. Its background switches between back_fall in
     * rotateAnim and a shadow colour when the result area is tapped. scaleAnim uses its measured
     * height to estimate the status-bar offset.
     */
    private RelativeLayout relativeLayout, text_layout;
    private TextView txt;

    // shared preferences
    private SharedManager shared;

    // in app update
    private InstallStateUpdatedListener installStateUpdatedListener;
    private AppUpdateManager appUpdateManager;
    /**
     * Same request code passed to startUpdateFlowForResult for both immediate and flexible flows.
     */
    private static final int REQ_CODE_VERSION_UPDATE = 100;

    /**
     * Set only by checkNewVersion before the store fetch starts, and read in onPostExecute;
     * otherwise it keeps its default of 0.
     */
    private int versionCode;

    /**
     * True for two seconds after a first back press, so a second press inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fall);
        homeActivity = this;

        // Must run before setupValues, which dereferences shared, logo, txt and mAd_image bound
        // here.
        initView();

        // No click listeners are attached here; onResume attaches them, so they are restored each
        // time the screen comes back.
        setupValues();

    }

    /**
     * Only looks up views and the SharedManager instance; listeners and images are set elsewhere.
     */
    private void initView() {

        mLayout_result = findViewById(R.id.mLayout_result);
        mLayout_home_act = findViewById(R.id.mLayout_home_act);
        mLayout_privacy = findViewById(R.id.mLayout_privacy);
        mLayout_ad = findViewById(R.id.mLayout_ad);
        mLayout_rate = findViewById(R.id.mLayout_rate);
        mAd_image = findViewById(R.id.ad_image);

        ivBackPic = findViewById(R.id.ivBackPic);
        relativeLayout = findViewById(R.id.main);
        text_layout = findViewById(R.id.text_layout);
        logo = findViewById(R.id.logo);
        txt = findViewById(R.id.txtRotate);

        mLayout_ad_type = findViewById(R.id.layout_ad_type);

        mLayout_language = findViewById(R.id.mLayout_language);

        shared = SharedManager.getInstance(homeActivity);

    }

    /**
     * Called from every onResume; re-attaching restores the result-area listener, which onClick
     * removes while the animation runs.
     */
    private void setupClickListener() {

        mLayout_result.setOnClickListener(homeActivity);

        mLayout_rate.setOnClickListener(homeActivity);

        mAd_image.setOnClickListener(homeActivity);

        mLayout_privacy.setOnClickListener(homeActivity);

        mLayout_language.setOnClickListener(homeActivity);

    }

    private void setupValues() {

        // With neither ad network enabled the ad button is hidden but keeps its space (INVISIBLE,
        // not GONE). The next step preloads the rate banner when the counter equals RATE_COUNT,
        // the same value at which setupBack opens the rate dialog that shows it.
        if (!Statistics.IS_GOOGLE_APPBRAIN && !Statistics.IS_GOOGLE_ADMOB)
            mAd_image.setVisibility(View.INVISIBLE);

        // display rate app ad value
        if(shared.getRateState() == Statistics.RATE_COUNT)
            adMobManager.requestRateBanner(homeActivity);

        // set image logo based on local language
        if(isCurrentLanguageLocal()){
            // Local-language branch uses the Persian-styled logo, text and language button; any
            // other language gets the English set.
            logo.setImageResource(R.drawable.logo);
            txt.setBackgroundResource(R.drawable.textfall);
            mLayout_language.setImageResource(R.drawable.btn_fa);
        } else {
            logo.setImageResource(R.drawable.logoen);
            txt.setBackgroundResource(R.drawable.textfallen);
            mLayout_language.setImageResource(R.drawable.btn_en);
        }

        // Both remote checks need a connection and run only from onCreate. A recreate after a
        // language change therefore also counts as one more open for the custom-dialog counter.
        if(ConnectionUtils.isInternetAvailable(homeActivity)){
            // notification dialog
            checkForCustomDialog();
            // in app update part
            checkForNewVersion();
        }

    }

    /**
     * Every path starts ResultActivity exactly once. AdMob is tried first; if its ad is not
     * loaded, AppBrain is tried when enabled; if neither shows, the activity starts directly.
     * Example: both networks enabled, AdMob not loaded, AppBrain ad closed → one start, from the
     * AppBrain onAdClosed.
     */
    private void openResultActivity(){

        if(Statistics.IS_GOOGLE_ADMOB){
            adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(homeActivity, ResultActivity.class));
                }

                @Override
                public void onAdNotLoaded() {
                    // AdMob had nothing loaded, so fall back to AppBrain when it is enabled.
                    if(Statistics.IS_GOOGLE_APPBRAIN){
                        appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                            @Override
                            public void onAdClosed() {
                                startActivity(new Intent(homeActivity, ResultActivity.class));
                            }

                            @Override
                            public void onAdNotLoaded() {
                                startActivity(new Intent(homeActivity, ResultActivity.class));
                            }
                        }, homeActivity);
                    } else {
                        startActivity(new Intent(homeActivity, ResultActivity.class));
                    }
                }
            }, homeActivity);
        } else if(Statistics.IS_GOOGLE_APPBRAIN){

            appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(homeActivity, ResultActivity.class));
                }

                @Override
                public void onAdNotLoaded() {
                    startActivity(new Intent(homeActivity, ResultActivity.class));
                }
            }, homeActivity);

        } else
            startActivity(new Intent(homeActivity, ResultActivity.class));

    }

    /**
     * Prefers the privacy URL from the remote config and falls back to the bundled string when no
     * config is loaded; the caller trims it.
     */
    private String getPrivacyUrl(){

        String privacyUrl;
        if(adObj != null){
            privacyUrl = adObj.getPrivacy_google();
        } else
            privacyUrl = getString(R.string.ppg);

        return privacyUrl;

    }

    /**
     * Puts the home picture back to rest on every onResume, undoing what scaleAnim left after
     * returning from ResultActivity.
     */
    private void rotateAnim(){

        // Restores the background that onClick replaced with the shadow colour.
        relativeLayout.setBackgroundResource(R.drawable.back_fall);

        // Zero-duration animators jump both views straight back to scale 1 from the 1.5 that
        // scaleAnim ended on.
        ObjectAnimator mBackPicScaleDownX = ObjectAnimator.ofFloat(ivBackPic, View.SCALE_X, 1f);
        ObjectAnimator mTextLayoutScaleDownX = ObjectAnimator.ofFloat(text_layout, View.SCALE_X, 1f);
        ObjectAnimator mBackPicScaleDownY = ObjectAnimator.ofFloat(ivBackPic, View.SCALE_Y, 1f);
        ObjectAnimator mTextLayoutScaleDownY = ObjectAnimator.ofFloat(text_layout, View.SCALE_Y, 1f);
        mBackPicScaleDownX.setDuration(0);
        mTextLayoutScaleDownX.setDuration(0);
        mBackPicScaleDownY.setDuration(0);
        mTextLayoutScaleDownY.setDuration(0);
        AnimatorSet mBackPicScaleDown = new AnimatorSet();
        mBackPicScaleDown.play(mBackPicScaleDownX).with(mBackPicScaleDownY);
        mBackPicScaleDown.start();
        AnimatorSet mTextLayoutScaleDown = new AnimatorSet();
        mTextLayoutScaleDown.play(mTextLayoutScaleDownX).with(mTextLayoutScaleDownY);
        mTextLayoutScaleDown.start();

        // Removes the TranslateAnimation kept by setFillAfter, so both views snap back to their
        // layout positions.
        ivBackPic.clearAnimation();
        text_layout.clearAnimation();

        // Swaps the waiting text set by scaleAnim back to the normal text for the current
        // language.
        if(isCurrentLanguageLocal())
            txt.setBackgroundResource(R.drawable.textfall);
        else
            txt.setBackgroundResource(R.drawable.textfallen);

    }

    /**
     * Moves the picture to the screen centre while spinning and enlarging it, then opens the
     * result flow.
     */
    private void scaleAnim(){

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen height minus root height gives the space above the layout. Example: 1920 − 1845 =
        // 75 px.
        int statusBarOffset = dm.heightPixels - relativeLayout.getMeasuredHeight();

        int originalPos[] = new int[2];
        ivBackPic.getLocationOnScreen( originalPos );

        // Target top-left that centres the picture. Example: width 1080, picture 300×300 → xDest =
        // 540 − 150 = 390; yDest = 960 − 150 − 75 = 735.
        int xDest = dm.widthPixels/2;
        xDest -= (ivBackPic.getMeasuredWidth()/2);
        int yDest = dm.heightPixels/2 - (ivBackPic.getMeasuredHeight()/2) - statusBarOffset;

        // Deltas are relative to the current screen position. Example: picture at (100, 500) →
        // moves by (290, 235).
        TranslateAnimation anim = new TranslateAnimation(0, xDest - originalPos[0] , 0, yDest - originalPos[1]);
        anim.setDuration(5000);
        // fillAfter keeps the views at the destination after the 5 seconds until rotateAnim clears
        // the animation.
        anim.setFillAfter( true );
        ivBackPic.startAnimation(anim);
        if (isCurrentLanguageLocal())
            txt.setBackgroundResource(R.drawable.wait_text);
        else
            txt.setBackgroundResource(R.drawable.wait_texten);
        // The same animation object is reused, so the text layout moves by the deltas computed for
        // the picture, not by its own centre.
        text_layout.startAnimation(anim);

        AnimatorSet animation = new AnimatorSet();
        // Runs a full spin and a 1.5× scale of the picture, plus the same scale on the text,
        // together over the same 5000 ms as the move.
        animation.playTogether(
                ObjectAnimator.ofFloat(ivBackPic, View.ROTATION, 0, 360),
                ObjectAnimator.ofFloat(ivBackPic, View.SCALE_X, 1, 1.5f),
                ObjectAnimator.ofFloat(ivBackPic, View.SCALE_Y, 1, 1.5f),
                ObjectAnimator.ofFloat(text_layout, View.SCALE_X, 1, 1.5f),
                ObjectAnimator.ofFloat(text_layout, View.SCALE_Y, 1, 1.5f)
        );

        animation.setDuration(5000);
        animation.start();

        // Opens the result flow one second after the animations end. Further taps cannot schedule
        // it again, because onClick removed the listener until the next onResume.
        new Handler().postDelayed(() -> openResultActivity(), 6000);

    }

    /**
     * A rate state of -1 means the user already touched the rating bar, so only the plain
     * double-back exit applies. Otherwise the counter is counted up on exits and can trigger the
     * rate dialog.
     */
    private void setupBack(){

        int rateState = shared.getRateState();
        if (rateState!=-1){
            // show rate dialog when the rate state reaches 3
            if (rateState == Statistics.RATE_COUNT){
                shared.setRateState(--rateState);
                showRateDialog();
            }else{
                // Second press inside the window: count this exit, then close.
                if (doubleBackToExitPressedOnce) {
                    shared.setRateState(++rateState);
                    finish();
                    return;
                }
                this.doubleBackToExitPressedOnce = true;
                mUtils.showSnackBar(mLayout_home_act, R.string.exit_app, this);
                // Clears the flag after 2000 ms, so a later single press only shows the snackbar
                // again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        }else {

            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            mUtils.showSnackBar(mLayout_home_act, R.string.exit_app, this);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }

    }

    /**
     * Fills the dialog's banner container through AdMob, which also receives the progress bar;
     * without AdMob both views are removed from the layout.
     */
    private void setupRateBannerAd(RelativeLayout adView_rate, ProgressBar mProgress){

        if(Statistics.IS_GOOGLE_ADMOB)
            adMobManager.showRateBanner(adView_rate, this, mProgress);
        else{
            adView_rate.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }


    }

    /**
     * Builds the rating dialog from dialog_exit with a RatingBar and an optional banner.
     */
    private void showRateDialog(){

        View view_exit = getLayoutInflater().inflate(R.layout.dialog_exit, null);
        RatingBar mRating = view_exit.findViewById(R.id.mRating);

        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.rate_title))
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The listener returns true for every key, so all keys are consumed; back
                        // additionally dismisses.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }

                        return true;
                    }

                })

                .setView(view_exit)
                .show();


        // Any rating change sets the state to -1 for good and closes the dialog. Only a 5-star
        // rating opens the store rating page; lower ratings show a snackbar.
        mRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                shared.setRateState(-1);
                dialog.dismiss();
                if (mRating.getRating() == 5)
                    mUtils.openAppRating(HomeActivity.this);
                else
                    mUtils.showSnackBar(mLayout_home_act, R.string.rating_bar, HomeActivity.this);

            }
        });

        Typeface faceBold = Typeface.createFromAsset(getAssets(),"font/IRAN-Bold.ttf");

        RelativeLayout adView_rate = view_exit.findViewById(R.id.adView_rate);
        ProgressBar mProgress = view_exit.findViewById(R.id.mProgress);
        // The banner is set up on the inflated view after the dialog is shown.
        setupRateBannerAd(adView_rate, mProgress);

        // The title view exists only after show(), so it is looked up now and null-checked.
        TextView mtitle = dialog.findViewById(R.id.alertTitle);
        if (mtitle != null) {
            mtitle.setTypeface(faceBold);
        }
        if (mtitle != null) {
            mtitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

    }

    /**
     * Language picker: the saved language is captured once and passed to the save listener, so the
     * choice is compared against it.
     */
    private void showLanguageDialog(){

        /* shows when user clicks the change language image */

        final View view_select_lang = getLayoutInflater().inflate(R.layout.select_language_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(view_select_lang).show();

        final String language = shared.getCurrentLanguage();

        final LinearLayout mLayout_en = view_select_lang.findViewById(R.id.mLayout_en);
        final LinearLayout mLayout_fa = view_select_lang.findViewById(R.id.mLayout_fa);
        Button mSave_button = view_select_lang.findViewById(R.id.save_button);
        final RadioButton mRadio_fa = view_select_lang.findViewById(R.id.mRadio_fa);
        final RadioButton mRadio_en = view_select_lang.findViewById(R.id.mRadio_en);

        // Preselects Persian only for "fa"; any other stored value, including an unexpected one,
        // selects English.
        checkRadioButtonState(language, mRadio_fa, mRadio_en);
        changeButtonFont(mSave_button);

        // Tapping a whole row checks its radio button, which then triggers the exclusion listeners
        // below.
        mLayout_en.setOnClickListener(view -> {

            if(!mRadio_en.isChecked())
                mRadio_en.setChecked(true);

        });

        mLayout_fa.setOnClickListener(view -> {

            if(!mRadio_fa.isChecked())
                mRadio_fa.setChecked(true);

        });

        // Each radio's listener unchecks the other, so a single selection is kept by hand.
        mRadio_en.setOnCheckedChangeListener((compoundButton, b) -> {

            if(b){
                mRadio_fa.setChecked(false);
            }

        });

        mRadio_fa.setOnCheckedChangeListener((compoundButton, b) -> {

            if(b){
                mRadio_en.setChecked(false);
            }

        });

        // The save listener receives the dialog state, including the language captured when the
        // dialog opened.
        mSave_button.setOnClickListener(new HomeLanguageSaveListener(this, mRadio_fa, language, mRadio_en, dialog));

    }

    /**
     * Acts only when the checked language differs from the one captured at open. Example: saved
     * "en", Persian checked → change to "fa", then recreate. Reselecting the current language only
     * dismisses the dialog.
     */
    void saveLanguageChoice(RadioButton mRadio_fa, String language, RadioButton mRadio_en, AlertDialog dialog, View view){

        if(mRadio_fa.isChecked() && !language.equals("fa")){
            LanguageUtil.changeLanguage(this, "fa");
            languageSelected("fa");
        } else if(mRadio_en.isChecked() && !language.equals("en")){
            LanguageUtil.changeLanguage(this, "en");
            languageSelected("en");
        }

        dialog.dismiss();

    }

    /**
     * Persists the choice, then recreates the activity so onCreate reloads images and texts for
     * the new language.
     */
    private void languageSelected(String lang){

        changeLanguage(lang);
        recreate();

    }

    /**
     * Stores the language, then sets the layout direction from its Locale ("fa" gives
     * right-to-left). setLayoutDirection exists only from API 17, hence the version check.
     */
    private void changeLanguage(String currentLang){

        // current language which is selected will be saved to sharedPreference
        shared.setCurrentLanguage(currentLang);

        Configuration configuration = getResources().getConfiguration();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            configuration.setLayoutDirection(new Locale(currentLang));
        }

        // Applies the changed configuration to this activity's Resources before recreate runs.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void checkRadioButtonState(String language, RadioButton r_fa, RadioButton r_en){

        /* checks if the selected language is set to persian this code checks it's radio button */

        if(language.equals("fa")){

            r_fa.setChecked(true);
            r_en.setChecked(false);

        } else {

            r_fa.setChecked(false);
            r_en.setChecked(true);

        }

    }

    /**
     * Loads the bundled regular font through ResourcesCompat for the save button.
     */
    private void changeButtonFont(Button button){

        Typeface typeface = ResourcesCompat.getFont(homeActivity, R.font.regular);

        button.setTypeface(typeface);

    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id of the listeners attached in setupClickListener.
        switch (v.getId()){

            case R.id.mLayout_result:

                // Detaches itself so repeated taps during the 6-second animation cannot start it
                // twice; onResume restores the listener.
                mLayout_result.setOnClickListener(null);
                relativeLayout.setBackgroundColor(ContextCompat.getColor(homeActivity, R.color.colorShadow));
                scaleAnim();

                break;

            case R.id.mLayout_rate:

                mUtils.openAppRating(homeActivity);

                break;

            case R.id.mLayout_privacy:

                // Whitespace around the configured URL is trimmed before opening it.
                mUtils.openPrivacyURL(homeActivity, getPrivacyUrl().trim());

                break;

            case R.id.ad_image:

                Log.d("ad_btn", "clicked");

                showSplashAd();

                break;

            case R.id.mLayout_language:

                showLanguageDialog();

                break;

        }

    }

    /**
     * Order on each resume: listeners, visual reset, downloaded-update check, splash ad check,
     * then the banner.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setupClickListener();

        rotateAnim();

        // Does nothing until checkInAppUpdateAvailability has created the update manager; after
        // that it catches updates that finished while the screen was away.
        checkNewAppVersionState();

        checkSplashAd();

        setupBannerAd(homeActivity, findViewById(R.id.layout_banner));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the banner here; onResume adds it again through setupBannerAd.
        adMobManager.removeBannerView(findViewById(R.id.layout_banner));

    }

    @Override
    public void onBackPressed() {

        setupBack();

    }

    @Override
    protected void onDestroy() {

        // Drops the flexible-update listener before the activity is torn down.
        unregisterInstallStateUpdListener();

        super.onDestroy();

    }

    @Override
    public void showAppBrainAdButton() {
        super.showAppBrainAdButton();

        // Shows the ad-type container together with the superclass's AppBrain button handling.
        mLayout_ad_type.setVisibility(View.VISIBLE);

    }

    @Override
    public void hideAppBrainAdButton() {
        super.hideAppBrainAdButton();

        mLayout_ad_type.setVisibility(View.GONE);

    }

    /**
     * The positive button opens the store page. The negative button closes the app only when the
     * remote config marks the update as forced; otherwise it just dismisses.
     */
    private void forceUpdateDialog(String title, String desc, String doUpdate, String cancel){

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(doUpdate, (dialog1, which) -> {

                    // go to play store to download new version
                    mUtils.openAppRating(homeActivity);

                })
                .setNegativeButton(cancel, (dialog1, which) -> {

                    // Without a config there is no force flag, so cancel only dismisses.
                    if(adObj != null){
                        // close the app if the force variable is true
                        if(adObj.getAutoUpdate().isForce()){
                            dialog1.dismiss();
                            finish();
                        }
                    }


                })
                .show();
        // we can cancel the dialog if the force variable is false
        dialog.setCancelable(adObj == null || !adObj.getAutoUpdate().isForce());

        // Fonts are loaded from assets after show(), because the dialog's views exist only then.
        Typeface faceBold = Typeface.createFromAsset(getAssets(),"font/IRAN-Bold.ttf");
        Typeface faceReg = Typeface.createFromAsset(getAssets(),"font/IRAN.ttf");

        TextView message = dialog.findViewById(android.R.id.message);
        TextView titled = dialog.findViewById(R.id.alertTitle);
        // getButton returns the buttons only after show(); they are styled unconditionally here.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        negativeButton.setTextColor(getResources().getColor(R.color.colorTextFade));
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorPrimary));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(faceBold);
        }
        if(titled != null){
            titled.setTextColor(getResources().getColor(R.color.colorPrimary));
            titled.setTypeface(faceBold);
        }

        positiveButton.setTypeface(faceBold);
        negativeButton.setTypeface(faceReg);

        // Both buttons get full width, weight 8 and centre gravity, so they share the button row
        // evenly.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 8;
        layoutParams.gravity = Gravity.CENTER;

        negativeButton.setLayoutParams(layoutParams);
        positiveButton.setLayoutParams(layoutParams);

    }

    /**
     * Remote-configured announcement. Type "1" opens the configured URI and type "2" sends an SMS
     * with the configured body; any other type only dismisses.
     */
    private void customDialog(String title, String desc, String doUpdate, String cancel){
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(doUpdate, (dialog1, which) -> {

                    if(adObj.getDialog().getType().equals("1")) {
                        /* type is 1 so open specified url */
                        mUtils.openSpecificUrl(homeActivity, adObj.getDialog().getIntent_uri());
                    }
                    if(adObj.getDialog().getType().equals("2")) {
                        /* type is 2 so send sms with specified content */
                        mUtils.sendSMS(homeActivity, adObj.getDialog().getIntent_body());
                    }

                })
                .setNegativeButton(cancel, (dialog1, which) -> {
                    // close the app if the force variable is true
                    if(adObj != null){
                        if(adObj.getDialog().isForce()){
                            dialog1.dismiss();
                            finish();
                        }
                    }


                })
                .show();
        // we can cancel the dialog if the force variable is false
        if(adObj != null){
            // A forced dialog cannot be closed by back or an outside tap; otherwise it can. With
            // no config, the builder default applies.
            if(adObj.getDialog().isForce()){
                dialog.setCancelable(false);
            } else
                dialog.setCancelable(true);
        }

        Typeface faceBold = Typeface.createFromAsset(getAssets(),"font/IRAN-Bold.ttf");
        Typeface faceReg = Typeface.createFromAsset(getAssets(),"font/IRAN.ttf");

        TextView message = dialog.findViewById(android.R.id.message);
        TextView titled = dialog.findViewById(R.id.alertTitle);
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

        // Same styling as the update dialog: faded cancel, primary-coloured OK, bold title and
        // message, and equal centred buttons.
        negativeButton.setTextColor(getResources().getColor(R.color.colorTextFade));
        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.colorPrimary));
            message.setGravity(Gravity.CENTER_HORIZONTAL);
            message.setTypeface(faceBold);
        }
        if(titled != null){
            titled.setTextColor(getResources().getColor(R.color.colorPrimary));
            titled.setTypeface(faceBold);
        }

        positiveButton.setTypeface(faceBold);
        negativeButton.setTypeface(faceReg);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.weight = 8;
        layoutParams.gravity = Gravity.CENTER;

        negativeButton.setLayoutParams(layoutParams);
        positiveButton.setLayoutParams(layoutParams);
    }

    /**
     * Returns 0 when the package lookup fails, so any positive remote version then counts as
     * newer.
     */
    private int appVersionCode(){

        int version_code = 0;

        try {
            version_code = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version_code;

    }

    /**
     * Stores the installed versionCode before starting the background fetch, because onPostExecute
     * compares against this field.
     */
    private void checkNewVersion() throws PackageManager.NameNotFoundException {

        PackageManager manager = this.getPackageManager();
        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
        versionCode = info.versionCode;
        new FetchAppVersionFromGooglePlayStore().execute();

    }

    /**
     * With config, type "1" uses the Play in-app update on API 21+ and the compare dialog below
     * that. Type "2" always uses the compare dialog, and any other type does nothing. Without
     * config, the store page is scraped.
     */
    private void checkForNewVersion(){

        if(adObj != null){
            if(adObj.getAutoUpdate().getType().equals("1")){
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                    checkInAppUpdateAvailability();
                } else
                if(appVersionCode() < Integer.parseInt(adObj.getAutoUpdate().getLast_playstore_version()))
                    forceUpdateDialog(adObj.getAutoUpdate().getDialog_title(), adObj.getAutoUpdate().getDialog_description(),
                            adObj.getAutoUpdate().getButton_ok_text(), adObj.getAutoUpdate().getButton_cancel_text());
            }
            // Example: installed code 12, last_playstore_version "14" → 12 < 14 → update dialog.
            if(adObj.getAutoUpdate().getType().equals("2"))
                if(appVersionCode() < Integer.parseInt(adObj.getAutoUpdate().getLast_playstore_version()))
                    forceUpdateDialog(adObj.getAutoUpdate().getDialog_title(), adObj.getAutoUpdate().getDialog_description(),
                            adObj.getAutoUpdate().getButton_ok_text(), adObj.getAutoUpdate().getButton_cancel_text());
        } else {

            try {

                checkNewVersion();

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Type "0" turns the dialog off. Otherwise the stored counter is raised and saved on each
     * call, and the dialog shows once the counter exceeds skip_count, resetting it to 0. Example:
     * skip_count 2 → calls 1 and 2 show nothing, call 3 reaches 3 > 2 and shows it.
     */
    private void checkForCustomDialog(){

        /* shows a custom alert dialog to users after they open the app a specific number of times */

        if(adObj != null){
            if(!adObj.getDialog().getType().equals("0")){

                int skip_count = shared.getCustomDialogSkipCount();
                shared.setCustomDialogSkipCount(++skip_count);
                if(shared.getCustomDialogSkipCount() > adObj.getDialog().getSkip_count()){

                    shared.setCustomDialogSkipCount(0);
                    customDialog(adObj.getDialog().getTitle(), adObj.getDialog().getDescription(), adObj.getDialog().getButton_text_ok(),
                            adObj.getDialog().getButton_text_cancel());

                }

            }
        }

    }

    /**
     * Stores the manager in a field, which makes checkNewAppVersionState and unregistering
     * possible. The listener is built up front but registered only for a flexible update.
     */
    private void checkInAppUpdateAvailability(){

        appUpdateManager = AppUpdateManagerFactory.create(homeActivity);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState installState) {
                // A finished flexible download leads to the install snackbar.
                if (installState.installStatus() == InstallStatus.DOWNLOADED){
                    popupSnackbarForCompleteUpdateAndUnregister();
                }
            }
        };

        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE){

                // Flexible is preferred; immediate is used only when flexible is not allowed.
                if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)){
                    appUpdateManager.registerListener(installStateUpdatedListener);
                    startAppUpdateFlexible(appUpdateInfo);
                } else if(appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)){
                    startAppUpdateImmediate(appUpdateInfo);
                }

            }


        });

        // A failed info request is only logged, and no dialog falls back in its place.
        appUpdateInfoTask.addOnFailureListener(e ->
                Log.e(TAG, "checkInAppUpdateAvailability: " + e.getMessage()));
    }

    private void startAppUpdateImmediate(AppUpdateInfo appUpdateInfo){
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE,
                    HomeActivity.this, REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the flow cannot start, no download follows, so the listener is removed right away.
     */
    private void startAppUpdateFlexible(AppUpdateInfo appUpdateInfo){
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE,
                    HomeActivity.this, REQ_CODE_VERSION_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            unregisterInstallStateUpdListener();
        }
    }

    /**
     * The indefinite snackbar stays until its action calls completeUpdate, which installs the
     * downloaded update. The listener is then removed so later state updates do not post it again.
     */
    private void popupSnackbarForCompleteUpdateAndUnregister(){

        Snackbar snackbar = Snackbar.make(mLayout_home_act,
                getString(R.string.update_done),
                Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getString(R.string.install), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.colorAccent));
        snackbar.show();

        unregisterInstallStateUpdListener();
    }

    /**
     * Re-queries on resume: shows the install snackbar for a downloaded update and resumes an
     * immediate update that is already in progress.
     */
    private void checkNewAppVersionState(){

        if (appUpdateManager != null) {

            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED){
                    popupSnackbarForCompleteUpdateAndUnregister();
                }

                if(appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    startAppUpdateImmediate(appUpdateInfo);

            });

        }

    }

    /**
     * Both fields are set only in checkInAppUpdateAvailability, so either may still be null here.
     */
    private void unregisterInstallStateUpdListener() {
        if (appUpdateManager != null && installStateUpdatedListener != null)
            appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Fetches the app's store page off the main thread and takes the text next to the "Current
     * Version" label as the newest version.
     */
    private class FetchAppVersionFromGooglePlayStore extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // Stays "0" when the fetch fails or nothing matches; the comparison then never shows a
            // dialog, since versionCode is at least 0.
            String new_version = "0";

            String package_name = homeActivity.getPackageName();

            try {
                // The base URL can be replaced with the "storepage.url" system property. The
                // package name and hl=en are appended, so the English label text matches; the
                // request times out after 5000 ms.
                Document document = Jsoup.connect(System.getProperty("storepage.url", "https://play.google.com/store/apps/details?id=")+ package_name +"&hl=en")
                        .timeout(5000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                if(document != null){

                    Elements element = document.getElementsContainingOwnText("Current Version");

                    // The loops overwrite new_version each time, so the last sibling of the last
                    // matching element wins.
                    for (Element ele : element) {
                        if(ele.siblingElements() != null){
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                new_version = sibElemet.text();
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            return new_version;

        }

        /**
         * Runs on the main thread. Text that is not a plain integer, such as "1.2", throws
         * NumberFormatException, which is caught and logged, and no dialog appears.
         */
        @Override
        protected void onPostExecute(String version) {

            try {

                if (!TextUtils.isEmpty(version)) {
                    int new_version = Integer.parseInt(version);
                    // Example: versionCode 12, page text "13" → update dialog built from the app's
                    // own strings.
                    if (versionCode < new_version) {
                        forceUpdateDialog(getString(R.string.update_title), getString(R.string.force_update),
                                getString(R.string.update_now), getString(R.string.later));
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }

    }

}
