/*
 * Asks the signed-in user to confirm their password before opening a protected screen. The stored
 * email is shown, and the intent extra NEXT_WITH_PASSWORD chooses where to go next. Log in checks
 * the password length, then checkUserPasswordReq posts the email, password and device id to the
 * login URL. On success the response is stored and re-parsed; code 1 opens the account screen and
 * code 2 opens a subscription screen chosen by role. The forgot-password and not-you links disable
 * themselves when tapped, and onResume makes them clickable again.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.fragments.dialogs.LogOutDialog;
import com.veltarel.utils.FilesHelper;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AccountPasswordActivity extends BaseActivity {
  private final static String tag_string_check_user_password = "veltarel_check_password_req";
  /**
   * 0 when the extra is missing; a successful login then matches neither branch and the screen
   * stays open.
   */
  private int mNextNavigation;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    parseUserInfo();
    findTextView(R.id.txt_username).setText(getUserInfoEmail());
    mNextNavigation = getIntent().getIntExtra("NEXT_WITH_PASSWORD", 0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The taps in onClick turn these links off to block repeated launches; returning to this
    // screen turns them back on.
    findTextView(R.id.txt_forgot_pass).setClickable(true);
    findTextView(R.id.txt_not_you).setClickable(true);
  }

  @Override
  protected int getLayout() {
    return R.layout.activity_account_password;
  }

  @Override
  public int getToolbarTitle() {
    return R.string.title_activity_account_password;
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.log_in_button:
        if (isPasswordValid()) {
          findButton(R.id.log_in_button).setEnabled(false);
          //check network and start ProgressDialog
          checkUserPasswordReq(findEditText(R.id.edit_text_password).getText().toString());
        }
        break;
      case R.id.txt_forgot_pass:
        findTextView(R.id.txt_forgot_pass).setClickable(false);
        Navigation.gotoResetPasswordActivity(this);
        break;
      case R.id.txt_not_you:
        findTextView(R.id.txt_not_you).setClickable(false);
        LogOutDialog.newInstance().show(getFragmentManager(), "LogOutDlg_AccountPassword");
        break;
    }
  }

  private boolean isPasswordValid() {
    boolean isPasswordValid = true;
    // Fewer than six characters shows the error and moves focus to the field; a valid length
    // clears any earlier error.
    if (findEditText(R.id.edit_text_password).getText().length() < 6) {
      isPasswordValid = false;
      //if password is not valid
      Utils.setErrorAndFocusOnEditText(this, findEditText(R.id.edit_text_password),
          R.string.err_password_not_valid);
    } else {
      Utils.setDefaultEditText(findEditText(R.id.edit_text_password));
    }
    return isPasswordValid;
  }

  //<editor-fold desc="Network call">
  private void checkUserPasswordReq(final String userPassword) {
    // Without network the log in button is restored and no request is sent.
    if (!isInternetAvailable()) {
      findButton(R.id.log_in_button).setEnabled(true);
      showToast(getString(R.string.msg_check_internet_connection));
      return;
    }
    showProgress();

    StringRequest stringRequest =
        new StringRequest(Request.Method.POST, getLoginUrl(), new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            FilesHelper.write(AccountPasswordActivity.this, "user_info.json", response);
            parseUserInfo();
            findButton(R.id.log_in_button).setEnabled(true);
            // 1: open account screen
            if (mNextNavigation == 1) {
              // The password just checked by the server is passed on to the account screen, which
              // then closes this one.
              Navigation.gotoAccountActivity(AccountPasswordActivity.this, userPassword);
              finish();
            }
            // 2: open subscription screen
            if (mNextNavigation == 2) {
              // Users with the plain user role go to subscription creation; all others go to the
              // existing subscription screen.
              if (isRoleUser()) {
                Navigation.gotoCreateSubscriptionActivity(AccountPasswordActivity.this);
              } else {
                Navigation.gotoSubscriptionActivity(AccountPasswordActivity.this);
              }
              finish();
            }
          }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
          @Override public void retryAction() {
            checkUserPasswordReq(userPassword);
          }
        }, tag_string_check_user_password) {
          @Override public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            findButton(R.id.log_in_button).setEnabled(true);
          }
        }) {
          @Override
          protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            params.put("email", getUserInfoEmail());
            params.put("password", userPassword);
            // The device is identified by the platform ANDROID_ID, sent with the fixed type
            // "android".
            params.put("device_id",
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            params.put("device_type", "android");
            return params;
          }

          // No Authorization header is sent; this login relies only on the email and password in
          // the body.
          @Override public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            headers.put("Cache-Control", "no-cache");
            return headers;
          }
        };
    // Adding request to request queue
    App.getInstance().addToRequestQueue(stringRequest, tag_string_check_user_password);
  }
  //</editor-fold>
}
