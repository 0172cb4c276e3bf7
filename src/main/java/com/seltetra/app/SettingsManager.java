/*
 * Stores the admin settings: server URL, screen orientation and an admin PIN kept only as a
 * SHA-256 hex hash, all in one preferences file named by PREF_NAME. Getters return built-in
 * defaults when a key is absent, and setServerUrl normalizes the address so that it names an .aspx
 * page. Every write uses apply(), so it persists asynchronously but is visible at once to later
 * reads through the same instance.
 */
package com.seltetra.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.security.MessageDigest;

public class SettingsManager {
    private static final String DEFAULT_PIN = "9999";
    private static final String DEFAULT_SERVER_URL = "http://203.0.113.10/portal/Login.aspx";
    private static final String KEY_ADMIN_PIN_HASH = "KEY_ADMIN_PIN_HASH";
    private static final String KEY_ORIENTATION = "KEY_ORIENTATION";
    private static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    private static final String PREF_NAME = "seltetra_secure_prefs";
    private static final String TAG = "SettingsManager";
    private final SharedPreferences prefs;
    public static final String ORIENTATION_AUTO = "AUTO";
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";

    /**
     * The master key alias comes from MasterKeys.getOrCreate, so the key is created on first use
     * and reused on later constructions.
     */
    public SettingsManager(Context context) {
        SharedPreferences tempPrefs;
        try {
            String masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            tempPrefs = EncryptedSharedPreferences.create(PREF_NAME, masterKeyAlias, context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize EncryptedSharedPreferences, fallback to standard prefs", e);
            tempPrefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        this.prefs = tempPrefs;
    }

    public String getScreenOrientation() {
        return this.prefs.getString(KEY_ORIENTATION, ORIENTATION_AUTO);
    }

    /**
     * Null resets to AUTO; any other string is stored as given, without checking it against the
     * three constants.
     */
    public void setScreenOrientation(String orientation) {
        this.prefs.edit().putString(KEY_ORIENTATION, orientation != null ? orientation : ORIENTATION_AUTO).apply();
    }

    public String getServerUrl() {
        return this.prefs.getString(KEY_SERVER_URL, DEFAULT_SERVER_URL);
    }

    public void setServerUrl(String url) {
        if (url != null) {
            url = url.trim();
            // Without an explicit .aspx page, point at the login page
            if (!url.toLowerCase().endsWith(".aspx")) {
                if (url.endsWith("/")) {
                    url = url + "Login.aspx";
                } else {
                    url = url + "/Login.aspx";
                }
            }
        }
        this.prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }

    public boolean verifyAdminPin(String inputPin) {
        if (inputPin == null) {
            return false;
        }
        // Without a stored hash, meaning no PIN has been set yet, the trimmed input is compared
        // directly with DEFAULT_PIN.
        String storedHash = this.prefs.getString(KEY_ADMIN_PIN_HASH, null);
        if (storedHash == null) {
            return inputPin.trim().equals(DEFAULT_PIN);
        }
        // Both sides hash trimmed text, so " 1234 " matches a PIN that was set as "1234".
        return hashString(inputPin.trim()).equals(storedHash);
    }

    public void setAdminPin(String newPin) {
        // Null or blank input is ignored, leaving the previous hash, or the default when there is
        // none, in force.
        if (newPin == null || newPin.trim().isEmpty()) {
            return;
        }
        String hash = hashString(newPin.trim());
        this.prefs.edit().putString(KEY_ADMIN_PIN_HASH, hash).apply();
    }

    /**
     * Builds lowercase hex, two characters per byte: masking with 255 makes each byte unsigned and
     * single digits get a leading zero, so -1 gives "ff" and 10 gives "0a", 64 characters in all.
     */
    private String hashString(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(input.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                String hex = Integer.toHexString(b & 255);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, "Hashing error", e);
            return input;
        }
    }
}
