/*
 * Asks the user to update the app. The update button opens the app's store page, built from
 * STORE_URL and the package name, in a separate task. The other button only logs. Either button
 * closes the dialog, as AlertDialog buttons do.
 */
package com.veltarel.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.veltarel.R;

public class AppUpdateDialog extends DialogFragment {

    public static final String TAG = AppUpdateDialog.class.getSimpleName();
    private static final String STORE_URL = "http://play.google.com/store/apps/details?id=";

    public static AppUpdateDialog newInstance() {
        return new AppUpdateDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_app_update_title)
                .setMessage(R.string.dlg_app_update_msg)
                .setPositiveButton(R.string.dlg_app_update_positive_btn, listener)
                .setNegativeButton(R.string.dlg_app_update_negative_btn, listener)
                .create();

        // The negative button's colour is set once the dialog is shown, since getButton has no
        // button before then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(R.color.alert_dialog_btn_cancel));
            }
        });

        return alertDialog;
    }

    /**
     * A field initializer, so the listener exists from construction onward, before onCreateDialog
     * passes it to the builder.
     */
    private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "Update btn clicked");
                    openAppStore();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    Log.d(TAG, "Deny update clicked");
                    break;
            }
        }
    };

    private void openAppStore() {
        Context context = getContext();
        // getContext is null once the fragment is detached; the click then does nothing.
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_DOCUMENT with MULTIPLE_TASK opens the store page as a task of its own rather
            // than on top of this app's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.setData(Uri.parse(STORE_URL + context.getPackageName()));
            context.startActivity(intent);
        }
    }
}
