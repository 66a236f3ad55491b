/*
 * Shows an untitled, non-cancelable dialog that offers to bind an email address or a phone number,
 * hiding each option that stored preferences already mark as verified. Tapping a bind option
 * dismisses the dialog and then posts an OPEN ControlEvent on the default EventBus, so a
 * subscriber can open the matching input. The close icon only dismisses.
 */
package com.dalmero.base.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalmero.base.R;
import com.dalmero.base.events.ControlEvent;
import com.dalmero.comment.prefs.AppPreferences;
import org.greenrobot.eventbus.EventBus;

public class AccountSecurityDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    /**
     * Never changed from false, so onCreateView makes the dialog ignore both the back key and taps
     * outside; only the buttons in the layout can close it.
     */
    private boolean cancelable = false;

    public static AccountSecurityDialogFragment newInstance() {
        return new AccountSecurityDialogFragment();
    }



    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both flags default to false when nothing is stored, so a user with no saved verification
        // sees both bind buttons.
        Boolean isEmailVerified = AppPreferences.getInstance().get("KEY_EMAIL_VERIFIED", false, Boolean.class);
        Boolean isPhoneVerified = AppPreferences.getInstance().get("KEY_PHONE_VERIFIED", false, Boolean.class);
        View rootView = inflater.inflate(R.layout.dialog_account_security, container, false);
        Dialog dialog = getDialog();
        // The title feature is requested here, before the dialog is given the fragment's view as
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);


        View closeButton = rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        TextView bindEmailButton = (TextView) rootView.findViewById(R.id.tv_account_security_bind_email);
        bindEmailButton.setOnClickListener(this);

        TextView bindPhoneButton = (TextView) rootView.findViewById(R.id.tv_account_security_bind_phone);
        bindPhoneButton.setOnClickListener(this);

        if (isEmailVerified)
            bindEmailButton.setVisibility(View.GONE);

        if (isPhoneVerified)
            bindPhoneButton.setVisibility(View.GONE);

        return rootView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the framework builds the dialog, or the style is
        // not applied.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_account_security_bind_email) {
            // Dismissing with state loss allowed keeps the tap working even after the host has
            // saved its state. The event is posted after the dismissal is requested.
            dismissAllowingStateLoss();
            postBindEmailEvent();
        }
        else if (id == R.id.tv_account_security_bind_phone) {
            dismissAllowingStateLoss();
            postBindPhoneEvent();
        }
        else if (id == R.id.iv_close) {
            dismissAllowingStateLoss();
        }
    }

    private void postBindPhoneEvent() {
        // Subscribers tell the phone request from the email request by the code alone: 1000 here,
        // 1001 in postBindEmailEvent, both with Action.OPEN.
        ControlEvent showPhoneInputEvent = new ControlEvent(1000, ControlEvent.Action.OPEN);
        EventBus.getDefault().post(showPhoneInputEvent);
    }

    private void postBindEmailEvent() {
        ControlEvent showEmailInputEvent = new ControlEvent(1001, ControlEvent.Action.OPEN);
        EventBus.getDefault().post(showEmailInputEvent);
    }
}
