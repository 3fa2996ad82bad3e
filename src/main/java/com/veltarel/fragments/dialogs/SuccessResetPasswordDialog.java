/*
 * Tells the user that a password reset succeeded, then sends them to the login screen however the
 * dialog closes. Both the confirm button and onDismiss call gotoLogin. That method deletes the
 * stored "user_info.json" file through FilesHelper and then starts the login activity. The confirm
 * button's colour is set once the dialog is shown, when its buttons exist.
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
import com.veltarel.utils.FilesHelper;

public class SuccessResetPasswordDialog extends DialogFragment implements Consts, DialogInterface.OnClickListener {

    public static SuccessResetPasswordDialog newInstance() {
        return new SuccessResetPasswordDialog();
    }

    public SuccessResetPasswordDialog() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.dlg_rst_psw_title)
                .setPositiveButton(R.string.dlg_rst_psw_positive_btn, this)
                .setMessage(R.string.dlg_rst_psw_msg)
                .create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources()
                        .getColor(R.color.alert_dialog_btn_user_checking_positive));
            }
        });

        return alertDialog;
    }

    /**
     * Back and a tap outside also reach here, so the stored file is removed even without pressing
     * the button.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        gotoLogin();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // After this, the dialog's own dismissal reaches onDismiss, so on a confirm gotoLogin
            // runs twice.
            gotoLogin();
        }
    }

    /**
     * The file is deleted before navigating, so the login screen starts after the deletion call
     * has returned; both steps use the current activity, which must be a BaseActivity.
     */
    private void gotoLogin() {
        FilesHelper.deleteFile(getActivity(), "user_info.json");
        Navigation.gotoLoginActivitySingle((BaseActivity)getActivity());
    }
}
