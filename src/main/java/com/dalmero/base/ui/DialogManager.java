/*
 * Opens each account, security, support and payment dialog through one platform FragmentManager,
 * with one method per dialog. Every method follows the same order. It drops any fragment already
 * registered under that dialog's tag and builds a fresh dialog fragment. Where one is needed, it
 * pairs the fragment with a new presenter and backing service. It then shows the fragment under
 * the same tag, records it in currentDialog and flushes pending transactions. Reusing the tag for
 * both the lookup and the show is what lets a repeated call replace the earlier instance instead
 * of stacking a second copy.
 */
package com.dalmero.base.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.dalmero.base.account.AccountManager;
import com.dalmero.base.account.AccountService;
import com.dalmero.base.account.PayService;
import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.presenter.BindEmailPresenter;
import com.dalmero.base.presenter.LoginPresenter;
import com.dalmero.base.presenter.PasswordPresenter;
import com.dalmero.base.presenter.PayPresenter;
import com.dalmero.base.presenter.PhonePresenter;
import com.dalmero.base.presenter.SessionPresenter;

public class DialogManager {
    /**
     * Platform fragment manager that every dialog is shown through; it is set once in the
     * constructor and never replaced.
     */
    private FragmentManager fragmentManager;
    /**
     * Last dialog handed to show by any method here; it is null until the first show call and is
     * then overwritten on every later call, whichever dialog that is.
     */
    private BaseDialogFragment currentDialog = null;

    public DialogManager(FragmentManager supportFragmentManager) {
        fragmentManager = supportFragmentManager;
    }

    /**
     * Shows the login dialog; these steps are the template that every other method here repeats
     * with its own tag, fragment class and presenter.
     */
    public void showLoginDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Finds a dialog left under the same tag, for example by an earlier call; when none is
        // found, this transaction stays empty and is never committed.
        Fragment prev = fragmentManager.findFragmentByTag("loginDialog");
        if (prev != null) {
            transaction.remove(prev);
            // Lets the removal go through even after the host's state has been saved, where a
            // plain commit would throw; the cost is that the removal may be lost if that state is
            // restored.
            transaction.commitAllowingStateLoss();
        }

        LoginDialogFragment dialogFragment = LoginDialogFragment.newInstance();
        // The presenter receives the service and the dialog; its reference is not kept here, so
        // this manager never calls it again.
        new LoginPresenter(new AccountService(), dialogFragment);

        // show commits its own transaction, adding the fragment under the tag that the lookup
        // above searches for on the next call.
        dialogFragment.show(fragmentManager, "loginDialog");
        currentDialog = dialogFragment;
        // Runs the queued removal and add right away, so the dialog is attached before this method
        // returns rather than on a later pass of the main loop.
        fragmentManager.executePendingTransactions();
    }

    public void showSafePhoneDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("showSafePhoneDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        ShowSafePhoneDialogFragment dialogFragment = ShowSafePhoneDialogFragment.newInstance();
        // Shares PhonePresenter with the bind-phone dialog; each call builds its own new
        // AccountManager.
        new PhonePresenter(new AccountManager(), dialogFragment);

        dialogFragment.show(fragmentManager, "showSafePhoneDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }


    public void showSafeEmailDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("showSafeEmailDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        ShowSafeEmailDialogFragment dialogFragment = ShowSafeEmailDialogFragment.newInstance();
        // Uses the same presenter type as the bind-email dialog, though the fragment class
        // differs.
        new BindEmailPresenter(new AccountManager(), dialogFragment);

        dialogFragment.show(fragmentManager, "showSafeEmailDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showAccountSecurityDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("accountSecurityDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        // No presenter is built for this dialog, unlike most others in this class.
        AccountSecurityDialogFragment dialogFragment = AccountSecurityDialogFragment.newInstance();

        dialogFragment.show(fragmentManager, "accountSecurityDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showBindEmailDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("bindEmailDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        BindEmailDialogFragment dialogFragment = BindEmailDialogFragment.newInstance();
        new BindEmailPresenter(new AccountManager(), dialogFragment);

        dialogFragment.show(fragmentManager, "bindEmailDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showBindPhoneDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("bindPhoneDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        BindPhoneDialogFragment dialogFragment = BindPhoneDialogFragment.newInstance();
        new PhonePresenter(new AccountManager(), dialogFragment);

        dialogFragment.show(fragmentManager, "bindPhoneDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showChangePasswordDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("changePasswordDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        ChangePasswordDialogFragment dialogFragment = ChangePasswordDialogFragment.newInstance();
        new PasswordPresenter(new AccountManager(), dialogFragment);

        dialogFragment.show(fragmentManager, "changePasswordDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showFindPasswordDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("findPasswordDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        FindPasswordDialogFragment findPasswordDialogFragment = FindPasswordDialogFragment.newInstance();
        // The change-password and find-password dialogs both get a PasswordPresenter, each with a
        // separate AccountManager.
        new PasswordPresenter(new AccountManager(), findPasswordDialogFragment);

        findPasswordDialogFragment.show(fragmentManager, "findPasswordDialog");
        currentDialog = findPasswordDialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showContactServiceDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("contactServiceDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        ContactServiceDialogFragment sdkDialogFragment = ContactServiceDialogFragment.newInstance();
        // The support dialog gets an SdkRepository rather than an account service.
        new SessionPresenter(new SdkRepository(), sdkDialogFragment);

        sdkDialogFragment.show(fragmentManager, "contactServiceDialog");
        currentDialog = sdkDialogFragment;
        fragmentManager.executePendingTransactions();
    }

    public void showConfirmEmailDialog() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("confirmEmailDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        // Like the security dialog, this one is shown without a presenter.
        ConfirmEmailDialogFragment dialogFragment = ConfirmEmailDialogFragment.newInstance();

        dialogFragment.show(fragmentManager, "confirmEmailDialog");
        currentDialog = dialogFragment;
        fragmentManager.executePendingTransactions();
    }

    /**
     * Opens the payment dialog and passes the five strings through its fragment arguments; none of
     * them is checked here, so a null is stored as null.
     */
    public void showH5PaymentDialog(String prePayId, String selectUrl, String prepayInfo, String supportNativeSDK, String payInfoJsonString) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment prev = fragmentManager.findFragmentByTag("h5PaymentDialog");
        if (prev != null) {
            transaction.remove(prev);
            transaction.commitAllowingStateLoss();
        }

        H5PaymentDialogFragment h5PaymentDialogFragment = H5PaymentDialogFragment.newInstance();
        // Each string goes under its own key, for example prePayId under "PRE_PAY_ID"; the
        // fragment can only read a value back under that same key.
        Bundle data = new Bundle();
        data.putString("PRE_PAY_ID", prePayId);
        data.putString("selectUrl", selectUrl);
        data.putString("prepayInfo", prepayInfo);
        data.putString("supportNativeSDK", supportNativeSDK);
        data.putString("payInfoJsonString", payInfoJsonString);
        // Arguments are attached before show, while the fragment is not yet added, so they are in
        // place when it is created.
        h5PaymentDialogFragment.setArguments(data);

        // The presenter is built only after the arguments are set, with a fresh PayService.
        new PayPresenter(new PayService(), h5PaymentDialogFragment);

        h5PaymentDialogFragment.show(fragmentManager, "h5PaymentDialog");
        currentDialog = h5PaymentDialogFragment;
        fragmentManager.executePendingTransactions();
    }
}
