package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface PasswordContract {

    interface PasswordView extends BaseView<PasswordPresenter> {
        void showResetMessage(String message);

        void showPasswordError(String errorMsg);

        void showEmailError(String errorMsg);

        void showFinishMessage(String message);

        void onPasswordChanged();

        void showResetSent(String message);

        void onResetSuccess();

        void onFinished();

        void showLoading2();

        void showLoadingMessage(String message);
    }

    interface PasswordPresenter extends Session {
        void submitPassword(String newPass);

        void resetPassword(String password, String token);

        void confirmPassword(String newPass, String confirmPass);

        void sendResetEmail(String email);

        void changePassword(String oldPass, String newPass);
    }
}
