/*
 * Plain mutable holder for a numeric result, a numeric app id, and an app key and secret. Nothing
 * is validated, and unset fields stay at 0 or null.
 */
package com.quadatra.voice.lib.http.model;

public class Recparam {
    private int result;
    private int bAppId;
    private String bAppKey;
    private String bAppSecret;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setBAppId(int bAppId) {
        this.bAppId = bAppId;
    }

    public int getBAppId() {
        return bAppId;
    }

    public void setBAppKey(String bAppKey) {
        this.bAppKey = bAppKey;
    }

    public String getBAppKey() {
        return bAppKey;
    }

    public void setBAppSecret(String bAppSecret) {
        this.bAppSecret = bAppSecret;
    }

    public String getBAppSecret() {
        return bAppSecret;
    }

}
