/*
 * Builds the output file for cropped pictures in the root of external storage.
 */
package cn.dorsania.util;

import android.os.Environment;

import java.io.File;

/**
 * @Title: CameraUtil
 * @Description: 拍照、裁剪图片的文件
 */
public class CameraUtil {

    // 裁剪后的图片，与相机照片同在外部存储中
    public static File createCropFile() {
        // Only a path is built, named crop_<millis>.jpg, and no file is created; two calls in the
        // same millisecond get the same name.
        return new File(Environment.getExternalStorageDirectory().getPath() + "/crop_" + System.currentTimeMillis() + ".jpg");
    }
}
