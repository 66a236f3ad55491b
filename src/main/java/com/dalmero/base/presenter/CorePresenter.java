/*
 * Presents app config, SDK init, the login auth code, pay info, the floating control menu and
 * stored login state to an AccountView, with SdkRepository as the model. Each request method calls
 * the repository with a callback that logs failures and forwards results straight to the view; no
 * isActive check is made. The appId and channel given at construction are used only by onStart,
 * while requestAuthCode takes its own appId. Code 110 from the auth-code call wipes stored login
 * info through clearLoginInfo before the view is told the session expired.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.ControlItem;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.contract.AccountContract.AccountPresenter;
import com.dalmero.base.contract.AccountContract.AccountView;
import com.dalmero.comment.prefs.AppPreferences;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.net.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * GameController 的 presenter：应用配置、SDK 初始化、登录授权码、支付信息、悬浮菜单及登录信息。
 * onStart = 请求应用配置；view 的 showInit/showPhone = 初始化成功/失败。
 */
public class CorePresenter implements AccountPresenter {

  private final int appId;
  private final String channel;
  private final SdkRepository model;
  private final AccountView view;

  public CorePresenter(int appId, String channel, @NonNull SdkRepository sdkRepository,
      @NonNull AccountView accountView) {

    this.appId = appId;
    this.channel = channel;
    this.model = sdkRepository;
    this.view = accountView;

    this.view.setPresenter(this);
  }

  @Override
  public void onStart() {
    // A config failure goes to showConfigError with the server message; on success the whole
    // ConfigResult is handed to the view.
    model.requestConfig(appId, channel, new ApiCallback<ConfigResult>() {
      @Override
      public void onFailed(int code, String msg) {
        Logger.error("requestConfig onFailed " + msg);
        view.showConfigError(msg);
      }

      @Override
      public void onSuccess(ConfigResult configResult) {
        view.showConfig(configResult);
      }
    });
  }

  @Override
  public void onStop() {

  }

  @Override public String getToken() {
    return model.getToken();
  }

  @Override
  public void initSdk(String config) {
    // The config string is passed through unchanged, and no loading indicator is shown for this
    // request.
    model.requestInit(config, new ApiCallback<InitResult>() {
      @Override
      public void onFailed(int code, String msg) {
        Logger.error("initSdk onFailed " + msg);
        view.showPhone(msg);
      }

      @Override
      public void onSuccess(InitResult initResult) {
        view.showInit(initResult);
      }
    });
  }

  @Override
  public void requestAuthCode(int appId, String token) {

    // With no token there is no request and no loading indicator; the view is asked to show login
    // instead.
    if (TextUtils.isEmpty(token)) {
      // need login
      view.showLogin();
      return;
    }
    view.showLoading();
    model.requestAuthCode(appId, token, new ApiCallback<String>() {
      @Override
      public void onFailed(int code, String msg) {
        Logger.error("getAuthCode onFailed " + msg);
        view.hideLoading();
        // Stored login info is cleared before showSessionExpired, so it is already reset when the
        // view reacts.
        if (code == 110) {
          clearLoginInfo();
          view.showSessionExpired();
        } else {
          view.showAuthCodeError(msg);
        }
      }

      @Override
      public void onSuccess(String json) {
        view.hideLoading();
        view.showAuthCode(json);
      }
    });
  }

  @Override
  public void requestPayInfo(String prepay) {

    view.showLoading();
    // The token is read from the repository at call time and is not checked for emptiness before
    // the request.
    model.requestPayInfo(prepay, getToken(), new ApiCallback<PayInfo>() {
      @Override
      public void onFailed(int code, String msg) {
        Logger.error("getPayInfo onFailed " + msg);
        view.hideLoading();
        // Here code 110 only reports session expiry; stored login info is left unchanged.
        if (code == 110) {
          view.showSessionExpired();
        } else {
          view.showPayInfoError(msg);
        }
      }

      @Override
      public void onSuccess(PayInfo payInfo) {
        view.hideLoading();
        view.showPayInfo(payInfo);
      }
    });
  }

  @Override
  public boolean isPhoneVerified() {
    return model.isPhoneVerified();
  }

  @Override
  public boolean isEmailVerified() {
    return model.isEmailVerified();
  }

  @Override
  public long getLastSyncTime() {
    // Reads the stored time with 0L as the default, so 0 means nothing has been stored under that
    // key.
    return AppPreferences.getInstance().get("KEY_ACCESS_TOKEN_TIME", 0L, Long.class);
  }

  @Override
  public void refreshAccount() {

  }

  /**
   * 悬浮菜单：登录后为手机、邮箱（按是否已绑定）、修改密码、客服、官网、重载及注销，未登录时为客服、官网及重载
   */
  @Override
  public List<ControlItem> loadControls(boolean loggedIn) {
    // Example: logged in with the phone verified and the email not, the list is 安全手机(5), 绑定邮箱(6),
    // 修改密码(9), 联系客服(2), 官方网站(8), 重载游戏(1), 注销登录(3), seven items. Logged out, it holds only the
    // three shared items. The third ControlItem argument differs for every entry, including
    // between the bound and unbound variants.
    List<ControlItem> items = new ArrayList<>();
    if (loggedIn) {
      items.add(isPhoneVerified() ? new ControlItem("安全手机", android.R.drawable.ic_menu_call, 5)
          : new ControlItem("绑定手机", android.R.drawable.ic_menu_call, 4));
      items.add(isEmailVerified() ? new ControlItem("安全邮箱", android.R.drawable.ic_dialog_email, 7)
          : new ControlItem("绑定邮箱", android.R.drawable.ic_dialog_email, 6));
      items.add(new ControlItem("修改密码", android.R.drawable.ic_lock_lock, 9));
    }
    items.add(new ControlItem("联系客服", android.R.drawable.ic_menu_help, 2));
    items.add(new ControlItem("官方网站", android.R.drawable.ic_menu_info_details, 8));
    items.add(new ControlItem("重载游戏", android.R.drawable.ic_menu_rotate, 1));
    // Logout is added after the shared items, so it is always the last entry.
    if (loggedIn) {
      items.add(new ControlItem("注销登录", android.R.drawable.ic_lock_power_off, 3));
    }
    return items;
  }

  @Override
  public long getUserId() {
    return model.getUserId();
  }

  @Override
  public void clearLoginInfo() {
    // Writes empty or default values to every login field: user id -1, session time 0, both
    // verified flags false and the auth code emptied.
    model.saveSession("", 0L);
    model.saveUserId(-1L);
    model.saveUserName("");
    model.saveUserEmail("");
    model.saveUserPhone("");
    model.saveEmailVerified(false);
    model.savePhoneVerified(false);
    model.saveAuthCode("");
  }
}
