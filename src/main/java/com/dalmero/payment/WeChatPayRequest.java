/*
 * Wraps one WeChat Pay order for the WeChat open SDK. WeChatPayBuilder collects the order fields
 * and builds an instance. sendPayRequest packs those fields into a PayReq and sends it through the
 * IWXAPI. handleResp turns the SDK's pay response into a WeChatPayListener call. The listener must
 * be set with setListener before the response arrives; otherwise the result is only logged.
 */
package com.dalmero.payment;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayRequest {
    private static final String TAG = WeChatPayRequest.class.getSimpleName();

    /**
     * Receives the pay outcome; while it is null, responses are logged and dropped.
     */
    private WeChatPayListener listener;
    private Activity activity;

    private String appId;
    private String partnerId;
    private String prepayId;
    private String packageValue;
    private String nonceStr;
    private String timeStamp;
    private String sign;

    /**
     * Created once by initApi and then used both for registration and for sending the request.
     */
    IWXAPI api;

    public WeChatPayRequest(Activity activity) {
        this.activity = activity;
        initApi();
    }

    /**
     * Creates and registers the API only if none exists yet, so repeated calls reuse the first
     * instance.
     */
    private void initApi() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity, appId);
            api.registerApp(appId);
        }
    }

    public void sendPayRequest() {
        WXAPIFactory.createWXAPI(activity, appId);
        api.registerApp(appId);
        PayReq request = new PayReq();
        request.appId = appId;
        request.partnerId = partnerId;
        request.prepayId= prepayId;
        // Falls back to "Sign=WXPay" when packageValue is null; since the builder already defaults
        // to that value, this only applies after setPackageValue(null).
        request.packageValue = packageValue != null ? packageValue : "Sign=WXPay";
        request.nonceStr= nonceStr;
        request.timeStamp= timeStamp;
        request.sign= sign;

        api.sendReq(request);
    }

    /**
     * Returns this so the call can be chained directly after build().
     */
    public WeChatPayRequest setListener(WeChatPayListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Incoming requests are only logged; nothing is forwarded to the listener.
     */
    public void handleReq(BaseReq baseReq) {
        Log.d(TAG, "WeChat onReq baseReq.getType : " + baseReq.getType());
    }

    public void handleResp(BaseResp resp) {
        // 根据微信返回的支付结果通知监听者
        Log.d(TAG, "WeChat onResp resp.getType : " + resp.getType());
        // Only pay responses are handled; responses of any other type are logged and ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX)  {
            Log.d(TAG, "onPayFinish,errCode=" + resp.errCode);
            if (listener != null) {
                // errCode 0 means success; any nonzero code is passed to onPayFailure unchanged.
                if(resp.errCode == 0){
                    listener.onPaySuccess();
                }else{
                    listener.onPayFailure(resp.errCode);
                }
            }
        }
    }

    /**
     * Collects the order fields with chained setters; every field except packageValue starts as
     * null.
     */
    public static class WeChatPayBuilder {
        private Activity activity;
        private String appId;
        private String partnerId;
        private String prepayId;
        /**
         * Default package value, used unless setPackageValue replaces it.
         */
        private String packageValue = "Sign=WXPay";
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public WeChatPayBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public WeChatPayBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public WeChatPayBuilder setPartnerId(String partnerId) {
            this.partnerId = partnerId;
            return this;
        }

        public WeChatPayBuilder setPrepayId(String prepayId) {
            this.prepayId = prepayId;
            return this;
        }

        public WeChatPayBuilder setPackageValue(String packageValue) {
            this.packageValue = packageValue;
            return this;
        }

        public WeChatPayBuilder setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
            return this;
        }

        public WeChatPayBuilder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public WeChatPayBuilder setSign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * Creates the request with the collected activity, then copies each order field in
         * directly, since WeChatPayRequest has no setters for them.
         */
        public WeChatPayRequest build() {
            WeChatPayRequest weChatPayRequest = new WeChatPayRequest(activity);
            weChatPayRequest.appId = appId;
            weChatPayRequest.partnerId = partnerId;
            weChatPayRequest.prepayId = prepayId;
            weChatPayRequest.packageValue = packageValue;
            weChatPayRequest.nonceStr = nonceStr;
            weChatPayRequest.timeStamp = timeStamp;
            weChatPayRequest.sign = sign;
            return weChatPayRequest;
        }
    }

    /**
     * Pay outcome listener; onPayFailure receives the raw nonzero errCode from the WeChat
     * response.
     */
    public interface WeChatPayListener {
        void onPaySuccess();
        void onPayFailure(int errCode);
    }
}
