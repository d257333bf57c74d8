/*
 * Declares the three setup steps a WebView host uses: configure the view, then supply its page and
 * chrome clients.
 */
package cn.dorsania.webview.init;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public interface IWebViewInit
{
    WebView initWebView(WebView webView);

    WebViewClient initWebViewClient();

    WebChromeClient initWebChromeClient();
}
