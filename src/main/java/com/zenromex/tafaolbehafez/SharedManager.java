/*
 * Wraps one private SharedPreferences file, named by Constants.PREFERENCE_MANAGER, in a singleton
 * with typed getters and setters for settings and ad state. A single Editor made in the
 * constructor serves every setter, and each setter calls apply, so writes are saved
 * asynchronously. The Ad object is stored as a Gson JSON string and parsed back on each read.
 * AdMobManager relies on it for ad unit ids and for the interstitial failure count and status.
 */
package com.zenromex.tafaolbehafez;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenromex.tafaolbehafez.Entities.Ad;

public class SharedManager {
    //naming preference
    private static final String key_version_code = "versionCode";
    private static final String ENCRYPT_KEY = "encrypt_key";
    private static final String DECRYPT_KEY = "decrypt_key";
    private static final String AD = "AD";
    public static String SPLASH_COUNT = "splash_count";
    public static String TEXT_SIZE = "text_size";
    public static String VERSION_CODE = "version_code";
    public static String DB_VERSION = "db_version";
    public static String RATE_DIALOG = "rate_dialog";
    public static final String CUSTOM_DIALOG_SKIP_COUNT = "custom_dialog_skip_count";
    public static final String CURRENT_LANGUAGE = "current_language";
    private static SharedManager myInstance;
    //naming editor and preference
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    public static final String INTER_FLAG = "request_inter_again";
    public static final String RECREATE_MAIN = "recreate_main_page_or_not";

    public static SharedManager getInstance(Context c) {
        if (myInstance == null) {
            myInstance = new SharedManager(c);
        }
        return myInstance;
    }

    /**
     * Only the Context from the first getInstance call is used; later calls return this instance
     * and ignore their argument.
     */
    private SharedManager(Context c) {
        preferences = c.getSharedPreferences(Constants.PREFERENCE_MANAGER,
                Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public void setAdObj(Context context, Ad obj) {
        Gson gson = new Gson();
        editor.putString(AD, gson.toJson(obj));
        editor.apply();
    }

    /**
     * When nothing is stored, getString returns null and Gson's fromJson returns null for a null
     * string, so callers get null instead of an exception.
     */
    public Ad getAdObj(Context context) {
        Gson gson = new Gson();
        String str = preferences.getString(AD, null);
        return gson.fromJson(str, Ad.class);
    }

    public String getDecryptKey(Context context) {
        return preferences.getString(DECRYPT_KEY, "DECRYPT_KEY_PLACEHOLDER");
    }

    public String getEncryptKey(Context context) {
        return preferences.getString(ENCRYPT_KEY, "ENCRYPT_KEY_PLACEHOLDER");
    }

    public int getCustomDialogSkipCount() {
        return preferences.getInt(CUSTOM_DIALOG_SKIP_COUNT, 0);
    }

    public void setCustomDialogSkipCount(int count) {
        editor.putInt(CUSTOM_DIALOG_SKIP_COUNT, count).apply();
    }

    public String getCurrentLanguage() {
        return preferences.getString(CURRENT_LANGUAGE, "");
    }

    public void setCurrentLanguage(String language) {
        editor.putString(CURRENT_LANGUAGE, language).apply();
    }

    /**
     * Counts interstitial load failures in a row, and is 0 when nothing is stored.
     */
    public int getInterstitialCount() {
        return preferences.getInt(Constants.SHOW_INTER, 0);
    }

    public void setInterstitialCount(int number) {
        editor.putInt(Constants.SHOW_INTER, number).apply();
    }

    public void setLoadingInter(int status) {
        editor.putInt(Constants.INTER_STATUS, status).apply();
    }

    public int getLoadingInter() {
        // Returns LOADING_INTER_STS (0) until a status has been stored.
        return preferences.getInt(Constants.INTER_STATUS, Constants.LOADING_INTER_STS);
    }

    public void setValidIP(boolean valid) {
        editor.putBoolean(Constants.IP_VALIDATION, valid).apply();
    }

    public boolean isValidIP() {
        // Returns true until a value has been stored.
        return preferences.getBoolean(Constants.IP_VALIDATION, true);
    }

    public void setVersionCode(int vc) {
        editor.putInt(key_version_code, vc);
        editor.apply();
    }

    public int getVersionCode() {
        return preferences.getInt(key_version_code, 0);
    }

    public void setRateState(int state){
        editor.putInt(Constants.RATE_STATE,state).apply();
    }

    public int getRateState(){
        // Returns 1 until a state has been stored.
        return preferences.getInt(Constants.RATE_STATE,1);
    }
}
