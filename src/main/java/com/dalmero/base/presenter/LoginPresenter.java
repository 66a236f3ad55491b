/*
 * Drives the login screen through account registration, password login, guest sign-up, and WeChat
 * and QQ authorization. Most request methods first reject an app ID of -404, and some also reject
 * a missing network, reporting either on the view. They then show loading and hand the work to the
 * AccountService with a callback, which hides loading and reports success or error to the view.
 * The constructor registers this presenter with the view. The WeChat API object is created lazily
 * on the first auth request and detached in onStop, and the QQ instance is also created lazily and
 * kept.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalmero.base.account.AccountService;
import com.dalmero.base.bean.RegisterBody;
import com.dalmero.base.contract.VerificationContract.VerificationPresenter;
import com.dalmero.base.contract.VerificationContract.VerificationView;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.util.CryptoUtils;
import com.dalmero.comment.util.DeviceInfo;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.NetUtils;
import com.dalmero.comment.net.CommonCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter implements VerificationPresenter {

  /**
   * The login, WeChat login and guest sign-up callbacks check isActive before touching this view,
   * since replies can arrive after the screen is gone.
   */
  private final VerificationView view;
  private final AccountService model;
  /**
   * Null until the first requestWeChatAuth call, when initWxApi creates it; onStop detaches it.
   */
  private IWXAPI wxApi;
  /**
   * Created on the first loginWithQQ call and reused on later calls.
   */
  private Tencent tencentAuth;

  public LoginPresenter(@NonNull AccountService accountService,
      @NonNull VerificationView verificationView) {

    this.model = accountService;
    this.view = verificationView;

    // Runs last so both fields are set before the view holds a reference to this presenter.
    this.view.setPresenter(this);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void register(String user, String pass, int appId) {

    // An app ID of -404 stops registration before the network check or any request is made.
    if (-404 == appId) {
      Logger.error("register 未正确配置应用ID");
      view.showRegisterError("未正确配置应用ID，请退出应用后重试");
      return;
    }
    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showRegisterError("");
      return;
    }
    view.showLoading();
    RegisterBody body = new RegisterBody();
    body.setUser(user);
    body.setPass(pass);
    // The device descriptor joins the device ID and IMEI, e.g. ID abc and IMEI 123 give
    // abc;IMEI:123; WeChat login and guest sign-up build it the same way.
    String deviceId = DeviceInfo.getDeviceId(AppContextHolder.getContext());
    body.setDid(deviceId+";IMEI:"+DeviceInfo.getImei(AppContextHolder.getContext()));
    // Both failure and success hide loading before reporting, so the spinner shown above is
    // cleared either way.
    model.registerUser(body, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {

        Logger.error("registerUser onFailed "+msg);
        view.hideLoading();
        view.showRegisterError(""+msg);
      }

      @Override
      public void onSuccess() {

        view.hideLoading();
        view.onRegistered();
      }
    });
  }

  @Override
  public void login(String user, String pass, int appId) {

    if (-404 == appId) {
      Logger.error("login 未正确配置应用ID");
      view.showLoginError("未正确配置应用ID，请退出应用后重试");
      return;
    }
    if (!NetUtils.isNetworkAvailable(AppContextHolder.getContext())) {
      // no network
      view.showLoginError("");
      return;
    }
    view.showLoading();
    // Here the model gets the app ID but no device descriptor, unlike registration and WeChat
    // login.
    model.loginWithAccount(user, pass, appId, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {
        Logger.error("loginUser onFailed "+msg);
        if (view.isActive()) {
          view.hideLoading();
          view.showLoginError(""+msg);
        }
      }

      @Override
      public void onSuccess() {
        if (view.isActive()) {
          view.hideLoading();
          view.onLoggedIn();
        }
      }
    });
  }

  @Override
  public void loginWithWeChat(int appId, String code) {

    if (-404 == appId) {
      Logger.error("loginByWeChat 未正确配置应用ID");
      view.showLoginError("未正确配置应用ID，请退出应用后重试");
      return;
    }
    // Unlike password login, this path makes no network check before showing loading.
    view.showLoading();
    String deviceId = DeviceInfo.getDeviceId(AppContextHolder.getContext());
    String did = deviceId + ";IMEI:" + DeviceInfo.getImei(AppContextHolder.getContext());
    model.loginWithWeChat(appId, code, did, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.showLoginError(""+msg);
        }
      }

      @Override
      public void onSuccess() {
        if (view.isActive()) {
          view.hideLoading();
          view.onLoggedIn();
        }
      }
    });
  }

  /**
   * Sends a SendAuth request with the user-info scope and a fixed state; the argument is ignored.
   * Loading is hidden right after sendReq, because the answer does not come back through this
   * method.
   */
  @Override
  public void requestWeChatAuth(String unused) {
    view.showLoading();

    initWxApi();
    // If neither check passes, no request is sent and the view gets an empty login error.
    if (wxApi.isWXAppInstalled() || wxApi.isWXAppSupportAPI()) {
      SendAuth.Req req = new SendAuth.Req();
      req.scope = "snsapi_userinfo";
      req.state = "dalmero_h5game_login";
      wxApi.sendReq(req);
      view.hideLoading();
      return;
    }

    view.showLoginError("");
    view.hideLoading();
  }

  /**
   * Creates and registers the WeChat API once, using the host activity and the configured WeChat
   * app ID; later calls reuse it.
   */
  private void initWxApi() {
    if (wxApi == null) {
      wxApi = WXAPIFactory.createWXAPI(view.getHostActivity(), AppConfig.getWechatAppId());
      wxApi.registerApp(AppConfig.getWechatAppId());
    }
  }

  /**
   * Toggles the QQ session: without a valid session it starts QQ login; with one it logs out. The
   * argument is ignored.
   */
  @Override
  public void loginWithQQ(String unused) {
    if (tencentAuth == null) {
      tencentAuth = Tencent.createInstance(AppConfig.QQ_APP_ID, AppContextHolder.getContext());
    }
    if (! tencentAuth.isSessionValid()) {
      IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
          try {
            // The result is parsed only to log its openid; the view hears nothing of success,
            // error or cancel.
            JSONObject jsonObject = new JSONObject(o.toString());
            Logger.info("QQ openid:"+jsonObject.optString("openid"));
          } catch (JSONException e) {
            Logger.error(e);
          }
        }

        @Override
        public void onError(UiError uiError) {
          Logger.error(""+uiError.errorDetail);
        }

        @Override
        public void onCancel() {

          Logger.error("");
        }
      };

      tencentAuth.login(view.getHostActivity(), AppConfig.QQ_SCOPE, listener);

      return;
    }

    tencentAuth.logout(view.getHostActivity());
  }

  /**
   * Registers a generated account: a random user name and password go through registerUser, so
   * success reaches the view as onRegistered.
   */
  @Override
  public void loginAsGuest() {

    if (-404 == AppConfig.getAppId()) {
      Logger.error("loginVisitor 未正确配置应用ID");
      view.showRegisterError("未正确配置应用ID，请退出应用后重试");
      return;
    }
    view.showLoading();
    String deviceId = DeviceInfo.getDeviceId(AppContextHolder.getContext());
    String time = System.currentTimeMillis()+"";
    // The seed mixes device ID, current milliseconds and 12 random characters, so repeated guest
    // sign-ups on one device give different names.
    String r = deviceId+time+CryptoUtils.randomString(12);
    String hash = "";
    try {
      // Keeps the first 16 characters; if hashing throws, or the result is shorter than 16 and
      // substring throws, the exception is caught and hash stays empty.
      hash = CryptoUtils.hash(r.getBytes()).substring(0, 16);
    } catch (Exception e) {
      Logger.error(e);
    }
    // Fallback: the two-argument hash overload is called on the same seed with 16.
    if (TextUtils.isEmpty(hash)) {
      hash = CryptoUtils.hash(r, 16);
    }
    String user = ""+hash;
    // An 8-character random password; it goes into the request body and is not kept by this
    // presenter.
    String pass = CryptoUtils.randomString(8);
    RegisterBody body = new RegisterBody();
    body.setUser(user);
    body.setPass(pass);
    body.setDid(deviceId+";IMEI:"+DeviceInfo.getImei(AppContextHolder.getContext()));
    model.registerUser(body, new CommonCallback() {
      @Override
      public void onFailed(int code, String msg) {
        if (view.isActive()) {
          view.hideLoading();
          view.showRegisterError(""+msg);
        }
      }

      @Override
      public void onSuccess() {
        if (view.isActive()) {
          view.hideLoading();
          view.onRegistered();
        }
      }
    });
  }

  /**
   * This and the getters below read straight from the model.
   */
  @Override
  public String getPassword() {
    return model.getPassword();
  }

  @Override
  public long getUserId() {
    return model.getUserId();
  }

  @Override
  public String getPhoneNumber() {
    return model.getUserPhone();
  }

  @Override public String getToken() {
    return model.getToken();
  }

  /**
   * Detaches the WeChat API only if requestWeChatAuth created it; the QQ instance is left
   * untouched.
   */
  @Override
  public void onStop() {
    if (null != wxApi) {
      wxApi.detach();
    }
  }

  @Override public int getAccountType() {
    return model.getAccountType();
  }
}
