/*
 * Minimal presenter. The constructor stores the repository and registers itself with the given
 * view. onStart and onStop do nothing, and getToken forwards to the repository.
 */
package com.dalmero.base.presenter;

import android.support.annotation.NonNull;

import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.contract.AppContract.AppPresenter;
import com.dalmero.base.contract.AppContract.AppView;

/**
 * 联系客服对话框的 presenter
 */
public class SessionPresenter implements AppPresenter {

  private final SdkRepository model;

  public SessionPresenter(@NonNull SdkRepository sdkRepository, @NonNull AppView appView) {

    this.model = sdkRepository;

    appView.setPresenter(this);
  }

  @Override
  public void onStart() {

  }

  @Override
  public void onStop() {

  }

  @Override public String getToken() {
    return model.getToken();
  }
}
