/*
 * Shows a one-button notice about the account, then sends the user to the main activity. Both the
 * confirm click and the dismiss callback navigate there, so closing with Back or a tap outside
 * also lands on the main activity.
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
import com.veltarel.app.Navigation;

public class AccountUpdateDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static AccountUpdateDialog newInstance() {
        return new AccountUpdateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_update_account_title)
                .setPositiveButton(R.string.dlg_update_account_confirm, this)
                .setMessage(R.string.dlg_update_account_message)
                .create();

        // Buttons exist only once the dialog is shown, so the confirm button's text colour is set
        // in the show listener.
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
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Navigation.gotoMainActivity((BaseActivity) getActivity());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Navigation.gotoMainActivity((BaseActivity) getActivity());
                break;
        }
    }
}
