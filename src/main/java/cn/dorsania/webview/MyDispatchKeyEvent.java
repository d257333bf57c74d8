/*
 * Translates Android key events into calls on MyJavaScriptInterface.setAndroidEvent, each carrying
 * a web-style event name and key code. dispatchKeyDown forwards D-pad and Back presses as
 * "keydown" and always returns false. dispatchKeyUp forwards the same keys as "keyup", turns Enter
 * and D-pad center into a "click" with code 13, and returns true on every path.
 */
package cn.dorsania.webview;

import android.view.KeyEvent;

/**
 * @Title: MyDispatchKeyEvent
 * @Description 分发键盘响应
 */
public class MyDispatchKeyEvent {
    /**
     * Receives every translated event; it is set only by the constructor.
     */
    MyJavaScriptInterface myJavaScriptInterface;

    public MyDispatchKeyEvent(MyJavaScriptInterface myJavaScriptInterface) {
        this.myJavaScriptInterface = myJavaScriptInterface;
    }

    // 将Android按键码转换为网页的keyCode（上38、下40、左37、右39、Esc 27）后传给页面
    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                myJavaScriptInterface.setAndroidEvent("keydown", 38);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                myJavaScriptInterface.setAndroidEvent("keydown", 40);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                myJavaScriptInterface.setAndroidEvent("keydown", 39);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                myJavaScriptInterface.setAndroidEvent("keydown", 37);
                break;
            case KeyEvent.KEYCODE_BACK:
                myJavaScriptInterface.setAndroidEvent("keydown", 27);
                break;
        }
        // The result is false for every key, mapped or not, so the return value never depends on
        // keyCode.
        return false;
    }

    public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Enter and D-pad center share one case by fall-through, and both become a "click"
            // with 13 rather than a "keyup".
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                myJavaScriptInterface.setAndroidEvent("click", 13);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                myJavaScriptInterface.setAndroidEvent("keyup", 38);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                myJavaScriptInterface.setAndroidEvent("keyup", 40);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                myJavaScriptInterface.setAndroidEvent("keyup", 39);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                myJavaScriptInterface.setAndroidEvent("keyup", 37);
                return true;
            case KeyEvent.KEYCODE_BACK:
                myJavaScriptInterface.setAndroidEvent("keyup", 27);
                break;
        }
        // Every path ends in true, so unmapped keys get the same result as mapped ones; the early
        // returns above only skip the break.
        return true;
    }
}
