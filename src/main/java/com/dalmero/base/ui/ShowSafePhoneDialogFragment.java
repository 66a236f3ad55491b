/*
 * Shows a non-cancelable dialog with three screens (the bound phone, an unbind confirmation and a
 * code-verification step) switched through a StateLayout. Clicks in onClick move between screens
 * and ask the presenter to send a code or to unbind with the typed code. The presenter answers
 * through the AccountBindView callbacks such as onUnbound, showUnbindError and onSessionExpired.
 * Results leave the dialog as ControlEvent posts on the default EventBus, each followed by
 * dismissal. The changingNumber flag records which button opened the verify step and decides which
 * event onUnbound posts, while a countdown on the send-code button is shared by the timer, the
 * click handlers and the error callbacks.
 */
package com.dalmero.base.ui;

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
import android.widget.EditText;
import android.widget.TextView;

import com.dalmero.base.R;
import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.AccountBindContract;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.presenter.PhonePresenter;
import com.dalmero.base.view.StateLayout;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.RepeatTimer;
import org.greenrobot.eventbus.EventBus;

public class ShowSafePhoneDialogFragment extends BaseDialogFragment implements View.OnClickListener, AccountBindContract.AccountBindView {
    /**
     * Keys registered with stateLayout in onCreateView; resetSendCodeButton and hideKeyboard
     * compare the current state against STATE_VERIFY.
     */
    private static final int STATE_SHOW_PHONE = 1;
    private static final int STATE_UNBIND = 2;
    private static final int STATE_VERIFY = 3;

    private StateLayout stateLayout;
    private TextView unbindPhoneText;
    private TextView showPhoneText;
    private TextView unbindPhoneMessage;
    private EditText codeInput;
    private TextView sendCodeButton;
    private AccountBindContract.AccountBindPresenter presenter;
    /**
     * Stays false, so the dialog ignores outside touches and back presses and closes only through
     * its close buttons or a finished flow.
     */
    private boolean cancelable = false;

    // 是否是换绑
    private boolean changingNumber = false;

    /**
     * Created in onCreateView on the UI thread, so timer ticks posted through it update views on
     * that thread.
     */
    private Handler handler;
    RepeatTimer timer;
    /**
     * Seconds left before the send-code button is enabled again; startCountdown sets it and each
     * tick lowers it.
     */
    int countdownSeconds;


    public static ShowSafePhoneDialogFragment newInstance() {
        return new ShowSafePhoneDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("ShowSafePhoneDialogFragment onViewStateRestored");

        // Creates the presenter only when onCreateView has not already done so, so both lifecycle
        // paths end up with exactly one presenter.
        if (presenter == null) {
            presenter = new PhonePresenter(new AccountManager(), this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        stateLayout = (StateLayout) inflater.inflate(R.layout.dialog_show_safe_phone, container, false);

        handler = new Handler();

        stateLayout.addStateView(STATE_SHOW_PHONE, R.layout.safe_phone_show_phone);
        stateLayout.addStateView(STATE_UNBIND, R.layout.safe_phone_unbind_phone);
        stateLayout.addStateView(STATE_VERIFY, R.layout.safe_phone_unbind_phone_verify);
        stateLayout.showState(STATE_SHOW_PHONE);

        // 恢复重建时 onCreateView 先于 onViewStateRestored 执行
        if (presenter == null) {
            // Must come before bindViews, which reads the bound phone number from the presenter.
            presenter = new PhonePresenter(new AccountManager(), this);
        }
        // Runs after all three state views are added, because it looks up views and click targets
        // from every state layout at once.
        bindViews(stateLayout);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        return stateLayout;
    }

    private void bindViews(View view) {
        // The same number fills the format strings of all three screens.
        String phoneNumber = presenter.getBoundPhone();
        showPhoneText = (TextView) view.findViewById(R.id.show_phone_number);
        String phoneDesc = String.format(getString(R.string.bind_phone_text), phoneNumber);
        showPhoneText.setText(phoneDesc);

        unbindPhoneText = (TextView) view.findViewById(R.id.unbind_phone_text);
        String unbindDesc = String.format(getString(R.string.alert_unbind_text), phoneNumber);
        unbindPhoneText.setText(unbindDesc);

        unbindPhoneMessage = (TextView) view.findViewById(R.id.tv_unbind_phone_message);
        String sendCompleteDesc = String.format(getString(R.string.phone_verify_send_complete), phoneNumber);
        unbindPhoneMessage.setText(sendCompleteDesc);
        codeInput = (EditText) view.findViewById(R.id.et_unbind_phone_verify_msg);
        sendCodeButton = (TextView) view.findViewById(R.id.tv_get_unbind_phone_verify_msg);

        view.findViewById(R.id.show_phone_close).setOnClickListener(this);
        view.findViewById(R.id.show_phone_unbind).setOnClickListener(this);
        view.findViewById(R.id.show_phone_change_number).setOnClickListener(this);

        view.findViewById(R.id.unbind_phone_close).setOnClickListener(this);
        view.findViewById(R.id.unbind_phone_unbind).setOnClickListener(this);
        view.findViewById(R.id.unbind_phone_keep_number).setOnClickListener(this);

        view.findViewById(R.id.bt_unbind_phone_verify_confirm).setOnClickListener(this);
        view.findViewById(R.id.iv_unbind_phone_verify_close).setOnClickListener(this);

        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Four ids on different screens share the plain close action, and any other id not listed
        // here is ignored.
        int id = view.getId();

        if (id == R.id.show_phone_close || id == R.id.unbind_phone_close || id == R.id.unbind_phone_keep_number || id == R.id.iv_unbind_phone_verify_close) {
            dismissAllowingStateLoss();
        } else if (id == R.id.unbind_phone_unbind) {
            changingNumber = false;
            showVerifyStep();
        } else if (id == R.id.show_phone_unbind) {
            changingNumber = false;
            // Unbinding goes through a confirmation screen first; its unbind button then leads to
            // showVerifyStep.
            stateLayout.showState(STATE_UNBIND);
        } else if (id == R.id.show_phone_change_number) {
            // Changing the number skips the confirmation and goes straight to verification, so
            // onUnbound later takes its change branch.
            changingNumber = true;
            showToast("更换手机需要先认证之前绑定的手机");
            showVerifyStep();
        } else if (id == R.id.tv_get_unbind_phone_verify_msg) {
            // The countdown starts before the request, so the button is disabled even while the
            // request is still pending.
            startCountdown();
            presenter.sendVerifyCode(presenter.getBoundPhone());
        } else if (id == R.id.bt_unbind_phone_verify_confirm) {
            String code = codeInput.getText().toString();
            // TextUtils.isEmpty covers an empty field; the error shows on the field and nothing is
            // sent.
            if (TextUtils.isEmpty(code)) {
                codeInput.setError("验证码不能为空");
            } else {
                hideKeyboard();
                // Stopped before the unbind request so no tick changes the button while the result
                // is pending.
                stopCountdown();

                presenter.unbindPhone(code);
            }
        }
    }

    /**
     * Entering verification sends a code at once, so the user does not need to press the send
     * button first.
     */
    private void showVerifyStep() {
        stateLayout.showState(STATE_VERIFY);
        startCountdown();
        presenter.sendVerifyCode(presenter.getBoundPhone());
    }

    @Override
    public void setPresenter(AccountBindContract.AccountBindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Lets the presenter and the countdown tick skip view work once the fragment is no longer
        // attached.
        return isAdded();
    }

    @Override
    public void onBound() {
    }

    @Override
    public void onSessionExpired() {
        showToast("登录过期，请重新登录");
        ControlEvent event = new ControlEvent(777);
        EventBus.getDefault().post(event);
        dismissAllowingStateLoss();
    }

    @Override
    public void showSendCodeError(String msg) {
        // A null or empty message falls back to the built-in text; the button is then reset so the
        // user can ask for a code again.
        showToast(TextUtils.isEmpty(msg) ? "获取手机验证码失败，请稍后重试" : msg);
        resetSendCodeButton();
    }

    @Override
    public void showUnbindError(String msg) {
        showToast(TextUtils.isEmpty(msg) ? "解绑手机失败" : msg);
    }

    @Override
    public void showBindError(String msg) {
    }

    @Override
    public void onUnbound() {
        // Set by the last button that opened the verify flow: true from change-number, false from
        // either unbind button.
        if (changingNumber) {
            showToast("解绑已有手机完成，请绑定需要更换的新手机号");
            ControlEvent event = new ControlEvent(1000, ControlEvent.Action.OPEN);
            EventBus.getDefault().post(event);
            dismissAllowingStateLoss();
        } else {
            showToast("解绑手机完成");
            finishUnbind();
        }
    }

    private void finishUnbind() {
        ControlEvent event = new ControlEvent(1002, ControlEvent.Action.CLOSED);
        EventBus.getDefault().post(event);
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // 各种关闭方式都要停掉倒计时
        stopCountdown();
        super.onDestroyView();
    }

    private void startCountdown() {
        // Cancels any running timer first so repeated taps never leave two timers lowering the
        // same counter.
        stopCountdown();
        sendCodeButton.setEnabled(false);
        // Each tick lowers the counter before showing it, so the first tick shows 59, later ticks
        // go down to 2, and the tick that reaches 1 resets the button.
        countdownSeconds = 60;
        timer = new RepeatTimer();
        // Scheduled with arguments 0 and 1000; the body only forwards to the handler because it
        // touches views.
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        // Guards against ticks that land after the fragment is detached or before
                        // the button is bound.
                        if (isActive() && sendCodeButton != null) {
                            if (countdownSeconds <= 1) {
                                resetSendCodeButton();
                            } else {
                                sendCodeButton.setText(countdownSeconds + " s");
                            }
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    private void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void resetSendCodeButton() {
        // Does nothing outside the verify screen; there the timer is cancelled and the button
        // shows its label and accepts clicks again.
        if (STATE_VERIFY == stateLayout.getCurrentState()) {
            stopCountdown();
            sendCodeButton.setText(getString(R.string.get_phone_verification_msg));
            sendCodeButton.setEnabled(true);
        }
    }

    public void hideKeyboard() {
        // Only the verify screen has the code input; the send button's window token is enough to
        // hide the keyboard for that window.
        if (STATE_VERIFY == stateLayout.getCurrentState() && sendCodeButton != null) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(sendCodeButton.getWindowToken(), 0);
            }
        }
    }
}
