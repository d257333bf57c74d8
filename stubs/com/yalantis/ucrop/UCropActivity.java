/*
 * Stand-in for the uCrop library: crops the picture from UCrop's extras (centred, at the aspect ratio,
 * scaled down to the max size), writes it as JPEG at the destination path and returns its Uri.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UCropActivity extends Activity {

    /**
     * Crops at once, centred at the aspect ratio, with no screen for the user. The real uCrop
     * activity instead lets the user move and zoom the crop before saving.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getParcelableExtra(UCrop.EXTRA_SOURCE);
        File output = new File(((Uri) intent.getParcelableExtra(UCrop.EXTRA_OUTPUT)).getPath());
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_RATIO_X, 1);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_RATIO_Y, 1);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            Bitmap picture = BitmapFactory.decodeStream(in);
            int width = picture.getWidth();
            int height = Math.round(width * ratioY / ratioX);
            if (height > picture.getHeight()) {
                height = picture.getHeight();
                width = Math.round(height * ratioX / ratioY);
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2,
                    (picture.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min(intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, width) / (float) width,
                    intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, height) / (float) height));
            if (scale < 1f) {
                cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)),
                        Math.max(1, Math.round(height * scale)), true);
            }
            output.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(output)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT, Uri.fromFile(output)));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
