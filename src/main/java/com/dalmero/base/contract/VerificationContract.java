package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface VerificationContract {

    interface VerificationPresenter extends Session {
        void sendCode(String phone);

        void bindMobile(String phone, String code, int channel);

        void startCountdown();

        String getVerifyCode();

        void sendPasswordEmail(String email);

        void unbindByType(int nameId, String msg);

        void unbindMobile(String phone, String code, int codeId);

        long getCountdownRemaining();

        String getPhoneNumber();

        int getCodeLength();
    }

    interface VerificationView extends BaseView<VerificationPresenter> {
        void showCodeError(String errorMsg);

        void showCodeMessage(String message);

        void onCodeSent();

        void onVerified();
    }
}
