/*
 * Tells the user the session has expired and sends them to the login screen. The dialog is made
 * non-cancelable, so Back and taps outside do nothing, and the single button is left as the way to
 * close it.
 */
package com.veltarel.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.veltarel.R;
import com.veltarel.activities.BaseActivity;
import com.veltarel.app.Consts;
import com.veltarel.app.Navigation;

public class ExpiredSessionDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static ExpiredSessionDialog newInstance() {
        ExpiredSessionDialog sessionDialog = new ExpiredSessionDialog();
        // Set on the fragment, not the AlertDialog, so it carries over to the dialog the fragment
        // creates.
        sessionDialog.setCancelable(false);
        return sessionDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_session_exp_title)
                .setPositiveButton(R.string.dlg_session_exp_positive_btn, this)
                .setMessage(R.string.dlg_session_exp_msg)
                .create();

        // The button is coloured on show because getButton returns it only after the dialog is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setTextColor(getResources().getColor(R.color.alert_dialog_btn_user_checking_positive));
            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The host is cast to BaseActivity, so it must be one.
                Navigation.gotoLoginActivitySingle((BaseActivity)getActivity());
                break;
        }
    }
}
