/*
 * Package-private generic base of the response classes in this package. Each subclass binds T to
 * its own ResultBean. Only PayStatus adds setters for these fields.
 */
package com.dalmero.base.bean;

/**
 * 服务端响应的统一结构：{success, code, message, result}，code 4020 表示会话过期
 */
abstract class Envelope<T> {
    boolean success;
    int code;
    String message;
    T result;

    public boolean isSuccess() {
        return success;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
