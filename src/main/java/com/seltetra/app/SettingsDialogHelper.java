/*
 * Gates server settings behind an admin PIN, then lets the user test a server address, optionally
 * change the PIN and save the address. promptAdminPin checks the PIN through SettingsManager and
 * opens showServerSettingsDialog only on a match, passing the same settings and listener along.
 * Connection tests run on a single background thread owned by each settings dialog and post their
 * results back to the main looper. Saving writes through SettingsManager and then tells the
 * listener the URL as stored, after normalization.
 */
package com.seltetra.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingsDialogHelper {

    /**
     * The caller reacts to a saved server address here; onOrientationChanged has an empty default,
     * so implementers need only supply the URL method.
     */
    public interface OnSettingsSavedListener {
        void onServerUrlChanged(String newUrl);

        default void onOrientationChanged(String newOrientation) {
        }
    }

    public static void promptAdminPin(final Activity activity, final SettingsManager settings, final OnSettingsSavedListener listener) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_admin_pin, null);
        final TextInputEditText editPin = dialogView.findViewById(R.id.editPin);
        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity).setView(dialogView).setPositiveButton("Verify", null).setNegativeButton("Cancel", (d, which) -> {
            d.dismiss();
        }).create();
        // The positive button's listener is replaced so a wrong PIN keeps the dialog open
        dialog.setOnShowListener(dialogInterface -> {
            // The dialog's buttons only exist once it is shown, so this lookup must stay inside the
            // show listener.
            Button btnVerify = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            btnVerify.setOnClickListener(v -> {
                // Null text becomes an empty string so the check still runs instead of throwing.
                String enteredPin = editPin.getText() != null ? editPin.getText().toString().trim() : "";
                if (settings.verifyAdminPin(enteredPin)) {
                    dialog.dismiss();
                    showServerSettingsDialog(activity, settings, listener);
                } else {
                    // On a wrong PIN the dialog stays open with the error on the field, so the
                    // user can try again.
                    editPin.setError(activity.getString(R.string.invalid_pin));
                }
            });
        });
        dialog.show();
    }

    public static void showServerSettingsDialog(final Activity activity, final SettingsManager settings, final OnSettingsSavedListener listener) {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_settings, null);
        final TextInputEditText editServerUrl = dialogView.findViewById(R.id.editServerUrl);
        final TextInputEditText editNewPin = dialogView.findViewById(R.id.editNewPin);
        final TextView txtTestStatus = dialogView.findViewById(R.id.txtTestStatus);
        final Button btnTestConnection = dialogView.findViewById(R.id.btnTestConnection);
        final Button btnSaveServer = dialogView.findViewById(R.id.btnSaveServer);
        editServerUrl.setText(settings.getServerUrl());
        final AlertDialog dialog = new MaterialAlertDialogBuilder(activity).setView(dialogView).setCancelable(true).create();
        // One executor per dialog instance; it is shut down by the dismiss listener below.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The thread ends with the dialog, once a test still running has posted its result.
        dialog.setOnDismissListener(d -> executor.shutdown());
        // Views may only be changed on the main thread, so the background result is posted through
        // this handler.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        btnTestConnection.setOnClickListener(v -> {
            String urlStr = editServerUrl.getText() != null ? editServerUrl.getText().toString().trim() : "";
            // Invalid input marks the field and returns before the status line is shown or any
            // network work starts.
            if (!isValidUrl(urlStr)) {
                editServerUrl.setError(activity.getString(R.string.invalid_url));
                return;
            }
            txtTestStatus.setVisibility(View.VISIBLE);
            txtTestStatus.setTextColor(Color.parseColor("#0284C7"));
            txtTestStatus.setText("Testing connection...");
            // Stays disabled until the result is posted, so each dialog runs at most one test at a
            // time.
            btnTestConnection.setEnabled(false);
            executor.execute(() -> {
                boolean success = testUrlReachable(urlStr);
                mainHandler.post(() -> {
                    btnTestConnection.setEnabled(true);
                    if (success) {
                        txtTestStatus.setTextColor(Color.parseColor("#16A34A"));
                        txtTestStatus.setText("✓ " + activity.getString(R.string.connection_success));
                    } else {
                        txtTestStatus.setTextColor(Color.parseColor("#DC2626"));
                        txtTestStatus.setText("✗ " + activity.getString(R.string.connection_failed));
                    }
                });
            });
        });
        btnSaveServer.setOnClickListener(v -> {
            String newPin = "";
            // Saving validates the URL on its own, so a successful test is not required first.
            String urlStr = editServerUrl.getText() != null ? editServerUrl.getText().toString().trim() : "";
            if (!isValidUrl(urlStr)) {
                editServerUrl.setError(activity.getString(R.string.invalid_url));
                return;
            }
            if (editNewPin.getText() != null) {
                newPin = editNewPin.getText().toString().trim();
            }
            // An empty field keeps the current PIN. Only the length is checked: "12" fails and
            // returns before anything, including the URL, is saved, while "1234" is stored.
            if (!newPin.isEmpty()) {
                if (newPin.length() < 4) {
                    editNewPin.setError("PIN must be at least 4 digits");
                    return;
                } else {
                    settings.setAdminPin(newPin);
                    Toast.makeText(activity, "Admin PIN updated successfully", Toast.LENGTH_SHORT).show();
                }
            }
            settings.setServerUrl(urlStr);
            dialog.dismiss();
            if (listener != null) {
                listener.onServerUrlChanged(settings.getServerUrl());
            }
        });
        dialog.show();
    }

    private static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && URLUtil.isValidUrl(url);
    }

    // Any 2xx or 3xx response counts as reachable
    private static boolean testUrlReachable(String urlString) {
        // Declared outside the try so the finally block can disconnect after success or failure.
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each wait at most 4000 ms, so a dead server ends the test
            // rather than hanging the worker thread.
            conn.setConnectTimeout(4000);
            conn.setReadTimeout(4000);
            conn.setRequestMethod("GET");
            // This call sends the request; for example 302 counts as reachable, while 404 or 500
            // does not.
            int responseCode = conn.getResponseCode();
            return responseCode >= 200 && responseCode < 400;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
