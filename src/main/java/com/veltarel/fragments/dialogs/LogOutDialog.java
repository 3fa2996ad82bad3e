/*
 * Confirms logging out. The log-out button hands the request to the host BaseActivity when it
 * reports a connection, and otherwise shows a toast asking the user to check it; the cancel button
 * closes the dialog. Both buttons get their colours once the dialog is shown, the positive one in
 * the log-out colour.
 */
package com.veltarel.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.veltarel.R;
import com.veltarel.activities.BaseActivity;
import com.veltarel.app.Consts;

public class LogOutDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static LogOutDialog newInstance() {
        return new LogOutDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_log_out_title)
                .setPositiveButton(R.string.dlg_positive_btn, this)
                .setNegativeButton(R.string.dlg_negative_btn, this)
                .setMessage(R.string.dlg_log_out_msg)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setTextColor(getResources().getColor(R.color.alert_dialog_btn_log_out));

                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negative.setTextColor(getResources().getColor(R.color.alert_dialog_btn_cancel));
            }
        });

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The check and the call both go through the host, so this dialog needs a
                // BaseActivity. When offline, the toast is shown and the AlertDialog still closes
                // after the click.
                if (isInternetAvailable()) {
                    ((BaseActivity)getActivity()).logOutUserCall();
                } else {
                    ((BaseActivity)getActivity())
                            .showToast(getString(R.string.msg_check_internet_connection));
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }

    /**
     * getActivity returns null while the fragment is detached, so this must only run while it is
     * attached.
     */
    private boolean isInternetAvailable() {
        return ((BaseActivity)getActivity()).isInternetAvailable();
    }
}
