/*
 * Dialog that collects the old and new password and passes them to a PasswordPresenter, acting as
 * its PasswordView. The presenter is created once view state is restored; its constructor calls
 * setPresenter, which fills the same field. Only the change-password callbacks do anything, and
 * the recovery callbacks of the shared view contract are left empty. Closing by button or after
 * success posts ControlEvent 804 CLOSED, while session expiry posts 777 instead.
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
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码：输入原密码和新密码
 */
public class ChangePasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        PasswordContract.PasswordView {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    /**
     * Stays false, so neither back press nor a touch outside dismisses the dialog; it closes only
     * through the close button or a result.
     */
    private boolean cancelable = false;
    private PasswordContract.PasswordPresenter presenter;

    public static ChangePasswordDialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("ChangePasswordDialogFragment onViewStateRestored");

        // The null check keeps an existing presenter, such as one set through setPresenter,
        // instead of replacing it.
        if (presenter == null) presenter = new PasswordPresenter(new AccountManager(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change_password, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        oldPasswordInput = (EditText) rootView.findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) rootView.findViewById(R.id.et_new_password);
        rootView.findViewById(R.id.bt_change_password).setOnClickListener(this);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_change_password) {
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            // Fields are checked in order, and only the first empty one gets an error. Neither
            // password is trimmed, and the new password is not compared with anything locally.
            if (TextUtils.isEmpty(oldPassword))
                oldPasswordInput.setError("原密码不能为空");
            else if (TextUtils.isEmpty(newPassword))
                newPasswordInput.setError("新密码不能为空");
            else
                presenter.changePassword(oldPassword, newPassword);
        } else if (id == R.id.iv_close) {
            closeDialog();
        }
    }

    private void closeDialog() {
        // Posts the close event first, then dismisses with state loss allowed, so the dismiss does
        // not throw if the activity state is already saved.
        EventBus.getDefault().post(new ControlEvent(804, ControlEvent.Action.CLOSED));
        dismissAllowingStateLoss();
    }

    @Override
    public void setPresenter(PasswordContract.PasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is attached; the presenter uses this to drop callbacks that
        // arrive after the dialog is gone.
        return isAdded();
    }

    @Override
    public void onSessionExpired() {
        showToast("登录过期，请重新登录");
        // Posts 777 instead of the 804 close event, then dismisses without going through
        // closeDialog.
        EventBus.getDefault().post(new ControlEvent(777));
        dismissAllowingStateLoss();
    }

    @Override
    public void showPasswordError(String errorMessage) {
        // An empty server message falls back to a fixed text.
        showToast(TextUtils.isEmpty(errorMessage) ? "修改密码失败，请稍后重试" : errorMessage);
    }

    @Override
    public void onPasswordChanged() {
        showToast("密码修改成功，请牢记新密码");
        // Success goes through closeDialog, so the 804 CLOSED event is posted just as with the
        // close button.
        closeDialog();
    }

    @Override
    public void showPhoneCodeError(String errorMessage) {

    }

    @Override
    public void showEmailError(String errorMsg) {

    }

    @Override
    public void showResetError(String errorMessage) {

    }

    @Override
    public void showResetSent(String message) {

    }

    @Override
    public void onResetSuccess() {

    }

    @Override
    public void onPhoneCodeChecked() {

    }

    @Override
    public void showPhoneCodeSent(String message) {

    }
}
