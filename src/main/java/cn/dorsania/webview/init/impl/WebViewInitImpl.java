/*
 * Configures a WebActivity's WebView with JavaScript, storage and zoom settings and supplies its
 * page and chrome clients. The chrome client is kept so the activity can pass its activity results
 * on through onActivityResult. initWebChromeClient must run before that, or those results are
 * dropped.
 */
package cn.dorsania.webview.init.impl;

import android.content.Intent;
import android.os.Build;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import cn.dorsania.activity.WebActivity;
import cn.dorsania.webview.MyJavaScriptInterface;
import cn.dorsania.webview.init.IWebViewInit;
import cn.dorsania.webview.init.MyWebChromeClient;
import cn.dorsania.webview.init.MyWebViewClient;

public class WebViewInitImpl implements IWebViewInit
{
    /**
     * Name under which page scripts reach MyJavaScriptInterface, as window.teacherApp.
     */
    private static final String INTERFACE_NAME = "teacherApp";

    private WebActivity mActivity;
    private MyWebChromeClient mWebChromeClient;

    public WebViewInitImpl(WebActivity activity)
    {
        this.mActivity = activity;
    }

    @Override
    public WebView initWebView(WebView webView)
    {
        webView.addJavascriptInterface(new MyJavaScriptInterface(mActivity), INTERFACE_NAME);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        WebSettings webSetting = webView.getSettings();
        webSetting.setDatabaseEnabled(true);//设置是否使用本地存储 默认否
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置页面的渲染的优先级
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);//设置网页支持的文字大小
        webSetting.setJavaScriptEnabled(true);//设置运行Javascript
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);//设置是否允许通过Javascript脚本打开新窗口
        webSetting.setDisplayZoomControls(false); //设置是否显示缩放控件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置网页排列方式
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//设置默认的缩放密度
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSetting.setBuiltInZoomControls(false); //设置是否使用内置缩放控件
        webSetting.setSupportMultipleWindows(true);//支持在页面上创建一个新的窗口，接收Javascript的window
        // .open()方法
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSetting.setAppCacheEnabled(true);
        // Long.MAX_VALUE puts no practical cap on the application cache size.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);//设置播放播件支持
        webSetting.setDomStorageEnabled(true);//设置是否启用DOM Storage API
        // setMixedContentMode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //兼容模式下允许混合内容（图片、音视频等）
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Returns the same WebView it was given, so calls can be chained.
        return webView;
    }

    @Override
    public WebViewClient initWebViewClient()
    {
        return new MyWebViewClient(mActivity);
    }

    @Override
    public WebChromeClient initWebChromeClient()
    {
        // Kept in a field because onActivityResult forwards to this instance; calling again
        // replaces it, so results go to the newest client.
        mWebChromeClient = new MyWebChromeClient(mActivity);
        return mWebChromeClient;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Before initWebChromeClient has run there is no client, and the result is ignored.
        if (mWebChromeClient != null)
        {
            mWebChromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

}
