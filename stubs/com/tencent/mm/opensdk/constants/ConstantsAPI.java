// Stand-in for the WeChat open SDK (a sign-in and billing service that can't be had here): the command types.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
