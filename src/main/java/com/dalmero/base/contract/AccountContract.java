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

        void showEmail(String email);

        void showToken(String token);

        void showPhone(String phone);

        void showInit(InitResult init);

        void showError(String errInfo);

        void showSuccess();

        void showMessage(String message);

        void hideLoading2();
    }

    interface AccountPresenter extends Session {
        boolean isPhoneVerified();

        boolean isEmailVerified();

        void setUserEmail(String email);

        void setAuthCode(String authCode);

        long getLastSyncTime();

        void reportError(int errorType, String errInfo);

        void refreshAccount();

        List<ControlItem> loadControls(boolean shouldRefresh);

        long getUserId();

        void clearLoginInfo();
    }
}
