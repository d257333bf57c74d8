/*
 * Writes info-level log lines under one fixed tag, so the app's lines can be filtered together.
 */
package cn.dorsania.util;

import android.util.Log;

/**
 * @Title: L
 * @Description: 日志
 */
public class L {
    private static final String TAG = "【dorsania】";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
