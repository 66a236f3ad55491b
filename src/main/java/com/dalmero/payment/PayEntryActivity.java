/*
 * Receives WeChat callbacks for a pending payment and passes them to the WeChatPayRequest held by
 * WeChatPayManager. onCreate and onNewIntent give the incoming intent to that request's IWXAPI,
 * which calls back into onReq or onResp. Each callback looks the request up again and forwards the
 * event. The activity finishes at once when no request is pending, and after every response.
 */
package com.dalmero.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class PayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;
    private WeChatPayRequest payRequest;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payRequest = WeChatPayManager.getInstance().getPayRequest();
        // Without a pending request there is no IWXAPI to parse the intent, so the activity
        // closes.
        if(payRequest != null){
            wxApi = payRequest.api;
            wxApi.handleIntent(getIntent(), this);
        }else{
            Log.e("PayEntryActivity","onCreate weChatPayReq is null.");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent; wxApi is null only when onCreate found no
        // request.
        setIntent(intent);
        if (wxApi != null) {
            wxApi.handleIntent(intent, this);
        }
    }

    // 微信发送请求到第三方应用时，会回调此方法
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("PayEntryActivity", "PayEntryActivity onReq type = " + baseReq.getType());
        payRequest = WeChatPayManager.getInstance().getPayRequest();
        if(payRequest != null){
            payRequest.handleReq(baseReq);
        }else{
            Log.e("PayEntryActivity","onReq weChatPayReq is null.");
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调此方法
    @Override
    public void onResp(BaseResp resp) {
        Log.d("PayEntryActivity", "PayEntryActivity onResp type = " + resp.getType());
        payRequest = WeChatPayManager.getInstance().getPayRequest();
        if(payRequest != null){
            payRequest.handleResp(resp);
        }else{
            Log.e("PayEntryActivity","onResp weChatPayReq is null.");
        }
        // Runs whether or not a request was found, so each response closes this activity.
        this.finish();
    }
}
