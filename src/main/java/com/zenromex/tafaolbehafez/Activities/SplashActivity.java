/*
 * Runs the splash screen. It applies a UI language, resets per-version preferences, fetches an ad
 * configuration and then moves on to HomeActivity. Language setup starts an IP-check call, and its
 * result together with the device locale decides whether a language dialog appears or sendRequest
 * runs at once. sendRequest sends encrypted identifying headers to fetch an Ad and stores its
 * Base64-decoded copy in SharedManager. setupAd reads that copy back and turns on AdMob and/or
 * AppBrain through static flags in Statistics and static managers in MyActivity. startHomeActivity
 * then waits for a timeout, may show an interstitial, and opens HomeActivity.
 */
package com.zenromex.tafaolbehafez.Activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.zenromex.tafaolbehafez.AdMobManager;
import com.zenromex.tafaolbehafez.AppBrainManager;
import com.zenromex.tafaolbehafez.CryptoHandler;
import com.zenromex.tafaolbehafez.Entities.Ad;
import com.zenromex.tafaolbehafez.Entities.CheckIP;
import com.zenromex.tafaolbehafez.LanguageUtil;
import com.zenromex.tafaolbehafez.Network.APIClient;
import com.zenromex.tafaolbehafez.Network.APIInterface;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.SharedManager;
import com.zenromex.tafaolbehafez.Statistics;
import com.zenromex.tafaolbehafez.Utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    private RelativeLayout mLayout_splash_act;
    private ProgressBar loading;

    private TextView mTitle_text, mDesc_text;
    private Utils mUtils;
    private AlertDialog mAlertDialog;
    private SharedManager shared;

    /**
     * Self-reference used as the Context inside anonymous callbacks, where `this` would name the
     * callback object instead of the activity.
     */
    private SplashActivity splashActivity;

    /**
     * lang is the language applied to the UI. sysLang is the device locale's language code, and it
     * is assigned only in the first-run IP-check onResponse branches.
     */
    String lang, sysLang;

    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android rejects requestWindowFeature once
        // content has been added.
        this.hideStatusBar();
        this.setContentView(R.layout.activity_splash);

        splashActivity = this;
        mUtils = new Utils();
        shared = SharedManager.getInstance(splashActivity);
        // Views must be bound before setupLanguage, whose synchronous branch calls setTextViews at
        // once.
        initView();
        setupLanguage();
        // Runs right after setupLanguage has only queued its network calls, so the version-reset
        // preferences are written before any callback fires.
        checkFirstInstall();
    }

    private void initView() {
        mLayout_splash_act = findViewById(R.id.layout_splash_act);
        mTitle_text = findViewById(R.id.title_text);
        mDesc_text = findViewById(R.id.desc_text);
        loading = findViewById(R.id.loading);
    }

    private void hideStatusBar() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startHomeActivity() {
        // The default delay comes from the timeout string resource, parsed as an int; a stored Ad
        // replaces it with its own timeout, in milliseconds for postDelayed, so 3000 means a
        // 3-second wait.
        int timeout = Integer.parseInt(getString(R.string.timeout));
        Ad ad = shared.getAdObj(this);
        if (ad != null)
            timeout = ad.getTimeout();
        // Handler() binds to the calling thread's looper; this is reached from Retrofit callbacks,
        // which run on the Android main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // AdMob takes priority; if its interstitial is not loaded, AppBrain is tried when
                // enabled. Every listener path, whether the ad closed or failed to load, ends in
                // intentHomeActivity.
                if (Statistics.IS_GOOGLE_ADMOB) {
                    MyActivity.adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            intentHomeActivity();
                        }

                        @Override
                        public void onAdNotLoaded() {
                            if (Statistics.IS_GOOGLE_APPBRAIN) {
                                MyActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                                    @Override
                                    public void onAdClosed() {
                                        intentHomeActivity();
                                    }

                                    @Override
                                    public void onAdNotLoaded() {
                                        intentHomeActivity();
                                    }
                                }, splashActivity);
                            } else {
                                intentHomeActivity();
                            }
                        }
                    }, splashActivity);
                } else if (Statistics.IS_GOOGLE_APPBRAIN) {
                    MyActivity.appBrainManager.showAppBrainInterstitialAd(new AppBrainManager.IInterstitialListener() {
                        @Override
                        public void onAdClosed() {
                            intentHomeActivity();
                        }

                        @Override
                        public void onAdNotLoaded() {
                            intentHomeActivity();
                        }
                    }, splashActivity);
                } else {
                    intentHomeActivity();
                }
            }
        }, timeout);
    }

    private void intentHomeActivity() {
        Intent mIntent = new Intent(splashActivity, HomeActivity.class);
        splashActivity.startActivity(mIntent);
        // Finishing removes the splash from the back stack, so Back from HomeActivity does not
        // return here.
        splashActivity.finish();
    }

    private void sendRequest() {

        loading.setVisibility(View.VISIBLE);


        String packageName = null;
        try {
            // The header value is the encrypted string "<package>_<SHA-1 certificate
            // fingerprint>". If encryption throws, the exception is only printed and packageName
            // stays null.
            packageName = CryptoHandler.getInstance().encrypt(getPackageName() + "_" + mUtils.getCertificateSHA1Fingerprint(splashActivity), splashActivity);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        // The raw fingerprint is sent in plain form under its own key next to the encrypted
        // package header.
        headers.put(Statistics.KEY_SHA1, mUtils.getCertificateSHA1Fingerprint(splashActivity));
        headers.put(Statistics.KEY_PACKAGE_NAME, packageName);
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<Ad> call = null;
        try {
            // The endpoint string resource is stored encrypted and is decrypted here just before
            // the call. The result goes to getAdInfo with the headers and the plain package name.
            String decryptedStr = CryptoHandler.getInstance().decrypt(getString(R.string.my_url), splashActivity);
            call = apiInterface.getAdInfo(decryptedStr, headers, getPackageName());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        call.enqueue(new Callback<Ad>() {
            @Override
            public void onResponse(Call<Ad> call, Response<Ad> response) {
                // A successful response stores the decoded Ad and continues to setupAd. An HTTP
                // error only shows a snackbar, so neither setupAd nor startHomeActivity runs and
                // the screen stays on the splash.
                if (response.isSuccessful()) {
                    Ad ad = response.body();
                    shared.setAdObj(splashActivity, decryptAd(ad));
                    setupAd();
                    Log.e(TAG, "onResponse: successful");
                } else {
                    Log.e(TAG, "onResponse: must stay at splash");
                    mUtils.showSnackBar(mLayout_splash_act, R.string.error, splashActivity);
                }
            }

            @Override
            public void onFailure(Call<Ad> call, Throwable t) {
                // A network failure still continues, using whatever Ad was stored by an earlier
                // run, or the AdMob defaults if none was stored.
                setupAd();
                Log.e(TAG, "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Base64-decodes each id and link field in place and returns the same object. Fields not
     * listed here, such as the timeout, network flags and content rating, are stored as received.
     */
    private Ad decryptAd(Ad ad) {
        ad.setId(mUtils.decodeBase64(ad.getId()));
        ad.setPackagename(mUtils.decodeBase64(ad.getPackagename()));
        ad.setApp_id(mUtils.decodeBase64(ad.getApp_id()));
        ad.setBanner_id(mUtils.decodeBase64(ad.getBanner_id()));
        ad.setInter_id(mUtils.decodeBase64(ad.getInter_id()));
        ad.setRate_id(mUtils.decodeBase64(ad.getRate_id()));
        ad.setNative_id(mUtils.decodeBase64(ad.getNative_id()));
        ad.setReward_id(mUtils.decodeBase64(ad.getReward_id()));
        ad.setPrivacy_google(mUtils.decodeBase64(ad.getPrivacy_google()));
        return ad;
    }

    private void setupAd() {
        Ad ad = shared.getAdObj(splashActivity);
        // With a stored Ad, each network is enabled only by its own flag, so both, one or neither
        // may be on. With no stored Ad, AdMob is enabled by default. This method only ever sets
        // the Statistics flags to true.
        if (ad != null) {
            if (ad.isGoogle_admob()) {
                Statistics.IS_GOOGLE_ADMOB = true;
                // initAdmob applies the content-rating limit and starts the SDK before the manager
                // preloads an interstitial. The preload then has the startHomeActivity delay to
                // finish.
                initAdmob(ad);
                MyActivity.adMobManager = AdMobManager.getInstance(this);
                MyActivity.adMobManager.loadInterstitialAd();
                MyActivity.adMobManager.requestBanner(this);
            }
            if (ad.isGoogle_apbrain()) {
                Statistics.IS_GOOGLE_APPBRAIN = true;
                MyActivity.appBrainManager = AppBrainManager.getInstance(this);
            }
        } else {
            Statistics.IS_GOOGLE_ADMOB = true;
            // Passing null makes initAdmob fall back to the content rating from the cr string
            // resource.
            initAdmob(ad);
            MyActivity.adMobManager = AdMobManager.getInstance(this);
            MyActivity.adMobManager.loadInterstitialAd();
            MyActivity.adMobManager.requestBanner(this);
        }
        startHomeActivity();
    }

    private void initAdmob(Ad ad) {
        String cr = getString(R.string.cr);
        // A stored Ad always replaces the resource value, even when its rating is null. In that
        // case no maximum rating is set at all.
        if (ad != null)
            cr = ad.getContent_rating();
        // Limit the maximum ad content rating
        if (cr != null) {

            Log.d("TOKEN", cr);

            RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration()
                    .toBuilder()
                    .setMaxAdContentRating(cr)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }


        // Initialize the AdMob app
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("TAAAG", "initial admob completed");
            }
        });
    }

    private void setupLanguage() {
        lang = shared.getCurrentLanguage();

        // An empty stored language means no choice has been saved yet, so the IP check decides the
        // language.
        if (lang.isEmpty()) {

            Call<CheckIP> checkIpCall = APIClient.getIPClient().create(APIInterface.class).checkIpValid();
            checkIpCall.enqueue(new Callback<CheckIP>() {
                @Override
                public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {
                    if (response.isSuccessful()) {

                        // The validity flag is persisted first, because the dialog decision below
                        // reads it back through shared.isValidIP().
                        shared.setValidIP(response.body().isIs_valid());

                        sysLang = Resources.getSystem().getConfiguration().locale.getLanguage();
                        // Persian is chosen unless the IP is invalid and the device is not
                        // Persian. Example: invalid IP with sysLang "de" gives "en", and the
                        // dialog then shows; a valid IP gives "fa" and goes straight to
                        // sendRequest.
                        lang = (!response.body().isIs_valid() && !sysLang.equals("fa")) ? "en" : "fa";

                        Log.d("check_ip", "response successful");

                    } else {
                        sysLang = Resources.getSystem().getConfiguration().locale.getLanguage();
                        // On an HTTP error the device language is used as is, for example "de".
                        // The dialog check below then relies on whatever isValidIP already held.
                        lang = sysLang;
                        Log.d("check_ip", "response not successful");
                    }

                    // The language is applied, saved, and then setTextViews re-reads the splash
                    // strings.
                    LanguageUtil.changeLanguage(SplashActivity.this, lang);
                    shared.setCurrentLanguage(lang);
                    setTextViews();
                    if (!sysLang.equals("fa") && !shared.isValidIP())
                        chooseLanguageDialog();
                    else
                        sendRequest();
                }

                @Override
                public void onFailure(Call<CheckIP> call, Throwable t) {
                    Log.d("check_ip", "response failed" + t.getMessage());
                    // On a network failure the device language is used. The dialog appears for
                    // anything other than "fa".
                    lang = Resources.getSystem().getConfiguration().locale.getLanguage();
                    LanguageUtil.changeLanguage(SplashActivity.this, lang);
                    shared.setCurrentLanguage(lang);
                    setTextViews();
                    if (!lang.equals("fa"))
                        chooseLanguageDialog();
                    else
                        sendRequest();
                }
            });

        } else {

            // A language is already saved, so this check only refreshes the stored IP-validity
            // flag. sendRequest below runs without waiting for it.
            Call<CheckIP> checkIpCall = APIClient.getIPClient().create(APIInterface.class).checkIpValid();
            checkIpCall.enqueue(new Callback<CheckIP>() {
                @Override
                public void onResponse(Call<CheckIP> call, Response<CheckIP> response) {
                    if (response.isSuccessful()) {

                        shared.setValidIP(response.body().isIs_valid());

                        Log.d("check_ip", "response successful");

                    } else {

                        Log.d("check_ip", "response not successful");
                    }
                }

                @Override
                public void onFailure(Call<CheckIP> call, Throwable t) {
                    Log.d("check_ip", "response failed" + t.getMessage());
                }
            });


            LanguageUtil.changeLanguage(this, lang);
            shared.setCurrentLanguage(lang);
            setTextViews();
            sendRequest();
        }
    }

    /**
     * Shows a two-option picker whose save button applies the choice and then continues to
     * sendRequest.
     */
    private void chooseLanguageDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.select_language_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .show();
        // Kept so onDestroy can dismiss it if the activity is destroyed while the dialog is still
        // open.
        mAlertDialog = dialog;

        // Read once when the dialog opens, so Save compares the choice against the language in
        // effect at that point.
        String language = shared.getCurrentLanguage();

        LinearLayout mLayout_en = dialogView.findViewById(R.id.mLayout_en);
        LinearLayout mLayout_fa = dialogView.findViewById(R.id.mLayout_fa);
        Button mSave_button = dialogView.findViewById(R.id.save_button);
        RadioButton mRadio_fa = dialogView.findViewById(R.id.mRadio_fa);
        RadioButton mRadio_en = dialogView.findViewById(R.id.mRadio_en);
        Typeface typeface = ResourcesCompat.getFont(this, R.font.regular);
        mSave_button.setTypeface(typeface);

        // Both options start unchecked. Pressing Save without a pick keeps the current language,
        // yet still dismisses the dialog and continues.
        mRadio_en.setChecked(false);
        mRadio_fa.setChecked(false);

        // The whole row acts as a tap target that checks its radio button.
        mLayout_en.setOnClickListener(view -> {
            if (!mRadio_en.isChecked())
                mRadio_en.setChecked(true);
        });
        mLayout_fa.setOnClickListener(view -> {
            if (!mRadio_fa.isChecked())
                mRadio_fa.setChecked(true);
        });

        // The buttons are not in a RadioGroup, so these listeners keep the choice exclusive by
        // clearing the other button whenever one is checked.
        mRadio_en.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
                mRadio_fa.setChecked(false);
        });
        mRadio_fa.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked)
                mRadio_en.setChecked(false);
        });

        mSave_button.setOnClickListener(view -> {
            // The language is changed and saved only when the choice differs from the captured
            // language. Picking the current language just closes the dialog.
            if (mRadio_fa.isChecked() && !language.equals("fa")) {
                LanguageUtil.changeLanguage(this, "fa");
                shared.setCurrentLanguage("fa");
            } else if (mRadio_en.isChecked() && !language.equals("en")) {
                LanguageUtil.changeLanguage(this, "en");
                shared.setCurrentLanguage("en");
            }
            dialog.dismiss();
            setTextViews();
            sendRequest();
        });

    }

    private void setTextViews() {
        // Re-reads both strings from resources so they follow the language applied just before
        // this call.
        mTitle_text.setText(getString(R.string.splash_second_text));
        mDesc_text.setText(getString(R.string.splash_first_text));
    }

    private void checkFirstInstall() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Version codes differ on first install or after an update. Then the rate state returns to
        // 0, the text size to SIZE1, the splash count to 1, and the new code is saved so this runs
        // once per version. If the package lookup fails, 0 is compared and saved.
        if (shared.getVersionCode() != versionCode) {
            shared.setRateState(0);
            shared.setVersionCode(versionCode);
            mUtils.savePreferencesStr(splashActivity, SharedManager.TEXT_SIZE, Statistics.SIZE1);
            mUtils.savePreferencesInt(splashActivity, SharedManager.SPLASH_COUNT, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing an open dialog here keeps Android from reporting a leaked window when the
        // activity is destroyed while the language dialog is still showing.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

}
