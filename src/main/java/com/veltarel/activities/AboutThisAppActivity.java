/*
 * Sets up the about screen when it is created. It puts a background drawable on the inherited root
 * view, then fills two text views through format strings: one with the app version and one with
 * the current year. The layout and toolbar title come from overrides of the base activity.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;

import com.veltarel.R;
import com.veltarel.utils.Utils;

import java.util.Calendar;

public class AboutThisAppActivity extends BaseActivity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //set background using AppCompatResources.getDrawable
    if(rootView != null) {
      rootView.setBackground(AppCompatResources.getDrawable(this, R.drawable.bg_about));
    }
    //get app's version name
    String appVersion = Utils.getAppVersion(this);
    // A null or empty version becomes an empty string, so the format argument is never null.
    findTextView(R.id.version_txt).setText(getString(R.string.txt_about_version,
        TextUtils.isEmpty(appVersion) ? "" : appVersion));
    //get year
    int year = Calendar.getInstance().get(Calendar.YEAR);
    // The year is read from the device clock each time the screen is created.
    findTextView(R.id.center_txt).setText(getString(R.string.txt_about_center, String.valueOf(year)));
  }

  @Override
  protected int getLayout() {
    return R.layout.activity_about_this_app;
  }

  @Override
  public int getToolbarTitle() {
    return R.string.title_activity_about_this_app;
  }
}
