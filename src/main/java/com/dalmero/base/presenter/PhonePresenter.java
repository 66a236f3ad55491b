package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.AccountBindContract.AccountBindPresenter;
import com.dalmero.base.contract.AccountBindContract.AccountBindView;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.NetUtils;
import com.dalmero.comment.net.ApiCallback;

public class PhonePresenter implements AccountBindPresenter {

  private final AccountBindView view;
  private final AccountManager model;

  public PhonePresenter(@NonNull AccountManager accountManager,
      @NonNull AccountBindView accountBindView) {

    this.model = accountManager;
    this.view = accountBindView;

    this.view.setPresenter(this);
  }

  @Override
  public void onStart() {

  }

  @Override public String getToken() {
    return model.getToken();
  }

  @Override
  public void onStop() {
  }

  @Override
  public void bindAccount(String phone, String code) {

    view.showLoading();
    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.hideLoading();
      view.showBindError("");
      return;
    }

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      Logger.debug("bindPhone token isEmpty.");
      view.hideLoading();
      view.onUnbound();
      return;
    }
    model.bindMobile(mToken, phone, code, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("bindPhone onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          if (code == 110) {
            view.onUnbound();
          } else {
            view.showBindError(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        model.savePhoneVerified(true);
        model.saveUserPhone(phone);
        if (view.isActive()) {
          view.hideLoading();
          view.onBound();
        }
      }
    });
  }

  @Override public void setAppToken(String token) {

    view.showLoading();
    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.hideLoading();
      view.showBindMessage("");
      return;
    }

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      Logger.debug("unbindPhone token isEmpty.");
      view.hideLoading();
      view.onUnbound();
      return;
    }
    model.unbindMobile(mToken, token, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("unbindUserPhone onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          if (code == 110) {
            view.onUnbound();
          } else {
            view.showBindMessage(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        model.savePhoneVerified(false);
        model.saveUserPhone("");
        if (view.isActive()) {
          view.hideLoading();
          view.onBindCancelled();
        }
      }
    });
  }

  @Override
  public String getAppToken() {
    return model.getUserPhone();
  }

  @Override
  public void unbindAccount(String token) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showUnbindMessage("");
      return;
    }

    model.sendMobileCode(token, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("getPhoneVerifyMsg onFailed "+msg);
        if (view.isActive()) {
          if (code == 110) {
            view.onUnbound();
          } else {
            view.showUnbindMessage(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {

        Logger.debug("getPhoneVerifyMsg onSuccess = "+msg);
      }
    });
  }
}
