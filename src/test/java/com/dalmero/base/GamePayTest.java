package com.dalmero.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalmero.base.ui.H5PaymentDialogFragment;
import com.dalmero.game.combo.SDKManager;
import com.dalmero.game.combo.wxapi.WXPayEntryActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.Map;

import standin.AccountServer;
import standin.StatCollector;

/** Unity's pay through the H5 payment dialog and the billing stand-ins, then account security. */
public class GamePayTest extends GameTest {

    /** Unity's pay, up to the payment page; gives the page's JS interface "GameboyPay". */
    private H5PaymentDialogFragment.JsPayInterface pay() throws InterruptedException {
        // Fee 6 under the title "gems"; the same order is used everywhere this helper is called.
        SDKManager.getInstance().pay("{\"title\":\"gems\",\"fee\":6}");
        WebView page = (WebView) view("h5PaymentDialog", R.id.webview_pay);
        ShadowWebView web = shadowOf(page);
        // The page is loaded with the order's prepay id in its URL.
        assertTrue(web.getLastLoadedUrl().contains("/api/pay/page?prepay_id="));
        H5PaymentDialogFragment.JsPayInterface js = (H5PaymentDialogFragment.JsPayInterface) web.getJavascriptInterface("GameboyPay");
        // The page names its callback; the dialog answers by loading "javascript:onInit({...})"
        // with the user's token.
        js.Init("onInit");
        idle();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:onInit({'token':'" + prefs.getToken() + "'"));
        return js;
    }

    private String prepayId() {
        return dialog("h5PaymentDialog").getArguments().getString("PRE_PAY_ID");
    }

    @Test
    public void payIsUnpaidUntilTheOrderIsPaidThenAccountSecurityOffersTheBindings() throws Exception {
        // Logged out, an empty order opens no dialog and sends Unity no OnPay message.
        SDKManager.getInstance().pay("");
        idle();
        assertFalse(showing("h5PaymentDialog"));
        assertTrue(UnityPlayer.messages.toString(), UnityPlayer.messages.stream().noneMatch(m -> m.contains("OnPay")));

        registerAndLogin("secret1");
        H5PaymentDialogFragment.JsPayInterface js = pay();
        // the token goes to the payment page's own host only, not to WeChat's pay page that it leads to
        WebView page = (WebView) view("h5PaymentDialog", R.id.webview_pay);
        // The page moves on to the WeChat pay host; a later Init must not hand that page the
        // token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb");
        js.Init("onInit");
        idle();
        assertFalse(shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        // WeChat: the charge request reaches the collector; WeChat answers cancelled to its pay entry activity
        js.Track("pay_start", "wechat");
        js.SelectPay("wechat");
        Intent[] answer = new Intent[1];
        await("WeChat pay", () -> (answer[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
        toast(""); // the cancelled answer reaches the page as a failure
        // Alipay answers cancelled
        js.SelectPay("alipay");
        toast("用户中途取消");
        // the page asks the result: unpaid
        js.PayResult(prepayId(), "");
        assertEquals("_GameRoot.OnPayFailure()", unity("_GameRoot.OnPayFailure("));
        closed("h5PaymentDialog");
        List<Map<String, String>> charges = StatCollector.received("track/log");
        // Event 4 with paystep 1 is the charge request.
        assertTrue(charges.stream().anyMatch(e -> "4".equals(e.get("event")) && "1".equals(e.get("paystep"))));

        // neither phone nor email is verified: account security offers both
        tap("accountSecurityDialog", R.id.tv_account_security_bind_phone);
        shown("bindPhoneDialog");
        tap("bindPhoneDialog", R.id.iv_close);

        // a paid order, here paid by the test, then the close button asks the status
        pay().Track("pay_start", "alipay");
        // Marks the order paid on the server directly, so closing the dialog finds it paid.
        AccountServer.markPaid(prepayId());
        tap("h5PaymentDialog", R.id.iv_close);
        unity("_GameRoot.OnPaySuccess(");
        // Paystep 2 is the charge success, sent in the background after OnPaySuccess.
        await("charge success", () -> StatCollector.received("track/log").stream()
                .anyMatch(e -> "4".equals(e.get("event")) && "2".equals(e.get("paystep"))));
        tap("accountSecurityDialog", R.id.iv_close);
        closed("accountSecurityDialog");
    }
}
