/*
 * Shows a message about the user's role with two choices and no cancel: Back and outside taps do
 * nothing, so the user must press a button. The positive button goes to the screen for creating a
 * subscription, and the negative one goes to the login screen. Both navigate from the host cast to
 * BaseActivity.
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

public class NotSubscriberDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static NotSubscriberDialog newInstance() {
        NotSubscriberDialog notSubscriberDialog = new NotSubscriberDialog();
        // Set before the fragment is shown, so the dialog it creates takes this setting over.
        notSubscriberDialog.setCancelable(false);
        return notSubscriberDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.msg_user_role_checking_title)
                .setPositiveButton(R.string.btn_user_role_checking_positive, this)
                .setNegativeButton(R.string.btn_user_role_checking_negative, this)
                .setMessage(R.string.msg_user_role_checking)
                .create();

        // Both buttons are coloured once the dialog is shown, the only point at which getButton
        // returns them.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positive.setTextColor(getResources().getColor(R.color.alert_dialog_btn_user_checking_positive));

                Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negative.setTextColor(getResources().getColor(R.color.alert_dialog_btn_user_checking_negative));
            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Navigation.gotoCreateSubscriptionActivitySingle((BaseActivity)getActivity());
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // Declining goes to the login screen rather than leaving the user on the current
                // one.
                Navigation.gotoLoginActivitySingle((BaseActivity)getActivity());
                break;
        }
    }
}
