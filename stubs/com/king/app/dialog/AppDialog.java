/*
 * Stand-in for the AppUpdater library's dialog: a plain dialog with the title, the content and the OK
 * button, shown on the UI thread as callers may be on another thread.
 */
package com.king.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public enum AppDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void showDialog(Context context, AppDialogConfig config) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dismissDialog();
            dialog = new AlertDialog.Builder(context)
                    .setTitle(config.title)
                    .setMessage(config.content)
                    .setPositiveButton(config.ok, null)
                    .create();
            dialog.show();
            // the OK click is the caller's: it dismisses the dialog itself
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(config.onClickOk);
        });
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
