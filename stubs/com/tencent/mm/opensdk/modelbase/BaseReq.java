// Stand-in for the WeChat open SDK (a sign-in and billing service that can't be had here): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
