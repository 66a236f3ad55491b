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

        void showPaymentUrl(String h5PayUrl);

        void showOrderId(String orderId);

        void onPaymentDone();

        void showCancelStatus(PayStatus status);

        void showPayMessage(String payStatus);

        void showPrepayId(String prepayId);

        void showPayStatus(PayStatus payStatus);

        void showPaymentFailure(String message);

        void onPaymentStarted();
    }

    interface PaymentPresenter extends Session {
        void payWithWechat(WeChatPayInfo weChatPayInfo);

        void payWithAlipay(AliPayInfo aliPayInfo);

        long getOrderTimestamp();

        void createOrder(String goodsId, String orderPrice);

        void queryPayStatus(String orderId);

        void cancelOrder(String orderId);

        void fetchPayInfo(String subOrderId, String paymentMethod);
    }
}
