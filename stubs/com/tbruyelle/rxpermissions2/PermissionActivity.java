/*
 * Stand-in for the RxPermissions library: a see-through screen that asks the system for the
 * permissions RxPermissions hands it and passes the user's answers back.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.reactivex.subjects.PublishSubject;

public class PermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_PERMISSIONS = 42;
    static PublishSubject<Permission> pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PublishSubject<Permission> answers = pending;
        pending = null;
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (answers != null) {
            // an interrupted request comes back with no results: each permission counts as refused
            for (int i = 0; i < asked.length; i++) {
                answers.onNext(new Permission(asked[i],
                        i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
            answers.onComplete();
        }
        finish();
    }
}
