/*
 * Receives WeChat SDK callbacks: each launch intent, first or new, goes to the IWXAPI handler,
 * which calls back onReq or onResp on this activity. For an authorization response, onResp posts a
 * LoginEvent with the returned code on the default EventBus for subscribers elsewhere. The
 * activity finishes after every response, whatever its type. The API instance is created in
 * onCreate and detached in onDestroy.
 */
package com.dalmero.base.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalmero.base.events.LoginEvent;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXLoginEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d("WXEntryActivity onCreate");
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConfig.WX_APP_ID);
        api.handleIntent(this.getIntent(), this);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("WXEntryActivity onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq baseReq) {
        Logger.d("WXEntryActivity onReq");
    }
    @Override
    public void onResp(BaseResp resp) {
        Logger.d("onWXResp, errCode = " + resp.errCode);
        Logger.d("onWXResp, getType() = " + resp.getType());

        // Only authorization responses are cast to SendAuth.Resp below; other types go straight to
        // finish.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            String result;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = "微信授权取消";
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    result = "微信授权被拒绝";
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    result = "微信授权完成";
                    break;
                default:
                    result = "微信授权失败 " + resp.errCode;
                    break;
            }
            // The code is read and posted for every errCode, including cancel and denial; the
            // result text is used only for logging.
            String code = ((SendAuth.Resp) resp).code;
            Logger.d(result);
            LoginEvent wechatLoginEvent = new LoginEvent(LoginEvent.Type.RECEIVE_WECHAT_AUTH_CODE, code);
            EventBus.getDefault().post(wechatLoginEvent);
        }
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) api.detach();
    }
}
