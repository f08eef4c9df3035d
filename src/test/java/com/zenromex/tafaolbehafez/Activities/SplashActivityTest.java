/*
 * Runs SplashActivity against a local MockWebServer that answers the address check, and checks
 * which language, dialog, ad networks and timed move to HomeActivity follow from each answer.
 * Before each test, pointAtIpServer points the check at the server through a system property.
 * start queues one answer, builds the activity and waits in real time until a language is stored,
 * since the answer arrives on a network thread. assertHomeAfter then steps the main looper's clock
 * across the expected delay. The class runs on an English system through its qualifier, which one
 * test overrides.
 */
package com.zenromex.tafaolbehafez.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import com.zenromex.tafaolbehafez.AppTest;
import com.zenromex.tafaolbehafez.CryptoHandler;
import com.zenromex.tafaolbehafez.Network.APIClient;
import com.zenromex.tafaolbehafez.R;
import com.zenromex.tafaolbehafez.SharedManager;
import com.zenromex.tafaolbehafez.Statistics;
import com.zenromex.tafaolbehafez.Utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@Config(qualifiers = "en")
public class SplashActivityTest extends AppTest {
    /**
     * As a JUnit rule the server is started before each test and shut down after it, so each test
     * gets an empty queue.
     */
    @Rule
    public MockWebServer ipServer = new MockWebServer();

    @Before
    public void pointAtIpServer() {
        System.setProperty(APIClient.IP_CHECK_URL, ipServer.url("/").toString());
    }

    /**
     * A null answer queues a 500 reply; any other text goes in raw as the is_valid value, so
     * "true" gives {"is_valid": true}.
     */
    private SplashActivity start(String ipAnswer) throws Exception {
        ipServer.enqueue(ipAnswer == null ? new MockResponse().setResponseCode(500)
                : new MockResponse().setBody("{\"is_valid\": " + ipAnswer + "}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // An empty stored language means the check has not finished; waitFor also runs the main
        // looper, so work posted from the answer is done too.
        waitFor(() -> !shared().getCurrentLanguage().isEmpty());
        return splash;
    }

    private String title(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * Requires the move to happen within 100 ms either side of millis: for 3000, nothing has
     * started by 2900, HomeActivity has started by 3100, and nothing else follows.
     */
    private void assertHomeAfter(long millis) {
        idle(millis - 100);
        assertNull(nextStarted());
        idle(200);
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertNull(nextStarted());
    }

    @Test
    public void validAddressGivesPersianThenTheAdThenHome() throws Exception {
        SplashActivity splash = start("true");

        assertEquals("fa", shared().getCurrentLanguage());
        assertEquals("فال حافظ", title(splash));
        assertNull(ShadowDialog.getLatestDialog());
        // With no stored settings, AdMob is the network chosen.
        assertTrue(Statistics.IS_GOOGLE_ADMOB);
        assertHomeAfter(3000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void invalidAddressOnAnEnglishSystemAsksTheLanguage() throws Exception {
        SplashActivity splash = start("false");

        assertEquals("en", shared().getCurrentLanguage());
        assertEquals("Hafez Reading", title(splash));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Clicking the Persian row unchecks English, but the language changes only once save is
        // pressed and the looper has run.
        dialog.findViewById(R.id.mLayout_fa).performClick();
        assertFalse(((android.widget.RadioButton) dialog.findViewById(R.id.mRadio_en)).isChecked());
        dialog.findViewById(R.id.save_button).performClick();
        idle(0);

        assertFalse(dialog.isShowing());
        assertEquals("fa", shared().getCurrentLanguage());
        assertEquals("فال حافظ", title(splash));
        assertHomeAfter(3000);
    }

    @Test
    @Config(qualifiers = "fa")
    public void invalidAddressOnAPersianSystemGivesPersian() throws Exception {
        start("false");

        assertEquals("fa", shared().getCurrentLanguage());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unsuccessfulCheckGivesTheSystemLanguage() throws Exception {
        // A 500 reply counts as an unsuccessful check: the system language is kept and no dialog
        // shows, unlike a failed connection in the next test.
        start(null);

        assertEquals("en", shared().getCurrentLanguage());
        assertNull(ShadowDialog.getLatestDialog());
        assertHomeAfter(3000);
    }

    @Test
    public void failedCheckGivesTheSystemLanguageAndTheDialog() throws Exception {
        // With the server shut down the request cannot connect, and in this case the language
        // dialog is shown.
        ipServer.shutdown();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> !shared().getCurrentLanguage().isEmpty());

        assertEquals("en", shared().getCurrentLanguage());
        assertEquals("Hafez Reading", title(splash));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storedLanguageIsAppliedAtOnce() throws Exception {
        // With a language already stored, the title is Persian straight after setup, before any
        // answer; the check still runs, stores the invalid result and leaves the language as it
        // was.
        shared().setCurrentLanguage("fa");
        ipServer.enqueue(new MockResponse().setBody("{\"is_valid\": false}"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals("فال حافظ", title(splash));
        assertHomeAfter(3000);
        waitFor(() -> !shared().isValidIP());
        assertEquals("fa", shared().getCurrentLanguage());
    }

    @Test
    public void storedSettingsChooseTheNetworksAndTheTimeout() throws Exception {
        // The stored timeout of 500 replaces the 3000 ms delay, and the two flags switch AdMob off
        // and AppBrain on.
        storeAd("{\"timeout\": 500, \"google_admob\": false, \"google_apbrain\": true}");
        start("true");

        assertFalse(Statistics.IS_GOOGLE_ADMOB);
        assertTrue(Statistics.IS_GOOGLE_APPBRAIN);
        assertHomeAfter(500);
    }

    @Test
    public void newVersionCodeResetsRateStateTextSizeAndSplashCount() throws Exception {
        Utils utils = new Utils();
        // With a stored version code of 1, the first start leaves rate state 2 alone. After the
        // code is set to 0, the second start resets rate state to 0, stores version 1, sets the
        // splash count to 1 and the text size to size1.
        shared().setVersionCode(1);
        shared().setRateState(2);
        start("true");
        assertEquals(2, shared().getRateState());

        shared().setVersionCode(0);
        utils.savePreferencesStr(app, SharedManager.TEXT_SIZE, "size3");
        utils.savePreferencesInt(app, SharedManager.SPLASH_COUNT, 7);
        start("true");

        assertEquals(0, shared().getRateState());
        assertEquals(1, shared().getVersionCode());
        assertEquals(1, utils.loadPreferencesInt(app, SharedManager.SPLASH_COUNT));
        // Reads the raw SpManagerHafez preferences file, so the value checked is what was written.
        assertEquals("size1", app.getSharedPreferences("SpManagerHafez", 0).getString(SharedManager.TEXT_SIZE, null));
    }

    @Test
    public void tnHeaderIsEncryptedWithTheStoredKeyAndTheHiddenUrlStaysHidden() throws Exception {
        String plain = app.getPackageName() + "_" + new Utils().getCertificateSHA1Fingerprint(app);
        String tn = CryptoHandler.getInstance().encrypt(plain, app);

        // Decrypts by hand: the key is the SHA-256 of the stored encrypt key and the IV is that
        // key's first 16 bytes, so tn must decrypt under AES/CBC/PKCS5Padding to the package name,
        // an underscore and the certificate SHA-1 fingerprint.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(shared().getEncryptKey(app).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(key, 16)));
        assertEquals(plain, new String(cipher.doFinal(Base64.decode(tn, Base64.NO_WRAP)), "UTF-8"));
        // decrypt gives null for the my_url resource string, so that string cannot be read back
        // with this key.
        assertNull(CryptoHandler.getInstance().decrypt(app.getString(R.string.my_url), app));
    }
}
