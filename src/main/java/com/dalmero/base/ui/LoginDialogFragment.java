/*
 * Login dialog acting as the VerificationView for a LoginPresenter built on AccountService.
 * Account and password are validated locally, then sent as login or register with the configured
 * app id; the guest, WeChat and QQ buttons call the presenter directly. WeChat authorization comes
 * back later as a LoginEvent on the EventBus, which this fragment listens for from onCreate to
 * onDestroy. Login and register success both dismiss the dialog and post ControlEvent 666, while
 * the find-password link swaps this dialog for the one opened by ControlEvent 805.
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

import com.dalmero.base.R;
import com.dalmero.base.account.AccountService;
import com.dalmero.base.contract.VerificationContract;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.base.events.LoginEvent;
import com.dalmero.base.presenter.LoginPresenter;
import com.dalmero.comment.AppConfig;
import com.dalmero.comment.util.Logger;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 登录对话框：帐号登录、注册、游客登录、微信及 QQ 登录；登录成功后请 GameController 获取授权码（ControlEvent 666）
 */
public class LoginDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        VerificationContract.VerificationView {
    private EditText accountInput;
    private EditText passwordInput;
    private boolean cancelable = false;
    private VerificationContract.VerificationPresenter presenter;

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
        // 微信授权时游戏界面会停下，所以在整个生命周期内接收 LoginEvent
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregisters to match the register in onCreate, then stops the presenter if one was ever
        // created.
        EventBus.getDefault().unregister(this);
        if (presenter != null) presenter.onStop();
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("LoginDialogFragment onViewStateRestored");

        // Created only once; a presenter already set through setPresenter is kept.
        if (presenter == null) presenter = new LoginPresenter(new AccountService(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_login, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        // cancelable stays false, so back press or a touch outside does not dismiss the dialog.
        setCancelable(cancelable);

        accountInput = (EditText) rootView.findViewById(R.id.et_account);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        int[] buttons = {R.id.bt_login, R.id.bt_register, R.id.tv_guest_login, R.id.tv_wechat_login,
                R.id.tv_qq_login, R.id.tv_find_password};
        for (int id : buttons) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Login and register share this validation: the account is trimmed and must not be empty,
        // and the password is taken as typed. The keyboard is hidden and a request sent only when
        // both checks pass.
        if (id == R.id.bt_login || id == R.id.bt_register) {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (TextUtils.isEmpty(account))
                accountInput.setError("帐号不能为空");
            else if (TextUtils.isEmpty(password))
                passwordInput.setError("密码不能为空");
            else {
                // Runs only after validation passes, so the field errors appear while the keyboard
                // is still up.
                hideKeyboard();
                if (id == R.id.bt_login)
                    presenter.login(account, password, AppConfig.getAppId());
                else
                    presenter.register(account, password, AppConfig.getAppId());
            }
        } else if (id == R.id.tv_guest_login) {
            presenter.loginAsGuest();
        } else if (id == R.id.tv_wechat_login) {
            presenter.requestWeChatAuth("");
        } else if (id == R.id.tv_qq_login) {
            presenter.loginWithQQ("");
        } else if (id == R.id.tv_find_password) {
            // Dismisses first and then posts the open event, so the find-password dialog replaces
            // this one.
            dismissAllowingStateLoss();
            EventBus.getDefault().post(new ControlEvent(805, ControlEvent.Action.OPEN));
        }
    }

    /**
     * MAIN thread delivery lets the handler show a toast and call the presenter on the UI thread,
     * wherever the event was posted from.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        // LoginEvent types other than this one are ignored here.
        if (event.getType() != LoginEvent.Type.RECEIVE_WECHAT_AUTH_CODE) return;
        // An empty code counts as a failed authorization: it only shows a toast, and nothing is
        // sent.
        if (TextUtils.isEmpty(event.getCode()))
            showToast("微信授权失败，请重试");
        else
            presenter.loginWithWeChat(AppConfig.getAppId(), event.getCode());
    }

    public void hideKeyboard() {
        // accountInput is null before onCreateView, so nothing happens if the view was never
        // built.
        if (accountInput != null) {
            InputMethodManager imm = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService can return null, and this check avoids calling into a missing
            // service.
            if (imm != null) {
                imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void setPresenter(VerificationContract.VerificationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void showRegisterError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "注册失败，请稍后重试" : errorMessage);
    }

    @Override
    public void showLoginError(String errorMessage) {
        showToast(TextUtils.isEmpty(errorMessage) ? "登录失败，请稍后重试" : errorMessage);
    }

    @Override
    public void onRegistered() {
        showToast("注册成功");
        finishLogin();
    }

    @Override
    public void onLoggedIn() {
        showToast("登录成功");
        finishLogin();
    }

    /**
     * Shared by register and login success: the dialog is dismissed first, then 666 is posted.
     */
    private void finishLogin() {
        dismissAllowingStateLoss();
        EventBus.getDefault().post(new ControlEvent(666));
    }
}
