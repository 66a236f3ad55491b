package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface SessionContract {

    interface SessionView extends BaseView<SessionPresenter> {
        void showNickname(String nickname);

        void showAvatar(String avatarUrl);

        void showSession(String session);

        void onSessionRestored();

        void onSessionExpired();

        void onLoggedOut();

        void showWelcome();
    }

    interface SessionPresenter extends Session {
        String getSessionToken();

        void restoreSession(String session);

        void refreshSession();

        void logout();
    }
}
