/*
 * Drives MainActivity under Robolectric through its real buttons and dialog fields, against a
 * local HTTP server that counts its requests. setUp stores the server URL before the activity
 * starts, because onCreate reads that URL when it loads the WebView. After each click, the helpers
 * idle the main looper so that posted dialog and toast work has run before any assertion.
 * testConnection polls because the connection check finishes outside the click and posts its
 * result back to the main thread.
 */
package com.seltetra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/** MainActivity as a person uses it: started, its button clicked, the dialogs typed into. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private HttpServer server;
    /**
     * Counts every request the local server answers, so tests can show how many connection checks
     * actually went out.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the base string is built from whichever
        // port it chose.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // Paths starting with /missing get a 404 and all others get a 200; the length -1 sends
            // headers only, with no body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Stores the URL with a trailing slash, which startLoadsStoredServerUrl expects to come
        // back with Login.aspx appended.
        new SettingsManager(RuntimeEnvironment.getApplication()).setServerUrl(base + "/portal/");
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once so each test starts with a new one.
        server.stop(0);
    }

    /**
     * Builds a fresh SettingsManager on the activity so assertions read back what the dialogs
     * stored.
     */
    private SettingsManager settings() {
        return new SettingsManager(activity);
    }

    private String loadedUrl() {
        // The WebView shadow records the last URL passed to loadUrl; the count of two in
        // testConnectionReportsEachAnswer shows these loads never reach the local server.
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private AlertDialog openPinPrompt() {
        activity.findViewById(R.id.btnOpenSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cast to AlertDialog so callers can reach its positive and negative buttons through
        // getButton.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void type(Dialog dialog, int field, String text) {
        ((TextView) dialog.findViewById(field)).setText(text);
    }

    private void click(Dialog dialog, int button) {
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types a PIN and presses the prompt's positive button. A wrong PIN leaves the same prompt
     * open with an error on the field.
     */
    private void verify(AlertDialog prompt, String pin) {
        type(prompt, R.id.editPin, pin);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openServerSettings() {
        // 9999 is the default PIN that SettingsManagerTest verifies, and passing it opens the
        // server settings dialog as the latest dialog.
        verify(openPinPrompt(), "9999");
        return ShadowDialog.getLatestDialog();
    }

    private String testConnection(Dialog dialog, String url) throws InterruptedException {
        type(dialog, R.id.editServerUrl, url);
        View button = dialog.findViewById(R.id.btnTestConnection);
        button.performClick();
        TextView status = dialog.findViewById(R.id.txtTestStatus);
        // These checks run before the looper is idled, so they show the click itself sets the
        // status text and disables the button while the check is still pending.
        assertEquals("Testing connection...", status.getText().toString());
        assertFalse(button.isEnabled());
        // Waits up to 400 rounds of 25 ms, about 10 seconds, idling each round so the result
        // posted to the main thread is applied. The button coming back enabled marks the end of
        // the check.
        for (int i = 0; i < 400 && !button.isEnabled(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
        return status.getText().toString();
    }

    @Test
    public void startLoadsStoredServerUrl() {
        assertEquals(base + "/portal/Login.aspx", loadedUrl());
    }

    @Test
    public void pinPromptRejectsWrongPinThenOpensServerSettings() {
        AlertDialog prompt = openPinPrompt();
        verify(prompt, "1234");
        assertEquals(activity.getString(R.string.invalid_pin), ((TextView) prompt.findViewById(R.id.editPin)).getError());
        assertTrue(prompt.isShowing());

        // Surrounding spaces around the correct PIN are accepted, and the new dialog comes up
        // pre-filled with the stored URL.
        verify(prompt, " 9999 ");
        assertFalse(prompt.isShowing());
        Dialog serverSettings = ShadowDialog.getLatestDialog();
        assertNotSame(prompt, serverSettings);
        assertTrue(serverSettings.isShowing());
        assertEquals(base + "/portal/Login.aspx",
                ((TextView) serverSettings.findViewById(R.id.editServerUrl)).getText().toString());
    }

    @Test
    public void cancelClosesPinPrompt() {
        AlertDialog prompt = openPinPrompt();
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        // assertSame shows that Cancel opened no further dialog.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void saveStoresUrlWithLoginPageKeepsBlankPinAndReloads() {
        Dialog dialog = openServerSettings();
        // The spaces are trimmed and Login.aspx is appended. The new PIN field stays blank, so the
        // PIN is unchanged and no PIN toast appears.
        type(dialog, R.id.editServerUrl, " " + base + "/app ");
        click(dialog, R.id.btnSaveServer);
        assertFalse(dialog.isShowing());
        assertEquals(base + "/app/Login.aspx", settings().getServerUrl());
        assertEquals(base + "/app/Login.aspx", loadedUrl());
        assertTrue(settings().verifyAdminPin("9999"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void saveRejectsInvalidUrlBeforeStoringAnything() {
        Dialog dialog = openServerSettings();
        type(dialog, R.id.editServerUrl, "ftp://127.0.0.1/");
        // The valid new PIN is typed as well, and it is not stored either: a bad URL stops the
        // whole save before any write.
        type(dialog, R.id.editNewPin, "4321");
        click(dialog, R.id.btnSaveServer);
        assertEquals(activity.getString(R.string.invalid_url), ((TextView) dialog.findViewById(R.id.editServerUrl)).getError());
        assertTrue(dialog.isShowing());
        assertEquals(base + "/portal/Login.aspx", settings().getServerUrl());
        assertTrue(settings().verifyAdminPin("9999"));
    }

    @Test
    public void saveStoresNewPinAndRefusesShortOne() {
        Dialog dialog = openServerSettings();
        type(dialog, R.id.editServerUrl, base + "/other");
        // A three-digit PIN blocks the save, URL included. The retry with " 4321 " trims to four
        // digits, then stores both values, shows the toast and reloads the WebView through
        // onServerUrlChanged.
        type(dialog, R.id.editNewPin, "123");
        click(dialog, R.id.btnSaveServer);
        assertEquals("PIN must be at least 4 digits", ((TextView) dialog.findViewById(R.id.editNewPin)).getError());
        assertTrue(dialog.isShowing());
        assertEquals(base + "/portal/Login.aspx", settings().getServerUrl());
        assertTrue(settings().verifyAdminPin("9999"));

        type(dialog, R.id.editNewPin, " 4321 ");
        click(dialog, R.id.btnSaveServer);
        assertEquals("Admin PIN updated successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(settings().verifyAdminPin("4321"));
        assertFalse(settings().verifyAdminPin("9999"));
        assertEquals(base + "/other/Login.aspx", loadedUrl());
    }

    @Test
    public void testConnectionReportsEachAnswer() throws Exception {
        Dialog dialog = openServerSettings();
        assertEquals("✓ " + activity.getString(R.string.connection_success), testConnection(dialog, base + "/portal/Login.aspx"));
        assertEquals("✗ " + activity.getString(R.string.connection_failed), testConnection(dialog, base + "/missing"));
        int closedPort;
        // Binding to port 0 takes a free port, and try-with-resources closes it, so nothing
        // listens there and the check fails without reaching the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("✗ " + activity.getString(R.string.connection_failed), testConnection(dialog, "http://127.0.0.1:" + closedPort + "/"));
        // Only the 200 and 404 checks reached the local server; the closed port never did.
        assertEquals(2, requests.get());
    }

    @Test
    public void testConnectionRejectsInvalidUrlWithoutRequest() {
        Dialog dialog = openServerSettings();
        // Without a scheme, the URL is rejected before any request is made, so the status line
        // stays hidden.
        type(dialog, R.id.editServerUrl, "127.0.0.1/portal");
        click(dialog, R.id.btnTestConnection);
        assertEquals(activity.getString(R.string.invalid_url), ((TextView) dialog.findViewById(R.id.editServerUrl)).getError());
        assertEquals(View.GONE, dialog.findViewById(R.id.txtTestStatus).getVisibility());
        assertEquals(0, requests.get());
    }
}
