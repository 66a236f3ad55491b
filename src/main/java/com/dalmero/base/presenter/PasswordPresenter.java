/*
 * Drives password change and password recovery for a PasswordView, with AccountManager as the
 * model. changePassword needs a stored session token, while the recovery calls run without one.
 * Phone recovery is a two-step sequence. A successful checkPhoneCode stores the returned token in
 * resetToken, and resetPassword later sends that token, so it must follow a successful check on
 * the same presenter instance. View callbacks are skipped when the view is no longer active.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.PasswordContract;
import com.dalmero.base.contract.PasswordContract.PasswordView;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.CommonCallback;
import com.dalmero.comment.util.Logger;

/**
 * 修改密码及找回密码的 presenter：修改密码，发送找回密码邮件，发送及校验手机验证码，以校验所得的 reset token 重置密码
 */
public class PasswordPresenter implements PasswordContract.PasswordPresenter {

  private final PasswordView view;
  private final AccountManager model;
  /**
   * Null until checkPhoneCode succeeds; each later success overwrites it, and nothing here clears
   * it.
   */
  private String resetToken;

  public PasswordPresenter(@NonNull AccountManager accountManager, @NonNull PasswordView passwordView) {

    this.model = accountManager;
    this.view = passwordView;

    this.view.setPresenter(this);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override public String getToken() {
    return model.getToken();
  }

  @Override
  public void changePassword(String oldPass, String newPass) {

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      view.onSessionExpired();
      return;
    }
    view.showLoading();
    // newPass is sent twice, as both the new and the confirm value, so the two always match.
    model.changePassword(mToken, oldPass, newPass, newPass, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("changePassword onFailed " + msg);
        if (view.isActive()) {
          view.hideLoading();
          // Only this method maps code 110 to onSessionExpired; every recovery failure goes to its
          // error callback.
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showPasswordError(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.onPasswordChanged();
        }
      }
    });
  }

  @Override
  public void sendResetEmail(String email) {

    view.showLoading();
    model.findPasswordByEmail(email, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.showEmailError(msg);
        }
      }

      @Override
      public void onSuccess() {
        if (view.isActive()) {
          view.hideLoading();
          view.showResetSent(email);
        }
      }
    });
  }

  @Override
  public void sendPhoneCode(String phone) {

    // No loading indicator is shown for sending a code, so neither callback has anything to hide.
    model.sendMobileCode(phone, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.showPhoneCodeError(msg);
        }
      }

      @Override
      public void onSuccess(String msg) {
        if (view.isActive()) {
          view.showPhoneCodeSent(msg);
        }
      }
    });
  }

  @Override
  public void checkPhoneCode(String phone, String code) {

    view.showLoading();
    model.checkMobileCode(phone, code, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.showPhoneCodeError(msg);
        }
      }

      @Override
      public void onSuccess(String token) {
        // Stored before the isActive check, so the token is kept even when the view is not active.
        resetToken = token;
        if (view.isActive()) {
          view.hideLoading();
          view.onPhoneCodeChecked();
        }
      }
    });
  }

  @Override
  public void resetPassword(String newPass, String confirmPass) {

    view.showLoading();
    // If no code check has succeeded yet, resetToken is null and is sent as is.
    model.resetPassword(newPass, confirmPass, resetToken, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.showResetError(msg);
        }
      }

      @Override
      public void onSuccess(String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.onResetSuccess();
        }
      }
    });
  }
}
