/*
 * Plain stand-in for the UMeng share SDK: WeChat sign-in can't be had here, so it answers on the UI thread
 * as the service does on a device with no WeChat client: getting the user's info fails, deleting the
 * authorisation completes. Only a test's own call to setSignedInUser gives getPlatformInfo a user to return.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> signedInUser;
    private UMShareConfig config;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** For tests only: the user's info that getPlatformInfo hands back, or null for none. */
    public static void setSignedInUser(Map<String, String> userInfo) {
        signedInUser = userInfo;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> user = signedInUser;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            if (user != null) {
                listener.onComplete(platform, ACTION_GET_PROFILE, user);
            } else {
                listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("WeChat client not installed"));
            }
        });
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, null);
        });
    }
}
