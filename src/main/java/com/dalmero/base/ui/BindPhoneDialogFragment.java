/*
 * Collects a phone number and an SMS verification code in a non-cancelable dialog and passes them
 * to a PhonePresenter, acting as its AccountBindView. Requesting a code starts a countdown on a
 * RepeatTimer. Its ticks are forwarded through a Handler to the thread that created the view, and
 * the request link stays disabled until the countdown ends or sending fails. The presenter answers
 * through onBound, showBindError, showSendCodeError or onSessionExpired. Each path that dismisses
 * the dialog stops the timer first.
 */
package com.dalmero.base.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmero.base.R;
import com.dalmero.base.contract.AccountBindContract;
import com.dalmero.base.account.AccountManager;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.presenter.PhonePresenter;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.RepeatTimer;
import org.greenrobot.eventbus.EventBus;

public class BindPhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        AccountBindContract.AccountBindView {
    private EditText phoneInput;
    private EditText verifyCodeInput;
    private TextView getCodeText;
    /**
     * Created in onCreateView, so the tick runnables posted to it run on the thread that may touch
     * getCodeText.
     */
    Handler handler;
    /**
     * Null when no countdown is running. stopCountdown cancels the timer and clears this field.
     */
    RepeatTimer countdownTimer;
    /**
     * Seconds left on the countdown. After startCountdown sets it, only the runnables posted
     * through handler change it.
     */
    int countdown;
    private boolean cancelable = false;
    private AccountBindContract.AccountBindPresenter presenter;

    public static BindPhoneDialogFragment newInstance() {
        return new BindPhoneDialogFragment();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("BindPhoneDialogFragment onViewStateRestored");

        // The view is ready by this point. The null check keeps an injected presenter and prevents
        // building a second one.
        if (presenter == null) presenter = new PhonePresenter(new AccountManager(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bind_phone, container, false);
        // A Handler built with no arguments binds to the calling thread's Looper, which here is
        // the thread running onCreateView.
        handler = new Handler();
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.et_phone_verify_msg);
        getCodeText = (TextView) rootView.findViewById(R.id.tv_get_phone_verify_msg);
        Button confirmButton = (Button) rootView.findViewById(R.id.bt_phone_verify_confirm);
        confirmButton.setText(getString(R.string.bind_phone));
        confirmButton.setOnClickListener(this);

        getCodeText.setOnClickListener(this);

        View closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Checks the phone number first, then the code. The first empty field gets an error and
        // nothing is sent.
        if (id == R.id.bt_phone_verify_confirm) {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone))
                phoneInput.setError("手机号不能为空");
            else {
                String verifyCode = verifyCodeInput.getText().toString();
                if (TextUtils.isEmpty(verifyCode))
                    verifyCodeInput.setError("验证码不能为空");
                else {
                    hideKeyboard();
                    presenter.bindPhone(phone, verifyCode);
                }
            }
        }
        else if (id == R.id.tv_get_phone_verify_msg) {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone))
                phoneInput.setError("手机号不能为空");
            else {
                hideKeyboard();
                // The countdown starts before the request so the link is disabled at once.
                // showSendCodeError re-enables it if sending fails.
                startCountdown();
                presenter.sendVerifyCode(phone);
            }
        }
        else if (id == R.id.iv_close) {
            closeDialog();
        }
    }

    private void startCountdown() {
        // Cancelling any running timer first means two timers never decrement the same counter.
        stopCountdown();
        getCodeText.setEnabled(false);
        countdown = 60;
        countdownTimer = new RepeatTimer();
        countdownTimer.schedule(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Starting from 60, the ticks show "59 s" down to "2 s". The tick that
                        // brings countdown to 1 resets the link instead.
                        countdown--;
                        // Ticks can still arrive after the fragment is detached. They then only
                        // decrement the counter and leave the view alone.
                        if (isActive() && getCodeText != null) {
                            if (countdown <= 1)
                                resetGetCodeText();
                            else
                                getCodeText.setText(countdown + " s");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void stopCountdown() {
        // Safe to call when no timer exists, so it can run on every close and reset path.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    public void hideKeyboard() {
        if (phoneInput != null) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(AccountBindContract.AccountBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void onBound() {
        showToast("绑定手机成功");
        // A successful bind closes the dialog the same way as the close icon, stopping the timer
        // and posting CLOSED.
        closeDialog();
    }

    @Override
    public void showBindError(String errorMessage) {
        // A null or empty server message falls back to a fixed default text.
        showToast(TextUtils.isEmpty(errorMessage) ? "绑定手机失败，请稍后重试" : errorMessage);
    }

    @Override
    public void onSessionExpired() {
        // The timer is stopped before ControlEvent 777 is posted so no ticks outlive the dismissed
        // dialog.
        stopCountdown();
        showToast("登录过期，请重新登录");
        ControlEvent logoutEvent = new ControlEvent(777);
        EventBus.getDefault().post(logoutEvent);
        dismissAllowingStateLoss();
    }

    @Override
    public void showUnbindError(String message) {

    }

    @Override
    public void showSendCodeError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "获取手机验证码失败，请稍后重试" : errorMessage);
        // Re-enables the link and restores its text so the user can ask for another code straight
        // away.
        resetGetCodeText();
    }

    @Override
    public void onUnbound() {

    }

    private void resetGetCodeText() {
        // This also runs from inside a tick runnable, where it cancels the timer that produced the
        // tick.
        stopCountdown();
        getCodeText.setText(getString(R.string.get_phone_verification_msg));
        getCodeText.setEnabled(true);
    }

    private void closeDialog() {
        stopCountdown();
        // Posts a CLOSED ControlEvent after stopping the timer and before dismissing, so
        // subscribers learn that the input ended.
        ControlEvent closeEmailInputEvent = new ControlEvent(1001,
                ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(closeEmailInputEvent);
        dismissAllowingStateLoss();
    }
}
