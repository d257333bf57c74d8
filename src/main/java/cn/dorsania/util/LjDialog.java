/*
 * Shows a long toast from any thread by posting it to the main looper. The call returns before the
 * toast appears, so the context must still be usable when the post runs.
 */
package cn.dorsania.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * @Title: LjDialog
 * @Description: 提示框，可在JS接口线程中调用
 */
public class LjDialog {

    public static void toast(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
    }
}
