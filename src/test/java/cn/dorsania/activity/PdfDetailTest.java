/*
 * Robolectric tests for the H5_DO_PDF_DETAIL action. When both URLs answer, the bridge must start
 * PdfActivity with both URLs as extras. That activity must then show the downloaded picture and
 * store the exact PDF bytes in its cache. When the server answers 404 or is already stopped, no
 * activity starts and a toast reports the wrong address.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dorsania.R;

@RunWith(RobolectricTestRunner.class)
public class PdfDetailTest {
    /**
     * A minimal PDF in US-ASCII, so its byte count is known. The test compares these bytes and
     * never renders them.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n"
            .getBytes(StandardCharsets.US_ASCII);

    /**
     * Builds the bridge payload with JSONObject so that the URLs are escaped properly.
     */
    private static String payload(String pdfUrl, String titleBarImgUrl) throws Exception {
        return new JSONObject().put("pdfUrl", pdfUrl).put("titleBarImgUrl", titleBarImgUrl).toString();
    }

    @Test
    public void reachablePdfOpensPdfActivityWithImageAndFile() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40×10 PNG; the width of 40 later proves the title bar shows this downloaded
        // picture.
        Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer pdfServer = Page.serve(200, PDF, new AtomicReference<>());
        // Separate servers for the PDF and the picture, since each test server returns one fixed
        // body for every path.
        HttpServer imgServer = Page.serve(200, png.toByteArray(), new AtomicReference<>());
        try {
            WebActivity activity = Page.start();
            Page.execute(activity, "H5_DO_PDF_DETAIL", payload(Page.url(pdfServer, "/a.pdf"), Page.url(imgServer, "/t.png")));
            // The action must start PdfActivity directly, before this call returns, with the two
            // URLs as extras.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(PdfActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(Page.url(pdfServer, "/a.pdf"), started.getStringExtra("pdfUrl"));
            assertEquals(Page.url(imgServer, "/t.png"), started.getStringExtra("titleBarImgUrl"));

            // create() alone runs onCreate, which starts the download thread that the test then
            // waits on.
            PdfActivity pdfActivity = Robolectric.buildActivity(PdfActivity.class, started).create().get();
            ImageView titleBar = pdfActivity.findViewById(R.id.title_bar_img);
            File pdfFile = new File(pdfActivity.getCacheDir(), "detail.pdf");
            // Waits until both the picture is set and the file has reached full length, so a
            // partly written file is never read.
            Page.waitUntil(() -> titleBar.getDrawable() != null && pdfFile.length() == PDF.length);
            assertEquals(40, ((BitmapDrawable) titleBar.getDrawable()).getBitmap().getWidth());
            assertArrayEquals(PDF, Files.readAllBytes(pdfFile.toPath()));
        } finally {
            pdfServer.stop(0);
            imgServer.stop(0);
        }
    }

    @Test
    public void wrongAddressTellsTheUser() throws Exception {
        // A 404 with an empty body; serve then sends -1 as the length, meaning no body.
        HttpServer missing = Page.serve(404, new byte[0], new AtomicReference<>());
        HttpServer closed = Page.serve(200, PDF, new AtomicReference<>());
        // Stopping the server before use leaves a port that refuses connections, which covers the
        // unreachable case.
        closed.stop(0);
        try {
            for (HttpServer server : new HttpServer[]{missing, closed}) {
                WebActivity activity = Page.start();
                // Toasts are cleared on each pass, so the assertion sees only this pass's toast.
                ShadowToast.reset();
                Page.execute(activity, "H5_DO_PDF_DETAIL", payload(Page.url(server, "/a.pdf"), Page.url(server, "/t.png")));
                // A bad address must be detected before PdfActivity is started.
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals("PDF源文件地址错误，请检查地址", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            // Only the 404 server is still running; the other was stopped before the loop.
            missing.stop(0);
        }
    }
}
