/*
 * Tests the page's SI_xcx_Auth call, where authType "0" signs in with WeChat and "1" signs out,
 * and its H5_DO_MAILTO call. The sign-in user is static state in the share API stub and outlives a
 * test, so each sign-in test sets it first.
 */
package cn.dorsania.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatAuthAndMailTest {

    @Test
    public void signInHandsTheUsersInfoToThePage() throws Exception {
        UMShareAPI.setSignedInUser(Collections.singletonMap("openid", "o-teacher"));
        JSONObject answer = new JSONObject(Page.execute(Page.start(), "SI_xcx_Auth", "{\"authType\":\"0\"}"));
        assertTrue(answer.getBoolean("status"));
        // The stub's user map reaches the page under "data", with status true.
        assertEquals("o-teacher", answer.getJSONObject("data").getString("openid"));
    }

    @Test
    public void signInWithoutWeChatFailsAndSignOutCompletes() throws Exception {
        // With no user the stub reports an error, so the page gets status false and the
        // "authorisation failed" toast.
        UMShareAPI.setSignedInUser(null);
        WebActivity activity = Page.start();
        assertFalse(new JSONObject(Page.execute(activity, "SI_xcx_Auth", "{\"authType\":\"0\"}")).getBoolean("status"));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        // Signing out always completes in the stub, so status is true even with no signed-in user.
        assertTrue(new JSONObject(Page.execute(activity, "SI_xcx_Auth", "{\"authType\":\"1\"}")).getBoolean("status"));
    }

    @Test
    public void mailOpensAChooserForTheAddress() throws Exception {
        WebActivity activity = Page.start();
        // The mail address travels in the authType field, the same key the sign-in call uses.
        Page.execute(activity, "H5_DO_MAILTO", "{\"authType\":\"teacher@example.com\"}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent sits inside a chooser, so it is read from EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:teacher@example.com", mail.getData().toString());
    }
}
