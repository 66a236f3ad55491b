/*
 * Concrete game activity. It passes each Android lifecycle event and each activity result to
 * GameSdk after the superclass has handled it. It fulfils login and pay by calling GameSdk with
 * callbacks. Each callback outcome becomes a named message sent to the Unity game object through
 * SDKManager.
 */
package com.dalmero.game.combo;

import android.content.Intent;
import android.os.Bundle;

import com.dalmero.nativebridge.GameSdk;
import com.dalmero.nativebridge.listener.LoginCallback;
import com.dalmero.nativebridge.listener.PayDoneCallback;

public class NordaZaActivity extends SDKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs before GameSdk.onCreate. Both run after super.onCreate, which has already
		// registered this activity with SDKManager and sent the init-success message.
		GameSdk.init(getApplication().getApplicationContext());
		GameSdk.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GameSdk.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		GameSdk.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameSdk.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GameSdk.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		GameSdk.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameSdk.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GameSdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void login() {
		GameSdk.login(new LoginCallback() {
			@Override
			public void loginSuccess(String authInfo) {
				// authInfo is passed through unchanged as the message parameter.
				SDKManager.getInstance().SendMessageToUnity(SDKConstant.CALLBACK_LOGIN_SUCCESS, authInfo);
			}

			@Override
			public void loginFailure(int errorCode) {
				// errorCode is not forwarded, so Unity receives an empty parameter.
				SDKManager.getInstance().SendMessageToUnity(SDKConstant.CALLBACK_LOGIN_FAILURE, "");
			}
			@Override
			public void logoutCallback() {
				SDKManager.getInstance().SendMessageToUnity(SDKConstant.CALLBACK_LOGIN_LOGOUT, "");
			}
		});
	}

	@Override
	public void pay(String jsonString) {
		GameSdk.pay(jsonString, new PayDoneCallback() {
			@Override
			public void payDone(String status, String errorMsg) {
				// The status is matched exactly, so any value other than "success" or "fail" sends
				// no message to Unity.
				if (status.equals("success")) {
					SDKManager.getInstance().SendMessageToUnity(SDKConstant.CALLBACK_PAY_SUCCESS, "");
				} else if (status.equals("fail")) {
					SDKManager.getInstance().SendMessageToUnity(SDKConstant.CALLBACK_PAY_FAILURE, "");
				}
			}
		});
	}

}
