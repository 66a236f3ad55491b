package com.dalmero.base.bean;

/**
 * user/register 的响应，与登录响应相同
 */
public class RegisterResult extends LoginResult {
}
