package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.FilesHelper;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. Started from the launcher, a user already stored in user_info.json goes straight
 * on to the home screen (or, without a connection, to the downloads in offline mode); anyone else
 * gets the email and password form. Opened any other way (an expired session, a log out), it ends
 * the stored session and shows the form.
 */
public class LoginActivity extends BaseActivity {

    private static final String tag_string_user_login = "veltarel_user_login_req";

    private EditText editTextEmail;
    private EditText editTextPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            FilesHelper.deleteFile(this, "user_info.json");
        }
        // parseUserInfo clears the logged-in flag itself when there is no readable user.
        if (parseUserInfo()) {
            setUserLogged(true);
            if (isInternetAvailable()) {
                Navigation.gotoMainActivity(this);
            } else {
                Navigation.gotoDownloadsActivity(this, false);
            }
            finish();
            return;
        }

        editTextEmail = findEditText(R.id.edit_text_email);
        editTextPassword = findEditText(R.id.edit_text_password);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each link disables itself when tapped, to stop repeated launches, until the screen is
        // back.
        if (findTextView(R.id.txt_forgot_pass) != null) {
            findTextView(R.id.txt_forgot_pass).setClickable(true);
        }
        if (findTextView(R.id.txt_create_account) != null) {
            findTextView(R.id.txt_create_account).setClickable(true);
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public boolean needToAddToolbar() {
        return false;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.log_in_button:
                if (isFormValid()) {
                    // Disabled until the request ends, so repeated taps cannot send it twice.
                    findButton(R.id.log_in_button).setEnabled(false);
                    makeLoginReq(editTextEmail.getText().toString(), editTextPassword.getText().toString());
                }
                break;
            case R.id.txt_forgot_pass:
                findTextView(R.id.txt_forgot_pass).setClickable(false);
                Navigation.gotoResetPasswordActivity(this);
                break;
            case R.id.txt_create_account:
                findTextView(R.id.txt_create_account).setClickable(false);
                Navigation.gotoCreateAccountActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * Both fields are checked, so both show their error at once; the first wrong one gets the
     * focus. The rules are those of the other account screens: a valid email address and at least
     * 6 password characters.
     */
    private boolean isFormValid() {
        boolean isEmailValid = Utils.checkEmailIsValid(editTextEmail.getText().toString());
        boolean isPasswordValid = editTextPassword.getText().length() >= 6;

        if (isEmailValid) {
            Utils.setDefaultEditText(editTextEmail);
        } else {
            Utils.setErrorAndFocusOnEditText(this, editTextEmail, R.string.err_email_not_valid);
        }

        if (isPasswordValid) {
            Utils.setDefaultEditText(editTextPassword);
        } else if (isEmailValid) {
            Utils.setErrorAndFocusOnEditText(this, editTextPassword, R.string.err_password_not_valid);
        } else {
            Utils.setErrorOnEditText(this, editTextPassword, R.string.err_password_not_valid);
        }

        return isEmailValid && isPasswordValid;
    }

    //<editor-fold desc="Network call">
    private void makeLoginReq(final String email, final String password) {
        if (!isInternetAvailable()) {
            findButton(R.id.log_in_button).setEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }
        showProgress();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, getLoginUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onLoggedIn(response);
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                makeLoginReq(email, password);
            }
        }, tag_string_user_login) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                findButton(R.id.log_in_button).setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                params.put("device_id",
                    Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("device_type", "android");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };

        App.getInstance().addToRequestQueue(loginRequest, tag_string_user_login);
    }
    //</editor-fold>

    /**
     * The response body is the user info that parseUserInfo reads, so it is stored as it came.
     * A body it cannot read is removed again, so the next start shows this form.
     */
    private void onLoggedIn(String response) {
        FilesHelper.write(this, "user_info.json", response);
        findButton(R.id.log_in_button).setEnabled(true);

        if (!parseUserInfo()) {
            FilesHelper.deleteFile(this, "user_info.json");
            showToast(R.string.login_err_response);
            return;
        }
        setUserLogged(true);

        addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(), "Account", "User Activity", "Login"));
        FacebookAnalytics fbTracker = Analytics.track(FacebookAnalytics.class);
        if (fbTracker != null) {
            fbTracker.signIn();
        }

        Navigation.gotoMainActivity(this);
        finish();
    }
}
