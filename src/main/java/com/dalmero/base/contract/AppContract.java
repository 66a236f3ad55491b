/*
 * Declares an app-level view and presenter pair that adds nothing to BaseView and Session.
 */
package com.dalmero.base.contract;

import com.dalmero.base.presenter.Session;
import com.dalmero.base.ui.BaseView;

public interface AppContract {

    interface AppPresenter extends Session {
    }

    interface AppView extends BaseView<AppPresenter> {
    }
}
