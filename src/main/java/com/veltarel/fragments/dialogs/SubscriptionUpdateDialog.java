/*
 * Shows a titled message with a confirm button, and leads to the main activity however the dialog
 * closes. Both onClick and onDismiss call Navigation.gotoMainActivity, so Back or a tap outside
 * navigates too. Pressing confirm runs onClick first, and then the dismissal reaches onDismiss, so
 * navigation is requested twice on that path. The button colour is applied on show, once the
 * button exists.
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

public class SubscriptionUpdateDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static SubscriptionUpdateDialog newInstance() {
        return new SubscriptionUpdateDialog();
    }

    public SubscriptionUpdateDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_update_subscription_title)
                .setPositiveButton(R.string.dlg_subscription_confirm, this)
                .setMessage(R.string.dlg_update_subscription_message)
                .create();

        // getButton returns null before the dialog is shown, so the colour can only be set from
        // this listener.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().
                        getColor(R.color.alert_dialog_btn_user_checking_positive));

            }
        });

        return alertDialog;
    }

    /**
     * Runs on every close, whether by confirm, Back or a tap outside, after the fragment's own
     * dismissal handling in super.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Navigation.gotoMainActivity((BaseActivity) getActivity());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Navigation.gotoMainActivity((BaseActivity) getActivity());
        }
    }
}
