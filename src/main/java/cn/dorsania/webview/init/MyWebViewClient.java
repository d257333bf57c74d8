/*
 * WebViewClient subclass that keeps a reference to its WebActivity but overrides nothing, so it
 * acts as the default client.
 */
package cn.dorsania.webview.init;

import android.webkit.WebViewClient;

import cn.dorsania.activity.WebActivity;

public class MyWebViewClient extends WebViewClient
{
    private WebActivity mActivity;

    public MyWebViewClient(WebActivity activity)
    {
        this.mActivity = activity;
    }
}
