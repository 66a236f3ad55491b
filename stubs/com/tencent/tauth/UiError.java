// Stand-in for the Tencent QQ SDK (a sign-in service that can't be had here): UiError, the called member only.
package com.tencent.tauth;

public class UiError {
    public String errorDetail;
}
