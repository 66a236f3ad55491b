/*
 * Fetches Alipay or WeChat pay parameters from the server, starts the matching client payment
 * through PaymentFacade, and queries or cancels an order's status. The four server calls share one
 * mapping onto ApiCallback. A null body gives 500, a transport failure gives 444, and a successful
 * body is passed whole to onSuccess. A failed body gives 110 when its code is 4020 and 401
 * otherwise. The two pay methods report the client result through CommonCallback instead. Nothing
 * in this class chains these calls; each reports only to its own callback.
 */
package com.dalmero.base.account;

import android.app.Activity;
import android.content.Context;

import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.WeChatPayInfo;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.log.Logger;
import com.dalmero.comment.net.ApiCallback;
import com.dalmero.comment.net.CommonCallback;
import com.dalmero.comment.net.HttpHelper;
import com.dalmero.payment.AliPay;
import com.dalmero.payment.PaymentFacade;
import com.dalmero.payment.WeChatPayRequest;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PayService extends UserPrefs {

    /**
     * A new API proxy is created on each call. The WeChatPayInfo body goes to onSuccess without
     * any of its fields being checked here.
     */
    public void requestWeChatPay(String prepay, String token, String sdkType, final ApiCallback<WeChatPayInfo> callback) {
        HttpHelper.createApi(ApiService.PaymentApi.class, ApiService.BASE_URL).getWechatPayInfo(prepay, token, sdkType).enqueue(new Callback<WeChatPayInfo>() {
            @Override
            public void onResponse(Call<WeChatPayInfo> call, Response<WeChatPayInfo> response) {
                // With a null callback the request still goes out and its response is dropped.
                if (callback == null) {
                    return;
                }
                WeChatPayInfo weChatPayInfo = response.body();
                if (weChatPayInfo == null) {
                    callback.onFailure(500, "");
                } else {
                    if (weChatPayInfo.isSuccess()) {
                        callback.onSuccess(weChatPayInfo);
                    } else {
                        // Example: code 4020 becomes 110, which is also logged at debug level;
                        // code 3000 or any other failure code becomes 401, with the server's
                        // message.
                        int code = weChatPayInfo.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, weChatPayInfo.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<WeChatPayInfo> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * Uses the same flow and code mapping as requestWeChatPay, but calls getAlipayInfo and returns
     * an AliPayInfo body.
     */
    public void requestAliPay(String prepay, String token, String sdkType,
                              final ApiCallback<AliPayInfo> callback) {
        HttpHelper.createApi(ApiService.PaymentApi.class, ApiService.BASE_URL).getAlipayInfo(prepay, token, sdkType).enqueue(new Callback<AliPayInfo>() {
            @Override
            public void onResponse(Call<AliPayInfo> call, Response<AliPayInfo> response) {
                if (callback == null) {
                    return;
                }
                AliPayInfo aliPayInfo = response.body();
                if (aliPayInfo == null) {
                    callback.onFailure(500, "");
                } else {
                    if (aliPayInfo.isSuccess()) {
                        callback.onSuccess(aliPayInfo);
                    } else {
                        int code = aliPayInfo.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, aliPayInfo.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<AliPayInfo> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * callback is used without a null check, so it must not be null. orderInfo is handed to the
     * AliPay builder unchanged.
     */
    public void payAlipayOrder(Activity activity, String orderInfo, final CommonCallback callback) {
        Logger.debug("payAlipayOrder");
        AliPay aliPay = new AliPay.AliPayBuilder().setActivity(activity).setPayInfo(orderInfo).build();
        aliPay.setListener(new AliPay.AliPayListener() {
            @Override
            public void onPaySuccess(String resultInfo) {
                Logger.debug("" + resultInfo);
                callback.onSuccess();
            }

            @Override
            public void onPayFailure(String resultInfo) {
                Logger.error("payAlipayOrder 支付失败 " + resultInfo);
                callback.onFailure(500, resultInfo);
            }

            @Override
            public void onPayProcessing(String resultInfo) {
                Logger.debug("payAlipayOrder " + "支付结果确认中" + resultInfo);
                // A result that is still being confirmed reaches onFailure with the same 500 as a
                // real failure; only resultInfo tells the two apart.
                callback.onFailure(500, resultInfo);
            }
        });
        // The listener is attached before startAliPay, so it is in place before the payment
        // begins.
        PaymentFacade.getInstance().startAliPay(aliPay);
    }

    /**
     * The seven order fields go to the builder unchanged, and none are checked here. callback is
     * used without a null check, so it must not be null.
     */
    public void payWeChatOrder(Activity activity, String appId, String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign, final CommonCallback callback) {
        if (isWeChatAvailable(activity)) {
            WeChatPayRequest request = new WeChatPayRequest.WeChatPayBuilder().setActivity(activity)
                    .setAppId(appId)
                    .setPartnerId(partnerId)
                    .setPrepayId(prepayId)
                    .setPackageValue(packageValue)
                    .setNonceStr(nonceStr)
                    .setTimeStamp(timeStamp)
                    .setSign(sign)
                    .build();
            request.setListener(new WeChatPayRequest.WeChatPayListener() {
                @Override
                public void onPaySuccess() {
                    Logger.debug("payWeiChatOrder onPaySuccess ");
                    callback.onSuccess();
                }

                @Override
                public void onPayFailure(int error) {
                    Logger.error("payWeiChatOrder onPayFailure " + error);
                    String msg = "";
                    switch (error) {
                        case BaseResp.ErrCode.ERR_OK:
                            msg = "";
                            break;
                        case BaseResp.ErrCode.ERR_USER_CANCEL:
                            msg = "";
                            break;
                        default:
                            msg = "";
                            break;
                    }
                    // The failure code passed on is the SDK's own error value, such as
                    // ERR_USER_CANCEL, not one of the server codes 110, 401 or 444.
                    callback.onFailure(error, msg);
                }
            });
            PaymentFacade.getInstance().startWeChatPay(request);
        } else {
            // When WeChat is missing or does not support the API, the SDK is never started and -2
            // is reported at once on the calling thread.
            callback.onFailure(-2, "");
        }
    }

    /**
     * Sends only orderId and no token, unlike the other payment requests. The reply uses the
     * shared code mapping.
     */
    public void queryPayStatus(String orderId, final ApiCallback<PayStatus> callback) {
        HttpHelper.createApi(ApiService.PaymentApi.class, ApiService.BASE_URL).getPayStatus(orderId).enqueue(new Callback<PayStatus>() {
            @Override
            public void onResponse(Call<PayStatus> call, Response<PayStatus> response) {
                if (callback == null) {
                    return;
                }
                PayStatus payStatus = response.body();
                if (payStatus == null) {
                    callback.onFailure(500, "");
                } else {
                    if (payStatus.isSuccess()) {
                        callback.onSuccess(payStatus);
                    } else {
                        int code = payStatus.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("查询支付状态，用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, payStatus.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayStatus> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * 请求取消支付
     */
    public void cancelPayStatus(String prepay, String token, String os, String ver,
                                final ApiCallback<PayStatus> callback) {
        // Sends prepay, token, os and ver; a successful PayStatus is passed whole to onSuccess,
        // and the rest follows queryPayStatus.
        HttpHelper.createApi(ApiService.PaymentApi.class, ApiService.BASE_URL).cancelPay(prepay, token, os, ver).enqueue(new Callback<PayStatus>() {
            @Override
            public void onResponse(Call<PayStatus> call, Response<PayStatus> response) {
                if (callback == null) {
                    return;
                }
                PayStatus payStatus = response.body();
                if (payStatus == null) {
                    callback.onFailure(500, "");
                } else {
                    if (payStatus.isSuccess()) {
                        callback.onSuccess(payStatus);
                    } else {
                        int code = payStatus.getCode() == 4020 ? 110 : 401;
                        if (code == 110) {
                            Logger.debug("取消支付状态，用户会话已过期，请重新登录");
                        }
                        callback.onFailure(code, payStatus.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<PayStatus> call, Throwable throwable) {
                Logger.error(throwable);
                if (callback != null) {
                    callback.onFailure(444, "");
                }
            }
        });
    }

    /**
     * Both checks must pass. An installed WeChat that fails isWXAppSupportAPI still makes
     * payWeChatOrder report -2. A new IWXAPI is created with the configured app id on every check.
     */
    protected boolean isWeChatAvailable(Context context) {
        //微信支付需要微信版本支持
        IWXAPI api = WXAPIFactory.createWXAPI(context, AppConfig.getWechatAppId());
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }
}
