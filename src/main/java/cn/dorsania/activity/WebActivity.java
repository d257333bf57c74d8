/*
 * Hosts the H5 home page in a WebView and keeps the state that other code reads and writes through
 * this activity. onCreate first makes sure the persistent device UUID is loaded. It then
 * configures the WebView and its two clients through one WebViewInitImpl and loads the home URL
 * from resources. Activity results are forwarded to that same init object, and key events are
 * offered to MyDispatchKeyEvent before default handling. Getters and setters expose the photo
 * mode, the crop parameters and the last known position.
 */
package cn.dorsania.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.dorsania.R;
import cn.dorsania.bean.PhotoParametersBean;
import cn.dorsania.webview.DeviceUuidFactory;
import cn.dorsania.webview.MyDispatchKeyEvent;
import cn.dorsania.webview.MyJavaScriptInterface;
import cn.dorsania.webview.init.impl.WebViewInitImpl;

/**
 * @Title: WebActivity
 * @Description: 启动页，在WebView中打开h5首页
 */
public class WebActivity extends Activity {

    /**
     * Public so that other classes, including the tests, can reach the WebView directly.
     */
    public WebView mWebView;
    // 选择照片的方式：0相册，1相机
    private int type = 0;
    /**
     * Crop settings handed over by the page and stored here for later picture handling; null until
     * set.
     */
    private PhotoParametersBean photoParametersBean;
    /**
     * Creates the clients in onCreate and also receives onActivityResult, so the same instance
     * must live for the whole activity.
     */
    private WebViewInitImpl mWebViewInit;
    private MyDispatchKeyEvent mDispatchKeyEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The constructor loads or creates the device UUID and publishes it statically; the
        // instance itself is discarded.
        new DeviceUuidFactory(this);

        mWebView = findViewById(R.id.web_view);
        mWebViewInit = new WebViewInitImpl(this);
        mWebViewInit.initWebView(mWebView);
        mWebView.setWebViewClient(mWebViewInit.initWebViewClient());
        mWebView.setWebChromeClient(mWebViewInit.initWebChromeClient());
        // The key dispatcher gets its own MyJavaScriptInterface built on this activity.
        mDispatchKeyEvent = new MyDispatchKeyEvent(new MyJavaScriptInterface(this));
        mWebView.loadUrl(getString(R.string.web_home_url));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker, camera and crop results come back here, so the init object that started them can
        // finish them.
        mWebViewInit.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Down events and all other actions go to separate handlers; anything that is not
        // ACTION_DOWN, such as ACTION_UP, goes to dispatchKeyUp.
        boolean handled = event.getAction() == KeyEvent.ACTION_DOWN
                ? mDispatchKeyEvent.dispatchKeyDown(event.getKeyCode(), event)
                : mDispatchKeyEvent.dispatchKeyUp(event.getKeyCode(), event);
        // Default dispatch runs only when the custom handler did not consume the event.
        return handled || super.dispatchKeyEvent(event);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PhotoParametersBean getPhotoParametersBean() {
        return photoParametersBean;
    }

    public void setPhotoParametersBean(PhotoParametersBean photoParametersBean) {
        this.photoParametersBean = photoParametersBean;
    }

    public String getLongitude() {
        Location location = getLastKnownLocation();
        // Null when no position is known; otherwise the decimal degrees as text, for example
        // "116.4".
        return location == null ? null : String.valueOf(location.getLongitude());
    }

    public String getLatitude() {
        Location location = getLastKnownLocation();
        return location == null ? null : String.valueOf(location.getLatitude());
    }

    // 最近一次定位，没有定位或没有定位权限时为null
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, and the first one with a cached fix wins; no new
            // fix is requested.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
