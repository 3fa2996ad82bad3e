/*
 * Drives a signup screen where the user picks a plan, enters a name and card details, optionally
 * redeems a coupon, and creates a paid subscription. On start it fetches the plan list, and the
 * plan, month and year buttons open dialogs whose callbacks fill the form and store the choice in
 * mSelectedPlan, mMonth and mYear. Creating turns the card into a Stripe token, posts it with the
 * form values to the subscriptions endpoint, then re-fetches the user record and shows a
 * confirmation dialog. A coupon check rewrites the shown discount and total and sets
 * isCouponValid, which decides whether the code is sent with the subscription. Button enable
 * states are switched off and back on around each dialog and request to block repeated taps while
 * one is pending.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.AppsFlyer;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.api.models.Coupon;
import com.veltarel.api.models.Plan;
import com.veltarel.app.App;
import com.veltarel.app.Navigation;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.fragments.dialogs.MonthDialog;
import com.veltarel.fragments.dialogs.PlansDialog;
import com.veltarel.fragments.dialogs.SubscriptionCreateDialog;
import com.veltarel.fragments.dialogs.YearDialog;
import com.veltarel.utils.FilesHelper;
import com.veltarel.utils.NumberFilter;
import com.veltarel.utils.NumberTextWatcher;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSubscriptionActivity extends BaseActivity implements PlansDialog.PlansDialogInterface, MonthDialog.MonthDialogInterface, YearDialog.YearDialogInterface {

    private static final String TAG = "CreateSubscriptionActivity";

    /**
     * Plans from the server in dialog order; a dialog position indexes this list directly. Null
     * until the plans response arrives.
     */
    private List<Plan> mPlans;

    /**
     * Plan the subscription is created for; set only by onChoosePlan and null until then, which
     * stops the create path with a prompt.
     */
    private Plan mSelectedPlan;

    /**
     * Volley tags, each passed both to the request queue and to the matching error listener that
     * holds the retry callback.
     */
    private String tag_json_create_subscription_obj = "veltarel_create_subscription_req";
    private String tag_json_get_subscription_plans_obj = "veltarel_get_subscription_plans_req";

    private String tag_json_coupon_obj = "veltarel_json_coupon_obj";

    private String tag_string_check_login = "veltarel_check_login_req";

    /**
     * True only after the server accepted the current coupon code; getSubscriptionParams sends
     * coupon_code only then. Reset whenever a plan is chosen, since the shown discount is cleared
     * at the same time.
     */
    private boolean isCouponValid = false;
    /**
     * Card expiry month 1–12 set by onChooseMonth, or 0 while none has been chosen.
     */
    private int mMonth = 0;
    /**
     * Card expiry year taken from Utils.get10YearsUp() by onChooseYear, or 0 while none has been
     * chosen.
     */
    private int mYear = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findEditText(R.id.edit_text_card_number).addTextChangedListener(new NumberTextWatcher());
        // Filters run in array order: NumberFilter screens each input first, then the length
        // filter caps the field at 19 characters.
        findEditText(R.id.edit_text_card_number).setFilters(new InputFilter[]{new NumberFilter(), new InputFilter.LengthFilter(19)});
        // The first name is checked only when focus leaves the field, marking it with an error or
        // restoring its normal style; this does not block creation.
        findEditText(R.id.edit_text_first_name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (isFirstNameValid()) {
                        Utils.setDefaultEditText(findEditText(R.id.edit_text_first_name));
                    } else {
                        Utils.setErrorOnEditText(CreateSubscriptionActivity.this, findEditText(R.id.edit_text_first_name), R.string.err_first_name_not_valid);
                    }
                }
            }
        });
        // Same focus-loss check for the last name, with its own error text.
        findEditText(R.id.edit_text_last_name).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (isLastNameValid()) {
                        Utils.setDefaultEditText(findEditText(R.id.edit_text_last_name));
                    } else {
                        Utils.setErrorOnEditText(CreateSubscriptionActivity.this, findEditText(R.id.edit_text_last_name), R.string.err_last_name_not_valid);
                    }
                }
            }
        });
        // The redeem button follows the coupon field, re-evaluated on every edit: enabled exactly
        // when the field holds at least one character.
        findEditText(R.id.edit_text_coupon).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isCouponTextValid()) {
                    findButton(R.id.redeem_btn).setEnabled(true);
                } else {
                    findButton(R.id.redeem_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Progress stays shown while plans load; setButtonsEnabled(true) in the plans response is
        // what turns the form buttons on.
        showProgress();
        getSubscriptionPlansReq();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_create_subscription;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_create_subscription;
    }

    /**
     * Back leaves signup for the login screen, the same target as the cancel button.
     */
    @Override
    public void backButtonAction() {
        Navigation.gotoLoginActivitySingle(this);
    }

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; each value must be
     * written and read under the same key.
     */
    private interface SubscriptionKeys {
        String KEY_PLANS_LIST = "KEY_PLANS_LIST";
        String KEY_SELECTED_PLAN = "KEY_SELECTED_PLAN";
        String KEY_IS_COUPON_VALID = "KEY_IS_COUPON_VALID";
        String KEY_SELECTED_MONTH = "KEY_SELECTED_MONTH";
        String KEY_SELECTED_YEAR = "KEY_SELECTED_YEAR";
        String KEY_STATUS = "KEY_SUBSCRIPTION_STATUS";
        String KEY_START_DATE = "KEY_SUBSCRIPTION_START_DATE";
        String KEY_DISCOUNT = "KEY_SUBSCRIPTION_DISCOUNT";
        String KEY_TOTAL = "KEY_SUBSCRIPTION_TOTAL";
    }

    /**
     * Stores the chosen plan, coupon flag and expiry month and year together with the summary
     * texts, since TextViews do not keep their text across recreation by default.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Plans may not be loaded yet when the state is saved
        outState.putParcelableArrayList(SubscriptionKeys.KEY_PLANS_LIST, mPlans == null ? null : new ArrayList<>(mPlans));
        outState.putParcelable(SubscriptionKeys.KEY_SELECTED_PLAN, mSelectedPlan);
        outState.putBoolean(SubscriptionKeys.KEY_IS_COUPON_VALID, isCouponValid);
        outState.putInt(SubscriptionKeys.KEY_SELECTED_MONTH, mMonth);
        outState.putInt(SubscriptionKeys.KEY_SELECTED_YEAR, mYear);

        // Summary values are saved as the displayed strings, so a restored screen shows the same
        // status, date, discount and total without recomputing them.
        outState.putString(SubscriptionKeys.KEY_STATUS, findTextView(R.id.subscription_status).getText().toString());
        outState.putString(SubscriptionKeys.KEY_START_DATE, findTextView(R.id.subscription_start_date).getText().toString());
        outState.putString(SubscriptionKeys.KEY_DISCOUNT,  findTextView(R.id.subscription_discount).getText().toString());
        outState.putString(SubscriptionKeys.KEY_TOTAL, findTextView(R.id.subscription_total).getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Fields are set after the base restore has run; onCreate still starts a fresh plans request,
     * whose response may later replace the restored mPlans.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Null when the plans had not arrived before the state was saved.
        mPlans = savedInstanceState.getParcelableArrayList(SubscriptionKeys.KEY_PLANS_LIST);
        mSelectedPlan = savedInstanceState.getParcelable(SubscriptionKeys.KEY_SELECTED_PLAN);
        isCouponValid = savedInstanceState.getBoolean(SubscriptionKeys.KEY_IS_COUPON_VALID);
        mMonth = savedInstanceState.getInt(SubscriptionKeys.KEY_SELECTED_MONTH);
        mYear = savedInstanceState.getInt(SubscriptionKeys.KEY_SELECTED_YEAR);

        findTextView(R.id.subscription_status).setText(savedInstanceState.getString(SubscriptionKeys.KEY_STATUS));
        findTextView(R.id.subscription_start_date).setText(savedInstanceState.getString(SubscriptionKeys.KEY_START_DATE));
        findTextView(R.id.subscription_discount).setText(savedInstanceState.getString(SubscriptionKeys.KEY_DISCOUNT));
        findTextView(R.id.subscription_total).setText(savedInstanceState.getString(SubscriptionKeys.KEY_TOTAL));
    }

    /**
     * Switches the plan, month, year and create buttons together; the cancel and redeem buttons
     * keep their current state.
     */
    private void setButtonsEnabled(Boolean value) {
        findButton(R.id.plan_btn).setEnabled(value);
        findButton(R.id.month_btn).setEnabled(value);
        findButton(R.id.year_btn).setEnabled(value);
        findButton(R.id.subscription_create_btn).setEnabled(value);
    }

    /**
     * A name counts as valid with one or more characters, so whitespace alone passes.
     */
    private boolean isFirstNameValid() {
        return findEditText(R.id.edit_text_first_name).getText().length() >= 1;
    }

    private boolean isLastNameValid() {
        return findEditText(R.id.edit_text_last_name).getText().length() >= 1;
    }

    /**
     * Any non-empty text enables redeem; whether the code exists is decided by the server in
     * applyCoupon.
     */
    private boolean isCouponTextValid() {
        return findEditText(R.id.edit_text_coupon).getText().length() >= 1;
    }

    /**
     * Builds a Stripe client from the publishable key in the app settings and asks for a token
     * asynchronously. On success only the token id is passed on to createSubscriptionReq; on
     * failure the buttons come back, Stripe's error message is shown and progress is hidden.
     */
    private void getStripeToken(Card card) throws AuthenticationException {
        Stripe stripe = new Stripe(this, App.getInstance().getSettings().getStripePublishable());
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                createSubscriptionReq(token.getId());
            }

            @Override
            public void onError(Exception error) {
                setButtonsEnabled(true);
                showToast(error.getMessage());
                hideProgress();
            }
        });
    }

    /**
     * Each dialog button disables itself until its choice or cancel callback re-enables it, so one
     * tap opens only one dialog.
     */
    public void onClick(View v) throws AuthenticationException {
        switch (v.getId()) {
            case R.id.plan_btn:
                findButton(R.id.plan_btn).setEnabled(false);
                // The dialog gets a copy of mPlans plus the plan name currently in the field, so
                // mPlans must already be loaded when this button is tapped.
                PlansDialog.newInstance(new ArrayList<>(mPlans), findEditText(R.id.edit_text_subscription_plan).getText().toString()).
                        show(getFragmentManager(), "PlansDialog");
                break;

            case R.id.month_btn:
                findButton(R.id.month_btn).setEnabled(false);
                MonthDialog.newInstance().show(getFragmentManager(), "MonthDialog");
                break;

            case R.id.year_btn:
                findButton(R.id.year_btn).setEnabled(false);
                YearDialog.newInstance().show(getFragmentManager(), "YearDialog");
                break;

            case R.id.subscription_cancel_btn:
                Navigation.gotoLoginActivitySingle(this);
                break;

            case R.id.subscription_create_btn:
                // A plan is checked first, then the card; the card combines the typed number and
                // CVV with mMonth and mYear, which are still 0 if their dialogs were never used.
                if (mSelectedPlan != null) {
                    Card card = new Card(
                            findEditText(R.id.edit_text_card_number).getText().toString(),
                            mMonth,
                            mYear,
                            findEditText(R.id.edit_text_cvv).getText().toString());
                    // validateCard is Stripe's local check of number, expiry and CVC; only a
                    // passing card shows progress, disables the buttons and starts tokenizing.
                    if (card.validateCard()) {
                        showProgress();
                        setButtonsEnabled(false);
                        try {
                            getStripeToken(card);
                        } catch (AuthenticationException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showToast(getString(R.string.msg_please_enter_valid_card));
                    }
                } else {
                    showToast(getString(R.string.msg_please_select_plan));
                }
                break;

            case R.id.redeem_btn:
                // The coupon field is locked along with redeem so the code cannot change while it
                // is being checked; the no-connection and error paths in applyCoupon unlock both,
                // a success keeps them locked.
                findButton(R.id.redeem_btn).setEnabled(false);
                findEditText(R.id.edit_text_coupon).setEnabled(false);
                showProgress();
                applyCoupon(findEditText(R.id.edit_text_coupon).getText().toString());
                break;
        }
    }

    /**
     * Fills the form for the plan at position: its name, the user's status, today's date, the
     * interval text, a zero discount and the full price as total. It also clears any redeemed
     * coupon and reopens the coupon field, since an earlier discount was computed against the
     * previous plan.
     */
    @Override
    public void onChoosePlan(int position) {
        List<String> planNames = new ArrayList<>();
        for (final Plan plan : mPlans) {
            planNames.add(plan.getName());
        }
        findEditText(R.id.edit_text_subscription_plan).setText(planNames.get(position));
        findTextView(R.id.subscription_status).setText(getUserInfoStatus());

        // Start date is today in the default locale and time zone: abbreviated month, two-digit
        // day, four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("LLL, dd yyyy");
        String currentDateandTime = sdf.format(new Date());
        findTextView(R.id.subscription_start_date).setText(currentDateandTime);

        mSelectedPlan = mPlans.get(position);
        // Plan amounts are in cents: an amount of 1999 becomes 19.99 and is shown as "$19.99 USD".
        double amountValue = mPlans.get(position).getAmount() / 100.0;

        String interval = null;
        // Interval text follows the dialog position, not the plan data: position 0 gets the
        // per-month string, 1 the per-annual string, and any other position leaves it null.
        if (position == 0) {
            interval = getResources().getString(R.string.price_per_month);
        } else if (position == 1) {
            interval = getResources().getString(R.string.price_per_annual);
        }
        findTextView(R.id.subscription_addition_info).setText(
                String.format(getResources().getString(R.string.txt_subscription_addition_info_after), interval));
        // The discount is reset to "$0.00 USD" because isCouponValid is cleared below.
        findTextView(R.id.subscription_discount).setText(String.format("$%.2f USD", 0.00));
        findTextView(R.id.subscription_total).setText(String.format("$%.2f USD", amountValue));

        findEditText(R.id.edit_text_coupon).setEnabled(true);
        // Redeem comes back only when coupon text is already present, the same rule the text
        // watcher applies.
        if (findEditText(R.id.edit_text_coupon).getText().length() > 0) {
            findButton(R.id.redeem_btn).setEnabled(true);
        }
        isCouponValid = false;
        findButton(R.id.plan_btn).setEnabled(true);
    }

    @Override
    public void onChooseMonth(int position) {
        String[] months = getResources().getStringArray(R.array.months);
        findEditText(R.id.edit_text_card_month).setText(months[position]);
        // Dialog positions are zero-based while the card expects months 1–12, so position 0, the
        // first entry of R.array.months, stores mMonth 1.
        mMonth = position + 1;
        findButton(R.id.month_btn).setEnabled(true);
    }

    /**
     * Each cancel callback only re-enables the button that opened its dialog.
     */
    @Override
    public void onCancelPlan() {
        findButton(R.id.plan_btn).setEnabled(true);
    }

    @Override
    public void onCancelMonth() {
        findButton(R.id.month_btn).setEnabled(true);
    }

    @Override
    public void onCancelYear() {
        findButton(R.id.year_btn).setEnabled(true);
    }

    @Override
    public void onChooseYear(int position) {
        // Position indexes a fresh Utils.get10YearsUp() array, so it maps to the year the user saw
        // only if the year dialog lists the same years in the same order.
        Integer[] years = Utils.get10YearsUp();
        findEditText(R.id.edit_text_year).setText(Integer.toString(years[position]));
        mYear = years[position];
        findButton(R.id.year_btn).setEnabled(true);
    }

    /**
     * GETs the plan list with a no-cache header; the response is parsed into mPlans and turns the
     * form buttons on. The error listener's retry callback reissues this same request.
     */
    private void getSubscriptionPlansReq() {
        // Request a json object response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                getSubscriptionPlansUrl(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        mPlans = ParserUtils.parseJsonPlans(jsonObject);
                        setButtonsEnabled(true);
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                getSubscriptionPlansReq();
            }
        }, tag_json_get_subscription_plans_obj)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsObjRequest, tag_json_get_subscription_plans_obj);
    }

    /**
     * Posts the new subscription with the user's auth token. A response containing an "object" key
     * counts as success and leads to checkUserCredentialsReq plus analytics; any other response
     * re-enables the buttons and shows the card error.
     */
    private void createSubscriptionReq(final String token) {
        // With no connection it returns before building a request and hands the buttons back; the
        // Stripe token is not kept, so the next tap tokenizes the card again.
        if (!isInternetAvailable()) {
            setButtonsEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }
        JSONObject jsonParams = new JSONObject();
        // If building the params throws, the empty JSONObject created above is sent as the body.
        try {
            jsonParams = getSubscriptionParams(token);
        } catch (Exception e) {
            Log.d(TAG, " createSubscriptionReq() -> subscription params parse error");
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(getSubscriptionsUrl(),
                jsonParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject.has("object")) {
                            checkUserCredentialsReq();

                            // The funnel event records the chosen plan's name.
                            addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                    "Pricing Funnel", "Step 3 - Subscription", mSelectedPlan.getName()));

                            FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
                            AppsFlyer appsFlyer = Analytics.track(AppsFlyer.class);
                            try {
                                // A "trialing" status adds a free-trial event and trial tracking
                                // for Facebook and AppsFlyer, each tracker used only when
                                // Analytics.track returned a non-null instance.
                                if (jsonObject.getString("status").equals("trialing")) {
                                    addAnalyticsEvent(new AnalyticsEvent(getUserInfoToken(),
                                            "Subscription", "Free Trial Initiated", ""));
                                    if (facebookAnalytics != null) {
                                        facebookAnalytics.startTrial(token,
                                                getUserInfoId(),
                                                "android");
                                    }
                                    if (appsFlyer != null) {
                                        appsFlyer.startTrial(mSelectedPlan, token, getUserInfoId());
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, " createSubscriptionReq() parse response  -> error ");
                                setButtonsEnabled(true);
                                showToast(getString(R.string.error_with_your_card));
                            }

                            // Subscribe tracking fires for every response that has "object", trial
                            // or not.
                            if (facebookAnalytics != null) {
                                facebookAnalytics.subscribe(token, getUserInfoId(), "android");
                            }
                            if (appsFlyer != null) {
                                appsFlyer.subscribe(mSelectedPlan,token,getUserInfoId());
                            }
                        } else {
                            setButtonsEnabled(true);
                            showToast(getString(R.string.error_with_your_card));
                        }
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                createSubscriptionReq(token);
            }
        }, tag_json_create_subscription_obj) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // After the base error handling, the buttons return so the user can try again.
                super.onErrorResponse(error);
                setButtonsEnabled(true);
            }
        }) {
            // Sends a JSON body, asks for API version 3 through the Accept header, and
            // authenticates with the user token in the Token token="..." form.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "version=3");
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsObjRequest, tag_json_create_subscription_obj);
    }

    /**
     * Wraps the form values under a "subscription" key, giving a body shaped like
     * {"subscription":{"plan_id":…,"first_name":…,"last_name":…,"payment_token":…,"subscription_source":"android"}}.
     * mSelectedPlan must be non-null here.
     */
    private JSONObject getSubscriptionParams(String paymentToken) throws JSONException {
        Map<String, String> params = new HashMap<>();
        params.put("plan_id", mSelectedPlan.getId());
        params.put("first_name", findEditText(R.id.edit_text_first_name).getText().toString());
        params.put("last_name", findEditText(R.id.edit_text_last_name).getText().toString());
        // The code is read again from the field, which stays locked after a successful redeem
        // until another plan is chosen, so it matches the code that was checked.
        if (isCouponValid) {
            params.put("coupon_code", findEditText(R.id.edit_text_coupon).getText().toString());
        }
        params.put("payment_token", paymentToken);
        params.put("subscription_source", "android");
        JSONObject paramsJSON = new JSONObject(params);
        JSONObject jsonParams = new JSONObject();
        jsonParams.put("subscription", paramsJSON);
        return jsonParams;
    }

    /**
     * GETs the coupon by appending couponName as typed to the coupon URL. A success applies the
     * discount and locks the coupon controls; an error unlocks them so the user can edit and
     * retry.
     */
    private void applyCoupon(final String couponName) {
        if (!isInternetAvailable()) {
            findButton(R.id.redeem_btn).setEnabled(true);
            findEditText(R.id.edit_text_coupon).setEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
            return;
        }
        // Request a json object response from the provided URL.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                getCouponUrl() + couponName, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Coupon coupon = ParserUtils.parseCouponInfoObject(jsonObject);
                        // The discount is computed against the selected plan's price, converted
                        // from cents to dollars.
                        double totalValue = mSelectedPlan.getAmount() / 100.0;
                        // A null parse result passes two nulls to setDiscount; when both values
                        // exist, setDiscount uses percentOff.
                        String percentOff = (coupon == null) ? null : coupon.getPercentOff();
                        String amountOff = (coupon != null) ? coupon.getAmountOff() : null;
                        setDiscount(totalValue, percentOff, amountOff);
                        findEditText(R.id.edit_text_coupon).setEnabled(false);
                        findButton(R.id.redeem_btn).setEnabled(false);
                        // Set last, after the new discount and total are shown, so the
                        // subscription request includes this code.
                        isCouponValid = true;
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                applyCoupon(couponName);
            }
        }, tag_json_coupon_obj) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Errors unlock the field and button so another code can be entered.
                findEditText(R.id.edit_text_coupon).setEnabled(true);
                findButton(R.id.redeem_btn).setEnabled(true);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(jsObjRequest, tag_json_coupon_obj);
    }

    /**
     * Shows the discount and the remaining total for one coupon. percentOff wins when present;
     * otherwise amountOff is read as cents, so amountOff must be non-null whenever percentOff is
     * null.
     */
    private void setDiscount(double totalValue, String percentOff, String amountOff) {
        double discountValue;
        if (percentOff == null) {
            // Amount in cents: with a 20.00 total, amountOff "500" gives a 5.00 discount, shown as
            // "$5.00 USD" with a total of "$15.00 USD".
            discountValue = Double.parseDouble(amountOff) / 100;
            String discount = String.format("$%.2f USD", discountValue);
            double total = totalValue - discountValue;
            String totalStr = String.format("$%.2f USD", total);
            findTextView(R.id.subscription_discount).setText(discount);
            findTextView(R.id.subscription_total).setText(totalStr);
        } else {
            // Percent of the dollar total: percentOff "25" on 20.00 gives 25 * 20.00 / 100 = 5.00;
            // on 9.99 it gives 2.4975, shown rounded as "$2.50 USD" with a total of "$7.49 USD".
            discountValue = Double.parseDouble(percentOff) * totalValue / 100;
            String discount = String.format("$%.2f USD", discountValue);
            double total = totalValue - discountValue;
            String totalStr = String.format("$%.2f USD", total);
            findTextView(R.id.subscription_discount).setText(discount);
            findTextView(R.id.subscription_total).setText(totalStr);
        }
    }

    /**
     * Fetches the user record with the user's token after a subscription succeeds; the error
     * listener's retry callback repeats only this fetch, not the subscription.
     */
    private void checkUserCredentialsReq() {
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, checkUsersUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response is written to user_info.json; the user is marked logged
                        // in only when parseUserInfo returns true, but the buttons come back and
                        // the confirmation dialog opens in both cases.
                        FilesHelper.write(CreateSubscriptionActivity.this, "user_info.json", response);
                        if (parseUserInfo()) {
                            setUserLogged(true);
                        }
                        setButtonsEnabled(true);
                        showDialogAllowingStateLoss(SubscriptionCreateDialog.newInstance(), "SubscriptionCreateDialog");
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                checkUserCredentialsReq();
            }
        }, tag_string_check_login)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Token token=\"" + getUserInfoToken() + "\"");
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(stringRequest, tag_string_check_login);
    }
}
