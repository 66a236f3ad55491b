/*
 * Collects an email address in a non-cancelable dialog and passes it to a BindEmailPresenter,
 * acting as that presenter's SessionView. The presenter is created in onViewStateRestored, after
 * the views exist, and reports back through onBindMailSent, showBindError or onSessionExpired. On
 * success the StateLayout switches to state 1, a confirmation message. Its button, like the close
 * icon, posts a CLOSED ControlEvent and dismisses the dialog. The unbind and reset callbacks of
 * the shared contract do nothing here.
 */
package com.dalmero.base.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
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
import com.dalmero.base.contract.SessionContract;
import com.dalmero.base.account.AccountManager;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.presenter.BindEmailPresenter;
import com.dalmero.base.view.StateLayout;
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;

public class BindEmailDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        SessionContract.SessionView {
    /**
     * Holds the entry form and also, as state 1, the confirmation layout registered in
     * onCreateView.
     */
    private StateLayout stateLayout;

    private EditText emailInput;
    private boolean cancelable = false;
    /**
     * Comes from setPresenter, or is created in onViewStateRestored if it is still null.
     */
    private SessionContract.SessionPresenter presenter;

    public static BindEmailDialogFragment newInstance() {
        return new BindEmailDialogFragment();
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
        View rootView = inflater.inflate(R.layout.dialog_change_email, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        stateLayout = (StateLayout) rootView.findViewById(R.id.state_layout);
        emailInput = (EditText) rootView.findViewById(R.id.et_email);

        View confirmEmailButton = rootView.findViewById(R.id.bt_change_email);
        confirmEmailButton.setOnClickListener(this);

        View closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        // Registers the confirmation layout as state 1 so onBindMailSent can switch to it. Its
        // bt_confirm button is wired only after that switch.
        stateLayout.setStateView(1, R.layout.layout_item_message_confirm);

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("BindEmailDialogFragment onViewStateRestored");

        // onViewStateRestored runs after onCreateView, so the presenter is built once the views
        // are in place. The null check keeps a presenter given through setPresenter and prevents a
        // second one from being built on a later call.
        if (presenter == null) presenter = new BindEmailPresenter(new AccountManager(), this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_change_email) {
            String email = emailInput.getText().toString();
            // An empty address only puts an error on the field and sends nothing. Otherwise the
            // keyboard is hidden before the presenter is called.
            if (TextUtils.isEmpty(email))
                emailInput.setError("邮箱地址不能为空");
            else {
                hideKeyboard();
                presenter.bindEmail(email);
            }
        }
        else if (id == R.id.iv_close || id == R.id.bt_confirm) {
            ControlEvent closeEmailInputEvent = new ControlEvent(1001,
                    ControlEvent.Action.CLOSED);
            EventBus.getDefault().post(closeEmailInputEvent);
            dismissAllowingStateLoss();
        }
    }

    public void hideKeyboard() {
        if (emailInput != null) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(emailInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Reports whether the fragment is still attached, so the presenter can avoid calling back
        // into a detached view.
        return isAdded();
    }

    @Override
    public void showUnbindError(String errorMessage) {

    }

    @Override
    public void showResetError(String errorMessage) {

    }

    @Override
    public void showBindError(String errorMessage) {
        // A null or empty server message falls back to a fixed default text.
        showToast(TextUtils.isEmpty(errorMessage) ? "绑定邮箱邮箱失败，请稍后重试" : errorMessage);
    }

    @Override
    public void onBindMailSent() {
        // The message is built by formatting the send_bind_mail_success string with the address
        // still in emailInput. The confirm button is looked up inside stateLayout and routed to
        // onClick.
        stateLayout.showState(1);

        TextView messageContent = (TextView) stateLayout.findViewById(R.id.tv_confirm_message);
        messageContent.setText(String.format(getString(R.string.send_bind_mail_success), emailInput.getText()));
        View confirmButton = stateLayout.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onSessionExpired() {
        showToast("登录过期，请重新登录");
        // Posts ControlEvent 777, which has no action, and then dismisses the dialog.
        ControlEvent logoutEvent = new ControlEvent(777);
        EventBus.getDefault().post(logoutEvent);
        dismissAllowingStateLoss();
    }

    @Override
    public void onUnbound() {

    }

    @Override
    public void onResetMailSent() {

    }
}
