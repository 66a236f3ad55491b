/*
 * Pairs the main account view with its presenter. The presenter requests init, config, pay info
 * and auth codes and reads stored user state. The view receives each result, each error text, the
 * phone number, a prompt to log in, or a session expiry.
 */
package com.dalmero.base.contract;

import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.ControlItem;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

import java.util.List;

public interface AccountContract {

    interface AccountView extends BaseView<AccountPresenter> {
        void dismissDialog();

        void showConfig(ConfigResult config);

        void showPayInfo(PayInfo payInfo);

        void showConfigError(String error);

        void showPayInfoError(String error);

        void showPhone(String phone);

        void showInit(InitResult init);

        void showAuthCodeError(String error);

        void showLogin();

        void showAuthCode(String authCode);

        void showSessionExpired();
    }

    interface AccountPresenter extends Session {
        boolean isPhoneVerified();

        boolean isEmailVerified();

        void requestPayInfo(String prepay);

        void initSdk(String config);

        long getLastSyncTime();

        void requestAuthCode(int appId, String token);

        void refreshAccount();

        /**
         * The caller passes whether the user is logged in, and the presenter builds the
         * ControlItem list from that flag.
         */
        List<ControlItem> loadControls(boolean loggedIn);

        long getUserId();

        void clearLoginInfo();
    }
}
