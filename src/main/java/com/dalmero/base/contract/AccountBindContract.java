/*
 * Pairs the view and presenter for binding and unbinding a phone number. The presenter takes the
 * phone number and SMS code and drives the requests, and the view receives an error message, a
 * bound or unbound notice, or a session expiry.
 */
package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface AccountBindContract {

    interface AccountBindView extends BaseView<AccountBindPresenter> {
        void showBindError(String errorMsg);

        void showUnbindError(String errorMsg);

        void showSendCodeError(String errorMsg);

        void onBound();

        void onSessionExpired();

        void onUnbound();
    }

    interface AccountBindPresenter extends Session {
        void bindPhone(String phone, String code);

        void sendVerifyCode(String phone);

        String getBoundPhone();

        void unbindPhone(String code);
    }
}
