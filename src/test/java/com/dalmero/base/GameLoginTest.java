package com.dalmero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalmero.base.account.ApiService;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.net.HttpHelper;
import com.dalmero.game.combo.SDKManager;
import com.dalmero.game.combo.wxapi.WXEntryActivity;
import com.dalmero.nativebridge.GameSdk;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

import java.util.List;
import org.robolectric.Robolectric;

/** Login on the login dialog, logout, and the session's expiry. */
public class GameLoginTest extends GameTest {

    @Test
    public void accountRegisterGuestAndWeChatLoginEndWithTheAuthCode() throws Exception {
        SDKManager.getInstance().login();
        shown("loginDialog");
        tap("loginDialog", R.id.bt_register);
        // Nothing is typed yet, so register marks the account field with an error instead of
        // reaching the server.
        assertNotNull(((EditText) view("loginDialog", R.id.et_account)).getError());

        // register: the auth code is asked and handed to Unity
        String user = registerAndLogin("secret1");
        assertFalse(prefs.getToken().isEmpty());

        // a wrong password is refused on the dialog; the right one logs in
        GameSdk.logout();
        // Takes the logout message off the queue so it cannot satisfy a later wait for the same
        // prefix.
        unity("_GameRoot.OnLoginlogout(");
        login(user, "wrong");
        toast("用户名或密码错误");
        assertTrue(showing("loginDialog"));
        login(user, "secret1");
        // The success message carries a code between the parentheses, so it is longer than the
        // bare "()" form.
        assertTrue(unity("_GameRoot.OnLoginSuccess(").length() > "_GameRoot.OnLoginSuccess()".length());

        // with a session Unity's login asks the auth code at once; when that fails, OnLoginFailure
        SDKManager.getInstance().login();
        // Takes the success of the login made while the session is still valid.
        unity("_GameRoot.OnLoginSuccess(");
        String server = ApiService.BASE_URL;
        // A loopback address on port 1 makes the auth code request fail, so Unity must get
        // OnLoginFailure.
        ApiService.BASE_URL = "http://127.0.0.1:1/api/";
        try {
            SDKManager.getInstance().login();
            unity("_GameRoot.OnLoginFailure(");
        } finally {
            // Restored in finally so a failed wait cannot leave the later steps on the unreachable
            // address.
            ApiService.BASE_URL = server;
        }

        // guest
        GameSdk.logout();
        tap("loginDialog", R.id.tv_guest_login);
        unity("_GameRoot.OnLoginSuccess(");

        // WeChat: its entry activity gets the auth code, the login dialog logs in with it
        GameSdk.logout();
        tap("loginDialog", R.id.tv_wechat_login);
        // WeChat login starts WXEntryActivity; building it with that same intent plays WeChat's
        // answer.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        unity("_GameRoot.OnLoginSuccess(");
        closed("loginDialog");

        // find password opens from the login dialog
        GameSdk.logout();
        tap("loginDialog", R.id.tv_find_password);
        shown("findPasswordDialog");
        // Find password replaces the login dialog rather than opening over it.
        assertFalse(showing("loginDialog"));
    }

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginDialog() throws Exception {
        registerAndLogin("secret1");
        GameSdk.logout();
        // Logout's message carries no argument.
        assertEquals("_GameRoot.OnLoginlogout()", unity("_GameRoot.OnLoginlogout("));
        assertEquals("", prefs.getToken());
        shown("loginDialog");
        // Logged out, the control list has the same three items as before any login.
        assertEquals(List.of(2, 8, 1), menuTags());

        // the menu's logout does the same
        registerAndLogin("secret2");
        // Item 3 is the list's logout, present only while logged in.
        menu(3);
        unity("_GameRoot.OnLoginlogout(");
        shown("loginDialog");
        assertEquals("", prefs.getToken());
    }

    @Test
    public void anExpiredSessionClearsTheLoginAndSaysSo() throws Exception {
        String user = registerAndLogin("secret1");
        // the same account logs in elsewhere: this device's session has expired
        HttpHelper.createApi(ApiService.LoginApi.class, ApiService.BASE_URL)
                .login(user, "secret1", AppConfig.getAppIdStatus()).execute();

        // a dialog's call
        menu(4);
        // No code was requested; the expired session is what this call is expected to hit.
        type("bindPhoneDialog", R.id.et_phone, "13900000001");
        type("bindPhoneDialog", R.id.et_phone_verify_msg, "123456");
        tap("bindPhoneDialog", R.id.bt_phone_verify_confirm);
        toast("登录过期，请重新登录。");
        closed("bindPhoneDialog");

        // Unity's pay and login
        UnityPlayer.messages.clear();
        SDKManager.getInstance().pay("{\"title\":\"gems\",\"fee\":6}");
        shown("loginDialog");
        toast("登录状态过期，请重新登录");
        assertEquals("", prefs.getToken());
        // With the session expired, pay never opens the payment page.
        assertFalse(showing("h5PaymentDialog"));
        login(user, "secret1");
        unity("_GameRoot.OnLoginSuccess(");
    }
}
