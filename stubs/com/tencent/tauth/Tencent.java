// Stand-in for the Tencent QQ SDK and the QQ app (a sign-in service that can't be had here): Tencent. createInstance
// makes it, isSessionValid tells whether signed in, login signs in and answers the listener with a new openid and
// token, logout signs out.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private String openId;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return openId != null;
    }

    /**
     * Answers at once with a random openid; the real SDK opens QQ first.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try {
            listener.onComplete(new JSONObject().put("openid", openId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", 7776000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public void logout(Context context) {
        openId = null;
    }
}
