/*
 * Pairs the login and registration view with its presenter. The presenter offers password, guest,
 * QQ and WeChat login plus registration, and exposes the stored user id, phone, password and
 * account type. The view only hears success or an error message.
 */
package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface VerificationContract {

    interface VerificationPresenter extends Session {
        void loginWithQQ(String unused);

        void register(String user, String pass, int appId);

        void loginAsGuest();

        String getPassword();

        void requestWeChatAuth(String unused);

        void loginWithWeChat(int appId, String code);

        void login(String user, String pass, int appId);

        long getUserId();

        String getPhoneNumber();

        int getAccountType();
    }

    interface VerificationView extends BaseView<VerificationPresenter> {
        void showRegisterError(String errorMsg);

        void showLoginError(String errorMsg);

        void onRegistered();

        void onLoggedIn();
    }
}
