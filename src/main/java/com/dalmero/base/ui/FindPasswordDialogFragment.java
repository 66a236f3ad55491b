/*
 * Dialog for password recovery through a bound email or a bound phone, backed by a
 * PasswordPresenter. Email recovery sends a reset mail; on success the dialog dismisses itself and
 * posts ControlEvent 803 OPEN. Phone recovery runs in order: request a code, then check it. A
 * successful check switches the StateLayout to the reset-password state, and the new password is
 * then submitted with the token the presenter kept. Finishing or closing posts 805 CLOSED, and the
 * change-password callbacks are left empty.
 */
package com.dalmero.base.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.dalmero.base.R;
import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.PasswordContract;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.presenter.PasswordPresenter;
import com.dalmero.base.view.StateLayout;
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 找回密码：通过绑定的邮箱（发送重置邮件），或通过绑定的手机（验证码校验后设置新密码）
 */
public class FindPasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        PasswordContract.PasswordView {
    /**
     * Key of the reset-password state view registered on stateLayout; onPhoneCodeChecked switches
     * to it.
     */
    private static final int STATE_RESET = 1;

    private StateLayout stateLayout;
    private EditText emailInput;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private EditText confirmInput;
    private boolean cancelable = false;
    private PasswordContract.PasswordPresenter presenter;

    public static FindPasswordDialogFragment newInstance() {
        return new FindPasswordDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("FindPasswordDialogFragment onViewStateRestored");

        // The presenter lives as long as this fragment, so the reset token from checkPhoneCode is
        // still there for the later resetPassword call.
        if (presenter == null) presenter = new PasswordPresenter(new AccountManager(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_find_password, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        stateLayout = (StateLayout) rootView.findViewById(R.id.state_layout);
        // The state is registered here so it can be shown later by key.
        stateLayout.setStateView(STATE_RESET, R.layout.layout_item_reset_password);

        emailInput = (EditText) rootView.findViewById(R.id.et_email);
        phoneInput = (EditText) rootView.findViewById(R.id.et_phone);
        codeInput = (EditText) rootView.findViewById(R.id.et_phone_verify_msg);
        passwordInput = (EditText) rootView.findViewById(R.id.et_new_password);
        confirmInput = (EditText) rootView.findViewById(R.id.et_confirm_password);
        // One listener serves all five controls, and onClick dispatches on the view id.
        int[] buttons = {R.id.iv_close, R.id.bt_send_reset_email, R.id.tv_get_phone_verify_msg,
                R.id.bt_phone_verify_confirm, R.id.bt_reset_password};
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_send_reset_email) {
            // The email is trimmed before the empty check, so input of only spaces counts as
            // empty.
            String email = emailInput.getText().toString().trim();
            if (TextUtils.isEmpty(email))
                emailInput.setError("邮箱地址不能为空");
            else
                presenter.sendResetEmail(email);
        } else if (id == R.id.tv_get_phone_verify_msg || id == R.id.bt_phone_verify_confirm) {
            // Both phone controls share this validation: the phone is required for either, the
            // code only for the confirm button. Example: a phone with an empty code sends a code
            // on get-code, but on confirm it sets an error on the code field.
            String phone = phoneInput.getText().toString().trim();
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone))
                phoneInput.setError("手机号不能为空");
            else if (id == R.id.tv_get_phone_verify_msg)
                presenter.sendPhoneCode(phone);
            else if (TextUtils.isEmpty(code))
                codeInput.setError("验证码不能为空");
            else
                presenter.checkPhoneCode(phone, code);
        } else if (id == R.id.bt_reset_password) {
            // Only the new password is checked locally; the confirm value is passed untrimmed and
            // unchecked to resetPassword.
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(password))
                passwordInput.setError("新密码不能为空");
            else
                presenter.resetPassword(password, confirmInput.getText().toString());
        } else if (id == R.id.iv_close) {
            closeDialog();
        }
    }

    private void closeDialog() {
        // 805 is the same code that LoginDialogFragment posts with OPEN to bring up this dialog.
        EventBus.getDefault().post(new ControlEvent(805, ControlEvent.Action.CLOSED));
        dismissAllowingStateLoss();
    }

    @Override
    public void setPresenter(PasswordContract.PasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showPhoneCodeError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "手机验证失败，请稍后重试" : errorMessage);
    }

    @Override
    public void showPasswordError(String errorMsg) {

    }

    @Override
    public void showEmailError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "发送重置密码邮件失败，请稍后重试" : errorMessage);
    }

    @Override
    public void showResetError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "重置密码失败，请稍后重试" : errorMessage);
    }

    @Override
    public void onPasswordChanged() {

    }

    @Override
    public void showResetSent(String email) {
        // Dismisses without closeDialog, so no 805 CLOSED is posted; 803 OPEN is posted instead.
        dismissAllowingStateLoss();
        EventBus.getDefault().post(new ControlEvent(803, ControlEvent.Action.OPEN));
    }

    @Override
    public void onResetSuccess() {
        showToast("密码已重置，请用新密码登录");
        // After the toast, closeDialog posts 805 CLOSED and dismisses.
        closeDialog();
    }

    @Override
    public void onPhoneCodeChecked() {
        // Switches to the reset-password view only after the presenter has stored the reset token.
        stateLayout.showState(STATE_RESET);
    }

    @Override
    public void onSessionExpired() {
        showToast("登录过期，请重新登录");
        EventBus.getDefault().post(new ControlEvent(777));
        dismissAllowingStateLoss();
    }

    @Override
    public void showPhoneCodeSent(String message) {
        showToast(TextUtils.isEmpty(message) ? "验证码已发送" : message);
    }
}
