/*
 * Tests WebActivity's start-up and the bridge calls the page makes through
 * MyJavaScriptInterface.execute, each named by a type and given a JSON payload. Every answer is
 * JSON with a status flag and either data or a message. Further tests cover the device code, the
 * app version, reload, home, rotation, error answers, how keys are forwarded to the page, and the
 * bridge's public methods. publicCalls must run its steps in order, since clearing the cache
 * disables the WebView and exitApp finishes the activity.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dorsania.R;
import cn.dorsania.webview.MyJavaScriptInterface;
import cn.dorsania.webview.init.MyWebChromeClient;
import cn.dorsania.webview.init.MyWebViewClient;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void startLoadsHomePageWithBridgeAndClients() {
        WebActivity activity = Page.start();
        // Start-up enables JavaScript, attaches the bridge and both custom clients, and loads the
        // home URL from the web_home_url string.
        assertTrue(activity.mWebView.getSettings().getJavaScriptEnabled());
        assertTrue(Page.bridge(activity) != null);
        assertTrue(shadowOf(activity.mWebView).getWebViewClient() instanceof MyWebViewClient);
        assertTrue(shadowOf(activity.mWebView).getWebChromeClient() instanceof MyWebChromeClient);
        assertEquals(activity.getString(R.string.web_home_url), shadowOf(activity.mWebView).getLastLoadedUrl());
    }

    @Test
    public void deviceCodeStaysTheSameAcrossStarts() throws Exception {
        // DEVICE_CODE needs no payload.
        JSONObject first = new JSONObject(Page.execute(Page.start(), "DEVICE_CODE", ""));
        assertTrue(first.getBoolean("status"));
        WebActivity again = Page.start();
        // A second activity gets the same code, and so does getUuidForDevice, so the code is kept
        // across activity instances rather than made anew by each start.
        assertEquals(first.getString("data"), new JSONObject(Page.execute(again, "DEVICE_CODE", "")).getString("data"));
        assertEquals(first.getString("data"), Page.bridge(again).getUuidForDevice());
    }

    @Test
    public void appVersionIsTheManifestVersionName() throws Exception {
        JSONObject answer = new JSONObject(Page.execute(Page.start(), "AP_VERSION", ""));
        assertTrue(answer.getBoolean("status"));
        // The answer's data is the manifest's versionName, "1.0.0" in the test build.
        assertEquals("1.0.0", answer.getString("data"));
    }

    @Test
    public void reloadHomeAndRotate() throws Exception {
        WebActivity activity = Page.start();
        Page.execute(activity, "H5_DO_RELOAD_WEB_VIEW", "");
        assertEquals(1, shadowOf(activity.mWebView).getReloadInvocations());

        Page.execute(activity, "SI_HOME_KEY", "");
        // SI_HOME_KEY starts the launcher (MAIN with the HOME category) instead of finishing the
        // activity.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        // PAGE_ROTATE sets landscape and full screen. RECOVER_ROTATE must then restore portrait
        // and clear the full-screen flag, which is why the flag is checked after each step.
        Page.execute(activity, "PAGE_ROTATE", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Page.execute(activity, "RECOVER_ROTATE", "");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void emptyMalformedOrUnknownParamAnswersError() throws Exception {
        MyJavaScriptInterface bridge = Page.bridge(Page.start());
        // Each kind of bad input gives status false: an empty string gives "null of object data",
        // malformed JSON "unknown type of data", and a valid but unknown type gives only the false
        // status.
        JSONObject answer = new JSONObject(bridge.execute(""));
        assertFalse(answer.optBoolean("status"));
        assertEquals("null of object data", answer.optString("message"));
        assertEquals("unknown type of data", new JSONObject(bridge.execute("{type:")).optString("message"));
        assertFalse(new JSONObject(bridge.execute("{\"type\":\"NOPE\",\"payload\":\"\"}")).optBoolean("status"));
    }

    @Test
    public void keysReachThePageAndBackDoesNotClose() {
        WebActivity activity = Page.start();
        // Key events are logged through System.out, so stdout is captured here and restored in
        // finally for the tests that follow.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
            // The key-up for the up arrow is consumed, so dispatchKeyEvent returns true.
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } finally {
            System.setOut(stdout);
        }
        // The page sees DOM key codes: 38 for the up arrow and 13 for Enter, which arrives as a
        // click.
        assertTrue(printed.toString().contains("type==========keydown,,,,code==============38"));
        assertTrue(printed.toString().contains("type==========keyup,,,,code==============38"));
        assertTrue(printed.toString().contains("type==========click,,,,code==============13"));
        // Back is forwarded to the page as onKeyDown('27'), and the activity does not close.
        assertEquals("javascript:onKeyDown('27')", shadowOf(activity.mWebView).getLastLoadedUrl());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void publicCalls() {
        WebActivity activity = Page.start();
        MyJavaScriptInterface bridge = Page.bridge(activity);

        // isLocationServicesAvailable follows LOCATION_MODE: off gives false, high accuracy gives
        // true.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(MyJavaScriptInterface.isLocationServicesAvailable(activity));
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        assertTrue(MyJavaScriptInterface.isLocationServicesAvailable(activity));

        // Clearing the cache also turns off JavaScript and detaches the WebView client, so it
        // comes after the other bridge checks.
        bridge.clearWebViewCache();
        assertFalse(activity.mWebView.getSettings().getJavaScriptEnabled());
        assertNull(shadowOf(activity.mWebView).getWebViewClient());

        bridge.exitApp();
        assertTrue(activity.isFinishing());
    }
}
