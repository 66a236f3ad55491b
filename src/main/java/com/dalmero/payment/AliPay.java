/*
 * Runs an Alipay payment off the calling thread and reports the outcome to a listener.
 * AliPayBuilder collects the activity and order string, build creates the instance and its
 * AliPayHandler, setListener stores the callback in static fields, and start hands the order to
 * PayTask on a new thread. The result string comes back as message 1 on the handler, which parses
 * it with PayResult and calls one of three listener methods by status. Because the listener fields
 * are static, a later setListener replaces the callback of any payment still pending.
 */
package com.dalmero.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.dalmero.payment.alipay.PayResult;

import java.lang.ref.WeakReference;

public class AliPay {

    /**
     * Weak, so this field alone does not keep the listener alive; it is read only when the result
     * arrives.
     */
    private static WeakReference<AliPayListener> listenerRef;
    private static AliPayListener listener; // 调用方的监听者别处无人持有：在此持有直到支付结果返回

    private Handler handler;
    private Activity activity;
    private String  payInfo;


    /**
     * Static, holding the activity weakly, so a queued message does not keep the activity alive.
     * Built with no Looper argument, it binds to the looper of the thread that calls build, which
     * must have one.
     */
    private static class AliPayHandler extends Handler {

        private final WeakReference<Activity> activityRef;

        public AliPayHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            // If the activity has been collected, the result is dropped, no listener method runs
            // and the strong listener field stays set.
            if (activity != null) {
                switch (msg.what) {
                case 1:
                    PayResult mAliPayResult = new PayResult((String) msg.obj);
                    String memo = mAliPayResult.getMemo();
                    // The listener receives the memo, not the status code: "9000" calls
                    // onPaySuccess(memo), "8000" calls onPayProcessing(memo), and any other
                    // status, null included, calls onPayFailure(memo).
                    String resultStatus = mAliPayResult.getResultStatus();

                    AliPayListener onAliPayListener = listenerRef != null ? listenerRef.get() : null;
                    // Cleared only after the weak reference has been read into a local, so the
                    // listener stays reachable for this one callback.
                    listener = null;
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (onAliPayListener != null) {
                            onAliPayListener.onPaySuccess(memo);
                        } else {
                            Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                        }
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // 8000 表示支付处理中
                        if (onAliPayListener != null) {
                            onAliPayListener.onPayProcessing(memo);
                        } else {
                            Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                        }
                    } else {
                        // 该笔订单支付失败
                        if (onAliPayListener != null) {
                            onAliPayListener.onPayFailure(memo);
                        } else {
                            Log.e("H5Game", "AliPayReq handleMessage onAliPayListener is null.");
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }

    }

    private AliPay(Activity activity) {
        this.activity = activity;
        this.handler = new AliPayHandler(activity);
    }

    /**
     * PayTask.pay blocks until the user finishes in Alipay, so it runs on a new thread for each
     * call and its result is sent back to the handler's thread.
     */
    public void start() {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }

    public AliPay setListener(AliPayListener listener) {
        // Overwrites both static fields, which every AliPay instance shares.
        listenerRef =  new WeakReference<AliPayListener>(listener);
        AliPay.listener = listener;
        return this;
    }

    public interface AliPayListener {
        void onPaySuccess(String resultStatus);
        void onPayFailure(String resultStatus);
        void onPayProcessing(String resultStatus);
    }

    public static class AliPayBuilder {
        private Activity activity;
        private String payInfo;

        public AliPayBuilder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public AliPayBuilder setPayInfo(String payInfo) {
            this.payInfo = payInfo;
            return this;
        }

        public AliPay build() {
            AliPay aliPay = new AliPay(this.activity);
            aliPay.payInfo = this.payInfo;
            return aliPay;
        }
    }
}
