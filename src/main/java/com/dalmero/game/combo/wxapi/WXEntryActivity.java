/*
 * Empty subclass of WXLoginSupportActivity, declared in the wxapi subpackage.
 */
package com.dalmero.game.combo.wxapi;

import com.dalmero.nativebridge.WXLoginSupportActivity;

public class WXEntryActivity extends WXLoginSupportActivity {
}
