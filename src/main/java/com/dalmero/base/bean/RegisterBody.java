/*
 * Request body built through setters and serialized by field name as user, pass and did. Only pass
 * has a getter, so it is the one value that can be read back.
 */
package com.dalmero.base.bean;

/**
 * user/register 的请求体（JSON）
 */
public class RegisterBody {
    private String user;
    private String pass;
    private String did;

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
