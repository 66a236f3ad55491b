/*
 * Reads and writes the signed-in user's local data through the AppPreferences singleton, each
 * value under its own fixed string key. The data covers the access token and its time, user id,
 * name, email, phone, the two verification flags and the auth code JSON. Getters return a default
 * when nothing is stored: an empty string for text, -1 for the user id and false for the flags.
 * SdkRepository inherits these methods.
 */
package com.dalmero.base.account;

import com.dalmero.comment.prefs.AppPreferences;

/**
 * 需求：
 * 1、用来存储
 * 2、获取存储在本地的数据来源
 */
public class UserPrefs {

    /**
     * Reads only the token. The timestamp that saveSession stores beside it has no getter in this
     * class.
     */
    public String getToken() {
        return AppPreferences.getInstance().get("KEY_ACCESS_TOKEN", "", String.class);
    }

    /**
     * The session string goes under the same key getToken reads, and its timestamp under
     * KEY_ACCESS_TOKEN_TIME.
     */
    public void saveSession(String session, long timestamp) {
        AppPreferences.getInstance().put("KEY_ACCESS_TOKEN", session);
        AppPreferences.getInstance().put("KEY_ACCESS_TOKEN_TIME", timestamp);
    }

    public void saveUserId(long userId) {
        AppPreferences.getInstance().put("KEY_USER_ID", userId);
    }

    public void saveUserName(String user) {
        AppPreferences.getInstance().put("KEY_USER_NAME", user);
    }

    /**
     * Returns -1 when no user id has been saved.
     */
    public long getUserId() {
        return AppPreferences.getInstance().get("KEY_USER_ID", -1L, Long.class);
    }

    public String getUserName() {
        return AppPreferences.getInstance().get("KEY_USER_NAME", "", String.class);
    }

    // save & get email verified
    public void saveEmailVerified(boolean verified) {
        AppPreferences.getInstance().put("KEY_EMAIL_VERIFIED", verified);
    }

    public boolean isEmailVerified() {
        return AppPreferences.getInstance().get("KEY_EMAIL_VERIFIED", false, Boolean.class);
    }

    // save & get phone verified
    public void savePhoneVerified(boolean verified) {
        AppPreferences.getInstance().put("KEY_PHONE_VERIFIED", verified);
    }

    public boolean isPhoneVerified() {
        return AppPreferences.getInstance().get("KEY_PHONE_VERIFIED", false, Boolean.class);
    }

    // save & get email
    public void saveUserEmail(String email) {
        AppPreferences.getInstance().put("KEY_USER_EMAIL", email);
    }

    public String getUserEmail() {
        return AppPreferences.getInstance().get("KEY_USER_EMAIL", "", String.class);
    }

    // save & get phone
    public void saveUserPhone(String phone) {
        AppPreferences.getInstance().put("KEY_USER_PHONE_NUMBER", phone);
    }

    public String getUserPhone() {
        return AppPreferences.getInstance().get("KEY_USER_PHONE_NUMBER", "", String.class);
    }

    /**
     * Stores the JSON text built by SdkRepository.requestAuthCode.
     */
    public void saveAuthCode(String json) {
        AppPreferences.getInstance().put("KEY_AUTH_CODE", json);
    }

}
