package com.dalmero.comment.storage;

/**
 * The SDK's key-value store, com.dalmero.comment.prefs.AppPreferences under this package's name (the same store).
 */
public class AppPreferences extends com.dalmero.comment.prefs.AppPreferences {
    protected AppPreferences() {
    }
}
