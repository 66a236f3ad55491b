/*
 * Base activity that, on creation, registers itself as the target that SDKManager routes login and
 * pay to, then tells Unity that init succeeded.
 */
package com.dalmero.game.combo;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * sdk调用的Activity统一基类，所有具体sdk调用的平台Activity均继承于此
 */
abstract public class SDKActivity extends UnityPlayerActivity implements ISDK {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKManager.getInstance().sdkActivity = this;
		// 初始化成功回调
		SDKManager.getInstance().SendMessageToUnity(
				SDKConstant.CALLBACK_INIT_SUCCESS, "");
	}
}
