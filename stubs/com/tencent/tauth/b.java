// Stand-in for the Tencent QQ SDK (a sign-in service that can't be had here; obfuscated names as the code calls them):
// IUiListener, the sign-in listener: a(Object) complete, a(d) error, a() cancel.
package com.tencent.tauth;

public interface b {
    void a(Object response);

    void a(d error);

    void a();
}
