package com.dalmero.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dalmero.base.account.AccountService;
import com.dalmero.base.contract.VerificationContract.VerificationView;
import com.dalmero.base.events.LoginEvent;
import com.dalmero.comment.AppConfig;
import com.dalmero.game.combo.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

/** LoginPresenter (the login dialog's) with AccountService and the account server stand-in. */
public class LoginPresenterTest extends ServerTest {
    private String code;

    @Test
    public void registerLoginAndAWrongPasswordRefused() throws Exception {
        LoginPresenter login = new LoginPresenter(new AccountService(), view(VerificationView.class));
        login.bindMobile("player1", "secret1", AppConfig.getAppId()); // register
        await("onCodeSent");
        String first = login.getToken();
        login.bindMobile("player1", "other", AppConfig.getAppId());
        assertEquals("showCodeError[用户名已存在]", await("showCodeError"));

        login.unbindMobile("player1", "wrong", AppConfig.getAppId()); // account login
        assertEquals("showCodeMessage[用户名或密码错误]", await("showCodeMessage"));
        login.unbindMobile("player1", "secret1", AppConfig.getAppId());
        await("onVerified");
        assertNotEquals(first, login.getToken());
        assertEquals("secret1", login.getVerifyCode()); // the saved password
        assertEquals(prefs.getUserId(), login.getCountdownRemaining());

        login.startCountdown(); // guest
        await("onCodeSent");
    }

    @Test
    public void weChatLoginWithTheAuthCodeOfSignIn() throws Exception {
        LoginPresenter login = new LoginPresenter(new AccountService(), view(VerificationView.class));
        login.sendPasswordEmail(""); // WeChat sign-in: WeChat answers the entry activity, which posts the code
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(WXEntryActivity.class,
                    shadowOf(activity.getApplication()).getNextStartedActivity()).create();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        login.unbindByType(AppConfig.getAppId(), code);
        await("onVerified");
        assertEquals(2, login.getCodeLength()); // the account type: WeChat
        login.unbindByType(AppConfig.getAppId(), code);
        assertEquals("showCodeMessage[微信授权失败]", await("showCodeMessage"));
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        code = event.getCode(); // as the login dialog does
    }
}
