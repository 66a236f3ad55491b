/*
 * Signs a user in with an account and password or with a WeChat authorization code, or registers a
 * new user, through asynchronous Retrofit calls built by HttpHelper from ApiService. Each call's
 * onResponse turns the body into one CommonCallback result. A null body, or a successful body
 * without a result bean, gives 500. A transport failure gives 444. A failure reported by the
 * server gives 110 when its code is 4020 and 401 otherwise. On success the token, save time, user
 * id, name, password, verification flags, email, phone and account type are stored before
 * onSuccess runs.
 */
package com.dalmero.base.account;

import android.text.TextUtils;
import android.util.Base64;

import com.dalmero.base.bean.LoginResult;
import com.dalmero.base.bean.RegisterBody;
import com.dalmero.base.bean.RegisterResult;
import com.dalmero.comment.log.Logger;
import com.dalmero.comment.net.CommonCallback;
import com.dalmero.comment.net.HttpHelper;
import com.dalmero.comment.statservice.StatServiceAgent;
import com.dalmero.comment.storage.AppPreferences;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService extends UserPrefs {
    /**
     * 账号或手机号登陆
     */
    public void loginWithAccount(final String account, final String pass, int appId, final CommonCallback callback) {
        ApiService.LoginApi loginApi = HttpHelper.createApi(ApiService.LoginApi.class, ApiService.BASE_URL);
        Call<LoginResult> loginCall = loginApi.login(account, pass, appId);
        loginCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (callback == null) {
                    return;
                }
                LoginResult loginResult = response.body();
                // 空
                if (loginResult == null) {
                    callback.onFailure(500, "");
                } else {
                    // 成功
                    if (loginResult.isSuccess()) {
                        LoginResult.ResultBean resultBean = loginResult.getResult();
                        if (resultBean != null) {
                            // The session timestamp is the device clock when the response is
                            // handled, not a time sent by the server.
                            saveSession(resultBean.getToken(), System.currentTimeMillis());
                            saveUserName(resultBean.getName());
                            saveUserId(resultBean.getUid());
                            // Stores the pass the caller supplied, not a value from the response;
                            // savePassword calls getBytes on it, so a null pass would throw inside
                            // this callback.
                            savePassword(pass);
                            saveEmailVerified(resultBean.isEmail_verified());
                            savePhoneVerified(resultBean.isMobile_verified());
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhone(resultBean.getMobile());
                            saveAccountType(StatServiceAgent.GameAccountType.REGISTERED);
                            // onSuccess runs only after every save call has returned, so the
                            // callback can read the new values straight away.
                            callback.onSuccess();
                        } else {
                            callback.onFailure(500, "");
                        }
                    } else {
                        // 推出登录，重新登录
                        int code = loginResult.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, loginResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    // 444 is given when Retrofit produced no usable response at all, such as a
                    // network or conversion error, and is kept apart from the 500 used for an
                    // empty body.
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * 微信登录
     */
    public void loginWithWeChat(int appId, String authCode, String deviceId, final CommonCallback callback) {
        ApiService.LoginApi loginApi = HttpHelper.createApi(ApiService.LoginApi.class, ApiService.BASE_URL);
        Call<LoginResult> weChatCall = loginApi.wechatLogin(appId, authCode, deviceId);
        weChatCall.enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                if (callback == null) {
                    return;
                }
                LoginResult loginResult = response.body();
                // 空
                if (loginResult == null) {
                    callback.onFailure(500, "");
                } else {
                    // 成功
                    if (loginResult.isSuccess()) {
                        LoginResult.ResultBean resultBean = loginResult.getResult();
                        if (resultBean != null) {
                            saveSession(resultBean.getToken(), System.currentTimeMillis());
                            saveUserId(resultBean.getUid());
                            // Overwrites any password kept from an earlier account login with an
                            // empty one; getPassword then returns an empty string because decoding
                            // is skipped.
                            savePassword("");
                            saveUserName(resultBean.getName());
                            saveEmailVerified(resultBean.isEmail_verified());
                            savePhoneVerified(resultBean.isMobile_verified());
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhone(resultBean.getMobile());
                            // Marks the session as WECHAT rather than REGISTERED; getAccountType
                            // returns that enum's type id.
                            saveAccountType(StatServiceAgent.GameAccountType.WECHAT);
                            callback.onSuccess();
                        } else {
                            callback.onFailure(500, "");
                        }
                    } else {
                        // 推出登录，重新登录
                        int code = loginResult.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, loginResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<LoginResult> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * 注册用户
     */
    public void registerUser(RegisterBody body, final CommonCallback callback) {
        ApiService.RegisterApi registerApi = HttpHelper.createApi(ApiService.RegisterApi.class, ApiService.BASE_URL);
        Call<RegisterResult> signUp = registerApi.register(body);
        signUp.enqueue(new Callback<RegisterResult>() {
            @Override
            public void onResponse(Call<RegisterResult> call, Response<RegisterResult> response) {
                if (callback == null) {
                    return;
                }
                RegisterResult registerResult = response.body();
                // 空
                if (registerResult == null) {
                    callback.onFailure(500, "");
                } else {
                    // 成功
                    if (registerResult.isSuccess()) {
                        RegisterResult.ResultBean resultBean = registerResult.getResult();
                        if (resultBean != null) {
                            saveUserId(resultBean.getUid());
                            saveUserName(resultBean.getName());
                            saveSession(resultBean.getToken(), System.currentTimeMillis());
                            savePassword(body.getPass());
                            saveAccountType(StatServiceAgent.GameAccountType.REGISTERED);
                            saveEmailVerified(resultBean.isEmail_verified());
                            savePhoneVerified(resultBean.isMobile_verified());
                            saveUserEmail(resultBean.getEmail());
                            saveUserPhone(resultBean.getMobile());
                            callback.onSuccess();
                        } else {
                            callback.onFailure(500, "");
                        }
                    } else {
                        // Unlike the login paths, every server failure code is logged at error
                        // level before it is mapped to 110 or 401.
                        Logger.error("registerUser onFailed code: " + registerResult.getCode());
                        int code = registerResult.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, registerResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<RegisterResult> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * NO_WRAP keeps the encoded text on one line without newlines, so getPassword decodes it back
     * exactly. Example: "abc" is stored as "YWJj". getBytes and the decoding String constructor
     * both use the platform default charset.
     */
    public void savePassword(String passwd) {
        // 转换base64
        String password = Base64.encodeToString(passwd.getBytes(), Base64.NO_WRAP);
        AppPreferences.getInstance().put("USER_PWD", password);
    }

    public String getPassword() {
        // Yields "" when nothing has been stored, and an empty stored value is returned as it is.
        String password = AppPreferences.getInstance().get("USER_PWD", "", String.class);
        // 解码base64
        if (!TextUtils.isEmpty(password)) {
            password = new String(Base64.decode(password.getBytes(), Base64.NO_WRAP));
        }
        return password;
    }

    /**
     * Stores the enum's numeric type id rather than its name, which is why getAccountType reads an
     * int.
     */
    public void saveAccountType(StatServiceAgent.GameAccountType accountType) {
        AppPreferences.getInstance().put("ACCOUNT_TYPE", accountType.getTypeId());
    }

    public int getAccountType() {
        // Falls back to 1 when no account type has been saved yet.
        return AppPreferences.getInstance().get("ACCOUNT_TYPE", 1, Integer.class);
    }

}
