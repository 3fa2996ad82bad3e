/*
 * Provides only the layout and toolbar title that BaseActivity asks for, to show the terms of use.
 */
package com.veltarel.activities;

import com.veltarel.R;

public class TermsOfUseActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_terms_of_use;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_terms_of_use;
    }

}
