package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface AccountBindContract {

    interface AccountBindView extends BaseView<AccountBindPresenter> {
        void showBindError(String errorMsg);

        void showBindMessage(String message);

        void showUnbindMessage(String message);

        void onBound();

        void onUnbound();

        void onBindCancelled();
    }

    interface AccountBindPresenter extends Session {
        void bindAccount(String account, String token);

        void unbindAccount(String thirdPartyType);

        String getAppToken();

        void setAppToken(String token);
    }
}
