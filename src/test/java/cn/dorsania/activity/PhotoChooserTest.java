/*
 * Robolectric tests for picking pictures and videos through the WebView's file input. A bridge
 * action first hands over the crop parameters, and the action sent decides between album and
 * camera. Then the chrome client's file chooser starts a pick or a capture. Pictures go through
 * UCropActivity, and the cropped file's URI reaches the page's callback. The tests also cover the
 * older single-URI callback, cancelled and unknown picks, and a refused storage permission.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.tbruyelle.rxpermissions2.PermissionActivity;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooserTest {
    /**
     * A 1:1 ratio with a 300×300 output.
     */
    private static final String SIZE = "{\"x\":\"1\",\"y\":\"1\",\"width\":\"300\",\"height\":\"300\"}";

    /**
     * Starts as an empty array, not null, so a later null proves the callback was actually called
     * with null.
     */
    private final AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);

    private WebActivity startWithStorage() {
        WebActivity activity = Page.start();
        // Granting storage up front skips the permission screen; the refusal test leaves this out.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    /** The page's file input: the WebView asks its chrome client to choose a file of that type. */
    private IntentForResult choose(WebActivity activity, String acceptType) throws Exception {
        // Stores whatever array the chooser finally delivers.
        ValueCallback<Uri[]> callback = received::set;
        // Only the accept type matters here; the other parameters are neutral values.
        shadowOf(activity.mWebView).getWebChromeClient().onShowFileChooser(activity.mWebView, callback,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{acceptType}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        // The chooser's work runs via the main looper, so it is idled before the started activity
        // is read.
        ShadowLooper.idleMainLooper();
        // Null when nothing was started, which the unknown-type case relies on.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void writePicture(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank PNG of the given size; only its dimensions matter.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The crop screen runs as the system would start it, and its answer goes back to WebActivity. */
    private void crop(WebActivity activity) {
        // The crop request is the latest activity that WebActivity started for a result.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The test relies on create() alone leaving the crop screen's result code and result
        // intent set.
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, request.intent).create().get();
        // Delivers that result to WebActivity as if the crop screen had finished.
        shadowOf(activity).receiveResult(request.intent, shadowOf(cropScreen).getResultCode(),
                shadowOf(cropScreen).getResultIntent());
    }

    @Test
    public void albumPictureIsCroppedAndHandedToThePage() throws Exception {
        WebActivity activity = startWithStorage();
        Page.execute(activity, "EXPRESSION", SIZE);
        IntentForResult pick = choose(activity, "image/*");
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Album picture picks use request code 10000; the video pick below uses 10001.
        assertEquals(10000, pick.requestCode);

        File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // An 800×400 source cropped at 1:1 to 300 wide must come out 300×300.
        writePicture(picture, 800, 400);
        // The album hands back the chosen picture as a file URI in the result data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(activity);

        Bitmap cropped = BitmapFactory.decodeFile(received.get()[0].getPath());
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
    }

    @Test
    public void cameraPhotoIsCroppedAndHandedToThePage() throws Exception {
        WebActivity activity = startWithStorage();
        // VOCAL_EXPRESSION selects the camera, here with a 3:4 ratio and a 300×400 output.
        Page.execute(activity, "VOCAL_EXPRESSION", "{\"x\":\"3\",\"y\":\"4\",\"width\":\"300\",\"height\":\"400\"}");
        IntentForResult capture = choose(activity, "image/*");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes to the content URI in EXTRA_OUTPUT, and the test checks it is not a
        // file URI.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // Plays the camera by writing a 600×600 photo to the external-storage file named by that
        // URI's last segment.
        writePicture(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()), 600, 600);
        // A capture returns no data intent, so the activity must find the photo at the output URI
        // it chose.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop(activity);

        Bitmap cropped = BitmapFactory.decodeFile(received.get()[0].getPath());
        assertEquals(300, cropped.getWidth());
        // The 600×600 photo cropped to 3:4 must come out 300×400.
        assertEquals(400, cropped.getHeight());
    }

    @Test
    public void videoIsHandedOnAndACancelledOrUnknownPickGivesNull() throws Exception {
        WebActivity activity = startWithStorage();
        Page.execute(activity, "H5_STUDENT_ATTENDANCE", SIZE);
        IntentForResult pick = choose(activity, "video/*");
        assertEquals(10001, pick.requestCode);
        Uri video = Uri.parse("content://media/external/video/media/7");
        // A picked video is passed to the page as it is, with no crop step.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, received.get()[0]);

        pick = choose(activity, "image/*");
        // A cancelled picture pick must deliver null to the callback.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get());

        // Reset to a non-null value so the next null proves the unknown type also answered.
        received.set(new Uri[0]);
        // An empty accept type starts no activity and answers the callback with null at once.
        assertNull(choose(activity, ""));
        assertNull(received.get());
    }

    @Test
    public void olderWebViewsCallbackGetsTheCroppedPicture() throws Exception {
        WebActivity activity = startWithStorage();
        Page.execute(activity, "EXPRESSION", SIZE);
        AtomicReference<Uri> legacy = new AtomicReference<>();
        // The older openFileChooser form takes a single-URI callback plus accept type and capture
        // strings.
        shadowOf(activity.mWebView).getWebChromeClient().openFileChooser(legacy::set, "image/*", "");
        ShadowLooper.idleMainLooper();
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        File picture = new File(Environment.getExternalStorageDirectory(), "old.png");
        writePicture(picture, 400, 400);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        crop(activity);
        // The older callback receives the single cropped file, 300 wide from a 400×400 source.
        assertEquals(300, BitmapFactory.decodeFile(legacy.get().getPath()).getWidth());
    }

    @Test
    public void refusedPermissionGivesNullAndTellsTheUser() throws Exception {
        // Storage is not granted here, so choosing must first start the permission screen.
        WebActivity activity = Page.start();
        Page.execute(activity, "EXPRESSION", SIZE);
        choose(activity, "image/*");
        // The permission screen is started with a plain startActivity, not for a result.
        Activity asking = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).create().get();
        int requestCode = shadowOf(asking).getLastRequestedPermission().requestCode;
        // Plays the user refusing storage access.
        asking.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idles so that the refusal reaches WebActivity and the toast is shown.
        ShadowLooper.idleMainLooper();

        assertNull(received.get());
        // The page gets null and the toast points the user to the storage permission setting.
        assertEquals("没有权限，请到应用管理-权限中检查存储权限", ShadowToast.getTextOfLatestToast());
    }
}
