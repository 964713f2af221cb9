/*
 * Robolectric tests of SystemHelper's device facts: Android id, IMEI, IMSI, MAC, locale, model,
 * package, OS version and display metrics. The values are read after a context is set and fake ids
 * are placed in secure settings and the telephony shadow. They also cover an unset IMSI, an MD5
 * hex digest, and a vibration request through Cocos2dxAndroidEffects reaching the vibrator
 * service.
 */
package com.elravo.lgengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.AppTestRunner;
import com.elravo.warpstormandroid.Cocos2dxAndroidEffects;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SystemHelperTest {

    @Test
    public void reportsDeviceAndSystemFacts() {
        Application app = RuntimeEnvironment.getApplication();
        SystemHelper.setContext(app);
        // Puts fake ids where SystemHelper reads them: secure settings for the Android id, and the
        // telephony shadow for device and subscriber ids.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("imei");
        shadowOf(tm).setSubscriberId("imsi");
        // The default locale drives both the language and the locale string below.
        Locale.setDefault(Locale.FRANCE);

        // The unique device id is IMEI, Android id and MAC joined in that order with no separator.
        assertEquals("imei" + "aid" + SystemHelper.getMac(), SystemHelper.getUniqueDeviceId());
        assertNotNull(SystemHelper.getMac());
        assertEquals("imei", SystemHelper.getIMEI());
        assertEquals("imsi", SystemHelper.getIMSI());
        assertEquals("aid", SystemHelper.getAndroidID());
        // With no advertising id available, an empty string is returned.
        assertEquals("", SystemHelper.getAdId());
        assertEquals("fr", SystemHelper.getLanguage());
        assertEquals("fr_FR", SystemHelper.getLocale());
        assertEquals(Build.BRAND + " " + Build.MODEL, SystemHelper.getDeviceModel());
        assertEquals("com.elravo.warpstormandroid", SystemHelper.getPackageName());
        assertEquals(Build.VERSION.RELEASE, SystemHelper.getOsVersion());
        // 160 dpi is the density under the Robolectric default configuration, which also gives the
        // type values checked next.
        assertEquals(160f, SystemHelper.getDpi(), 0f);
        assertEquals(2, SystemHelper.getDensityType());
        assertEquals(2, SystemHelper.getScreenSizeType());
        assertNotNull(SystemHelper.getAssetManager());
    }

    @Test
    public void missingIdsKeepTheirOwnForms() {
        SystemHelper.setContext(RuntimeEnvironment.getApplication());
        // With no subscriber id set, getIMSI returns an empty string.
        assertEquals("", SystemHelper.getIMSI());
    }

    @Test
    public void md5OfBytes() {
        // Expects the lowercase hex MD5 of the ASCII bytes of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SystemHelper.md5("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void vibrates() {
        Application app = RuntimeEnvironment.getApplication();
        // A 120 ms vibration request must reach the vibrator service as 120 ms.
        new Cocos2dxAndroidEffects(app).vibrate(120);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
    }
}
