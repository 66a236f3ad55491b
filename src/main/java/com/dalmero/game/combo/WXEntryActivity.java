/*
 * Entry activity with no code of its own; all behaviour comes from WXLoginSupportActivity.
 */
package com.dalmero.game.combo;

import com.dalmero.nativebridge.WXLoginSupportActivity;

public class WXEntryActivity extends WXLoginSupportActivity {
}
