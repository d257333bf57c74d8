/*
 * Robolectric tests for the AUTO_UPDATE_APK_BEGIN action, each call made through Page on a
 * separate thread, as the JS bridge makes it. They check the error replies for missing fields and
 * that an offer that is not newer shows no dialog. They also check that versions compare segment
 * by segment as numbers. Finally, accepting the dialog must download the APK from a local server
 * into the files directory and start an install intent with a content URI.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {
    /**
     * Served as the APK body; the test only checks that the saved file holds exactly these bytes.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 1, 2, 3};

    /**
     * Sends the payload as the update action and returns the raw JSON reply.
     */
    private static String update(WebActivity activity, String payload) throws Exception {
        return Page.execute(activity, "AUTO_UPDATE_APK_BEGIN", payload);
    }

    @Test
    public void incompleteDataAnswersError() throws Exception {
        WebActivity activity = Page.start();
        // An empty payload is answered with an error message about null object data instead of an
        // exception.
        assertEquals("null of object data", new JSONObject(update(activity, "")).getString("message"));
        assertEquals("版本号不能为空", new JSONObject(update(activity, "{\"apkUrl\":\"http://127.0.0.1/a.apk\"}")).getString("message"));
        // With versionCode present but apkUrl missing, status is false and the message names the
        // URL.
        JSONObject noUrl = new JSONObject(update(activity, "{\"versionCode\":\"2.0.0\"}"));
        assertFalse(noUrl.getBoolean("status"));
        assertEquals("apk地址不能为空", noUrl.getString("message"));
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        // An offer equal to the installed version still answers status true, but no upgrade dialog
        // appears.
        JSONObject answer = new JSONObject(update(Page.start(), "{\"versionCode\":\"1.0.0\",\"apkUrl\":\"http://127.0.0.1/a.apk\"}"));
        assertTrue(answer.getBoolean("status"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void versionsCompareByNumber() throws Exception {
        WebActivity activity = Page.start();
        // Robolectric's mutable package info lets the test change the installed versionName that
        // the update check reads.
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        installed.versionName = "1.10.0";
        // With 1.10.0 installed, an offer of 1.9.0 is older segment by segment (9 < 10), so no
        // dialog. A plain string comparison would rank "1.9.0" higher.
        update(activity, "{\"versionCode\":\"1.9.0\",\"apkUrl\":\"http://127.0.0.1/a.apk\"}");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        installed.versionName = "1.9.0";
        update(activity, "{\"versionCode\":\"1.10.0\",\"apkUrl\":\"http://127.0.0.1/a.apk\"}");
        // The reverse case, 1.9.0 installed and 1.10.0 offered, must show the dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void higherVersionDownloadsAndInstalls() throws Exception {
        // The local server answers any path with 200 and the APK bytes; the query reference is not
        // inspected here.
        HttpServer server = Page.serve(200, APK, new AtomicReference<>());
        try {
            WebActivity activity = Page.start();
            // JSONObject builds the payload, so the URL with its port is quoted correctly.
            update(activity, new JSONObject().put("versionCode", "2.0.0").put("apkUrl", Page.url(server, "/new.apk"))
                    .put("updateMsg", "修复问题").toString());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("版本升级", shadowOf(dialog).getTitle().toString());
            assertEquals("修复问题", shadowOf(dialog).getMessage().toString());
            assertEquals("升级", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

            // Clicking the positive button must close the dialog and start the download off the UI
            // thread.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertFalse(dialog.isShowing());
            // The download runs in the background, so the main looper is pumped until an activity
            // start appears, for at most about 10 s.
            Page.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The file name follows dorsania-teacher-<versionCode>.apk and is exposed through the
            // app's FileProvider authority.
            assertEquals("content://cn.dorsania.provider/files/dorsania-teacher-2.0.0.apk", install.getData().toString());
            assertArrayEquals(APK, Files.readAllBytes(new File(activity.getFilesDir(), "dorsania-teacher-2.0.0.apk").toPath()));
        } finally {
            // The server is stopped even when an assertion fails, so its thread and port are
            // released.
            server.stop(0);
        }
    }
}
