package com.zenromex.tafaolbehafez;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Helpers of the screens: preferences (the same file as SharedManager), the signing certificate's
 * SHA-1, snackbars, Base64 and the intents that leave the app.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.PREFERENCE_MANAGER, Context.MODE_PRIVATE);
    }

    public int loadPreferencesInt(Context context, String key) {
        return preferences(context).getInt(key, 0);
    }

    public void savePreferencesInt(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public void savePreferencesStr(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /**
     * SHA-1 of the first signing certificate as colon-separated hex, or null when it can't be read.
     */
    public String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                if (hex.length() > 0)
                    hex.append(':');
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Log.e(TAG, "certificate: " + e);
            return null;
        }
    }

    public void showSnackBar(View view, int message, Context context) {
        Snackbar.make(view, context.getString(message), Snackbar.LENGTH_LONG).show();
    }

    /**
     * Null stays null, as the remote settings may leave a field out.
     */
    public String decodeBase64(String encoded) {
        if (encoded == null)
            return null;
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public void openSpecificUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openPrivacyURL(Context context, String url) {
        openSpecificUrl(context, url);
    }

    public void sendSMS(Context context, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(Statistics.SMSTO));
        intent.putExtra(Statistics.SMS_body, body);
        context.startActivity(intent);
    }

    /**
     * The store's rating page, or its web page where no store app handles market links.
     */
    public void openAppRating(Context context) {
        try {
            openSpecificUrl(context, "market://details?id=" + context.getPackageName());
        } catch (ActivityNotFoundException e) {
            openSpecificUrl(context, context.getString(R.string.app_link) + context.getPackageName());
        }
    }
}
