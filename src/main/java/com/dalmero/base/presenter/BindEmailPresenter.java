/*
 * Runs the secure-email actions for a SessionView: bind, unbind and reset. Each action reads the
 * token from AccountManager, hands the call to that same model and shows loading while it waits.
 * If no token is stored, the action fails fast to onSessionExpired. Callbacks touch the view only
 * while it reports isActive, but model writes on success happen regardless. The constructor
 * registers itself with the view, so building the presenter is enough to wire both sides.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.SessionContract.SessionPresenter;
import com.dalmero.base.contract.SessionContract.SessionView;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.CommonCallback;
import com.dalmero.comment.util.Logger;

/**
 * 绑定邮箱及安全邮箱的 presenter：发送绑定邮件、已绑定的邮箱、解除邮箱绑定、重置邮箱绑定（重发验证邮件）
 */
public class BindEmailPresenter implements SessionPresenter {

  private final SessionView view;
  private final AccountManager model;

  /**
   * view.setPresenter(this) runs last, after both fields are set, so the view can use the
   * presenter straight away.
   */
  public BindEmailPresenter(@NonNull AccountManager accountManager, @NonNull SessionView sessionView) {

    this.model = accountManager;
    this.view = sessionView;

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
  public String getBoundEmail() {
    return model.getUserEmail();
  }

  @Override
  public void bindEmail(String email) {

    String mToken = getToken();
    // An empty or null token ends here without a request, and the view handles it like an expired
    // session.
    if (TextUtils.isEmpty(mToken)) {
      view.onSessionExpired();
      return;
    }
    view.showLoading();
    model.bindEmail(mToken, email, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("bindEmail onFailed " + msg);
        // The view may have been detached while the request ran; then loading and errors are not
        // shown, only logged.
        if (view.isActive()) {
          view.hideLoading();
          // Code 110 gets the same handling as a missing token; any other code shows msg through
          // showBindError.
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showBindError(msg);
          }
        }
      }

      @Override
      public void onSuccess() {
        if (view.isActive()) {
          view.hideLoading();
          // Success only means the bind mail was sent; the stored email and verified flag are not
          // changed here.
          view.onBindMailSent();
        }
      }
    });
  }

  @Override
  public void unbindEmail() {

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      view.onSessionExpired();
      return;
    }
    view.showLoading();
    model.unbindEmail(mToken, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("unbindEmail onFailed " + msg);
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
        // Local state is written before the view check, so it is updated even if the dialog has
        // already closed; unbinding clears both the verified flag and the stored address.
        model.saveEmailVerified(false);
        model.saveUserEmail("");
        if (view.isActive()) {
          view.hideLoading();
          view.onUnbound();
        }
      }
    });
  }

  @Override
  public void resetEmailBinding() {

    String mToken = getToken();
    if (TextUtils.isEmpty(mToken)) {
      view.onSessionExpired();
      return;
    }
    view.showLoading();
    model.resetEmailBinding(mToken, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("resetEmailBinding onFailed " + msg);
        if (view.isActive()) {
          view.hideLoading();
          if (code == 110) {
            view.onSessionExpired();
          } else {
            view.showResetError(msg);
          }
        }
      }

      @Override
      public void onSuccess(String msg) {
        // Unlike unbindEmail, the stored address is kept and only the verified flag is cleared.
        model.saveEmailVerified(false);
        if (view.isActive()) {
          view.hideLoading();
          view.onResetMailSent();
        }
      }
    });
  }
}
