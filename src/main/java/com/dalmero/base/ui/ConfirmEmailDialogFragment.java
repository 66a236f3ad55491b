/*
 * Dialog that shows a fixed confirmation text and one button. Tapping the button posts a closed
 * ControlEvent on the default EventBus and then dismisses the dialog. Back and outside touches are
 * disabled, so the button is its only exit.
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
import org.greenrobot.eventbus.EventBus;

/**
 * 邮件已发送：请用户到邮箱中完成确认
 */
public class ConfirmEmailDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Never changed from false. It feeds both setCanceledOnTouchOutside and setCancelable below,
     * which blocks outside taps and the back key.
     */
    private boolean cancelable = false;

    public static ConfirmEmailDialogFragment newInstance() {
        return new ConfirmEmailDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_item_message_confirm, container, false);
        Dialog dialog = getDialog();
        // Asks the dialog itself for no title, on top of the STYLE_NO_TITLE set in onCreate. This
        // has to happen before the fragment puts the returned view into the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        TextView messageContent = (TextView) rootView.findViewById(R.id.tv_confirm_message);
        messageContent.setText(R.string.confirm_email_text);
        rootView.findViewById(R.id.bt_confirm).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_confirm) {
            // The event is posted before the dismissal. dismissAllowingStateLoss avoids the
            // IllegalStateException that dismiss can throw once the activity's state has been
            // saved.
            EventBus.getDefault().post(new ControlEvent(803, ControlEvent.Action.CLOSED));
            dismissAllowingStateLoss();
        }
    }
}
