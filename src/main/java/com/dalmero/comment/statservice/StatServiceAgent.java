/*
 * Static facade for the game statistics reporters. Most methods turn their input into one
 * StatServiceCenter.trackEvent call with twelve positional arguments: the event type code from the
 * enums below, then account, amount, payment and role fields, with zero or null where a field does
 * not apply. reportUpdateGameUserInfo saves the role JSON in AppPreferences under
 * KEY_CHARACTER_INFO, and both charge reporters read it back to attach role name, level and
 * server. A static timer holds the heartbeat between onStart and onStop. A static flag limits the
 * CPA register report to once per process.
 */
package com.dalmero.comment.statservice;

import android.text.TextUtils;

import com.dalmero.comment.AppContextHolder;
import com.dalmero.comment.prefs.AppPreferences;
import com.dalmero.comment.utils.Logger;
import com.dalmero.comment.utils.RepeatTimer;
import com.google.gson.Gson;

import java.util.HashMap;

public class StatServiceAgent {
    public static final String EVENT_API_REQUEST = "API网络请求";
    public static final String EVENT_GAME_WEB = "游戏Web页面";
    public static final String EVENT_PAYMENT = "支付页面";
    public static final String EVENT_GAME_JS = "GAME_JS_SDK";
    public static final String EVENT_PAYMENT_JS = "PAY_JS_SDK";
    public static final String EVENT_PAYMENT_WEB = "支付WEB页面";

	/**
	 * Holds the single heartbeat timer shared by all callers. It is null before the first start
	 * and after onStop.
	 */
	static RepeatTimer timer;

	static String LEVELUP = "levelup";
	String LOGIN = "login";
	/**
	 * Process-wide once flag for reportAppRegisterCpa. It is cleared after the first tracking call
	 * and never set back.
	 */
	static boolean isFirstCPA = true;


    /**
     * Codes sent as the third trackEvent argument. The numeric typeId is what gets sent, so
     * changing a typeId changes what is reported, while reordering the constants does not.
     */
    public enum GameEventType {
        HEART_BEAT(1),
        REGISTER(2),
        LOGIN(3),
        PAYMENT(4),
        DEVICE_ACTIVATE(5),
        UPDATE_USER_INFO(6);

        private int typeId;
        GameEventType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    /**
     * The typeId goes into the payment-type position of trackEvent; for example, ALIPAY sends 3.
     * Both charge reporters send 0 when no payment type is given.
     */
    public enum GamePaymentType {
        APPLE_PAY(1, "苹果支付"),
        WECHAT_PAY(2, "微信支付"),
        ALIPAY(3, "支付宝");
        private int typeId;
        private String typeName;

        GamePaymentType(int typeId, String typeName) {
            this.typeId = typeId;
            this.typeName = typeName;
        }

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Stage code for PAYMENT events: onChargeRequest sends 1 and onChargeSuccess sends 2.
     */
    public enum GamePayStep {
        PAY_CREATE(1),  // 创建订单
        PAY_SUCCESS(2); // 支付成功

        private int typeId;
        GamePayStep(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    public enum GameAccountType {
        REGISTERED(1),          // 自由注册
        WECHAT(2),              // 微信
        QQ(3);                  // QQ

        private int typeId;
        GameAccountType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }


	/**
	 * Only asks StatServiceCenter for this app's extra info ahead of use; no event is sent.
	 */
	public static void init(int appid){
		StatServiceCenter.getInstance().getAppExtraInfo(appid); //预请求附加信息
	}

    /**
     * Starts or restarts heartbeats for this app and user; pair it with onStop.
     */
    public static void onStart(final int appid, final String uid) {
        //start heartbeat timer
        startHeartbeat(appid, uid);
    }

    public static void onStop() {
        stopHeartbeatTimerAndTimerTask();
    }


    // 心跳包
    public static void startHeartbeat(final int appid, final String uid) {
        // Cancels any earlier timer first, so a second start leaves only the new timer in the
        // static field instead of dropping the old one unreferenced.
        stopHeartbeatTimerAndTimerTask();

        timer = new RepeatTimer();
        // The task captures appid and uid, so a different user needs another start. The schedule
        // gets a delay of 5*1000 = 5000 and a period of 5*60*1000 = 300000. Each run sends a
        // HEART_BEAT (type 1) event with every other argument zero or null.
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.HEART_BEAT.getTypeId(), null, 0 , 0, 0, 0, null, null, 0, null);
            }
        }, 5* 1000, 5*60*1000);
    }

    private static void stopHeartbeatTimerAndTimerTask() {
        // Does nothing when no timer exists. Clearing the field lets the next start create a fresh
        // timer.
        if( timer != null ) {
            timer.cancel();
            timer = null;
        }
    }


    // 错误日志
    public static void reportError(String tag, String message) {
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put("message", message);
    }

    // 注册
    public static void reportRegister(int appid, String uid, String accountType, GameAccountType gameAccountType) {
        Logger.debug("reportRegister " + uid);
        // gameAccountType must not be null, since its typeId is read directly. It is sent in the
        // fifth argument of a REGISTER (type 2) event.
        StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.REGISTER.getTypeId(), null, gameAccountType.getTypeId(), 0, 0, 0, null, null, 0, null);
    }

    // 第三方注册 CPA 归因，仅首次调用生效
    public static void reportAppRegisterCpa(String app) {
        // After the first call, later calls only log and return. The flag is cleared only after
        // trackRegistEvent returns, so if that call throws, the next call tries again.
        if(!isFirstCPA)
        {
            Logger.debug("重复触发 AD CPA, 忽略该行为");
            return;
        }
        Logger.debug("reportAppRegisterCpa " + app);
        com.nordaza.statservice.StatService.trackRegistEvent(AppContextHolder.getAppContext());
        isFirstCPA = false;
    }

    // 登录
    public static void reportLogin(int appid, String uid, String accountId, int userType) {
        Logger.debug("reportAppRegisterCpa " + uid);
        // Unlike the CPA register report, the login goes to the external StatService on every
        // call. It is then also tracked as a LOGIN (type 3) event, with userType in the fifth
        // argument.
        com.nordaza.statservice.StatService.trackLoginEvent(AppContextHolder.getAppContext());

        StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.LOGIN.getTypeId(), null, userType, 0, 0, 0, null, null, 0, null);
    }

    // 玩家角色信息
    public static void reportUpdateGameUserInfo(int appid, String uid, String info) {
        Logger.debug("reportUpdateGameUserInfo " + uid);
		CharacterInfo gameUserInfo = null;
		try {
            // A malformed string is logged and leaves gameUserInfo null, so no event is sent. Gson
            // also yields null for a null string.
            gameUserInfo = new Gson().fromJson(info, CharacterInfo.class);
		}
		catch (Exception e) {
			Logger.error(e);
			Logger.error("reportUpdateGameUserInfo fromJson gameUserInfoStr error");
		}
        if(gameUserInfo != null) {
            java.lang.String type = gameUserInfo.getType();
            java.lang.String uactor = null;
            int ulevel = 0;
            java.lang.String userver = null;
            CharacterInfo.ValueBean ginfo = gameUserInfo.getValue();
            // Role name, server and level stay null, null and 0 when the JSON has no value object.
            if(ginfo != null) {
                uactor = ginfo.getName();
                userver = ginfo.getServer();
                ulevel = ginfo.getLevel();

				// The raw string is stored only when it has a value object, for the charge
				// reporters to read back later. Otherwise, earlier stored info is kept.
				AppPreferences.getInstance().put("KEY_CHARACTER_INFO", info);
            }
            // Sends UPDATE_USER_INFO (type 6) with the JSON's type string as the fourth argument.
            StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.UPDATE_USER_INFO.getTypeId(), type, 0, 0, 0, 0, null, uactor, ulevel, userver);
        }
    }

    // 创建、提交订单
    public static void onChargeRequest(int appid, String uid, String orderId, String extra, double paymentAmount, GamePaymentType paymentType) {
        Logger.debug("onChargeRequest uid=" + uid + " orderId=" + orderId + " paymentAmount=" + paymentAmount);

		// Reads the info last saved by reportUpdateGameUserInfo. An empty result skips parsing. A
		// parse failure is logged and leaves the role fields empty, but the event is still sent.
		String info = AppPreferences.getInstance().get("KEY_CHARACTER_INFO", "", String.class);
		CharacterInfo gameUserInfo = null;
		if (!TextUtils.isEmpty(info)) {
			try {
				gameUserInfo = new Gson().fromJson(info, CharacterInfo.class);
			}
			catch (Exception e) {
				Logger.error(e);
				Logger.error("onChargeSuccess fromJson gameUserInfoStr error");
			}
		}
		String uactor = null;
        int ulevel = 0;
		String userver = null;
		if(gameUserInfo != null) {
			if (gameUserInfo.getValue() != null) {
				uactor = gameUserInfo.getValue().getName();
				userver = gameUserInfo.getValue().getServer();
				ulevel = gameUserInfo.getValue().getLevel();
			}
		}
        String subEvent = paymentType == null ? null : paymentType.getTypeName();
        // A null payment type is sent as 0; for example, WECHAT_PAY sends 2. The event is PAYMENT
        // (4) with step PAY_CREATE (1), carrying the amount and order id.
        int payType = paymentType == null ? 0 : paymentType.getTypeId();
        StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.PAYMENT.getTypeId(), null, 0, paymentAmount, payType, GamePayStep.PAY_CREATE.getTypeId(),
                orderId, uactor, ulevel, userver);
	}

	// 支付成功
	public static void onChargeSuccess(int appid, String uid, String orderId, double paymentAmount, GamePaymentType paymentType) {
        Logger.debug("onChargeSuccess uid=" + uid + " orderId=" + orderId + " paymentAmount=" + paymentAmount);

		// Same role lookup as onChargeRequest. The event differs only in carrying step PAY_SUCCESS
		// (2).
		String info = AppPreferences.getInstance().get("KEY_CHARACTER_INFO", "", String.class);
		CharacterInfo gameUserInfo = null;
		if (!TextUtils.isEmpty(info)) {
			try {
				gameUserInfo = new Gson().fromJson(info, CharacterInfo.class);
			}
			catch (Exception e) {
				Logger.error(e);
				Logger.error("onChargeSuccess fromJson gameUserInfoStr error");
			}
		}
        String uactor = null;
        int ulevel = 0;
		String userver = null;

		if(gameUserInfo != null) {
			if (gameUserInfo.getValue() != null) {
				uactor = gameUserInfo.getValue().getName();
				userver = gameUserInfo.getValue().getServer();
				ulevel = gameUserInfo.getValue().getLevel();
			}
		}

        int payType = paymentType == null ? 0 : paymentType.getTypeId();

        StatServiceCenter.getInstance().trackEvent(appid, uid, GameEventType.PAYMENT.getTypeId(), null, 0, paymentAmount, payType, GamePayStep.PAY_SUCCESS.getTypeId(),
                orderId, uactor, ulevel, userver);
    }
}
