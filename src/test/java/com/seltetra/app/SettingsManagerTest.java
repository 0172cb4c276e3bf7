/*
 * Calls SettingsManager as a caller would, covering URL normalisation, PIN checking, the
 * orientation default and what lands in plain shared preferences. Robolectric gives each test a
 * fresh application, so every test starts from the default values.
 */
package com.seltetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingsManager's public calls as a caller uses them, on the fallback that Robolectric's missing key store takes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this manager is created anew every time.
     */
    private final SettingsManager settings = new SettingsManager(context);

    @Test
    public void serverUrlGetsLoginPageUnlessItEndsInAspx() {
        // Before anything is stored, the default URL comes back. A URL ending in aspx in any
        // letter case is kept as given once trimmed, and one without it gets exactly one
        // "/Login.aspx", with or without a trailing slash. Storing null brings back the default.
        assertEquals("http://203.0.113.10/portal/Login.aspx", settings.getServerUrl());
        settings.setServerUrl("  http://127.0.0.1:8080/app/Home.ASPX ");
        assertEquals("http://127.0.0.1:8080/app/Home.ASPX", settings.getServerUrl());
        settings.setServerUrl("http://127.0.0.1/app/");
        assertEquals("http://127.0.0.1/app/Login.aspx", settings.getServerUrl());
        settings.setServerUrl("http://127.0.0.1/app");
        assertEquals("http://127.0.0.1/app/Login.aspx", settings.getServerUrl());
        settings.setServerUrl(null);
        assertEquals("http://203.0.113.10/portal/Login.aspx", settings.getServerUrl());
    }

    @Test
    public void defaultPinVerifiesUntilAnotherIsSet() {
        // The default PIN matches after trimming, while null never matches. Setting null or a
        // blank PIN keeps the default. A trimmed " 2468 " replaces the default, so 9999 and a near
        // miss both fail.
        assertTrue(settings.verifyAdminPin(" 9999 "));
        assertFalse(settings.verifyAdminPin(null));
        settings.setAdminPin(null);
        settings.setAdminPin("   ");
        assertTrue(settings.verifyAdminPin("9999"));
        settings.setAdminPin(" 2468 ");
        assertTrue(settings.verifyAdminPin("2468 "));
        assertFalse(settings.verifyAdminPin("9999"));
        assertFalse(settings.verifyAdminPin("2469"));
    }

    @Test
    public void orientationIsAutoUntilSetAndNullStoresAuto() {
        assertEquals(SettingsManager.ORIENTATION_AUTO, settings.getScreenOrientation());
        settings.setScreenOrientation(SettingsManager.ORIENTATION_LANDSCAPE);
        assertEquals(SettingsManager.ORIENTATION_LANDSCAPE, settings.getScreenOrientation());
        // Null stores the auto value rather than clearing the setting.
        settings.setScreenOrientation(null);
        assertEquals(SettingsManager.ORIENTATION_AUTO, settings.getScreenOrientation());
    }

    @Test
    public void withoutKeyStoreSettingsFallBackToPlainPreferences() {
        settings.setServerUrl("http://127.0.0.1/app");
        settings.setAdminPin("4321");
        assertEquals("http://127.0.0.1/app/Login.aspx",
                context.getSharedPreferences("seltetra_secure_prefs", 0).getString("KEY_SERVER_URL", null));
        // The PIN is stored as a fixed 64-character hex string, not as its digits.
        assertEquals("fe2592b42a727e977f055947385b709cc82b16b9a87f88c6abf3900d65d0cdc3",
                context.getSharedPreferences("seltetra_secure_prefs", 0).getString("KEY_ADMIN_PIN_HASH", null));
        // A second manager verifies the PIN from the stored value alone.
        assertTrue(new SettingsManager(context).verifyAdminPin("4321"));
    }
}
