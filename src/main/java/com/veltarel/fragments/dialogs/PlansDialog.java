/*
 * Shows a single-choice list of plans, each row labelled with the plan's price and name, and
 * reports the tapped row's position to the host activity. A caller builds it through newInstance,
 * which stores the plan list and the name to pre-check in the fragment arguments, and
 * onCreateDialog reads both back each time the dialog is built. The host activity must implement
 * PlansDialogInterface, because onAttach casts it and both the choice and the cancel paths call
 * it. The listener reference lives only between onAttach and onDetach.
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
import com.veltarel.api.models.Plan;
import com.veltarel.app.Consts;

import java.util.ArrayList;
import java.util.List;

public class PlansDialog extends DialogFragment implements Consts {

    private static final String KEY_PLANS_TYPES = "PLANS_TYPES";
    private static final String KEY_SELECTED_PLAN = "SELECTED_PLAN";

    private PlansDialogInterface mListener;

    /**
     * Values go into the arguments bundle rather than fields, so they are still there when the
     * system recreates the fragment and calls onCreateDialog again.
     */
    public static PlansDialog newInstance(ArrayList<Plan> planList, String selectedPlanName) {
        PlansDialog dialog = new PlansDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PLANS_TYPES, planList);
        args.putString(KEY_SELECTED_PLAN, selectedPlanName);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException when the host activity does not implement
        // PlansDialogInterface.
        mListener = (PlansDialogInterface) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle planDialogStates = getArguments();
        ArrayList<Plan> planList = planDialogStates.getParcelableArrayList(KEY_PLANS_TYPES);
        String selectedPlanName = planDialogStates.getString(KEY_SELECTED_PLAN);

        int index = 0;
        // Stays -1, so no row is pre-checked, when no plan name equals the selected name.
        int checkedIndex = -1;
        List<String> planListTitles = new ArrayList<String>();

        // Rows are added in list order, so a row position equals the plan's index in planList; an
        // amount of 1999 is shown as "19.99" and 1000 as "10.0", because the division is by the
        // double 100.0.
        for (Plan plan : planList) {
            // amount is given in cents
            String shortTitle = getResources().getString(R.string.plans_dialog_item_template,
                    String.valueOf(plan.getAmount() / 100.0),
                    plan.getName());
            planListTitles.add(shortTitle);

            // Compares the selected name against the plan name, and throws if the selected name
            // was passed as null.
            if (selectedPlanName.equals(plan.getName())) {
                // If several plans share the selected name, the last one wins, since later matches
                // overwrite checkedIndex.
                checkedIndex = index;
            }

            index++;
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                android.R.layout.select_dialog_singlechoice, planListTitles);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_choice_plan_title)
                .setSingleChoiceItems(adapter, checkedIndex, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                                // The position goes to the host before dismiss closes the dialog;
                                // dismissing does not go through onCancel, so the host gets only
                                // onChoosePlan here.
                                mListener.onChoosePlan(which);
                                dismiss();
                            }

                        }

                )
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Closed without a choice (Back or a tap outside): the host hears of that too.
        mListener.onCancelPlan();
        super.onCancel(dialog);
    }

    /**
     * onCancelPlan has an empty default, so a host only has to implement onChoosePlan.
     */
    public static interface PlansDialogInterface {
        void onChoosePlan(int which);

        default void onCancelPlan() {
        }
    }

}
