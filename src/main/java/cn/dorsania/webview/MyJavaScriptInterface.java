/*
 * Bridges an H5 page in WebActivity's WebView to native features. execute parses a JSON string
 * with "type" and "payload" fields and maps type to an EventType constant. Some cases return JSON
 * produced by helpers (device code, app version, WeChat authorization, APK update); the others act
 * on the activity and return an empty string. WeChat authorization is synchronous: authInfo starts
 * a UMeng request and polls authStatus, which umAuthListener's callbacks set. setAndroidEvent
 * receives key events from MyDispatchKeyEvent and calls the page's onKeyDown only for an Esc key
 * release.
 */
package cn.dorsania.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.dorsania.activity.PdfActivity;
import cn.dorsania.activity.WebActivity;
import cn.dorsania.bean.AuthTypeBean;
import cn.dorsania.bean.AutoUpdateApkBean;
import cn.dorsania.bean.PDFBean;
import cn.dorsania.bean.PhotoParametersBean;
import cn.dorsania.bean.ResultBean;
import cn.dorsania.bean.UserLoginBean;
import cn.dorsania.util.EventType;
import cn.dorsania.util.L;
import cn.dorsania.util.LjDialog;
import cn.dorsania.util.LjGsonHelper;
import cn.dorsania.util.LjStringHelper;

import com.king.app.dialog.AppDialog;
import com.king.app.dialog.AppDialogConfig;
import com.king.app.updater.AppUpdater;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title: MyJavaScriptInterface
 * @Description:在WebView中处理h5页面交互
 */
public class MyJavaScriptInterface {

    /**
     * Shared by authInfo and umAuthListener: authInfo replaces it on each call, the listener fills
     * it, and authInfo serializes it after polling ends.
     */
    ResultBean result;
    public volatile boolean isFullScreen = false;
    public volatile boolean isPlaying = false;
    private int mediaType = 0;

    private WebActivity mActivity;
    /**
     * Cached display metrics; they stay zero until getResolution fills them.
     */
    private float viewDensity = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;


    /**
     * Passed to startActivityForResult so the activity can match the scan screen's result to this
     * request.
     */
    private int REQUEST_CODE_SCAN = 111;


    // 授权状态：0等待中，1完成，-1失败，2取消
    volatile int authStatus = 0;

    public MyJavaScriptInterface(WebActivity activity) {
        this.mActivity = activity;

    }

    /**
     * @param param 接受到的参数
     * @return String 返回结果
     * @Description 根据H5页面传递过来的type，来调用不同的方法
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public String execute(String param) {
        Log.i("【CommandBus】", param);
        String type = "";
        String payload = "";
        ResultBean resultBean = new ResultBean();

        // An empty param returns an error before any parsing. For example, "{}" makes
        // getString("type") throw, type stays "", valueOf("") throws, and the caller gets "unknown
        // type of data". If "type" parses but "payload" is missing, payload stays "" and dispatch
        // still happens.
        if (!LjStringHelper.isEmpty(param)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                type = jsonObject.getString("type");
                payload = jsonObject.getString("payload");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            Log.i("【CommandBus】", "null object of data from web page");
            return resultBean.error("null of object data");
        }

        Log.i("【CommandBus】", "type=" + type);
        Log.i("【CommandBus】", "payload=" + payload);

        EventType eventType;
        try {
            // valueOf needs an exact, case-sensitive match with a constant name.
            eventType = EventType.valueOf(type);
        } catch (IllegalArgumentException e) {
            return resultBean.error("unknown type of data");
        }

        switch (eventType) {

            case DEVICE_CODE: // 获取设备编号
                return this.getDeviceCode();

            case AP_VERSION: // 获得app版本号
                return this.getAppVersion();

            case H5_DO_RELOAD_WEB_VIEW: // 重新加载web首页
                // JavascriptInterface methods run off the UI thread, so the reload is posted to
                // it.
                mActivity.runOnUiThread(() -> mActivity.mWebView.reload());
                break;

            case H5_DO_SCAN_QR_CODE: // 获得h5页面下发的登录数据，调用扫码功能
                boolean coarseLocation;
                boolean fineLocation;
                boolean cameraOpen;
                String[] permissions = new String[]{
                        Manifest.permission.CAMERA
                        ,Manifest.permission.ACCESS_COARSE_LOCATION
                        ,Manifest.permission.ACCESS_FINE_LOCATION
                };
                int coarse = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);
                if (coarse == PackageManager.PERMISSION_GRANTED) {
                    coarseLocation = true;
                } else {
                    coarseLocation = false;
                }
                int fine = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
                if (fine == PackageManager.PERMISSION_GRANTED) {
                    fineLocation = true;
                } else {
                    fineLocation = false;
                }
                int camera = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA);
                if (camera == PackageManager.PERMISSION_GRANTED) {
                    cameraOpen = true;
                } else {
                    cameraOpen = false;
                }
                // Missing permissions are requested only on API 23 and later, where
                // Activity.requestPermissions exists; the request is asynchronous, so the scan
                // starts without waiting for the user's answer.
                if (!coarseLocation || !fineLocation || !cameraOpen){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        mActivity.requestPermissions(permissions,1);
                    }
                }
                // The coordinates are whatever the activity holds at this moment and are passed to
                // the scan screen.
                String longitude = mActivity.getLongitude();
                String latitude = mActivity.getLatitude();
                // The string scanQrCode returns is discarded here, so its failure messages never
                // reach the page.
                scanQrCode(payload,longitude,latitude);
                break;

            case SI_xcx_Auth: // 微信授权
                // Blocks this bridge call until a UMeng callback sets authStatus.
                return authInfo(SHARE_MEDIA.WEIXIN,payload);

            case SI_HOME_KEY: // 回到桌面
                // Starts the launcher's home screen; the activity is not finished.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                mActivity.startActivity(home);
                break;

            case H5_STUDENT_ATTENDANCE:
                // cutPhoto sets the same state as the EXPRESSION case: the parsed parameters and
                // type 0.
                cutPhoto(payload);
                break;

            case VOCAL_EXPRESSION:
                PhotoParametersBean vocalBean = LjGsonHelper.jsonToBean(payload, PhotoParametersBean.class);
                mActivity.setPhotoParametersBean(vocalBean);
                // Records type 1 alongside the parameters, where EXPRESSION and
                // H5_STUDENT_ATTENDANCE record 0.
                mActivity.setType(1);
                break;

            case EXPRESSION:
                PhotoParametersBean expressionBean = LjGsonHelper.jsonToBean(payload, PhotoParametersBean.class);
                mActivity.setPhotoParametersBean(expressionBean);
                mActivity.setType(0);
                break;

            case H5_DO_MAILTO:        //h5 call app to email send mail
                AuthTypeBean authType = LjGsonHelper.jsonToBean(payload, AuthTypeBean.class);
                // The recipient address comes from AuthTypeBean's authType field. It goes into
                // both the mailto URI and EXTRA_EMAIL; subject and body are empty, and the user
                // picks a mail app from a chooser.
                Uri uri = Uri.parse("mailto:" + authType.getAuthType());
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, authType.getAuthType());
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                mActivity.startActivity(Intent.createChooser(emailIntent, "选择邮箱"));
                break;

            case H5_DO_PDF_DETAIL: //查看pdf
                PDFBean pdfBean = LjGsonHelper.jsonToBean(payload, PDFBean.class);
                try {
                    // Checks that the PDF URL answers before opening the viewer, with 1-second
                    // connect and read timeouts. Redirects are followed, so a 302 that leads to a
                    // 200 passes, while a 404 or an unreachable host shows the toast. The break
                    // inside the catch and the if leaves the switch. Other failures, such as a
                    // malformed URL or a null bean, are only printed by the outer catch.
                    URL url = new URL(pdfBean.getPdfUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(1000);
                    try {
                        conn.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LjDialog.toast(mActivity,"PDF源文件地址错误，请检查地址");
                        break;
                    }
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    if (code < 100 || code >= 400) {
                        LjDialog.toast(mActivity,"PDF源文件地址错误，请检查地址");
                        break;
                    }

                    // PdfActivity receives the title bar image URL and the PDF URL in a bundle.
                    Intent intent = new Intent(mActivity, PdfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("titleBarImgUrl", pdfBean.getTitleBarImgUrl());
                    bundle.putString("pdfUrl", pdfBean.getPdfUrl());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case AUTO_UPDATE_APK_BEGIN: // 自动更新apk
                return autoUpdateApk(payload);

            case PAGE_ROTATE:
                // The orientation is requested directly, but the window flag is posted to the UI
                // thread; full screen is applied only on Lollipop and later.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  // 横屏
                mActivity.runOnUiThread(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
                break;

            case RECOVER_ROTATE:
                // Reverses PAGE_ROTATE: portrait orientation, and the full-screen flag cleared on
                // Lollipop and later.
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
                mActivity.runOnUiThread(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                });
                break;
        }

        // Every case that breaks instead of returning ends here with an empty string.
        return "";
    }

    /**
    * <p>
    * 备注:拍照及裁剪照片，保存照片参数
    *
    * @param payload 接受到的参数
    */
    private void cutPhoto(String payload){
        L.i("开始裁剪照片----");
        L.i("cutPhoto payload:"+payload);
        PhotoParametersBean photoParametersBean = LjGsonHelper.jsonToBean(payload, PhotoParametersBean.class);
        mActivity.setPhotoParametersBean(photoParametersBean);
        mActivity.setType(0);
    }

    /**
     * <p>
     * 备注:微信授权
     *
     * @param param
     * @return String
     * @Description 微信授权，阻塞等待授权回调结果
     * <p>
     */
    public String authInfo(SHARE_MEDIA authMedia ,String param) {

        // A fresh result is created before the request so the listener writes into this call's
        // object.
        result = new ResultBean();
        Log.i("【授权状态】",String.valueOf(authStatus));
        AuthTypeBean authType = LjGsonHelper.jsonToBean(param, AuthTypeBean.class);
        final UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI mShareAPI = UMShareAPI.get(mActivity);
        mShareAPI.setShareConfig(config);
        // An authType of "0" fetches user info, and the config requests authorization whenever
        // user info is fetched; any other value deletes the stored authorization.
        if ("0".equals(authType.getAuthType())) {
            mShareAPI.getPlatformInfo(mActivity, authMedia, umAuthListener);
        } else {   //删除已授权的信息
            mShareAPI.deleteOauth(mActivity, authMedia, umAuthListener);
        }
        // Polls every 500 ms until a callback sets a nonzero status. Only onComplete fills result,
        // so after an error or cancel it is returned as created.
        while (authStatus == 0){
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset to 0 before returning so the next call waits for its own callback.
        authStatus = 0;
        return LjGsonHelper.objToGson(result);
    }

    /**
     * <p>
     * 备注:授权接口
     *
     * @Description 获得第三方授权
     * <p>
     */
    UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            //  获取第三方授权返回的信息
            result.setData(data);
            result.setStatus(true);
            authStatus = 1;
            Log.i("【授权信息】","授权完成");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            // -1 ends the polling in authInfo without touching result.
            authStatus = -1;
            Toast.makeText(mActivity, "授权失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            // 2 also ends the polling; result stays as authInfo created it.
            authStatus = 2;
            Toast.makeText(mActivity, "取消授权", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * <p>
     * 备注:接收按键事件，Esc键（27）抬起时回调页面的onKeyDown
     */
    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    public void setAndroidEvent(String type, int keyCode) {
        System.out.println("type==========" + type + ",,,,code==============" + keyCode);
        // Only the release of key 27 reaches the page, as onKeyDown with the code passed as a
        // quoted string; other events are only printed.
        if(27 == keyCode && "keyup".equals(type)){
            mActivity.mWebView.loadUrl("javascript:onKeyDown('"+keyCode+"')");
        }
    }

    /**
     * <p>
     * 备注:获得App版本
     *
     * @return String
     * @Description 获得App版本
     */
    public String getAppVersion() {
        Log.i("【AP_VERSION】","begin get APP version");
        ResultBean resultBean = new ResultBean();

        PackageManager pm = mActivity.getPackageManager();
        String verName = null;
        try {
            // Looks up this app's own package; its versionName becomes the data on success.
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            verName = pi.versionName;
            resultBean.setData(verName);
            resultBean.setStatus(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The lookup failure is reported as status false with a message rather than thrown.
            resultBean.setMessage("获取版本异常");
            resultBean.setStatus(false);
        }

        Log.i("【AP_VERSION】",LjGsonHelper.objToGson(resultBean));
        return LjGsonHelper.objToGson(resultBean);
    }

    /**
     * <p>
     * 备注:自动更新APK
     *
     * @param payload
     * @return String
     * @Description 版本号高于当前版本时弹出升级对话框，确认后下载apk
     * <p>
     */
    public String autoUpdateApk(String payload){

        ResultBean resultBean = new ResultBean();

        Log.i("【APK更新】",payload);

        // The checks run in order: empty payload, unparsable bean, empty versionCode, empty
        // apkUrl. Each returns an error; only an empty updateMsg gets a default text.
        if (LjStringHelper.isEmpty(payload)) {
            Log.i("【APK更新】","null object of data from web page");
            return resultBean.error("null of object data");
        }

        AutoUpdateApkBean autoUpdateApkBean = LjGsonHelper.jsonToBean(payload, AutoUpdateApkBean.class);
        if (autoUpdateApkBean == null) {
            Log.i("【APK更新】","null object of auto update apk");
            return resultBean.error("null of object data");
        }

        String versionCode = autoUpdateApkBean.getVersionCode();
        String apkUrl = autoUpdateApkBean.getApkUrl();
        String updateMsg = autoUpdateApkBean.getUpdateMsg();

        if (LjStringHelper.isEmpty(versionCode)) {
            Log.i("【APK更新】","null object of versionCode");
            return resultBean.error("版本号不能为空");
        }

        if (LjStringHelper.isEmpty(apkUrl)) {
            Log.i("【APK更新】","null object of apkUrl");
            return resultBean.error("apk地址不能为空");
        }

        if (LjStringHelper.isEmpty(updateMsg)) {
            updateMsg = "更新apk";
        }

        PackageManager pm = mActivity.getPackageManager();
        String verName;
        try {
            PackageInfo pi = pm.getPackageInfo(mActivity.getPackageName(), 0);
            verName = pi.versionName;
            // The installed versionName is compared with the page's versionCode, and the dialog is
            // shown only when compareVersion reports the installed one as lower.
            if (LjStringHelper.compareVersion(verName, versionCode) < 0) {
                Log.i("【APK更新】","Auto Update APK Begin...");

                AppDialogConfig config = new AppDialogConfig();
                config.setTitle("版本升级")
                        .setOk("升级")
                        .setContent(updateMsg)
                        .setOnClickOk(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download file name embeds the requested version; for
                                // example, versionCode "2.1.0" gives "dorsania-teacher-2.1.0.apk".
                                // The dialog is dismissed once the download has started.
                                new AppUpdater.Builder()
                                        .serUrl(apkUrl)
                                        .setFilename("dorsania-teacher-" + versionCode + ".apk")
                                        .build(mActivity)
                                        .start();
                                AppDialog.INSTANCE.dismissDialog();
                            }
                        });
                AppDialog.INSTANCE.showDialog(mActivity,config);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Returns ok whether or not a dialog was shown, including after a failed package lookup.
        return resultBean.ok();
    }

    @JavascriptInterface
    @SuppressLint("JavascriptInterface")
    /**
     * 备注：返回设备唯一编号
     */
    private String getDeviceCode(){
        ResultBean resultBean = new ResultBean();
        // Wraps the value from DeviceUuidFactory.getUuid as the data of an ok result.
        String deviceCode = String.valueOf(DeviceUuidFactory.getUuid());
        L.i("deviceCode========="+deviceCode);
        resultBean.setData(deviceCode);
        return resultBean.ok();
    }

    /**
     * <p>
     * 备注:打开扫一扫，并传入手机号、密码及经纬度
     *
     * @return
     * @Description
     * @params payload 登录数据
     */
    private  String scanQrCode(String payload,String longitude,String latitude){
        L.i("开始扫码登录----");
        L.i("scanQrCode payload received");
        // A null bean or an empty mobile stops the scan with a message string; an empty password
        // is replaced by a default.
        UserLoginBean userLoginBean = LjGsonHelper.jsonToBean(payload, UserLoginBean.class);
        if (userLoginBean == null) {
            String msg = "null object of UserLoginBean";
            L.i(msg);
            return msg;
        }
        // 获得手机号码
        String mobile = userLoginBean.getMobile();

        // 获得密码
        String pwd = userLoginBean.getPwd();
        if (LjStringHelper.isEmpty(mobile)) {
            String msg = "null object of mobile";
            L.i(msg);
            return msg;
        }
        else if (LjStringHelper.isEmpty(pwd)) {
            pwd = "123456789";
        }
        // 跳转二维码扫描页面
        Intent intent = new Intent(mActivity, CaptureActivity.class);
        //ZxingConfig是配置类
        ZxingConfig config = new ZxingConfig();
        // Scanning uses a framed area rather than the whole screen.
        config.setFullScreenScan(false);//是否全屏扫描
        // The scan screen receives the config, the login data and the coordinates under these
        // extra keys.
        intent.putExtra("zxingConfig", config);
        intent.putExtra("INTENT_MOBILE", mobile);
        intent.putExtra("INTENT_PWD", pwd);
        intent.putExtra("INTENT_LONGITUDE", longitude);
        intent.putExtra("INTENT_LATITUDE", latitude);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SCAN);
        return "";
    }

    /**
     * @Title: getResolution
     * @Description: 获取屏幕信息
     * @return: void
     */
    private void getResolution() {

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // Fills the cached density, width and height; nothing else in this class sets them.
        display.getMetrics(dm);
        this.viewDensity = dm.density;
        this.viewWidth = dm.widthPixels;
        this.viewHeight = dm.heightPixels;
    }

    /**
     * 获取App唯一标识
     *
     * @return
     */
    public String getUuidForDevice() {

        // Returns the same value getDeviceCode wraps, as a bare string.
        return String.valueOf(DeviceUuidFactory.getUuid());
    }

    /**
     * 退出APP
     */
    public void exitApp() {
        mActivity.finish();
    }


    /**
     * 清空Cookie及WebView缓存
     */
    public void clearWebViewCache() {
        /*清空所有Cookie*/
        CookieSyncManager.createInstance(mActivity);  //Create a singleton CookieSyncManager within a context
        CookieManager cookieManager = CookieManager.getInstance(); // the singleton CookieManager instance
        cookieManager.removeAllCookie(); // Removes all cookies.
        CookieSyncManager.getInstance().sync(); // forces sync manager to sync now

        // After cookies are cleared and synced, the clients are detached and JavaScript is
        // disabled before the cache, including disk files, is cleared.
        mActivity.mWebView.setWebChromeClient(null);
        mActivity.mWebView.setWebViewClient(null);
        mActivity.mWebView.getSettings().setJavaScriptEnabled(false);

        mActivity.mWebView.clearCache(true);
    }

    public static boolean isLocationServicesAvailable(Context context) {
        int locationMode = 0;
        String locationProviders = null;
        boolean isAvailable = false;
        // From KitKat on, the location mode setting is read; if it is missing, locationMode stays
        // 0, which equals LOCATION_MODE_OFF, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            }
            catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            isAvailable = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
        else {
            // Before KitKat, an empty or null list of allowed providers means location is
            // unavailable.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isAvailable = !TextUtils.isEmpty(locationProviders);
        }
        return isAvailable;
    }
}
