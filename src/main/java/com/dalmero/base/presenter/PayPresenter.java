/*
 * Runs the payment flow for a view. It fetches WeChat Pay or Alipay order parameters from the
 * PayService, hands them to the view, launches the matching SDK payment, and queries the order
 * status once the SDK reports success. The network-backed calls share one pattern: no network
 * gives a view error, an empty token ends the flow with onPaymentDone, and otherwise loading is
 * shown and the callback hides it and reports to the view if it is still active. Orders can also
 * be cancelled by prepay ID. The constructor registers this presenter with the view.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.PayService;
import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.WeChatPayInfo;
import com.dalmero.base.contract.PaymentContract.PaymentPresenter;
import com.dalmero.base.contract.PaymentContract.PaymentView;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.NetUtils;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.CommonCallback;

public class PayPresenter implements PaymentPresenter {

  private final PaymentView view;
  private final PayService model;

  public PayPresenter(@NonNull PayService payService, @NonNull PaymentView paymentView) {

    this.view = paymentView;
    this.model = payService;

    this.view.setPresenter(this);
  }

  /**
   * Shows loading only while the view is active. dismissLoading then at once reports the payment
   * as started and hides loading, so the spinner is at most momentary.
   */
  @Override
  public void onStart() {

    if (view.isActive()) {
      view.showLoading();
    }
    dismissLoading();
  }

  @Override public String getToken() {
    return model.getToken();
  }

  @Override
  public void onStop() {

  }

  /**
   * Called only from onStart in this class; onPaymentStarted is sent before loading is hidden.
   */
  public void dismissLoading() {

    view.onPaymentStarted();
    view.hideLoading();
  }

  @Override
  public void requestWeChatPayInfo(final String prepay, String sdkType) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      view.showWeChatPayInfoError("");
      return;
    }
    // An empty token ends the flow through onPaymentDone rather than an error, leaving the view to
    // handle the missing login.
    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      // need login
      view.onPaymentDone();
      return;
    }
    view.showLoading();
    Logger.debug("getWeChatPayInfo");
    // prepay and sdkType are passed through unchanged along with the token.
    model.requestWeChatPay(prepay, mToken, sdkType, new ApiCallback<WeChatPayInfo>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("getWeChatPayInfo onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          view.showWeChatPayInfoError(msg);
        }
      }

      @Override
      public void onSuccess(WeChatPayInfo weChatPayInfo) {

        if (view.isActive()) {
          view.hideLoading();
          // A success with no body is shown as a WeChat pay info error with an empty message.
          if (null == weChatPayInfo) {
            view.showWeChatPayInfoError("");
          } else {
            view.showWechatInfo(weChatPayInfo);
          }
        } else {
          // When the view is gone, only a debug line is written and loading is left as it was.
          Logger.debug("getWeChatPayInfo onSuccess view is not active.");
        }
      }
    });
  }

  @Override
  public void requestAliPayInfo(final String prepay, String sdkType) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      view.showAliPayInfoError("");
      return;
    }
    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      // need login
      view.onPaymentDone();
      return;
    }
    view.showLoading();

    Logger.debug("getAliPayInfo");
    // Same sequence as requestWeChatPayInfo, with the Alipay types and error methods.
    model.requestAliPay(prepay, mToken, sdkType, new ApiCallback<AliPayInfo>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("getAliPayInfo onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          view.showAliPayInfoError(msg);
        }
      }

      @Override
      public void onSuccess(AliPayInfo aliPayInfo) {

        if (view.isActive()) {
          view.hideLoading();
          if (null == aliPayInfo) {
            view.showAliPayInfoError("");
          } else {
            view.showAlipayInfo(aliPayInfo);
          }
        } else {
          Logger.debug("getAliPayInfo onSuccess view is not active.");
        }
      }
    });
  }

  /**
   * On SDK success loading is not hidden here; queryPayStatus shows it again and its callback
   * hides it.
   */
  @Override
  public void payWithWechat(WeChatPayInfo weChatPayInfo) {

    view.showLoading();
    // The info, its result and its SDK parameters must all be non-null; any gap ends with an empty
    // WeChat pay failure.
    if (null != weChatPayInfo && null != weChatPayInfo.getResult() && null != weChatPayInfo.getResult().getSdk_param()) {
      // The result's prepay ID is kept final for the status query in the callback, while the SDK
      // gets the prepay ID from its own parameters.
      final String prepayId = weChatPayInfo.getResult().getPrepay_id();
      WeChatPayInfo.ResultBean.SdkParamBean sdkParams = weChatPayInfo.getResult().getSdk_param();
      String appId = sdkParams.getAppid();
      String partnerId = sdkParams.getPartnerid();
      String prepay_id = sdkParams.getPrepayid();
      String packageX = sdkParams.getPackageX();
      String nonceStr = sdkParams.getNoncestr();
      // The numeric timestamp is turned into text before it goes to the model with the other
      // signing fields.
      String timeStamp = String.valueOf(sdkParams.getTimestamp());
      String sign = sdkParams.getSign();
      model.payWeChatOrder(view.getHostActivity(), appId, partnerId, prepay_id, packageX, nonceStr,
          timeStamp, sign, new CommonCallback() {
            @Override
            public void onFailed(int code, String msg) {

              if (view.isActive()) {
                view.hideLoading();
                view.showWeChatPayFailure(msg);
              }
            }

            @Override
            public void onSuccess() {

              queryPayStatus(prepayId);
            }
          });
    } else {
      Logger.error("payByWeChat WeChatPayInfo is empty.");
      view.hideLoading();
      view.showWeChatPayFailure("");
    }
  }

  @Override
  public void payWithAlipay(AliPayInfo aliPayInfo) {

    view.showLoading();
    // Alipay needs the result plus a non-empty SDK parameter string, which is passed to the model
    // whole.
    if (null != aliPayInfo && null != aliPayInfo.getResult()
        && !TextUtils.isEmpty(aliPayInfo.getResult().getSdk_param())) {
      final String prepayId = aliPayInfo.getResult().getPrepay_id();
      String sdkParams = aliPayInfo.getResult().getSdk_param();
      model.payAlipayOrder(view.getHostActivity(), sdkParams, new CommonCallback() {
        @Override
        public void onFailed(int code, String msg) {

          if (view.isActive()) {
            view.hideLoading();
            view.showAliPayFailure(msg);
          }
        }

        @Override
        public void onSuccess() {

          queryPayStatus(prepayId);
        }
      });
    } else {
      Logger.error("payByAlipay AliPayInfo is empty.");
      view.hideLoading();
      view.showAliPayFailure("");
    }
  }

  /**
   * Also runs after a successful SDK payment, with the prepay ID from the order result.
   */
  @Override
  public void queryPayStatus(String prepayId) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showPayError("");
      return;
    }
    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      // need login
      view.onPaymentDone();
      return;
    }
    view.showLoading();
    Logger.debug("queryPayStatus");
    model.queryPayStatus(prepayId, new ApiCallback<PayStatus>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("queryPayStatus onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          view.showPayError(msg);
        }
      }

      @Override
      public void onSuccess(PayStatus payStatus) {

        if (view.isActive()) {
          view.hideLoading();
          // The status is handed on as received, with no null check, unlike cancelOrder.
          view.showPayStatus(payStatus);
        } else {
          Logger.debug("queryPayStatus onSuccess view is not active.");
        }
      }
    });
  }

  @Override
  public long getOrderTimestamp() {

    return model.getUserId();
  }

  /**
   * Unlike the other network calls, cancelling shows no loading, so its callbacks do not hide it.
   */
  @Override
  public void cancelOrder(String prepayId) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showCancelError("");
      return;
    }
    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      // need login
      view.onPaymentDone();
      return;
    }
    // Checked after network and token, so with no network an empty prepay ID still reports the
    // network error.
    if (TextUtils.isEmpty(prepayId)) {
      view.showCancelError("cancelPayOrder onFailed prepay is empty.");
      return;
    }

    Logger.debug("cancelPayOrder");
    // Besides the prepay ID and token, the model gets the platform text android and the text 3.
    model.cancelPayStatus(prepayId, mToken, "android", String.valueOf(3), new ApiCallback<PayStatus>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("cancelPayOrder onFailed "+msg);

        if (view.isActive()) {
          view.showCancelError(msg);
        } else {
          Logger.debug("cancelPayOrder onFailed view is not active.");
        }
      }

      @Override
      public void onSuccess(PayStatus payStatus) {

        if (view.isActive()) {
          // A missing body or result counts as a cancel error with an empty message.
          if (null == payStatus || null == payStatus.getResult()) {
            view.showCancelError("");
          } else {
            view.showCancelStatus(payStatus);
          }
        } else {
          Logger.debug("cancelPayOrder onSuccess view is not active.");
        }
      }
    });
  }
}
