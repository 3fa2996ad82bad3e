/*
 * Lets the user pick a month from the R.array.months list, and reports the pick, or a cancel, to
 * the host activity through MonthDialogInterface.
 */
package com.veltarel.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltarel.R;
import com.veltarel.app.Consts;

public class MonthDialog extends DialogFragment implements Consts {

    private MonthDialogInterface mListener;

    public static MonthDialog newInstance() {
        return new MonthDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must implement MonthDialogInterface, or this cast throws ClassCastException.
        mListener = (MonthDialogInterface)activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle params) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_choice_month_title)
                .setItems(R.array.months, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped item's index in R.array.months, so tapping the third
                        // entry reports 2.
                        mListener.onChooseMonth(which);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closed without a choice (Back or a tap outside): the host hears of that too.
        mListener.onCancelMonth();
        super.onCancel(dialog);
    }

    public interface MonthDialogInterface {
        void onChooseMonth(int position);

        /**
         * Empty by default, so hosts that ignore cancelling need not implement it.
         */
        default void onCancelMonth() {
        }
    }
}
