package com.dalmero.nativebridge;

import com.dalmero.base.support.WXLoginEntryActivity;

/**
 * 微信登录回调Activity
 */
public class WXLoginSupportActivity extends WXLoginEntryActivity {
}
