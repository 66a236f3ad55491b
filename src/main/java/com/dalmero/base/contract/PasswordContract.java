/*
 * Pairs the password screens' view and presenter. The presenter sends and checks phone codes,
 * sends reset emails, and resets or changes the password. The view gets a separate error method
 * for each step, a notice for each success, and a session expiry callback.
 */
package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordPresenter> {
        void showPhoneCodeError(String errorMsg);

        void showPasswordError(String errorMsg);

        void showEmailError(String errorMsg);

        void showResetError(String errorMsg);

        void onPasswordChanged();

        void showResetSent(String message);

        void onResetSuccess();

        void onPhoneCodeChecked();

        void onSessionExpired();

        void showPhoneCodeSent(String message);
    }

    interface PasswordPresenter extends Session {
        void sendPhoneCode(String phone);

        void checkPhoneCode(String phone, String code);

        void resetPassword(String newPass, String confirmPass);

        void sendResetEmail(String email);

        void changePassword(String oldPass, String newPass);
    }
}
