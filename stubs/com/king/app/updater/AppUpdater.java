/*
 * Stand-in for the AppUpdater library (not served by the registries this project builds from).
 * start() downloads the APK off the UI thread to the app's files folder under the given name, then asks
 * the system to install it through the app's FileProvider.
 */
package com.king.app.updater;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class AppUpdater {
    private final Context context;
    private final String url;
    private final String filename;

    private AppUpdater(Context context, String url, String filename) {
        this.context = context;
        this.url = url;
        this.filename = filename;
    }

    public void start() {
        new Thread(() -> {
            File apk = new File(context.getFilesDir(), filename);
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.e("AppUpdater", "download failed: " + url, e);
                return;
            }
            Intent install = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk),
                            "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }).start();
    }

    public static class Builder {
        private String url;
        private String filename;

        public Builder serUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setFilename(String filename) {
            this.filename = filename;
            return this;
        }

        public AppUpdater build(Context context) {
            return new AppUpdater(context, url, filename);
        }
    }
}
