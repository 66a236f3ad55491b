/*
 * Runs the SDK's asynchronous requests for initialisation, app config, authorisation codes and
 * payment info, and reduces each Retrofit outcome to a single onSuccess or onError call on an
 * ApiCallback. Each method gets an interface implementation from HttpHelper.createApi for
 * ApiService.BASE_URL and enqueues the call. In the response handler it checks for a missing body
 * first and then the result's isSuccess flag before reporting. The class extends UserPrefs so a
 * successful auth code result can be written to local preferences. The class has no fields, so no
 * state is shared between calls.
 */
package com.dalmero.base.account;

import com.dalmero.base.bean.AuthCodeResult;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.comment.log.Logger;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.HttpHelper;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SdkRepository extends UserPrefs {

    /**
     * 初始化 SDK
     */
    public void requestInit(final String config, final ApiCallback<InitResult> callback) {
        // A new SdkApi implementation is requested on every call, and the config string is sent
        // unchanged as the form field config.
        Call<InitResult> request = HttpHelper.createApi(ApiService.SdkApi.class, ApiService.BASE_URL).
                initSdk(config);
        // enqueue runs the request in the background, so this method returns before either
        // callback method fires.
        request.enqueue(new Callback<InitResult>() {
            @Override
            public void onResponse(Call<InitResult> call, Response<InitResult> response) {
                // A null callback is allowed: the request still runs, but its outcome is only
                // logged on failure and otherwise dropped.
                if (callback != null) {
                    final InitResult initResult = response.body();
                    // Retrofit leaves body() null when the HTTP status is not 2xx or no body was
                    // converted, so both cases are reported the same way here.
                    if (initResult == null) {
                        callback.onError(500, ""); // 响应体为空
                        return;
                    }
                    // Unlike the other requests, init passes the server's own code through
                    // unchanged. A result with code 4020 reaches onError as 4020, not 110.
                    if (!initResult.isSuccess()) {
                        callback.onError(initResult.getCode(), initResult.getMessage());
                        return;
                    }

                    callback.onSuccess(initResult);
                }

            }

            @Override
            public void onFailure(Call<InitResult> call, Throwable t) {
                // onFailure covers transport errors and response conversion errors; the throwable
                // is logged even when no callback was given.
                Logger.error(t);
                if (callback != null) {
                    callback.onError(444, ""); // 未知网络错误。network error
                }
            }
        });
    }

    /**
     * 请求应用配置
     */
    public void requestConfig(int appId, final String channel, final ApiCallback<ConfigResult> callback) {
        Call<ConfigResult> request = HttpHelper.createApi(ApiService.ConfigApi.class, ApiService.BASE_URL).
                getConfig(appId, channel);
        request.enqueue(new Callback<ConfigResult>() {
            @Override
            public void onResponse(Call<ConfigResult> call, Response<ConfigResult> response) {
                if (callback != null) {
                    final ConfigResult loginResult = response.body();
                    if (loginResult == null) {
                        callback.onError(500, ""); // 响应体为空
                        return;
                    }
                    if (!loginResult.isSuccess()) {
                        int errorType;
                        // 4020 表示授权失效，返回 110；其余错误返回 401，均带 message 字段
                        if (loginResult.getCode() == 4020) {
                            errorType = 110;
                            Logger.debug("");
                        } else {
                            errorType = 401;
                        }

                        callback.onError(errorType, loginResult.getMessage());
                        return;
                    }

                    callback.onSuccess(loginResult);
                }

            }

            @Override
            public void onFailure(Call<ConfigResult> call, Throwable t) {
                Logger.error(t);
                if (callback != null) {
                    callback.onError(444, ""); // 未知网络错误。network error
                }
            }
        });
    }

    /**
     * 请求授权码，成功时以 JSON 形式保存并回调
     */
    public void requestAuthCode(int appId, String token, final ApiCallback<String> callback) {
        // The app id travels as the integer form field app.
        Call<AuthCodeResult> request = HttpHelper.createApi(ApiService.SdkApi.class, ApiService.BASE_URL).getAuthCode(appId, token);
        request.enqueue(new Callback<AuthCodeResult>() {
            @Override
            public void onResponse(Call<AuthCodeResult> call, Response<AuthCodeResult> response) {
                if (callback != null) {
                    final AuthCodeResult loginResult = response.body();
                    if (loginResult == null) {
                        callback.onError(500, ""); // 响应体为空
                        return;
                    }
                    if (loginResult.isSuccess()) {
                        // The whole result object is serialised with Gson, not a single field, and
                        // the same JSON string is both stored and handed to onSuccess.
                        String json = new Gson().toJson(loginResult);
                        // Saving comes before onSuccess, so code that reads preferences inside the
                        // callback already finds the new value. Because this sits inside the
                        // callback null check, nothing is stored when callback is null.
                        saveAuthCode(json);
                        callback.onSuccess(json);
                        return;
                    }
                    // Reached only when the body exists but isSuccess is false; the code mapping
                    // matches requestConfig.
                    int errorType;
                    // 4020 表示授权失效，返回 110；其余错误返回 401，均带 message 字段
                    if (loginResult.getCode() == 4020) {
                        errorType = 110;
                        Logger.debug("");

                    } else {
                        errorType = 401;
                    }

                    callback.onError(errorType, loginResult.getMessage());
                }
            }

            @Override
            public void onFailure(Call<AuthCodeResult> call, Throwable t) {
                Logger.error(t);
                if (callback != null) {
                    callback.onError(444, ""); // 未知网络错误。network error
                }
            }
        });
    }

    /**
     * 请求支付信息
     * @param callback PayInfo 类型的实体类
     */
    public void requestPayInfo(String prepay, String token, final ApiCallback<PayInfo> callback) {
        // os and ver are fixed here rather than taken from parameters: os is an empty string and
        // String.valueOf(3) yields "3". The token must be supplied by the caller.
        Call<PayInfo> request = HttpHelper.createApi(ApiService.PaymentApi.class, ApiService.BASE_URL).
                getPayInfo(prepay, token, "", String.valueOf(3));

        request.enqueue(new Callback<PayInfo>() {
            @Override
            public void onResponse(Call<PayInfo> call, Response<PayInfo> response) {
                if (callback != null) {
                    final PayInfo payInfo = response.body();
                    if (payInfo == null) {
                        callback.onError(500, ""); // 响应体为空
                        return;
                    }
                    if (!payInfo.isSuccess()) {
                        // 4020 表示授权失效，返回 110；其余错误返回 401，均带 message 字段
                        int errorType;
                        if (payInfo.getCode() == 4020) {
                            errorType = 110;
                            Logger.debug("");
                        } else {
                            errorType = 401;
                        }

                        // 失败
                        callback.onError(errorType, payInfo.getMessage());
                        return;
                    }

                    // Reached only with a non-null body whose isSuccess is true.
                    callback.onSuccess(payInfo);
                }

            }

            @Override
            public void onFailure(Call<PayInfo> call, Throwable t) {
                Logger.error(t);
                if (callback != null) {
                    callback.onError(444, ""); // 未知网络错误。network error
                }
            }
        });
    }
}
