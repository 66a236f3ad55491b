/*
 * Pairs the payment view and presenter. The presenter fetches WeChat or Alipay payment info for a
 * prepay id and SDK type, starts payment with that info, and queries or cancels an order. The view
 * receives the info, the status results, and a separate error for each step and provider.
 */
package com.dalmero.base.contract;

import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.WeChatPayInfo;
import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface PaymentContract {

    interface PaymentView extends BaseView<PaymentPresenter> {
        void showWechatInfo(WeChatPayInfo weChatPayInfo);

        void showPayError(String errorMsg);

        void showAlipayInfo(AliPayInfo aliPayInfo);

        void showAliPayFailure(String errorMsg);

        void showCancelError(String errorMsg);

        void onPaymentDone();

        void showCancelStatus(PayStatus status);

        void showWeChatPayInfoError(String errorMsg);

        void showAliPayInfoError(String errorMsg);

        void showPayStatus(PayStatus payStatus);

        void showWeChatPayFailure(String errorMsg);

        void onPaymentStarted();
    }

    interface PaymentPresenter extends Session {
        void payWithWechat(WeChatPayInfo weChatPayInfo);

        void payWithAlipay(AliPayInfo aliPayInfo);

        long getOrderTimestamp();

        /**
         * The sdkType here is the value that ApiService.PaymentApi sends as the sdk_type form
         * field.
         */
        void requestWeChatPayInfo(String prepay, String sdkType);

        void queryPayStatus(String orderId);

        void cancelOrder(String orderId);

        void requestAliPayInfo(String prepay, String sdkType);
    }
}
