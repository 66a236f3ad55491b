/*
 * Binds a phone number to the logged-in account, unbinds it, and requests a verification code,
 * delegating each request to the AccountManager. Bind and unbind show loading and check network
 * and token. On success they update the model's stored phone and verified flag before notifying
 * the view. A failure with code 110 from any of the three requests sends the view to
 * onSessionExpired instead of an error message.
 */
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
  public void bindPhone(String phone, String code) {

    // Loading is shown before the checks, so each early return must hide it again.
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
      view.onSessionExpired();
      return;
    }
    // The callback's code parameter shadows the verification code passed in here.
    model.bindMobile(mToken, phone, code, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("bindPhone onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          // Code 110 is handled like the empty token above, through onSessionExpired.
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showBindError(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        // The phone state is saved before the isActive check, so it is stored even if the view is
        // gone.
        model.savePhoneVerified(true);
        model.saveUserPhone(phone);
        if (view.isActive()) {
          view.hideLoading();
          view.onBound();
        }
      }
    });
  }

  @Override public void unbindPhone(String code) {

    view.showLoading();
    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.hideLoading();
      view.showUnbindError("");
      return;
    }

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      Logger.debug("unbindPhone token isEmpty.");
      view.hideLoading();
      view.onSessionExpired();
      return;
    }
    model.unbindMobile(mToken, code, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("unbindUserPhone onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showUnbindError(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        // The reverse of bind success: the verified flag becomes false and the stored phone
        // becomes an empty string.
        model.savePhoneVerified(false);
        model.saveUserPhone("");
        if (view.isActive()) {
          view.hideLoading();
          view.onUnbound();
        }
      }
    });
  }

  @Override
  public String getBoundPhone() {
    return model.getUserPhone();
  }

  /**
   * Checks no token and shows no loading; success only logs the reply, so the view hears only of
   * failures.
   */
  @Override
  public void sendVerifyCode(String phone) {

    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showSendCodeError("");
      return;
    }

    model.sendMobileCode(phone, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("getPhoneVerifyMsg onFailed "+msg);
        if (view.isActive()) {
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showSendCodeError(msg);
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
