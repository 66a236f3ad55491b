package com.dalmero.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmero.base.account.AccountManager;
import com.dalmero.base.account.ApiService;
import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.bean.ControlItem;
import com.dalmero.base.contract.AccountBindContract.AccountBindView;
import com.dalmero.base.contract.AccountContract.AccountView;
import com.dalmero.base.contract.PasswordContract.PasswordView;
import com.dalmero.base.contract.SessionContract.SessionView;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.net.HttpHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/** CorePresenter, PhonePresenter, BindEmailPresenter and PasswordPresenter with the account server stand-in. */
public class AccountPresentersTest extends ServerTest {

    @Test
    public void configInitAndAuthCodeForTheGame() throws Exception {
        CorePresenter core = new CorePresenter(AppConfig.getAppIdStatus(), "nordaza", new SdkRepository(), view(AccountView.class));
        core.onStart();
        assertTrue(await("showConfig").startsWith("showConfig[com.dalmero.base.bean.ConfigResult"));
        core.setAuthCode("{\"appid\":" + AppConfig.getAppIdStatus() + "}");
        assertTrue(await("showInit").startsWith("showInit"));
        core.setAuthCode("{\"url\":\"https://game\"}");
        assertEquals("showPhone[config 无效]", await("showPhone"));

        core.reportError(AppConfig.getAppIdStatus(), core.getToken());
        await("showSuccess"); // no session: the login dialog
        register("secret1");
        core.reportError(AppConfig.getAppIdStatus(), core.getToken());
        String json = await("showMessage");
        JsonObject sent = JsonParser.parseString(json.substring("showMessage[".length(), json.length() - 1)).getAsJsonObject();
        assertTrue(sent.get("success").getAsBoolean());
        assertFalse(sent.getAsJsonObject("result").get("code").getAsString().isEmpty());
    }

    @Test
    public void phoneIsBoundWithItsCodeAndUnbound() throws Exception {
        register("secret1");
        PhonePresenter phone = new PhonePresenter(new AccountManager(), view(AccountBindView.class));
        CorePresenter core = new CorePresenter(1, "", new SdkRepository(), view(AccountView.class));
        assertEquals(List.of(4, 6, 9, 2, 8, 1, 3), tags(core.loadControls(true)));
        assertEquals(List.of(2, 8, 1), tags(core.loadControls(false)));

        phone.unbindAccount("13800000001"); // sends the code
        String code = awaitCode("13800000001", null);
        phone.bindAccount("13800000001", "000000".equals(code) ? "111111" : "000000");
        assertEquals("showBindError[验证码错误]", await("showBindError"));
        phone.bindAccount("13800000001", code);
        await("onBound");
        assertEquals("13800000001", phone.getAppToken());
        assertEquals(List.of(5, 6, 9, 2, 8, 1, 3), tags(core.loadControls(true)));

        phone.unbindAccount(phone.getAppToken());
        phone.setAppToken(awaitCode("13800000001", code));
        await("onBindCancelled");
        assertEquals("", phone.getAppToken());
        assertFalse(core.isPhoneVerified());
    }

    @Test
    public void emailBindMailIsConfirmedResetAndUnbound() throws Exception {
        register("secret1");
        BindEmailPresenter email = new BindEmailPresenter(new AccountManager(), view(SessionView.class));
        email.logout();
        assertEquals("showNickname[未绑定邮箱]", await("showNickname"));
        email.restoreSession("player@example.com");
        await("onLoggedOut"); // the bind mail is sent; its link binds the address
        new URL(ApiService.BASE_URL + "user/confirmEmail?email=player@example.com&code="
                + AccountServer.lastCode("player@example.com")).openStream().close();

        email.refreshSession();
        await("showWelcome");
        email.logout();
        await("onSessionExpired");
        assertEquals("", email.getSessionToken());
        email.refreshSession();
        assertEquals("showAvatar[未绑定邮箱]", await("showAvatar"));
    }

    @Test
    public void passwordIsChangedAndResetByPhone() throws Exception {
        String user = register("secret1");
        PhonePresenter phone = new PhonePresenter(new AccountManager(), view(AccountBindView.class));
        phone.unbindAccount("13800000002");
        phone.bindAccount("13800000002", awaitCode("13800000002", null));
        await("onBound");
        PasswordPresenter password = new PasswordPresenter(new AccountManager(), view(PasswordView.class));
        password.changePassword("wrong", "secret2");
        assertEquals("showPasswordError[原密码错误]", await("showPasswordError"));
        password.changePassword("secret1", "secret2");
        await("onPasswordChanged");
        assertTrue(login(user, "secret2"));

        password.sendResetEmail("nobody@example.com");
        assertEquals("showEmailError[该邮箱未绑定帐号]", await("showEmailError"));
        password.submitPassword("13800000002");
        await("showLoadingMessage");
        password.resetPassword("13800000002", AccountServer.lastCode("13800000002"));
        await("onFinished");
        password.confirmPassword("secret3", "other");
        assertEquals("showFinishMessage[两次输入的密码不一致]", await("showFinishMessage"));
        password.confirmPassword("secret3", "secret3");
        await("onResetSuccess");
        assertTrue(login("13800000002", "secret3"));
        assertFalse(login(user, "secret2"));
    }

    @Test
    public void anUnknownOrOldTokenIsASessionExpiry() throws Exception {
        String user = register("secret1");
        String old = prefs.getToken();
        assertTrue(login(user, "secret1")); // a new login ends the old session
        prefs.saveSession(old, 0);

        CorePresenter core = new CorePresenter(1, "", new SdkRepository(), view(AccountView.class));
        core.setUserEmail("{\"title\":\"60\"}");
        await("hideLoading2");
        core.reportError(1, old);
        await("hideLoading2");
        assertEquals("", core.getToken()); // the login is cleared

        prefs.saveSession("unknown", 0);
        new PhonePresenter(new AccountManager(), view(AccountBindView.class)).bindAccount("13800000003", "1");
        await("onUnbound");
        new BindEmailPresenter(new AccountManager(), view(SessionView.class)).restoreSession("a@example.com");
        await("onSessionRestored");
        new PasswordPresenter(new AccountManager(), view(PasswordView.class)).changePassword("a", "b");
        await("showLoading2");
    }

    private String awaitCode(String phone, String old) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            String code = AccountServer.lastCode(phone);
            if (code != null && !code.equals(old)) {
                return code;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no code sent to " + phone);
    }

    private boolean login(String user, String pass) throws Exception {
        return HttpHelper.createApi(ApiService.LoginApi.class, ApiService.BASE_URL)
                .login(user, pass, AppConfig.getAppIdStatus()).execute().body().isSuccess();
    }

    private static List<Integer> tags(List<ControlItem> items) {
        List<Integer> tags = new ArrayList<>();
        for (ControlItem item : items) {
            tags.add(item.getActionTag());
        }
        return tags;
    }
}
