package com.dalmero.nativebridge;

import com.dalmero.base.support.WXPayActivity;

/**
 * 微信支付回调Activity
 */
public class WXPaySupportActivity extends WXPayActivity {
}
