/*
 * Shows a remote PDF as a column of page images under a title-bar picture. onCreate reads both
 * URLs from the starting intent. A background thread then downloads the picture into the cache and
 * posts it to the title ImageView. Next it downloads the PDF to a fixed cache file and renders it
 * page by page with PdfRenderer, adding one ImageView per page on the UI thread. An IOException
 * anywhere on that thread ends the sequence and shows a failure toast.
 */
package cn.dorsania.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import cn.dorsania.R;
import cn.dorsania.util.L;
import cn.dorsania.util.LjDialog;

/**
 * @Title: PdfActivity
 * @Description: 查看pdf：标题栏图片及pdf的各页
 */
public class PdfActivity extends Activity {

    private ImageView titleBarImg;
    private LinearLayout pdfPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        titleBarImg = findViewById(R.id.title_bar_img);
        pdfPages = findViewById(R.id.pdf_pages);

        String titleBarImgUrl = getIntent().getStringExtra("titleBarImgUrl");
        String pdfUrl = getIntent().getStringExtra("pdfUrl");
        // A fixed name in the cache directory, so each opening overwrites the previous PDF.
        File pdfFile = new File(getCacheDir(), "detail.pdf");
        new Thread(() -> {
            try {
                File imgFile = new File(getCacheDir(), "title_bar.img");
                // The picture is fetched first, so if this download fails the PDF is never
                // requested.
                download(titleBarImgUrl, imgFile);
                Bitmap titleBar = BitmapFactory.decodeFile(imgFile.getPath());
                // Views may only be touched on the UI thread, so the decoded bitmap is posted
                // there.
                runOnUiThread(() -> titleBarImg.setImageBitmap(titleBar));

                download(pdfUrl, pdfFile);
                showPages(pdfFile);
            } catch (IOException e) {
                e.printStackTrace();
                // LjDialog posts the toast to the main looper, so it can be called from this
                // worker thread.
                LjDialog.toast(this, "PDF加载失败");
            }
        }).start();
    }

    /**
     * Copies the whole response body into the file, replacing earlier content, and throws on any
     * network or file error. Try-with-resources closes both streams on success and on failure.
     */
    private void download(String url, File file) throws IOException {
        L.i("下载：" + url);
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 only at end of stream, and it may fill less than the buffer, so only
            // len bytes are written.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    // 用系统的PdfRenderer把每一页画成图片
    private void showPages(File file) throws IOException {
        // The renderer owns the descriptor and closes it when the renderer itself is closed at the
        // end of this block.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next one is opened.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // The page size is in PDF points, so a 612×792 page gives a 612×792 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // render draws over whatever the bitmap already holds, so transparent page
                    // areas would otherwise stay transparent.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Posts run in order, so the page views are appended in page order.
                    runOnUiThread(() -> {
                        ImageView pageView = new ImageView(this);
                        pageView.setAdjustViewBounds(true);
                        pageView.setImageBitmap(bitmap);
                        pdfPages.addView(pageView);
                    });
                }
            }
        }
    }
}
