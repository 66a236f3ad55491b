/*
 * Shows a payment dialog that hosts a WebView with the page named by the "selectUrl" argument and
 * connects that page to native payment calls. The page reaches the fragment through a JavaScript
 * object named "GameboyPay": Init sends the page a token and order data, SelectPay asks the
 * presenter for wechat or alipay payment info, and PayResult or the close icon starts a pay-status
 * query. The presenter answers through the PaymentView callbacks. showPayStatus and showPayError
 * both end in finishPayment, which reports stats, posts a StringHolder on EventBus and dismisses
 * the dialog. The WebViewClient sends payment-app URL schemes to external activities and adds a
 * Referer when it loads wx.tenpay.com pages.
 */
package com.dalmero.base.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalmero.base.R;
import com.dalmero.base.contract.PaymentContract;
import com.dalmero.base.account.PayService;
import com.dalmero.base.presenter.PayPresenter;
import com.dalmero.base.bean.AliPayInfo;
import com.dalmero.base.bean.PayInfo;
import com.dalmero.base.bean.PayStatus;
import com.dalmero.base.bean.WeChatPayInfo;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.events.StringHolder;
import com.dalmero.comment.GameWebView;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.statservice.StatServiceAgent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class H5PaymentDialogFragment extends BaseDialogFragment
        implements View.OnClickListener, PaymentContract.PaymentView {
    /**
     * onCreateView applies this to both outside touches and back presses. With false, the dialog
     * closes only where the code calls dismissAllowingStateLoss.
     */
    private boolean cancelable = false;
    /**
     * Set by setPresenter, or created lazily in onCreateView or onViewStateRestored. The bridge
     * methods and callbacks use it without a null check.
     */
    private PaymentContract.PaymentPresenter presenter;
    private GameWebView webView;
    private String selectUrl;//支付方式列表链接
    private ProgressBar progressBar;//加载进度条
    /**
     * Sent to the page as 'prepay' and passed to the presenter as the order data when payment info
     * is requested.
     */
    private String prepayInfo;
    /**
     * Joined into the JavaScript argument object without quotes, so whatever string it holds
     * becomes script source.
     */
    private String supportNativeSdk;//true/false, 是否支持直接调用SDK
    /**
     * Read again from the arguments in reportPayTypeSelected, which overwrites this value.
     */
    private String payInfoJson;//获取到的支付信息字符串

    /**
     * Set only when the page calls Track("pay_start", ...). If that never happens it stays null
     * and is passed as null to the charge stats.
     */
    StatServiceAgent.GamePaymentType paymentType;
    /**
     * Filled from the parsed PayInfo in reportPayTypeSelected and reused by reportPayResult. It is
     * 0.0 if Track was never called.
     */
    double payFee;

    public static H5PaymentDialogFragment newInstance() {
        return new H5PaymentDialogFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribing only between onStart and onStop ties event delivery to the visible lifetime.
        // The isRegistered check avoids EventBus throwing on a second register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentEvent(StringHolder event) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The view is detached before destroy(), and the field is nulled so a runnable still
        // queued by invokeJsFunction sees null and does nothing.
        if (webView != null) {
            webView.setKeepScreenOn(false);
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_h5_payment, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_web);

        // Requires fragment arguments. Any missing key comes back as null.
        selectUrl = getArguments().getString("selectUrl");
        prepayInfo = getArguments().getString("prepayInfo");
        supportNativeSdk = getArguments().getString("supportNativeSDK");
        payInfoJson = getArguments().getString("payInfoJsonString");

        // Done here, before DialogFragment installs the returned view as the dialog content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(cancelable);
        this.setCancelable(cancelable);

        // The WebView height is a fraction of the screen height. For example, a 2000 px tall
        // portrait screen gives 0.65 × 2000 = 1300 px, and a 1080 px tall landscape screen gives
        // 0.9 × 1080 = 972 px.
        int situation = getResources().getConfiguration().orientation;
        int height;
        if (situation == Configuration.ORIENTATION_LANDSCAPE) {
            height = (int) (0.9 * getHostActivity().getResources().getDisplayMetrics().heightPixels);
        } else {
            height = (int) (0.65 * getHostActivity().getResources().getDisplayMetrics().heightPixels);
        }

        // An injected presenter from setPresenter is kept. Otherwise one is created here.
        if (presenter == null) {
            presenter = new PayPresenter(new PayService(), this);
        }

        webView = (GameWebView) view.findViewById(R.id.webview_pay);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        webView.setLayoutParams(params);

        // The client and JavaScript bridge are installed before the first loadUrl, so the first
        // page can already call GameboyPay.
        setupWebView();

        // With no URL the WebView stays blank. The dialog remains open until the close icon is
        // tapped.
        if (TextUtils.isEmpty(selectUrl)) {
            String errorMessage = "支付链接异常，请关闭支付窗口后重试。";
            showToast(errorMessage);
            String category = "支付页面";
            reportStatError(category, errorMessage);
        } else {
            webView.loadUrl(selectUrl);
        }

        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("H5PaymentDialogFragment onViewStateRestored");
        if (presenter == null) {
            presenter = new PayPresenter(new PayService(), this);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // called in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    WebViewClient webViewClient = new WebViewClient() {

        // Starts true and turns false after the first wx.tenpay.com URL is wrapped in a script
        // page on 4.4.3/4.4.4. Later such URLs are loaded directly.
        boolean redirectPending = true;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.d("shouldOverrideUrlLoading " + url);
            boolean handled = true;

            // If no installed app handles the scheme, startActivity throws. The catch then shows a
            // toast, reports a stat error and opens an alert.
            if (url.startsWith("weixin://")) { //微信支付
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    showToast("该手机没有安装微信");
                    reportStatError("支付页面", "微信支付失败，该手机没有安装微信");
                    new AlertDialog.Builder(getHostActivity())
                            .setTitle("支付中心")
                            .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {//支付宝
                try {
                    getHostActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    Logger.d("启动支付宝失败，换成网页支付");
                }
            } else if (url.startsWith("http") || url.startsWith("https")) {
                if (url.contains("wx.tenpay.com")) {
                    // Falls back to AppConfig.BASE_URL. When selectUrl is set, only its scheme and
                    // host are used, so the path and query are dropped.
                    String Referer = AppConfig.BASE_URL;
                    if(!TextUtils.isEmpty(selectUrl)) {
                        Uri uri = Uri.parse(selectUrl);
                        Referer = uri.getScheme() + "://" + uri.getHost();
                    }
                    Logger.d("referer=" + Referer);
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        // on 4.4.3/4.4.4 the redirect is done by a script page with the referer as base URL
                        if(redirectPending) {
                            // The script page is loaded with Referer as its base URL, so the
                            // redirect to url starts from that origin. Returning false below also
                            // lets the WebView continue with url itself.
                            String Html = "<script>window.location.href=\"" + url + "\";</script>";
                            view.loadDataWithBaseURL(Referer, Html, "text/html", "utf-8", null);
                            redirectPending = false;
                        }
                        handled = false;
                    } else {
                        // On other releases the Referer is sent as an explicit header. handled
                        // stays true, so the default load without the header is skipped.
                        Map<String, String> extraHeaders = new HashMap<>(1);
                        extraHeaders.put("Referer", Referer);
                        view.loadUrl(url, extraHeaders);
                    }
                } else {
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            String errorMessage = "onReceivedError failingUrl: " + failingUrl + "\n" + "errorCode: " + errorCode + " description: " + description;
            Logger.e(errorMessage);
            String category = "支付WEB页面";
            reportStatError(category, "onReceivedError=" + errorMessage);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is also hidden at 100% progress. hideProgressBar does nothing when the bar
            // is already gone, so calling it twice is harmless.
            hideProgressBar();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            cancelPayOrder();
        }
    }

    /**
     * Does not cancel directly; it queries the pay status. The result reaches finishPayment, where
     * reportPayResult cancels the order unless the status is success, and then the dialog is
     * dismissed.
     */
    private void cancelPayOrder() {
        String prepay_id = getArguments().getString("PRE_PAY_ID");
        presenter.queryPayStatus(prepay_id);
    }

    @Override
    public void setPresenter(PaymentContract.PaymentPresenter myPresenter) {
        presenter = myPresenter;
    }

    @Override
    public boolean isActive() {
        // The presenter and Init use this to skip UI work once the fragment is detached.
        return isAdded();
    }

    @Override
    public void onPaymentDone() {
        String errorMessage = "登录过期，请重新登录";
        showToast(errorMessage);

        ControlEvent event = new ControlEvent(777);
        EventBus.getDefault().post(event);
        // dismissAllowingStateLoss is used because callbacks can arrive after the state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void showWeChatPayInfoError(String message) {
        showToast(message);

        String category = "API网络请求";
        reportStatError(category, "WeChatPayInfoFail" + message);
    }

    @Override
    public void showWechatInfo(WeChatPayInfo wechatPayInfo) {
        Logger.d("showGetWeChatInfoSuccess ");

        // On success, the payment info goes straight back to the presenter to start the payment.
        presenter.payWithWechat(wechatPayInfo);
    }

    @Override
    public void showAliPayInfoError(String message) {
        showToast(message);

        String category = "API网络请求";
        reportStatError(category, "AliPayInfoFail" + message);
    }

    @Override
    public void showAlipayInfo(AliPayInfo alipayInfo) {
        Logger.d("showGetAliPayInfoSuccess ");

        presenter.payWithAlipay(alipayInfo);
    }

    @Override
    public void showCancelError(String message) {//cancel pay order
        // Cancel results are only logged. By this point finishPayment has already dismissed the
        // dialog.
        Logger.d("showCancelPayOrderFail " + message);
    }

    @Override
    public void showCancelStatus(PayStatus payStatus) {//cancel pay order
        // Stays "unknown" when the response or its result is null.
        String status = "unknown";
        if (payStatus != null && payStatus.getResult() != null) {
            status = payStatus.getResult().getStatus_message();
        }
        Logger.d("showCancelPayOrderDone " + status);
    }

    @Override
    public void showWeChatPayFailure(String errorMessage) {
        showToast(errorMessage);
    }

    @Override
    public void showAliPayFailure(String errorMessage) {
        showToast(errorMessage);
    }

    @Override
    public void onPaymentStarted() {
    }

    @Override
    public void showPayStatus(PayStatus payStatus) {
        // A missing response is routed through showPayError so listeners still get a result event.
        if (payStatus == null || payStatus.getResult() == null) {
            Logger.d("H5PaymentDialogFragment showPayStatus payStatus is null");
            showPayError("query payStatus response is null");
            return;
        }

        String prepayId = payStatus.getResult().getPrepay_id();
        Logger.d("H5PaymentDialogFragment showPayStatus " + prepayId);
        finishPayment(prepayId, payStatus);
    }

    @Override
    public void showPayError(String message) {
        showToast(message);
        String prepayId = getArguments().getString("PRE_PAY_ID");
        String category = "支付页面";
        reportStatError(category, " showQueryPayStatusFailed:" + message + " prepay_id=" + prepayId);
        // Builds a failure status with the same shape as a real response. Because success is false
        // and status is "unknown", reportPayResult cancels the order, and listeners get JSON they
        // can parse the same way.
        PayStatus payStatus = new PayStatus();
        payStatus.setCode(4000);
        payStatus.setSuccess(false);
        payStatus.setMessage(message);
        PayStatus.ResultBean result = new PayStatus.ResultBean();
        result.setPrepay_id(prepayId);
        result.setStatus("unknown");
        result.setStatus_message(message);
        payStatus.setResult(result);
        finishPayment(prepayId, payStatus);
    }

    private void finishPayment(String prepayId, PayStatus payStatus) {
        // Order of steps: stats and the possible cancel first, then the event, then dismiss. The
        // event's value is the prepay id and its tag is the status JSON.
        reportPayResult(prepayId, payStatus);
        StringHolder stringHolder = new StringHolder();
        stringHolder.setValue(prepayId);
        try {
            Gson gson = new Gson();
            String payStatusString = gson.toJson(payStatus, PayStatus.class);
            // If Gson throws, the tag stays unset but the event is still posted.
            stringHolder.setTag(payStatusString);
        } catch (Exception e) {
            Logger.e(e);
        }
        EventBus.getDefault().post(stringHolder);
        dismissAllowingStateLoss();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        // SINGLE_COLUMN together with overview mode fits the page to the width of the dialog.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Only the @JavascriptInterface methods of JsPayInterface can be called from the page.
        // They run on the WebView's bridge thread, not the main thread.
        webView.addJavascriptInterface(new JsPayInterface(), "GameboyPay");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(getHostActivity());
                b.setTitle("提示");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                final AlertDialog mDialog = b.create();
                mDialog.show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    hideProgressBar();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    private void hideProgressBar() {
        if (progressBar != null && progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public class JsPayInterface {
        @JavascriptInterface
        public void Init(String callbackFunctionName) {
            // An empty name is reported, but the callback is still invoked when the fragment is
            // added.
            if (TextUtils.isEmpty(callbackFunctionName)) {
                reportStatError("PAY_JS_SDK", "Init callbackFunctionName is empty.");
            }
            Logger.d("JSPayInterface call Init() " + callbackFunctionName);
            if (isActive()) {
                invokeJsFunction(callbackFunctionName);
            }
        }

        @JavascriptInterface
        public void Track(String payType, String value) {
            Logger.d("JSPayInterface call Track payType=" + payType + " value=" + value);
            // Track('pay_start', 'wechat');
            if ("pay_start".equals(payType)) {
                reportPayTypeSelected(value);
            }
        }

        @JavascriptInterface
        public void SelectPay(String payment) {
            Logger.d("JSPayInterface call SelectPay() " + payment);
            // Any value other than "wechat" or "alipay" is ignored without feedback to the page.
            if ("wechat".equals(payment)) {
                presenter.requestWeChatPayInfo(prepayInfo, "app");
            } else if ("alipay".equals(payment)) {
                presenter.requestAliPayInfo(prepayInfo, "app");
            }
        }

        @JavascriptInterface
        public void PayResult(String prepayId, String result) {
            //result的值是废弃掉的参数，需要调用查询接口获取
            Logger.d("JSPayInterface call PayResult() prepayId=" + prepayId + " result=" + result);
            // The literal "undefined" is what the page sends for an unset JavaScript value. Both
            // cases fall back to the PRE_PAY_ID argument.
            if (TextUtils.isEmpty(prepayId) || "undefined".equals(prepayId)) {
                reportStatError("PAY_JS_SDK", "JS PayResult prepayId is empty or undefined.");
                prepayId = getArguments().getString("PRE_PAY_ID");
            }
            presenter.queryPayStatus(prepayId);
        }
    }

    private void invokeJsFunction(String jsFunction) {
        // An empty token is treated as an expired login. onPaymentDone then closes the dialog, and
        // nothing is sent to the page.
        String token = presenter.getToken();
        if (TextUtils.isEmpty(token)) {
            showToast("登录过期请重新登录");
            onPaymentDone();
            return;
        }

        // Builds a JavaScript object literal. prepay and info go through JSONObject.quote, which
        // escapes them; the token sits inside single quotes and sdk is inserted raw. With token
        // abc and sdk true the result begins {'token':'abc', 'prepay':"...", 'sdk':true. That
        // gives a call such as javascript:cb({...}).
        String args = "{'token':'" + token + "', 'prepay':" + JSONObject.quote(prepayInfo) + ", 'sdk':" + supportNativeSdk + ", 'info':" + JSONObject.quote(payInfoJson) + "}";
        final String javascriptCodeAlert = "javascript:" + jsFunction + "(" + args + ")";
        Logger.d("invokeJsFunction: " + javascriptCodeAlert);
        // post moves loadUrl onto the UI thread, because Init arrives on the bridge thread. The
        // host check runs inside the runnable, so it sees the URL that is loaded when the runnable
        // executes.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // token 只交给支付页自己的域名（selectUrl 的 host）
                if (webView != null && webView.getUrl() != null
                        && TextUtils.equals(Uri.parse(webView.getUrl()).getHost(), Uri.parse(selectUrl).getHost())) {
                    webView.loadUrl(javascriptCodeAlert);
                }
            }
        });
    }

    private void reportStatError(String category, String errorMessage) {
        StatServiceAgent.reportError(category, errorMessage);
    }

    private void reportPayTypeSelected(String payment) {
        // An unknown type is logged and leaves paymentType at its previous value. If no earlier
        // Track call set it, that value is null.
        switch (payment) {
            case "wechat":
                paymentType = StatServiceAgent.GamePaymentType.WECHAT_PAY;
                break;
            case "alipay":
                paymentType = StatServiceAgent.GamePaymentType.ALIPAY;
                break;
            default:
                Logger.e("未知支付类型： " + payment);
        }

        payInfoJson = getArguments().getString("payInfoJsonString");
        if (!TextUtils.isEmpty(payInfoJson)) {
            try {
                Gson gson = new Gson();
                // Any parse failure or missing result field lands in the catch below and is
                // reported as a stat error.
                PayInfo payInfo = gson.fromJson(payInfoJson, PayInfo.class);
                String productId = payInfo.getResult().getPrepay_id();
                String productName = payInfo.getResult().getTitle();
                payFee = payInfo.getResult().getFee_pay();

                // The presenter's order timestamp is the order id here, and the same value is used
                // in onChargeSuccess, so the request and success events match.
                String orderId = String.valueOf(presenter.getOrderTimestamp());
                StatServiceAgent.onChargeRequest(AppConfig.getAccountId(), orderId, productId, productName, payFee, paymentType);
            } catch (Exception e) {
                Logger.e(e);
                Logger.e("支付信息获取失败，无法上报支付数据");
                String category = "支付页面";
                reportStatError(category, "支付信息获取失败，无法上报支付数据");
            }
        }
    }

    private void reportPayResult(String prepay_id, PayStatus payStatus) {
        // A payment counts as successful only when isSuccess() is true and the result status
        // equals "success". Every other case cancels the order.
        if (payStatus != null && payStatus.isSuccess() && payStatus.getResult() != null && "success".equals(payStatus.getResult().getStatus())) {
            Logger.d("StatServiceAgent.onChargeSuccess");
            StatServiceAgent.onChargeSuccess(AppConfig.getAccountId(), String.valueOf(presenter.getOrderTimestamp()), prepay_id, payFee, paymentType);
        } else {
            Logger.d("StatServiceAgent.reportPaymentDone payStatus not success.");
            // The cancel uses the "prepayInfo" argument, not PRE_PAY_ID.
            String gsorderId = getArguments().getString("prepayInfo");
            presenter.cancelOrder(gsorderId);
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }

}
