/*
 * Stand-in for the RxPermissions library (not served by the registries this project builds from).
 * requestEach emits whether each permission is granted; those that are not are asked of the user
 * through PermissionActivity, and the user's answers are emitted when the system hands them back.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(String... permissions) {
        List<Permission> granted = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(new Permission(permission, true));
            } else {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.fromIterable(granted);
        }
        PublishSubject<Permission> answers = PublishSubject.create();
        PermissionActivity.pending = answers;
        activity.startActivity(new Intent(activity, PermissionActivity.class)
                .putExtra(PermissionActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0])));
        return Observable.fromIterable(granted).concatWith(answers);
    }
}
