/*
 * Names used when messaging Unity: the receiving game object and the method names for init, login,
 * logout and payment results. UnitySendMessage looks up both by name, so each value must match the
 * Unity side exactly.
 */
package com.dalmero.game.combo;

public class SDKConstant {
	/** 回调对象名，须与Unity中接收消息的GameObject名一致 */
	public static final String CALLBACK_GAMEOBJECT_NAME = "_GameRoot";
	// 与unity交互接口
	/** 初始化SDK成功 */
	public static final String CALLBACK_INIT_SUCCESS = "OnInitSuccess";
	/** 登录成功 */
	public static final String CALLBACK_LOGIN_SUCCESS = "OnLoginSuccess";
	/** 登录失败 */
	public static final String CALLBACK_LOGIN_FAILURE = "OnLoginFailure";
	/** 登出成功 */
	public static final String CALLBACK_LOGIN_LOGOUT = "OnLoginlogout";

	/** 支付成功 */
	public static final String CALLBACK_PAY_SUCCESS = "OnPaySuccess";
	/** 支付失败 */
	public static final String CALLBACK_PAY_FAILURE = "OnPayFailure";
}
