/*
 * Tells the user that no email app is available; its single confirm button only closes the dialog.
 */
package com.veltarel.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;

import com.veltarel.R;
import com.veltarel.app.Consts;

public class NoEmailAppDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static NoEmailAppDialog newInstance() {
        return new NoEmailAppDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_no_email_app_title)
                .setPositiveButton(R.string.btn_confirm, this)
                .setMessage(R.string.dlg_no_email_app_message)
                .create();

        // The confirm button is coloured in the show listener because getButton returns it only
        // after the dialog is shown.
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
                // Closes through the fragment, so its fragment manager drops it as well as the
                // AlertDialog window.
                dismiss();
                break;
        }
    }
}
