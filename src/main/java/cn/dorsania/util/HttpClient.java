/*
 * Sends the scan-to-login request on a new thread and reports the outcome in a toast. The method
 * returns at once, before the request is made.
 */
package cn.dorsania.util;

import java.net.HttpURLConnection;
import java.net.URL;

import cn.dorsania.activity.WebActivity;

/**
 * @Title: HttpClient
 * @Description: 网络请求
 */
public class HttpClient {

    // 扫码登录：在子线程中请求二维码中的登录地址，并提示结果
    public static void qrCodeLogin(WebActivity activity, String url) {
        new Thread(() -> {
            boolean success = false;
            try {
                // A plain openConnection makes a GET request with no body.
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(5000);
                // Connect and read are each capped at 5 s, so a dead server fails in about 10 s at
                // most.
                conn.setReadTimeout(5000);
                // getResponseCode sends the request and waits for the status line.
                int code = conn.getResponseCode();
                conn.disconnect();
                // Only a 2xx status counts as success; for example, 302 or 404 is reported as
                // failed.
                success = code >= 200 && code < 300;
            } catch (Exception e) {
                e.printStackTrace();
            }
            L.i("扫码登录" + (success ? "成功" : "失败"));
            LjDialog.toast(activity, success ? "扫码登录成功" : "扫码登录失败");
        }).start();
    }
}
