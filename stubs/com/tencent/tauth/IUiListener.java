// Stand-in for the Tencent QQ SDK (a sign-in service that can't be had here): IUiListener, the sign-in listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
