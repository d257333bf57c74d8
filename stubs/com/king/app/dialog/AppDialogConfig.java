/*
 * Stand-in for the AppUpdater library's dialog settings: title, content, OK button text and its click.
 */
package com.king.app.dialog;

import android.view.View;

public class AppDialogConfig {
    String title;
    String ok;
    String content;
    View.OnClickListener onClickOk;

    public AppDialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public AppDialogConfig setOk(String ok) {
        this.ok = ok;
        return this;
    }

    public AppDialogConfig setContent(String content) {
        this.content = content;
        return this;
    }

    public AppDialogConfig setOnClickOk(View.OnClickListener onClickOk) {
        this.onClickOk = onClickOk;
        return this;
    }
}
