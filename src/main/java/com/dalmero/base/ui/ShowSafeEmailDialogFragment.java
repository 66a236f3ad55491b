/*
 * Dialog showing the bound secure email, with buttons to unbind it or reset the binding, acting as
 * the SessionView for a BindEmailPresenter. The shown address comes from presenter.getBoundEmail,
 * so onCreateView creates the presenter if it does not exist yet. Unbind success shows a toast and
 * closes with ControlEvent 1003 CLOSED. Reset success closes the same way and then posts 803 OPEN.
 * The close button only dismisses, without any event, and the bind callbacks are left empty.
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
import android.widget.TextView;

import com.dalmero.base.R;
import com.dalmero.base.account.AccountManager;
import com.dalmero.base.contract.SessionContract;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.presenter.BindEmailPresenter;
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;

/**
 * 安全邮箱：显示已绑定的邮箱，可解除绑定或重置绑定（重发验证邮件）
 */
public class ShowSafeEmailDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        SessionContract.SessionView {
    private boolean cancelable = false;
    private SessionContract.SessionPresenter presenter;

    public static ShowSafeEmailDialogFragment newInstance() {
        return new ShowSafeEmailDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("ShowSafeEmailDialogFragment onViewStateRestored");

        // onCreateView has already set the presenter by this point, so this check finds it
        // non-null.
        if (presenter == null) presenter = new BindEmailPresenter(new AccountManager(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_show_safe_email, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        // 恢复重建时 onCreateView 先于 onViewStateRestored 执行
        if (presenter == null) {
            presenter = new BindEmailPresenter(new AccountManager(), this);
        }
        TextView emailText = (TextView) rootView.findViewById(R.id.show_email_address);
        // bind_email_text is used as a format string, with the bound address as its one argument.
        emailText.setText(String.format(getString(R.string.bind_email_text), presenter.getBoundEmail()));

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.bt_unbind_email).setOnClickListener(this);
        rootView.findViewById(R.id.bt_reset_email).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_unbind_email) {
            presenter.unbindEmail();
        } else if (id == R.id.bt_reset_email) {
            presenter.resetEmailBinding();
        } else if (id == R.id.iv_close) {
            // Unlike finish, the close button posts no ControlEvent.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showUnbindError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "解除邮箱绑定失败，请稍后重试" : errorMessage);
    }

    @Override
    public void showResetError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "重置邮箱绑定失败，请稍后重试" : errorMessage);
    }

    @Override
    public void showBindError(String errorMessage) {

    }

    @Override
    public void onSessionExpired() {
        showToast("登录过期，请重新登录");
        EventBus.getDefault().post(new ControlEvent(777));
        // Posts 777 rather than 1003, then dismisses.
        dismissAllowingStateLoss();
    }

    @Override
    public void onUnbound() {
        showToast("解除邮箱绑定完成");
        // finish posts 1003 CLOSED before dismissing.
        finish();
    }

    @Override
    public void onBindMailSent() {

    }

    @Override
    public void onResetMailSent() {
        finish();
        // Posted after finish, so 1003 CLOSED goes out first and then 803 OPEN, the same event
        // FindPasswordDialogFragment posts after sending a reset mail.
        EventBus.getDefault().post(new ControlEvent(803, ControlEvent.Action.OPEN));
    }

    private void finish() {
        EventBus.getDefault().post(new ControlEvent(1003, ControlEvent.Action.CLOSED));
        dismissAllowingStateLoss();
    }
}
