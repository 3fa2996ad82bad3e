/*
 * Builds the support screen from its layout and toolbar title through the BaseActivity hooks, and
 * routes clicks by view id to Navigation for the about, terms, privacy, contact and rate-this-app
 * screens.
 */
package com.veltarel.activities;

import android.view.View;

import com.veltarel.R;
import com.veltarel.app.Navigation;

public class SupportActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_support;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_support;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.support_about:
                Navigation.gotoAboutThisAppActivity(this);
                break;
            case R.id.support_terms_of_use:
                Navigation.gotoTermsOfUseActivity(this);
                break;
            case R.id.support_privacy_policy:
                Navigation.gotoPrivacyPolicyActivity(this);
                break;
            case R.id.support_contact:
                // Contact and rating also get the application context along with the activity;
                // unmatched ids fall to default and do nothing.
                Navigation.gotoContact(this, getApplicationContext());
                break;
            case R.id.support_rate_this_app:
                Navigation.gotoRateThisApp(this, getApplicationContext());
                break;
            default:
                break;
        }
    }
}
