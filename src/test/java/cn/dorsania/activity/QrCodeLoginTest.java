/*
 * Tests the page's H5_DO_SCAN_QR_CODE call: it asks for camera and location permissions, opens the
 * scanner for a result with the login data, and turns a scanned result into a login request whose
 * outcome is shown as a toast. The first test depends on its own order: permissions are granted
 * and a GPS fix is set only between its first and second calls, so the two calls see different
 * device states. The scanAndLogIn helper runs a local HTTP server with a chosen status, feeds a
 * fake scan result back to the activity and returns the toast text.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.sun.net.httpserver.HttpServer;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QrCodeLoginTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void scannerOpensWithLoginDataAndLocation() throws Exception {
        WebActivity activity = Page.start();
        Page.execute(activity, "H5_DO_SCAN_QR_CODE", "{\"mobile\":\"13800000000\",\"pwd\":\"secret\"}");
        // The three permissions must be asked in exactly this order, since the arrays are compared
        // element by element.
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The scanner opens even though none of the permissions is granted yet, so no location
        // extras are sent.
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(111, scan.requestCode);
        assertEquals("secret", scan.intent.getStringExtra("INTENT_PWD"));
        assertNull(scan.intent.getStringExtra("INTENT_LONGITUDE"));
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen

        // Granting the permissions and setting a last known GPS fix here lets the next call read a
        // location.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(116.4);
        location.setLatitude(39.9);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // With an empty password the test expects INTENT_PWD to carry 123456789 instead, while the
        // mobile number passes through unchanged.
        Page.execute(activity, "H5_DO_SCAN_QR_CODE", "{\"mobile\":\"13800000000\",\"pwd\":\"\"}");
        scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("13800000000", scan.intent.getStringExtra("INTENT_MOBILE"));
        assertEquals("123456789", scan.intent.getStringExtra("INTENT_PWD"));
        // The coordinates set as doubles arrive as their string forms, e.g. 116.4 becomes "116.4".
        assertEquals("116.4", scan.intent.getStringExtra("INTENT_LONGITUDE"));
        assertEquals("39.9", scan.intent.getStringExtra("INTENT_LATITUDE"));
        assertEquals(ZxingConfig.class, scan.intent.getSerializableExtra("zxingConfig").getClass());

        // A payload with no mobile number starts no scanner at all.
        Page.execute(activity, "H5_DO_SCAN_QR_CODE", "{\"pwd\":\"secret\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * The server records the login request's query string in query. It is stopped in finally, so a
     * failed assertion or timeout does not leave it running.
     */
    private String scanAndLogIn(int status, AtomicReference<String> query) throws Exception {
        HttpServer server = Page.serve(status, new byte[0], query);
        try {
            WebActivity activity = Page.start();
            Page.execute(activity, "H5_DO_SCAN_QR_CODE", "{\"mobile\":\"13800000000\",\"pwd\":\"secret\"}");
            IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
            // The result copies the scanner's request intent, so its mobile and pwd extras carry
            // over, and adds the server URL as the scanned content together with a location.
            Intent scanned = new Intent(scan.intent).putExtra("codedContent", Page.url(server, "/login?"))
                    .putExtra("INTENT_LONGITUDE", "116.4").putExtra("INTENT_LATITUDE", "39.9");
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, scanned);
            // The login answer comes asynchronously, so the helper waits until any toast appears.
            Page.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            return ShadowToast.getTextOfLatestToast();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void scannedCodeSendsTheLogin() throws Exception {
        AtomicReference<String> query = new AtomicReference<>();
        assertEquals("扫码登录成功", scanAndLogIn(200, query));
        assertEquals("mobile=13800000000&pwd=secret&longitude=116.4&latitude=39.9", query.get());
    }

    @Test
    public void serverErrorTellsTheUserItFailed() throws Exception {
        // The body is empty in both cases, so only the 500 status leads to the failure toast.
        assertEquals("扫码登录失败", scanAndLogIn(500, new AtomicReference<>()));
    }
}
