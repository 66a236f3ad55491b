/*
 * Non-cancellable dialog that shows contact details and closes only through its close icon. It is
 * also the view side of AppContract. onViewStateRestored creates a SessionPresenter when none
 * exists, and that presenter's constructor calls setPresenter to store itself here. isActive
 * reports whether the fragment is attached.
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

import com.dalmero.base.R;
import com.dalmero.base.account.SdkRepository;
import com.dalmero.base.contract.AppContract;
import com.dalmero.base.presenter.SessionPresenter;
import com.dalmero.comment.util.Logger;

/**
 * 联系客服：显示客服的联系方式
 */
public class ContactServiceDialogFragment extends BaseDialogFragment implements View.OnClickListener,
        AppContract.AppView {
    /**
     * Always false, so neither the back key nor an outside touch closes the dialog.
     */
    private boolean cancelable = false;
    private AppContract.AppPresenter presenter;

    public static ContactServiceDialogFragment newInstance() {
        return new ContactServiceDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.d("ContactServiceDialogFragment onViewStateRestored");

        // The field ends up holding the same object twice: once through setPresenter inside the
        // constructor, and once by this assignment. The null check keeps a single presenter when
        // the view state is restored again.
        if (presenter == null) presenter = new SessionPresenter(new SdkRepository(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_contact_service, container, false);
        Dialog dialog = getDialog();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(cancelable);
        setCancelable(cancelable);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            // Allows closing even after the activity has saved its state, where a plain dismiss
            // could throw.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setPresenter(AppContract.AppPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Tied to isAdded, so it becomes false as soon as the fragment is removed from its
        // activity.
        return isAdded();
    }
}
