/*
 * Runs the account sign-up screen. Each of the five input fields has a watcher that re-checks that
 * field on every keystroke, marks or clears its error, and then re-checks the whole form to enable
 * or disable the start button. Pressing the button checks the form once more, disables the button
 * and posts the entered values as a form request. On success the returned user info is written to
 * a file and parsed, and the user is sent to the main and subscription screens. On failure the
 * button is enabled again.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

public class CreateAccountActivity extends BaseActivity {

    /**
     * The same tag is given to the request queue and to the error listener, so both refer to this
     * one request.
     */
    private String tag_json_create_account_obj = "veltarel_create_account_req";

    private EditText editTextFirstName;
    private EditText editTextLastName;
    private EditText editTextEmail;
    private EditText editTextPassword;
    private EditText editTextReenterPassword;

    /**
     * Enabled only while isFormValid holds. It is disabled during a request so it can't be pressed
     * twice, and enabled again on every way out: no connection, success or error.
     */
    private Button startUseView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startUseView = (Button) findViewById(R.id.start_use_button);

        editTextFirstName = (EditText) findViewById(R.id.edit_text_first_name);
        editTextFirstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only one field's error state is changed here. The call below then runs
                // isFormValid, which may also mark an error on an earlier field in the form. For
                // example, typing a first name while the last name is still empty marks the last
                // name field.
                if (isFirstNameValid()) {
                    Utils.setDefaultEditText(editTextFirstName);
                } else {
                    Utils.setErrorOnEditText(CreateAccountActivity.this, editTextFirstName, R.string.err_first_name_not_valid);
                }
                updateStateStartUseView();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editTextLastName = (EditText) findViewById(R.id.edit_text_last_name);
        editTextLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isLastNameValid()) {
                    Utils.setDefaultEditText(editTextLastName);
                } else {
                    Utils.setErrorOnEditText(CreateAccountActivity.this, editTextLastName, R.string.err_last_name_not_valid);
                }
                updateStateStartUseView();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editTextEmail = (EditText) findViewById(R.id.edit_text_email);
        editTextEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isEmailValid()) {
                    Utils.setDefaultEditText(editTextEmail);
                } else {
                    Utils.setErrorOnEditText(CreateAccountActivity.this, editTextEmail, R.string.err_email_not_valid);
                }
                updateStateStartUseView();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editTextPassword = (EditText) findViewById(R.id.edit_text_password);
        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length error is shown or cleared here, but a mismatch error is never set
                // from this field. For example, "secret1" against a re-entry of "secret" leaves
                // the mismatch error to the re-entry watcher. Once both match, both fields are
                // cleared, so an error left earlier on the re-entry field goes away.
                if (!isPasswordLengthValid()) {
                    Utils.setErrorOnEditText(CreateAccountActivity.this, editTextPassword, R.string.err_password_not_valid);
                } else {
                    Utils.setDefaultEditText(editTextPassword);
                }
                if (isPasswordsValid()) {
                    Utils.setDefaultEditText(editTextPassword);
                    Utils.setDefaultEditText(editTextReenterPassword);
                }
                updateStateStartUseView();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        editTextReenterPassword = (EditText) findViewById(R.id.edit_text_reenter_password);
        editTextReenterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks length first and equality second, so a short re-entry shows the length
                // message rather than the mismatch message.
                if (!isReenteredPasswordLengthValid()) {
                    Utils.setErrorOnEditText(CreateAccountActivity.this, editTextReenterPassword, R.string.err_password_not_valid);
                } else {
                    if (isPasswordsValid()) {
                        Utils.setDefaultEditText(editTextPassword);
                        Utils.setDefaultEditText(editTextReenterPassword);
                    } else {
                        Utils.setErrorOnEditText(CreateAccountActivity.this, editTextReenterPassword, R.string.err_passwords_do_not_math);
                    }
                }
                updateStateStartUseView();
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });


        TextView createAccountText = findTextView(R.id.create_account_description_with_links);
        // Without a link movement method, links inside the text are shown but can't be tapped.
        createAccountText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_create_account;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_create_account;
    }

    /**
     * Runs after every keystroke in any field. This means the error marking done inside
     * isFormValid also happens while the user types.
     */
    private void updateStateStartUseView() {
        if (isFormValid()) {
            startUseView.setEnabled(true);
        } else {
            startUseView.setEnabled(false);
        }
    }

    /**
     * The checks follow the order of the form and stop at the first failure. Only that one field
     * gets an error, and the later ones are left as they are. The password branch puts the
     * mismatch message on both password fields when either is too short or when they differ.
     */
    private boolean isFormValid() {
        if (!isFirstNameValid()) {
            Utils.setErrorOnEditText(this, editTextFirstName, R.string.err_first_name_not_valid);
            return false;
        }
        if (!isLastNameValid()) {
            Utils.setErrorOnEditText(this, editTextLastName, R.string.err_last_name_not_valid);
            return false;
        }
        if (!isEmailValid()) {
            Utils.setErrorOnEditText(this, editTextEmail, R.string.err_email_not_valid);
            return false;
        }
        if (!isPasswordsValid()) {
            Utils.setErrorOnEditText(this, editTextPassword, R.string.err_passwords_do_not_math);
            Utils.setErrorOnEditText(this, editTextReenterPassword, R.string.err_passwords_do_not_math);
            return false;
        }

        return true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.start_use_button:
                // Checked again here even though the button is only enabled when the form is
                // valid. The button is disabled before the request is sent, so a second tap can't
                // send a duplicate.
                if (isFormValid()) {
                    startUseView.setEnabled(false);
                    makeCreateAccountReq(editTextFirstName.getText().toString(),
                            editTextLastName.getText().toString(),
                            editTextEmail.getText().toString(),
                            editTextPassword.getText().toString(),
                            editTextReenterPassword.getText().toString());
                }
                break;
        }
    }

    private boolean isFirstNameValid() {
        // One character of any kind is enough, so a single space counts as a valid name.
        return editTextFirstName.getText().length() >= 1;
    }

    private boolean isLastNameValid() {
        return editTextLastName.getText().length() >= 1;
    }

    private boolean isEmailValid() {
        return Utils.checkEmailIsValid(editTextEmail.getText().toString());
    }

    private boolean isPasswordLengthValid() {
        // At least six characters. This is the same limit as the re-entry field, and
        // isPasswordsValid needs both to pass.
        return editTextPassword.getText().length() >= 6;
    }

    private boolean isReenteredPasswordLengthValid() {
        return editTextReenterPassword.getText().length() >= 6;
    }

    /**
     * Needs both lengths to be valid and the two texts to be exactly equal, with case and spaces
     * counted.
     */
    private boolean isPasswordsValid() {
        return isPasswordLengthValid()
                && isReenteredPasswordLengthValid()
                && editTextPassword.getText().toString().equals(editTextReenterPassword.getText().toString());
    }

    /**
     * Values are passed in as final strings rather than read from the fields. The retry callback
     * therefore resends exactly what was first submitted, even if the fields are edited in the
     * meantime.
     */
    private void makeCreateAccountReq(final String firstName, final String lastName, final String email, final String password, final String passwordReentered) {
        // Without a connection nothing is queued. The button is enabled again here, because
        // onClick already disabled it.
        if(!isInternetAvailable()) {
            startUseView.setEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }

        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getUsersUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The steps run in this order. Analytics are recorded first. Then the raw
                        // response body is stored in user_info.json, and parseUserInfo runs before
                        // the screen changes. The main screen is opened and then the subscription
                        // screen on top of it, and this screen is finished so that back navigation
                        // skips sign-up.
                        addAnalyticsEvent(new AnalyticsEvent(BaseActivity.getUserInfoToken(), "Pricing Funnel", "Step 2 - Account Info", "User Created"));

                        FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
                        // track can return null, for example when that tracker isn't available, so
                        // the sign-up event is only sent when there is one.
                        if (facebookAnalytics != null) {
                            facebookAnalytics.signUp();
                        }

                        FilesHelper.write(CreateAccountActivity.this, "user_info.json", response);
                        parseUserInfo();

                        startUseView.setEnabled(true);
                        Navigation.gotoMainActivity(CreateAccountActivity.this);
                        Navigation.gotoCreateSubscriptionActivity(CreateAccountActivity.this);
                        finish();
                    }
                },
                new CustomVolleyErrorListener(new RetryActionCallback() {
                    @Override
                    public void retryAction() {
                        // Calls the whole method again with the captured values, so the connection
                        // check and the progress display run again on each retry.
                        makeCreateAccountReq(firstName, lastName, email, password, passwordReentered);
                    }
                }, tag_json_create_account_obj) {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The parent listener handles the error and the retry. This override only
                        // adds enabling the button again.
                        super.onErrorResponse(error);
                        startUseView.setEnabled(true);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user[first_name]", firstName);
                params.put("user[last_name]", lastName);
                params.put("user[email]", email);
                params.put("user[password]", password);
                params.put("user[password_confirmation]", passwordReentered);
                params.put("user[username]", email);
                params.put("user[subscription_source]", "android");

                return params;
            }

        };

        // The request is added under the screen's tag. Any later handling that looks up requests
        // by that tag will find it under this name.
        App.getInstance().addToRequestQueue(stringRequest, tag_json_create_account_obj);
    }
}
