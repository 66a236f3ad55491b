/*
 * Base dialog fragment that sizes its window by orientation, keeps its host activity, and manages
 * one lazily built loading dialog. The host is captured in onAttach and, if still null, read again
 * through getHostActivity; toasts and the loading dialog use the activity field as their context.
 * The loading dialog is dismissed when the view is destroyed.
 */
package com.dalmero.base.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalmero.base.view.LoadingDialog;

public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity activity;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Activity hostActivity) {
        super.onAttach(hostActivity);
        if (hostActivity instanceof Activity)
            this.activity = hostActivity;
        else
            this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        int widthDisplayPixels;
        // Example: a 1080-pixel-wide display gives 540 pixels in landscape and 864 in portrait,
        // while height wraps the content.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            widthDisplayPixels = (int) (getHostActivity().getResources().getDisplayMetrics().widthPixels * 0.5); // Half of screen horizontally
        else
            widthDisplayPixels = (int) (getHostActivity().getResources().getDisplayMetrics().widthPixels * 0.8);
        int heightDisplayPixels = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setLayout(widthDisplayPixels, heightDisplayPixels);
    }

    protected void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading() {
        // Built once and reused, and shown only when not already showing, so repeated calls do not
        // stack dialogs.
        if (loadingDialog == null) loadingDialog = new LoadingDialog.LoadingDialogBuilder(activity).build();
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public Activity getHostActivity() {
        if (activity == null) activity = getActivity();
        return activity;
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoading build a fresh dialog.
            loadingDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Allowing state loss avoids the exception a plain commit throws after the host has saved
        // its state, though then the added dialog may not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
