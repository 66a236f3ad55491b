/*
 * Wraps the account endpoints (binding or unbinding a phone or email, sending and checking phone
 * codes, resetting, changing or recovering a password) as asynchronous Retrofit calls that report
 * back through a caller-supplied callback. Each public method builds a service with
 * HttpHelper.createApi, enqueues one request and maps the outcome onto a few integer codes: 500
 * when no body could be read, 444 when the request itself failed, 401 when the server reports
 * failure, and 110 when it reports code 4020 on the calls that check for it. Only changePassword
 * touches local state, writing the new password to AppPreferences after a successful reply. The
 * methods share no fields, so calls may be made in any order.
 */
package com.dalmero.base.account;

import android.util.Base64;

import com.dalmero.base.bean.CoreResult;
import com.dalmero.base.bean.VerifyResult;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.CommonCallback;
import com.dalmero.comment.net.HttpHelper;
import com.dalmero.comment.storage.AppPreferences;
import com.dalmero.comment.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 帐号管理(绑定手机，邮箱，更改密码等)相关的功能
 *
 */
public class AccountManager extends UserPrefs {

    /**
     * 绑定手机
     *
     * @param token    用户token
     * @param phone    手机号码
     * @param code     手机验证码
     * @param callback 结果回调
     */
    public void bindMobile(String token, String phone, String code,
                               final ApiCallback<String> callback) {
        // Sends the token, phone number and code to the bind endpoint. The method returns at once;
        // the outcome arrives later in one of the two overrides below, and a message string is
        // passed to onSuccess.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .bindMobile(token, phone, code)
                .enqueue(new Callback<CoreResult>() {

                    // Retrofit calls this for any HTTP reply, including error statuses, so success
                    // is judged from the decoded body, not from the HTTP status.
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        // A null callback still sends the request; only the reporting is skipped.
                        if (callback != null) {
                            CoreResult result = response.body();
                            // Retrofit gives a null body for non-2xx statuses or an empty reply,
                            // so both end up here as code 500.
                            if (result == null) {
                                callback.onFailure(500, "绑定手机时数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                // The server's own message is preferred; the fixed text is used
                                // only when the reply has no result object.
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("手机绑定成功");
                                }
                            } else {
                                // Default code for a server-side failure; the server's message is
                                // passed on unchanged whatever code is chosen.
                                int code = 401;
                                // Server code 4020 is remapped so callers can tell an expired
                                // session apart: a reply with code 4020 reaches onFailure as 110,
                                // any other failing code as 401.
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    // Runs when no HTTP reply was obtained, such as a network error, and always
                    // reports 444.
                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        // Logged even when the callback is null, so the failure still shows in the
                        // log.
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "绑定手机时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 发送绑定手机所需验证码
     *
     * @param mobile   手机号码
     * @param callback 结果回调
     */
    public void sendMobileCode(String mobile, final ApiCallback<String> callback) {
        // Needs only the phone number, no session token. Reply handling follows the same pattern
        // as bindMobile, including the 4020 to 110 remap.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .sendCode(mobile)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "获取手机验证码时数据异常，请重试");
                                return;
                            }

                            // On success the caller gets the server message, or a fixed
                            // confirmation text when the result object is missing.
                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("验证码发送成功");
                                }
                            } else {
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "获取手机验证码时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 检验验证码
     *
     * @param mobile   手机号
     * @param vcode    验证码
     * @param callback 验证结果回调
     */
    public void checkMobileCode(String mobile, String vcode,
                                final ApiCallback<String> callback) {
        // Checks a phone code and, unlike the other calls, decodes a VerifyResult, whose result
        // carries a reset token rather than a message.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .checkCode(mobile, vcode)
                .enqueue(new Callback<VerifyResult>() {
                    @Override
                    public void onResponse(Call<VerifyResult> call, Response<VerifyResult> response) {
                        if (callback != null) {
                            VerifyResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "校验手机验证码数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                VerifyResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    // The success value is the reset token string, not a display
                                    // message, so callers should not show it as text.
                                    callback.onSuccess(resultBean.getReset_token());
                                } else {
                                    // A success reply without a result object is reported as
                                    // failure 500, because there is no token to return.
                                    callback.onFailure(500, "校验手机验证码数据异常，请重试");
                                }
                            } else {
                                // Failures here are always 401; server code 4020 is not checked on
                                // this call.
                                callback.onFailure(401, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "校验手机验证码网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 重置账号密码
     *
     * @param pass     新密码
     * @param confirm  再次输入密码
     * @param resetKey 重置密码key
     * @param callback 重置密码结果回调
     */
    public void resetPassword(String pass, String confirm, String resetKey,
                                final ApiCallback<String> callback) {
        // Sends both password entries and the reset key as given; nothing here compares pass with
        // confirm, so any mismatch is left to the server. No session token is sent.
        HttpHelper
                .createApi(ApiService.PasswordApi.class, ApiService.BASE_URL)
                .resetPassword(pass, confirm, resetKey)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "重置密码时数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("重置密码成功");
                                }
                            } else {
                                // As with the code check, every server-side failure becomes 401,
                                // with no 4020 remap.
                                callback.onFailure(401, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "重置密码时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 修改密码（登录后）
     *
     * @param token       用户token
     * @param oldPass     旧密码
     * @param newPass     新密码，成功后保存到本地
     * @param confirmPass 确认密码
     * @param callback   结果回调
     */
    public void changePassword(String token, String oldPass, String newPass, String confirmPass,
                                  final ApiCallback<String> callback) {
        // Sends the token and all three password fields. On success the new password is also
        // stored locally before the caller is told.
        HttpHelper
                .createApi(ApiService.PasswordApi.class, ApiService.BASE_URL)
                .changePassword(token, oldPass, newPass, confirmPass)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "修改密码时数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                // Stored before onSuccess so the saved value is already current
                                // when the caller reacts. Because this sits inside the callback
                                // null check, a call with a null callback never updates the stored
                                // password. newPass must be non-null, since savePassword calls
                                // getBytes on it.
                                savePassword(newPass);
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("密码修改成功，请牢记新密码。");
                                }
                            } else {
                                // Same remap as the binding calls: server code 4020 gives 110,
                                // other failures give 401.
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "修改密码时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 修改密码后需更改本地用户缓存信息
     *
     * @param pwd 新密码，Base64 编码后保存
     */
    private void savePassword(String pwd) {
        // Encodes the bytes from getBytes, which uses the platform default charset, as Base64;
        // NO_WRAP keeps the output on one line with no trailing newline.
        String rawPwd = android.util.Base64.encodeToString(pwd.getBytes(),
                android.util.Base64.NO_WRAP);
        // Overwrites whatever was stored under USER_PWD, so only the latest password is kept.
        AppPreferences.getInstance().putString("USER_PWD", rawPwd);
    }

    /**
     * 解除邮箱绑定
     *
     * @param token    用户token
     * @param callback 结果回调
     */
    public void unbindEmail(String token, final ApiCallback<String> callback) {
        // Shares the updateEmailBinding endpoint with resetEmailBinding; this method passes 1 and
        // resetEmailBinding passes 2, and only that argument and the texts differ between the two.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .updateEmailBinding(1, token)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "解除邮箱绑定时数据异常，请重试");
                                return;
                            }

                            // Success yields the server message, or the fixed unbind text when the
                            // result object is missing.
                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("解除邮箱绑定成功");
                                }
                            } else {
                                // Server code 4020 becomes 110; every other server failure becomes
                                // 401.
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "解除邮箱绑定时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 重置邮箱绑定
     *
     * @param token    用户token
     * @param callback 结果回调
     */
    public void resetEmailBinding(String token, final ApiCallback<String> callback) {
        // Same request as unbindEmail but with 2 as the first argument. Replies are handled the
        // same way, including the 4020 to 110 remap.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .updateEmailBinding(2, token)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "重置绑定邮箱时数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("重置绑定邮箱绑定成功");
                                }
                            } else {
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "重置绑定邮箱时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 解除手机绑定，需要验证当前绑定手机
     *
     * @param token    用户token
     * @param code     验证码
     * @param callback 结果回调
     */
    public void unbindMobile(String token, String code,
                                        final ApiCallback<String> callback) {
        // Passes code before token, the reverse of this method's own parameter order, so the two
        // strings must not be swapped when editing.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .unbindMobile(code, token)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "解除手机绑定时数据异常，请重试");
                                return;
                            }

                            // Success yields the server message, or the fixed unbind text when no
                            // result object is present.
                            if (result.isSuccess()) {
                                CoreResult.ResultBean resultBean = result.getResult();
                                if (resultBean != null) {
                                    callback.onSuccess(resultBean.getMessage());
                                } else {
                                    callback.onSuccess("解除手机绑定成功");
                                }
                            } else {
                                // Server code 4020 becomes 110, otherwise 401, as in the other
                                // token-based calls.
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "解除手机绑定时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 通过邮箱找回密码
     *
     * @param email    需要验证的邮箱
     * @param callback 结果回调
     */
    public void findPasswordByEmail(String email, final CommonCallback callback) {
        // Uses CommonCallback, so success carries no value and any result object in the reply is
        // ignored. Only the email address is sent, with no token.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .sendPasswordEmail(email)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "通过邮箱找回密码时数据异常，请重试");
                                return;
                            }

                            // The reply's result object is not read here; a success flag alone
                            // triggers onSuccess.
                            if (result.isSuccess()) {
                                callback.onSuccess();
                            } else {
                                // Server failures are always 401 here; code 4020 is not checked,
                                // because no session is involved.
                                callback.onFailure(401, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "通过邮箱找回密码时网络异常，请检查网络后重试");
                        }
                    }
                });
    }

    /**
     * 绑定邮箱
     *
     * @param token    用户token
     * @param email    邮箱地址
     * @param callback 结果回调
     */
    public void bindEmail(String token, String email,
                               final CommonCallback callback) {
        // Passes email before token, the reverse of the method's parameters. Success carries no
        // value, since a CommonCallback is used.
        HttpHelper
                .createApi(ApiService.AccountBindApi.class, ApiService.BASE_URL)
                .bindEmail(email, token)
                .enqueue(new Callback<CoreResult>() {
                    @Override
                    public void onResponse(Call<CoreResult> call, Response<CoreResult> response) {
                        if (callback != null) {
                            CoreResult result = response.body();
                            if (result == null) {
                                callback.onFailure(500, "绑定邮箱时数据异常，请重试");
                                return;
                            }

                            if (result.isSuccess()) {
                                callback.onSuccess();
                            } else {
                                // Although success carries no value, failures still get the 4020
                                // to 110 remap used by the other token-based calls.
                                int code = 401;
                                if (result.getCode() == 4020) {
                                    Logger.debug("用户会话已过期，请重新登录");
                                    code = 110;
                                }
                                callback.onFailure(code, result.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CoreResult> call, Throwable t) {
                        // A network failure is logged and reported as 444, whether or not the
                        // request reached the server.
                        Logger.error(t);
                        if (callback != null) {
                            callback.onFailure(444, "绑定邮箱时网络异常，请检查网络后重试");
                        }
                    }
                });
    }
}
