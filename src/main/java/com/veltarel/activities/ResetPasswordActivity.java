/*
 * Password reset form. The email field is filled in for a logged-in user and checked when it loses
 * focus and when the button is pressed. A valid address is sent as a form POST, and any success
 * response shows a confirmation dialog. A logged-in user must enter exactly the stored email.
 * Anyone else only needs an address that passes the format check.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.app.App;
import com.veltarel.fragments.dialogs.SuccessResetPasswordDialog;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordActivity extends BaseActivity {

    /**
     * Request tag, also passed to the error listener.
     */
    private String tag_string_reset_user_password = "veltarel_reset_password_req";

    @Override
    protected int getLayout() {
        return R.layout.activity_reset_password;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_reset_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isUserLogged()) {
            findEditText(R.id.edit_text_email).setText(getUserInfoEmail());
        }

        findEditText(R.id.edit_text_email).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks the address as soon as focus leaves the field, so an error shows before
                // the button is pressed.
                if (!hasFocus) {
                    validateEmailAddress();
                }
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_button:

                if (validateEmailAddress()) {
                    resetUserPasswordReq(findEditText(R.id.edit_text_email).getText().toString());
                }

                break;

            default:
                break;
        }
    }

    private boolean isEmailValid() {
        if (isUserLogged()) {
            return getUserInfoEmail().equals(findEditText(R.id.edit_text_email).getText().toString());
        } else {
            return Utils.checkEmailIsValid(findEditText(R.id.edit_text_email).getText().toString());
        }
    }

    /**
     * Resets the field to its default style when the email is valid. Otherwise it sets the error
     * message and focuses the field.
     */
    private boolean validateEmailAddress() {
        if (isEmailValid()) {
            Utils.setDefaultEditText(findEditText(R.id.edit_text_email));
            return true;
        } else {
            Utils.setErrorAndFocusOnEditText(this, findEditText(R.id.edit_text_email), R.string.err_email_not_valid);
            return false;
        }
    }

    private void resetUserPasswordReq(final String userEmail) {

        // The connection is checked before showProgress, so with no connection only a toast
        // appears.
        if (!isInternetAvailable()) {
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }

        showProgress();

        RetryActionCallback retryActionCallback = new RetryActionCallback() {
            @Override
            public void retryAction() {
                // A retry sends the same email that was captured for the first attempt.
                resetUserPasswordReq(userEmail);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, resetUserPasswordUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response body is ignored. Any success response shows the dialog.
                showDialogAllowingStateLoss(SuccessResetPasswordDialog.newInstance(), "SuccessResetPasswordDialog");
            }
        }, new CustomVolleyErrorListener(retryActionCallback, tag_string_reset_user_password)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("email", userEmail);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("Cache-Control", "no-cache");

                return headers;
            }
        };

        App.getInstance().addToRequestQueue(stringRequest, tag_string_reset_user_password);

    }
}
