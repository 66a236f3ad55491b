/*
 * Empty subclass of WXPaySupportActivity, declared in the wxapi subpackage.
 */
package com.dalmero.game.combo.wxapi;

import com.dalmero.nativebridge.WXPaySupportActivity;

public class WXPayEntryActivity extends WXPaySupportActivity {
}
