// Stand-in for the Tencent QQ SDK and the QQ app (a sign-in service that can't be had here; obfuscated names as the
// code calls them): Tencent. a(appId, context) creates it, a() tells whether signed in, a(activity, scope, listener)
// signs in and answers the listener with a new openid and token, a(activity) signs out.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class c {
    private String openId;

    public static c a(String appId, Context context) {
        return new c();
    }

    public boolean a() {
        return openId != null;
    }

    public int a(Activity activity, String scope, b listener) {
        openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        try {
            listener.a(new JSONObject().put("openid", openId)
                    .put("access_token", UUID.randomUUID().toString().replace("-", "")).put("expires_in", 7776000));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return 0;
    }

    public void a(Activity activity) {
        openId = null;
    }
}
