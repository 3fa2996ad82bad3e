/*
 * Offers a list of years taken from Utils.get10YearsUp and reports the tapped row's position to
 * the host activity. The host must implement YearDialogInterface, because onAttach casts it and
 * both the choice and the cancel paths call it. The list is set with setAdapter, so no row is
 * pre-checked and a tap closes the dialog by itself. Back or a tap outside is reported through
 * onCancelYear.
 */
package com.veltarel.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.veltarel.R;
import com.veltarel.app.Consts;
import com.veltarel.utils.Utils;

public class YearDialog extends DialogFragment implements Consts {

    public static YearDialog newInstance() {
        return new YearDialog();
    }

    private YearDialogInterface mListener;

    @Override
    public void onAttach(Activity activity) {
        mListener = (YearDialogInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The array is rebuilt on every onCreateDialog, so its contents come from Utils each time
        // the dialog is created.
        Integer[] yearsList = Utils.get10YearsUp();

        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.select_dialog_singlechoice, yearsList);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_choice_year_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the position is sent, not the year itself: which 0 means
                        // yearsList[0], so the host must resolve it against the same list.
                        mListener.onChooseYear(which);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closed without a choice (Back or a tap outside): the host hears of that too.
        mListener.onCancelYear();
        super.onCancel(dialog);
    }

    /**
     * onCancelYear has an empty default, so a host only has to implement onChooseYear.
     */
    public static interface YearDialogInterface {

        void onChooseYear(int which);

        default void onCancelYear() {
        }
    }
}
