/*
 * View contract that accepts a presenter of type T, toggles loading, and reports its host Activity
 * and whether it is active.
 */
package com.dalmero.base.ui;

import android.app.Activity;

public interface BaseView<T> {
    void setPresenter(T presenter);

    void showLoading();

    void hideLoading();

    Activity getHostActivity();

    boolean isActive();
}
