package com.dalmero.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * funcation：游戏功能支持接口
 * <p/>
 * 这里只用注解的方式来涵盖SDK支持的对应行为。
 */


@Retention(RetentionPolicy.SOURCE)
public @interface GameSdkSupport {

    /**
     * SDK初始化时调用
     */
    String SDK_INIT_CALL = "init";

    /**
     * SDK初始化后回调的API名称
     */
    String SDK_INIT_CALL_BACK = "initCallback";

    /**
     * SDK登录时调用
     */
    String SDK_LOGIN_CALL = "login";

    /**
     * SDK登出时调用
     */
    String SDK_LOGIN_OUT_CALL = "logout";

    /**
     * SDK支付时调用
     */
    String SDK_PAY_CALL = "pay";

    /**
     * SDK上报游戏用户信息时调用
     */
    String SDK_TRACK_CALL = "track";
}
