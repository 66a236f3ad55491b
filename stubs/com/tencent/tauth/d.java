// Stand-in for the Tencent QQ SDK (a sign-in service that can't be had here): UiError, c is its detail.
package com.tencent.tauth;

public class d {
    public String c;
}
