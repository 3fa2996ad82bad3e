/*
 * Account menu screen. Log-out opens a dialog. The account and subscriptions rows both open the
 * password screen, with 1 or 2 telling which row was chosen. Each row turns itself off when tapped
 * and is turned back on in onResume, which blocks double taps.
 */
package com.veltarel.activities;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.veltarel.R;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.fragments.dialogs.LogOutDialog;

public class MyAccountActivity extends BaseActivity {

    /**
     * Created once in onCreate and shown again on every log-out tap.
     */
    private DialogFragment mLogOutDialog;

    @Override
    protected int getLayout() {
        return R.layout.activity_my_account;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_my_account;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isRoleUser()) {
            // When isRoleUser is true, the subscriptions row uses the create-subscription title
            // instead.
            findTextView(R.id.my_acc_subscriptions).setText(R.string.title_activity_create_subscription);
        }

        mLogOutDialog = new LogOutDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findTextView(R.id.my_acc_account).setClickable(true);
        findTextView(R.id.my_acc_subscriptions).setClickable(true);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_acc_log_out:
                mLogOutDialog.show(getFragmentManager(), "LogOutDlg");
                break;

            case R.id.my_acc_account:
                findTextView(R.id.my_acc_account).setClickable(false);
                addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Account", "User Activity", "Account"));
                // The value 1 marks the account row. The subscriptions case passes 2 to the same
                // screen.
                Navigation.gotoAccountPasswordActivity(this, 1);
                break;

            case R.id.my_acc_subscriptions:
                findTextView(R.id.my_acc_subscriptions).setClickable(false);
                Navigation.gotoAccountPasswordActivity(this, 2);
                break;

            default:
                break;
        }
    }
}
