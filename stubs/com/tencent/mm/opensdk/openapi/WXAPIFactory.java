// Stand-in for the WeChat open SDK and the WeChat app (a sign-in and billing service that can't be had here).
// WeChat answers each request as the app would, with an intent to <package>.wxapi.WXEntryActivity (sign-in: a fresh
// auth code) or <package>.wxapi.WXPayEntryActivity (payment: always cancelled, so unpaid); handleIntent turns such an
// intent into the answer for the activity's handler.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String CODE = "_wxapi_sendauth_resp_token";
    private static final String STATE = "_wxapi_sendauth_resp_state";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {
        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, whereas the real SDK checks whether the WeChat app is installed.
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            // Always true here; the real SDK checks the installed WeChat version.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String activity;
            Intent answer = new Intent().putExtra(TYPE, req.getType());
            if (req instanceof SendAuth.Req) {
                activity = ".wxapi.WXEntryActivity";
                answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(CODE, "wx" + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(STATE, ((SendAuth.Req) req).state);
            } else if (req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                activity = ".wxapi.WXPayEntryActivity";
                answer.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                // Only sign-in and payment are answered here. Any other request, such as sharing,
                // returns false, where the real SDK would pass it on to WeChat.
                return false;
            }
            String pkg = context.getPackageName();
            answer.setComponent(new ComponentName(pkg, pkg + activity)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            final int type = intent == null ? 0 : intent.getIntExtra(TYPE, 0);
            if (type == 0) {
                return false;
            }
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(CODE);
                auth.state = intent.getStringExtra(STATE);
                resp = auth;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
        }
    }
}
