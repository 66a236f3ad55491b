/*
 * Four lifecycle callbacks; StatManager answers each one by scheduling a delayed upload.
 */
package com.nordaza.statservice;

public interface AppLifecycleListener {
    public void onAppStart();

    public void onPageEnd();

    public void onEvent();

    public void onEventEnd();
}
