/*
 * Entry activity with no code of its own; all behaviour comes from WXPaySupportActivity.
 */
package com.dalmero.game.combo;

import com.dalmero.nativebridge.WXPaySupportActivity;

public class WXPayEntryActivity extends WXPaySupportActivity {
}
