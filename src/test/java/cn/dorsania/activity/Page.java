package cn.dorsania.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import cn.dorsania.webview.MyJavaScriptInterface;

/** Plays the H5 page: calls teacherApp.execute from its own thread, as the WebView's JS bridge does. */
final class Page {

    static WebActivity start() {
        try { // each test is a new process: FileProvider's cache would keep the last test's folders
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    static MyJavaScriptInterface bridge(WebActivity activity) {
        return (MyJavaScriptInterface) shadowOf(activity.mWebView).getJavascriptInterface("teacherApp");
    }

    static String execute(WebActivity activity, String type, String payload) throws Exception {
        String param = new JSONObject().put("type", type).put("payload", payload).toString();
        AtomicReference<String> answer = new AtomicReference<>();
        Thread bridgeThread = new Thread(() -> answer.set(bridge(activity).execute(param)));
        bridgeThread.start();
        waitUntil(() -> !bridgeThread.isAlive());
        return answer.get();
    }

    /** Runs the UI thread until the condition holds (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A server on 127.0.0.1 answering every path with the status and body; the last query lands in lastQuery. */
    static HttpServer serve(int status, byte[] body, AtomicReference<String> lastQuery) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastQuery.set(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
