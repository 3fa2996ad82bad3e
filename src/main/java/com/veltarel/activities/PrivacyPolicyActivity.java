/*
 * Static screen that only gives BaseActivity its layout and toolbar title.
 */
package com.veltarel.activities;

import com.veltarel.R;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_privacy_policy;
    }

}
