package com.dalmero.base.support;

import com.dalmero.payment.PayEntryActivity;

/**
 * Activity to receive WXPay result.
 */
public class WXPayActivity extends PayEntryActivity {

}
