package com.nordaza.statservice;

public interface AppLifecycleListener {
    public void onAppStart();

    public void onAppResume();

    public void onAppPause();

    public void onAppStop();
}
