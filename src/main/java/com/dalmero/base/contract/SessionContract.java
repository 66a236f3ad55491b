/*
 * Pairs the view and presenter for the user's email binding. The presenter binds, unbinds or
 * resets the bound address, and the view reports mail sent, unbound, errors or session expiry.
 */
package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface SessionContract {

    interface SessionView extends BaseView<SessionPresenter> {
        void showUnbindError(String errorMsg);

        void showResetError(String errorMsg);

        void showBindError(String errorMsg);

        void onSessionExpired();

        void onUnbound();

        void onBindMailSent();

        void onResetMailSent();
    }

    interface SessionPresenter extends Session {
        String getBoundEmail();

        void bindEmail(String email);

        void resetEmailBinding();

        void unbindEmail();
    }
}
