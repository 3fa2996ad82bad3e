/*
 * Shows a titled message with a single confirm button, and pressing that button sends the user to
 * the main activity through Navigation. The button's text colour is set in an OnShowListener,
 * because the AlertDialog's buttons only exist once it is shown. Closing the dialog any other way
 * only dismisses it and does not navigate.
 */
package com.veltarel.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltarel.R;
import com.veltarel.activities.BaseActivity;
import com.veltarel.app.Consts;
import com.veltarel.app.Navigation;

public class SubscriptionCreateDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static SubscriptionCreateDialog newInstance() {
        return new SubscriptionCreateDialog();
    }

    /**
     * Kept public and empty because the framework recreates fragments through a no-argument
     * constructor.
     */
    public SubscriptionCreateDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_create_subscription_title)
                .setPositiveButton(R.string.dlg_subscription_confirm, this)
                .setMessage(R.string.dlg_create_subscription_message)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().
                        getColor(R.color.alert_dialog_btn_user_checking_positive));

            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Assumes the host activity is a BaseActivity; any other host throws
            // ClassCastException here.
            Navigation.gotoMainActivity((BaseActivity) getActivity());
        }

    }

}
