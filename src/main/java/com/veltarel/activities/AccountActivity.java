/*
 * Lets the signed-in user edit their first name, last name, email and password, and sends only the
 * changed values to the server. onCreate fills the fields from the stored user info and from a
 * password passed in the intent. It then attaches watchers that enable the update button, record
 * whether each field differs from its starting value, and mark invalid fields. On update, onClick
 * rejects a form that is unchanged or invalid. updateAccountReq then sends a PUT whose body holds
 * only the edited fields, stores the response in user_info.json and shows a confirmation dialog.
 * The edit flags are state shared between the watchers and getParams.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.app.App;
import com.veltarel.fragments.dialogs.AccountUpdateDialog;
import com.veltarel.ui.widgets.EditText;
import com.veltarel.utils.FilesHelper;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AccountActivity extends BaseActivity {

  private Button mUpdateInfoBtn;
  private EditText mFirstName;
  private EditText mLastName;
  private EditText mEmailAddress;
  private EditText mPassword;
  private EditText mReenteredPassword;
  /**
   * Passed both to the request queue and to the error listener of this request.
   */
  private String tag_json_update_account_obj = "veltarel_update_account_req";

  /**
   * Set by the watchers when a field differs from the stored value; each screen starts with none.
   */
  private boolean isFirstNameEdited;
  private boolean isLastNameEdited;
  private boolean isEmailEdited;
  private boolean isPasswordEdited;
  /**
   * Starting password from the intent, used as the baseline for isPasswordEdited in both password
   * watchers.
   */
  private String basePassword;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mUpdateInfoBtn = findButton(R.id.update_btn);
    mFirstName = findCustomEditText(R.id.edit_text_first_name);
    mLastName = findCustomEditText(R.id.edit_text_last_name);
    mEmailAddress = findCustomEditText(R.id.edit_text_email);
    mPassword = findCustomEditText(R.id.edit_text_password);
    mReenteredPassword = findCustomEditText(R.id.edit_text_reenter_password);

    // The fields are filled before any watcher is attached, so this initial text does not enable
    // the update button or set any edit flag.
    mFirstName.setText(getUserInfoFirstName());
    mLastName.setText(getUserInfoLastName());
    mEmailAddress.setText(getUserInfoEmail());

    basePassword = getIntent().getStringExtra("ACCOUNT_USER_PASSWORD");
    mPassword.setText(basePassword);
    mReenteredPassword.setText(basePassword);

    mFirstName.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //update button is active
        mUpdateInfoBtn.setEnabled(true);
        // Comparing against the stored value lets the flag go back to false: with a stored "Ann",
        // typing "Anna" sets it true, and deleting the last "a" sets it false again.
        isFirstNameEdited = !(getUserInfoFirstName().equals(mFirstName.getText().toString()));
        if (isFirstNameValid()) {
          Utils.setDefaultEditText(mFirstName);
        } else {
          Utils.setErrorWithNoMessageOnEditText(mFirstName);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mLastName.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //update button is active
        mUpdateInfoBtn.setEnabled(true);
        isLastNameEdited = !(getUserInfoLastName().equals(mLastName.getText().toString()));
        if (isLastNameValid()) {
          Utils.setDefaultEditText(mLastName);
        } else {
          Utils.setErrorWithNoMessageOnEditText(mLastName);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mEmailAddress.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //update button is active
        mUpdateInfoBtn.setEnabled(true);
        isEmailEdited = !(getUserInfoEmail().equals(mEmailAddress.getText().toString()));
        if (isEmailValid()) {
          Utils.setDefaultEditText(mEmailAddress);
        } else {
          Utils.setErrorWithNoMessageOnEditText(mEmailAddress);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mPassword.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //update button is active
        mUpdateInfoBtn.setEnabled(true);
        // Both password watchers write this same flag, so it reflects whichever password field
        // changed last.
        isPasswordEdited = !(basePassword.equals(mPassword.getText().toString()));
        // A match repairs both fields, so both are reset; on failure only the field being typed in
        // is marked.
        if (isPasswordsValid()) {
          Utils.setDefaultEditText(mPassword);
          Utils.setDefaultEditText(mReenteredPassword);
        } else {
          Utils.setErrorWithNoMessageOnEditText(mPassword);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mReenteredPassword.addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        //update button is active
        mUpdateInfoBtn.setEnabled(true);
        isPasswordEdited = !(basePassword.equals(mReenteredPassword.getText().toString()));
        if (isPasswordsValid()) {
          Utils.setDefaultEditText(mPassword);
          Utils.setDefaultEditText(mReenteredPassword);
        } else {
          Utils.setErrorWithNoMessageOnEditText(mReenteredPassword);
        }
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * Checks run in the order first name, last name, email, passwords, and stop at the first
   * failure, so only that field gets an error message.
   */
  private boolean isFormValid() {
    if (!isFirstNameValid()) {
      //if first name is empty
      Utils.setErrorOnEditText(this, findEditText(R.id.edit_text_first_name),
          R.string.err_first_name_not_valid);
      return false;
    }

    if (!isLastNameValid()) {
      //if last name is empty
      Utils.setErrorOnEditText(this, findEditText(R.id.edit_text_last_name),
          R.string.err_last_name_not_valid);
      return false;
    }

    if (!isEmailValid()) {
      //check if email is valid
      Utils.setErrorOnEditText(this, findEditText(R.id.edit_text_email), R.string.err_email_not_valid);
      return false;
    }

    if (!isPasswordsValid()) {
      //passwords are too short or do not match: mark both fields
      Utils.setErrorOnEditText(this, findEditText(R.id.edit_text_password),
          R.string.err_passwords_do_not_math);
      Utils.setErrorOnEditText(this, findEditText(R.id.edit_text_reenter_password),
          R.string.err_passwords_do_not_math);
      return false;
    }
    return true;
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.cancel_btn:
        finish();
        break;
      case R.id.update_btn:
        // With nothing changed, the user gets a toast and no validation or request happens.
        if (!isFirstNameEdited && !isLastNameEdited && !isEmailEdited && !isPasswordEdited) {
          showToast(getString(R.string.txt_account_you_didnot_change));
          return;
        }
        if (!isFormValid()) {
          return;
        }
        //disabled button
        mUpdateInfoBtn.setEnabled(false);
        //start ProgressDialog
        updateAccountReq(findEditText(R.id.edit_text_first_name).getText().toString(),
            findEditText(R.id.edit_text_last_name).getText().toString(),
            findEditText(R.id.edit_text_email).getText().toString(),
            findEditText(R.id.edit_text_password).getText().toString(),
            findEditText(R.id.edit_text_reenter_password).getText().toString());
        break;
    }
  }

  private boolean isFirstNameValid() {
    // Any single character passes, including a space.
    return findEditText(R.id.edit_text_first_name).getText().length() >= 1;
  }

  private boolean isLastNameValid() {
    return findEditText(R.id.edit_text_last_name).getText().length() >= 1;
  }

  private boolean isEmailValid() {
    return Utils.checkEmailIsValid(findEditText(R.id.edit_text_email).getText().toString());
  }

  private boolean isPasswordLengthValid() {
    // Six characters minimum, the same rule the password check screen uses.
    return findEditText(R.id.edit_text_password).getText().length() >= 6;
  }

  private boolean isReenteredPasswordLengthValid() {
    return findEditText(R.id.edit_text_reenter_password).getText().length() >= 6;
  }

  /**
   * Both lengths must pass and the texts must match exactly: "abc" and "abc" fail on length, while
   * "secret1" and "secret2" fail on the match.
   */
  private boolean isPasswordsValid() {
    return isPasswordLengthValid() && isReenteredPasswordLengthValid() && findEditText(
        R.id.edit_text_password).getText().toString().equals(
        findEditText(R.id.edit_text_reenter_password).getText().toString());
  }

  //<editor-fold desc="Network call">
  private void updateAccountReq(final String firstName, final String lastName,
      final String email, final String password, final String passwordReentered) {
    // Without network the button is restored and no request is queued.
    if (!isInternetAvailable()) {
      mUpdateInfoBtn.setEnabled(true);
      showToast(getString(R.string.msg_check_internet_connection));
      return;
    }

    showProgress();

    StringRequest stringRequest =
        new StringRequest(Request.Method.PUT, getPatchUsersUrl(), new Response.Listener<String>() {
          @Override public void onResponse(String response) {
            FilesHelper.write(AccountActivity.this, "user_info.json", response);
            parseUserInfo();
            //enable button
            mUpdateInfoBtn.setEnabled(true);
            //open account update dialog
            showDialogAllowingStateLoss(AccountUpdateDialog.newInstance(), "AccountUpdateDialog");
          }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
          // A retry resends the values captured on the first attempt, while getParams reads the
          // edit flags again when the retried request builds its body.
          @Override public void retryAction() {
            updateAccountReq(firstName, lastName, email, password, passwordReentered);
          }
        }, tag_json_update_account_obj) {
          // The base listener handles the error first; this step only makes the button usable
          // again.
          @Override public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            mUpdateInfoBtn.setEnabled(true);
          }
        }) {

          @Override public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            headers.put("Accept", "application/json");
            headers.put("Cache-Control", "no-cache");
            // The stored token is wrapped as Token token="<value>" each time the headers are
            // built.
            headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
            return headers;
          }

          // Parameters are read from the flags when Volley builds the body, not when the
          // request is created.
          @Override protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            // If only the email changed, the body holds user[email] and user[username], both set
            // to the new address.
            if (isFirstNameEdited) {
              params.put("user[first_name]", firstName);
            }
            if (isLastNameEdited) {
              params.put("user[last_name]", lastName);
            }
            if (isEmailEdited) {
              params.put("user[email]", email);
            }
            // The password and its confirmation are sent together, always under the same flag.
            if (isPasswordEdited) {
              params.put("user[password]", password);
            }
            if (isPasswordEdited) {
              params.put("user[password_confirmation]", passwordReentered);
            }
            if (isEmailEdited) {
              params.put("user[username]", email);
            }

            return params;
          }
        };
    // Adding request to request queue
    App.getInstance().addToRequestQueue(stringRequest, tag_json_update_account_obj);
  }
  //</editor-fold>

  @Override
  protected int getLayout() {
    return R.layout.activity_account;
  }

  @Override
  public int getToolbarTitle() {
    return R.string.title_activity_account;
  }
}
