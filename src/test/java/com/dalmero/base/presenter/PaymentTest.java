package com.dalmero.base.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalmero.base.account.ApiService;
import com.dalmero.base.account.PayService;
import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.WeChatPayInfo;
import com.dalmero.base.contract.AccountContract.AccountView;
import com.dalmero.base.contract.PaymentContract.PaymentView;
import com.dalmero.game.combo.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import standin.AccountServer;

/** The pay info for the game's prepay, the WeChat and Alipay channels and the order's status, as the H5 page runs them. */
public class PaymentTest extends ServerTest {
    private static final String PREPAY = "{\"title\":\"60 钻石\",\"fee\":6}";
    private final List<Object> objects = new ArrayList<>();
    private PayPresenter pay;

    /** The pay info the game's pay opens the payment page with. */
    private PayInfo.ResultBean payInfo() throws Exception {
        register("secret1");
        new CorePresenter(1, "", new SdkRepository(), recording(AccountView.class)).setUserEmail(PREPAY);
        await("showPayInfo");
        PayInfo.ResultBean info = ((PayInfo) objects.remove(0)).getResult();
        pay = new PayPresenter(new PayService(), recording(PaymentView.class));
        return info;
    }

    @Test
    public void payInfoNamesTheOrderAndItsPage() throws Exception {
        PayInfo.ResultBean info = payInfo();
        assertEquals("60 钻石", info.getTitle());
        assertEquals(6.0, info.getFee_pay(), 0);
        assertTrue(info.getSelect_url().startsWith(ApiService.BASE_URL + "pay/page?prepay_id="));
    }

    @Test
    public void weChatPayIsCancelledAndTheOrderStaysUnpaid() throws Exception {
        String prepayId = payInfo().getPrepay_id();
        pay.createOrder(PREPAY, "app"); // the page's SelectPay("wechat")
        await("showWechatInfo");
        pay.payWithWechat((WeChatPayInfo) objects.remove(0));
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).create();
        await("showPaymentFailure");

        pay.queryPayStatus(prepayId); // the page's PayResult
        await("showPayStatus");
        assertEquals("fail", ((PayStatus) objects.remove(0)).getResult().getStatus());
        pay.cancelOrder(PREPAY);
        await("showCancelStatus");
    }

    @Test
    public void alipayIsCancelledAndTheOrderStaysUnpaid() throws Exception {
        String prepayId = payInfo().getPrepay_id();
        pay.fetchPayInfo(PREPAY, "app"); // the page's SelectPay("alipay")
        await("showAlipayInfo");
        pay.payWithAlipay((AliPayInfo) objects.remove(0));
        assertEquals("showPaymentUrl[用户中途取消]", await("showPaymentUrl"));
        pay.queryPayStatus(prepayId);
        await("showPayStatus");
        assertEquals("fail", ((PayStatus) objects.remove(0)).getResult().getStatus());
    }

    @Test
    public void anOrderThatTheTestPaysEndsPaid() throws Exception {
        String prepayId = payInfo().getPrepay_id();
        AccountServer.markPaid(prepayId);
        pay.queryPayStatus(prepayId);
        await("showPayStatus");
        PayStatus status = (PayStatus) objects.remove(0);
        assertTrue(status.isSuccess());
        assertEquals("success", status.getResult().getStatus());
        pay.cancelOrder(PREPAY);
        assertEquals("showOrderId[订单已支付]", await("showOrderId"));
    }

    /** A recording view that also keeps the bean each call hands it. */
    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type) {
        T recorder = view(type);
        InvocationHandler handler = Proxy.getInvocationHandler(recorder);
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (args != null && args[0] != null && args[0].getClass().getPackage().getName().endsWith(".bean")) {
                objects.add(args[0]);
            }
            return handler.invoke(proxy, method, args);
        });
    }
}
