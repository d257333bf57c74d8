/*
 * Plain stand-in for the yzq zxing scanner library's camera screen: this machine has no camera, so it
 * shows a plain screen and scans nothing; the caller's result comes as the scanner would send it
 * (RESULT_OK with "codedContent").
 */
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Scanner: no camera");
        setContentView(text);
    }
}
