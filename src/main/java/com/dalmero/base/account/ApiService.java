/*
 * Declares the server base address and the Retrofit interfaces the account code uses to reach it,
 * grouped as payment, SDK setup, passwords, account binding, login, registration and app config.
 * Each method maps to a path resolved against BASE_URL, and callers such as SdkRepository get an
 * implementation and then enqueue the returned Call. A Call does no network work until it is
 * executed or enqueued. Form methods send their @Field values as url-encoded POST bodies, and GET
 * methods send @Query parameters.
 */
package com.dalmero.base.account;

import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.AuthCodeResult;
import com.dalmero.base.bean.ConfigResult;
import com.dalmero.base.bean.CoreResult;
import com.dalmero.base.bean.InitResult;
import com.dalmero.base.bean.LoginResult;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.RegisterBody;
import com.dalmero.base.bean.RegisterResult;
import com.dalmero.base.bean.VerifyResult;
import com.dalmero.base.bean.WeChatPayInfo;

import com.lib.commonlib.ServerSetting;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 服务端接口地址及 API 定义
 */
public class ApiService {

    // BASE URL
    public static String BASE_URL = ServerSetting.url("https://h5.gameportal.example/api/");


    /**
     * Payment endpoints, where prepay identifies the order and token the signed-in user.
     * getPayStatus is the exception: it is a GET that names the order through the query parameter
     * prepayid rather than the form field prepay.
     */
    public interface PaymentApi {
        @FormUrlEncoded
        @POST("pay/info")
        Call<PayInfo> getPayInfo(@Field("prepay") String prepay, @Field("token") String token,
                                 @Field("os") String os, @Field("ver") String ver);

        /**
         * Same order and token fields as getPayInfo, but sdk_type replaces os and ver.
         */
        @FormUrlEncoded
        @POST("pay/wechat/info")
        Call<WeChatPayInfo> getWechatPayInfo(@Field("prepay") String prepay, @Field("token") String token,
                                             @Field("sdk_type") String sdkType);

        @FormUrlEncoded
        @POST("pay/alipay/info")
        Call<AliPayInfo> getAlipayInfo(@Field("prepay") String prepay, @Field("token") String token,
                                       @Field("sdk_type") String sdkType);

        @GET("pay/status")
        Call<PayStatus> getPayStatus(@Query("prepayid") String prepayId);

        /**
         * Cancelling takes the same four fields as getPayInfo and answers with a PayStatus, the
         * same type the status query returns.
         */
        @FormUrlEncoded
        @POST("pay/cancel")
        Call<PayStatus> cancelPay(@Field("prepay") String prepay, @Field("token") String token,
                                  @Field("os") String os, @Field("ver") String ver);
    }


    /**
     * Endpoints used before and around login: initialising the SDK with a config string, and
     * fetching an authorisation code for an app id and token.
     */
    public interface SdkApi {
        @FormUrlEncoded
        @POST("sdk/native/init")
        Call<InitResult> initSdk(@Field("config") String config);

        // 授权码
        @FormUrlEncoded
        @POST("sdk/native/authCode")
        Call<AuthCodeResult> getAuthCode(@Field("app") int appId, @Field("token") String token);
    }

    /**
     * resetPassword is authorised only by reset_token, with no session token, while changePassword
     * needs the session token plus the old password.
     */
    public interface PasswordApi {
        @FormUrlEncoded
        @POST("user/resetPass")
        Call<CoreResult> resetPassword(@Field("password") String password, @Field("confirm_password") String confirm_password,
                                       @Field("reset_token") String reset_token);

        @FormUrlEncoded
        @POST("user/changePass")
        Call<CoreResult> changePassword(@Field("token") String token, @Field("old_pass") String oldPass,
                                        @Field("new_pass") String newPass, @Field("confirm_pass") String confirmPass);
    }

    /**
     * Phone and email binding calls. sendCode, checkCode and sendPasswordEmail carry no token,
     * while the bind and unbind calls need one.
     */
    public interface AccountBindApi {
        /**
         * Posts to user/unbindEmail and passes an integer type along with the token.
         */
        @FormUrlEncoded
        @POST("user/unbindEmail")
        Call<CoreResult> updateEmailBinding(@Field("type") int type, @Field("token") String token);

        @FormUrlEncoded
        @POST("user/sendCode")
        Call<CoreResult> sendCode(@Field("phone_num") String phone);

        @FormUrlEncoded
        @POST("user/checkCode")
        Call<VerifyResult> checkCode(@Field("phone_num") String phone, @Field("code") String code);

        @FormUrlEncoded
        @POST("user/bindMobile")
        Call<CoreResult> bindMobile(@Field("token") String token, @Field("phone_num") String phone,
                                    @Field("code") String code);

        @FormUrlEncoded
        @POST("user/sendPasswordEmail")
        Call<CoreResult> sendPasswordEmail(@Field("email") String email);

        @FormUrlEncoded
        @POST("user/unbindMobile")
        Call<CoreResult> unbindMobile(@Field("code") String code, @Field("token") String token);

        @FormUrlEncoded
        @POST("user/bindEmail")
        Call<CoreResult> bindEmail(@Field("email") String email, @Field("token") String token);
    }

    /**
     * Password login is a form POST. WeChat login is a GET that carries the app id, the WeChat
     * code and a device id as query parameters.
     */
    public interface LoginApi {
        @FormUrlEncoded
        @POST("user/login")
        Call<LoginResult> login(@Field("user") String user, @Field("pass") String pass, @Field("app") int appId);

        @GET("user/wechat/login")
        Call<LoginResult> wechatLogin(@Query("app") int appId, @Query("code") String code, @Query("did") String deviceId);
    }

    /**
     * Unlike the form methods, register sends one object that the configured Retrofit converter
     * serialises into the request body.
     */
    public interface RegisterApi {

        /**
         * 请求体为实体类：{@link RegisterBody}
         */
        @POST("user/register")
        Call<RegisterResult> register(@Body RegisterBody registerBody);

    }

    public interface ConfigApi {

        /**
         * The app id and channel are sent as query parameters.
         */
        @GET("app/config")
        Call<ConfigResult> getConfig(@Query("app") int appId, @Query("channel") String channel);

    }

}
