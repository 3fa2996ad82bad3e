/*
 * Shows the signed-in user's subscription. For subscriptions billed on the web or Android, it also
 * lets the user choose a plan, enter a card and an optional coupon, and then update the
 * subscription. onCreate starts a request chain. The user-info response reads subscription_source:
 * "ios", "amazon" and "roku" load one read-only subscription, while "web" and "android" load the
 * plan list and then the subscription list. Saving turns the card fields plus mMonth and mYear
 * into a Stripe token, and the token callback sends the update with the chosen plan and a redeemed
 * coupon. The dialog callbacks fill mSelectedPlan, mMonth and mYear, which are kept across
 * recreation together with the shown texts. Every request goes on the app-wide queue under its own
 * tag, and errors pass through CustomVolleyErrorListener with a retry callback.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.R;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.AppsFlyer;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.api.models.Coupon;
import com.veltarel.api.models.Discount;
import com.veltarel.api.models.Plan;
import com.veltarel.api.models.Subscription;
import com.veltarel.app.App;
import com.veltarel.fragments.dialogs.MonthDialog;
import com.veltarel.fragments.dialogs.PlansDialog;
import com.veltarel.fragments.dialogs.SubscriptionUpdateDialog;
import com.veltarel.fragments.dialogs.YearDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the plan, month and year dialog interfaces so that the dialogs opened from onClick
 * report the chosen list position back to onChoosePlan, onChooseMonth and onChooseYear.
 */
public class SubscriptionActivity extends BaseActivity
        implements PlansDialog.PlansDialogInterface,
        MonthDialog.MonthDialogInterface, YearDialog.YearDialogInterface{

    private static final String TAG = SubscriptionActivity.class.getSimpleName();

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both methods must use
     * the same key for each value.
     */
    private interface SubscriptionKeys{
        String KEY_PLANS_LIST = "KEY_PLANS_LIST";
        String KEY_SUBSCRIPTION_LIST = "KEY_SUBSCRIPTION_LIST";
        String KEY_SELECTED_MONTH = "KEY_SELECTED_MONTH";
        String KEY_SELECTED_YEAR = "KEY_SELECTED_YEAR";
        String KEY_STATUS = "KEY_SUBSCRIPTION_STATUS";
        String KEY_DISCOUNT = "KEY_SUBSCRIPTION_DISCOUNT";
        String KEY_TOTAL = "KEY_SUBSCRIPTION_TOTAL";
        String KEY_IS_COUPON_VALID = "KEY_IS_COUPON_VALID";
        String KEY_SELECTED_PLAN = "KEY_SELECTED_PLAN";
        String KEY_START_DATE = "KEY_SUBSCRIPTION_START_DATE";
    }

    /**
     * Card expiry month as 1 to 12, set by onChooseMonth; it stays 0 until a month is picked and
     * is passed to Card unchanged.
     */
    private int mMonth = 0;
    /**
     * Card expiry year taken from the year dialog's list; it stays 0 until a year is picked.
     */
    private int mYear = 0;
    /**
     * Plans parsed from the plans response; the plan button copies this list into the dialog and
     * onChoosePlan indexes it by the dialog position, so it must be loaded before either runs.
     */
    private List<Plan> mPlans;
    /**
     * Parsed subscriptions; only element 0 is ever shown or updated.
     */
    private List<Subscription> mSubscriptions;
    /**
     * Null until onChoosePlan runs; while null the save button only shows a toast, and the
     * subscription-list response may fill the screen from the server data.
     */
    private Plan mSelectedPlan;
    /**
     * Each tag is used both to queue its request and to name it to the error listener, so a
     * request and its listener share one tag.
     */
    private String tag_json_update_subscription_obj = "veltarel_update_subscription_req";
    private String tag_json_subscription_plans_obj = "veltarel_subscription_plans_req";
    private String tag_json_android_web_subscriptions_obj = "tag_json_android_web_subscriptions_obj";
    private String tag_json_all_subscriptions_obj = "tag_json_all_subscriptions_obj";
    private String tag_json_user_info_obj = "tag_json_user_info_obj";
    private String tag_json_coupon_obj = "veltarel_json_coupon_obj";
    /**
     * Set true only after a coupon lookup returns a parsed coupon and reset to false whenever a
     * plan is chosen; while true the coupon text is sent with the update.
     */
    private boolean isCouponValid = false;

    /**
     * Views cached in onCreate and written by the response handlers.
     */
    private TextView subscriptionStartDate;
    private TextView subscriptionDescription;
    private TextView subscriptionStatus;
    private TextView subscriptionNextInvoiceDate;
    private TextView subscriptionTotal;

    @Override
    protected int getLayout() {
        return R.layout.activity_subscription;
    }

    @Override
    public int getToolbarTitle() {
        return R.string.title_activity_subscription;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscriptionStartDate = findTextView(R.id.subscription_start_date);
        subscriptionDescription = findTextView(R.id.subscription_description);
        subscriptionStatus = findTextView(R.id.subscription_status);
        subscriptionNextInvoiceDate = findTextView(R.id.subscription_next_invoice_date);
        subscriptionTotal = findTextView(R.id.subscription_total);
        // The card-number field gets the project's number watcher and number filter, and its input
        // is capped at 19 characters.
        findEditText(R.id.edit_text_card_number).addTextChangedListener(new NumberTextWatcher());
        findEditText(R.id.edit_text_card_number).setFilters(new InputFilter[] {new NumberFilter(), new InputFilter.LengthFilter(19)});

        // Keeps the redeem button enabled only while the coupon field holds text.
        findEditText(R.id.edit_text_coupon).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isCouponTextValid()) {
                    findButton(R.id.redeem_btn).setEnabled(true);
                }else{
                    findButton(R.id.redeem_btn).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });


        // Starts the request chain on every onCreate, including a recreation, so saved state is
        // refreshed by the new responses.
        getUserInfoReq();
    }

    /**
     * Any non-empty text counts, so a single space also enables redeeming.
     */
    private boolean isCouponTextValid(){
        String couponText = findEditText(R.id.edit_text_coupon).getText().toString();
        return (couponText.length() >= 1);
    }


    /**
     * Builds a Stripe client with the publishable key from the app settings and asks for a token
     * asynchronously. On success the token id goes to updateSubscriptionReq, which keeps the
     * progress indicator shown. On error the buttons disabled by onClick are enabled again, the
     * message is shown and progress is hidden.
     */
    private void getStripeToken(Card card) throws AuthenticationException {

        Stripe stripe = new Stripe(this, App.getInstance().getSettings().getStripePublishable());
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onSuccess(Token token) {
                updateSubscriptionReq(token.getId());
            }

            @Override
            public void onError(Exception e) {
                setButtonsEnabled(true);
                showToast(e.getMessage());
                hideProgress();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // putParcelableArrayList takes an ArrayList, so each list is copied into one; a list not
        // yet loaded is saved as null.
        outState.putParcelableArrayList(SubscriptionKeys.KEY_PLANS_LIST, mPlans != null ? new ArrayList<>(mPlans) : null);
        outState.putParcelableArrayList(SubscriptionKeys.KEY_SUBSCRIPTION_LIST, mSubscriptions != null ? new ArrayList<>(mSubscriptions) : null);
        outState.putParcelable(SubscriptionKeys.KEY_SELECTED_PLAN, mSelectedPlan);
        outState.putBoolean(SubscriptionKeys.KEY_IS_COUPON_VALID, isCouponValid);
        outState.putInt(SubscriptionKeys.KEY_SELECTED_MONTH, mMonth);
        outState.putInt(SubscriptionKeys.KEY_SELECTED_YEAR, mYear);
        // The displayed texts are saved as well. The responses requested again on restore refill
        // them only while no plan has been chosen.
        outState.putString(SubscriptionKeys.KEY_STATUS, findTextView(R.id.subscription_status).getText().toString());
        outState.putString(SubscriptionKeys.KEY_START_DATE, findTextView(R.id.subscription_start_date).getText().toString());
        outState.putString(SubscriptionKeys.KEY_DISCOUNT, findTextView(R.id.subscription_discount).getText().toString());
        outState.putString(SubscriptionKeys.KEY_TOTAL, findTextView(R.id.subscription_total).getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate has already queued the user-info request, so the texts set here
        // can be replaced when the responses arrive.
        super.onRestoreInstanceState(savedInstanceState);

        mPlans = savedInstanceState.getParcelableArrayList(SubscriptionKeys.KEY_PLANS_LIST);
        mSubscriptions = savedInstanceState.getParcelableArrayList(SubscriptionKeys.KEY_SUBSCRIPTION_LIST);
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
     * Touches only the plan, month, year and save buttons; the redeem and exit buttons keep their
     * own state.
     */
    private void setButtonsEnabled(Boolean enabled){
        findButton(R.id.plan_btn).setEnabled(enabled);
        findButton(R.id.month_btn).setEnabled(enabled);
        findButton(R.id.year_btn).setEnabled(enabled);
        findButton(R.id.subscription_save_btn).setEnabled(enabled);
    }

    /**
     * Dispatches on the clicked view's id. Save checks for a chosen plan and then for a valid card
     * before it shows progress and disables the buttons, so a rejected form leaves the screen
     * usable and an accepted one cannot start a second token request.
     */
    public void onClick(View v) throws AuthenticationException {
        switch (v.getId()){
            case R.id.plan_btn:
                // The dialog receives a copy of the plans and the plan name currently shown in the
                // plan field.
                PlansDialog.newInstance(
                        new ArrayList<Plan>(mPlans),
                        findEditText(R.id.edit_text_subscription_plan).getText().toString()).show(getFragmentManager(), PlansDialog.class.getSimpleName());
                break;
            case R.id.month_btn:
                MonthDialog.newInstance().show(getFragmentManager(), MonthDialog.class.getSimpleName());
                break;
            case R.id.year_btn:
                YearDialog.newInstance().show(getFragmentManager(), YearDialog.class.getSimpleName());
                break;
            case R.id.subscription_exit_btn:
                finish();
                break;
            case R.id.subscription_save_btn:
                if (mSelectedPlan == null) {
                    showToast(getString(R.string.msg_please_select_plan));
                } else {

                    // The number and CVV come from the fields as typed, while the expiry comes
                    // from mMonth and mYear, which are still 0 if no month or year was picked.
                    final Card card = new Card(
                            findEditText(R.id.edit_text_card_number).getText().toString(),
                            mMonth,
                            mYear,
                            findEditText(R.id.edit_text_cvv).getText().toString());

                    // Validation happens before any progress or request, so an invalid card only
                    // shows a toast.
                    if(!card.validateCard()){
                        showToast(getString(R.string.msg_please_enter_valid_card));
                    }else {
                        showProgress();
                        setButtonsEnabled(false);

                        // An AuthenticationException from creating the token is only printed here,
                        // and the progress and disabled buttons set just above stay as they are.
                        try {
                            getStripeToken(card);
                        } catch (AuthenticationException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The button and field are disabled while the lookup runs so the code cannot change in
            // flight. applyCoupon enables them again when offline or on a 422 response and leaves
            // them disabled after a coupon is parsed.
            case R.id.redeem_btn:
                showProgress();
                findButton(R.id.redeem_btn).setEnabled(false);
                findEditText(R.id.edit_text_coupon).setEnabled(false);
                applyCoupon(findEditText(R.id.edit_text_coupon).getText().toString());
                break;
        }
    }

    /**
     * Fetches the user record with the auth token and Accept version 4, and uses the lowercased
     * subscription_source to choose the next request. A source matching no case requests nothing
     * more, and a response without that field only logs the raw text.
     */
    private void getUserInfoReq(){
        showProgress();


        StringRequest req = new StringRequest(Request.Method.GET, getPatchUsersUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);
                            String source = jsonObject.getString("subscription_source").toLowerCase();

                            switch(source){
                                case "ios":
                                    // For sources managed elsewhere, the description names the
                                    // managing store and the subscription is loaded read-only.
                                    subscriptionDescription.setText(getString(R.string.subscription_manage_by_ios));
                                    getAllSubscriptionsReq();
                                    break;
                                case "amazon":
                                    subscriptionDescription.setText(getString(R.string.subscription_manage_by_amazon));
                                    getAllSubscriptionsReq();
                                    break;
                                case "roku":
                                    subscriptionDescription.setText(getString(R.string.subscription_manage_by_roku));
                                    getAllSubscriptionsReq();
                                    break;
                                case "web":
                                case "android":
                                    // For web and Android, the description keeps its text but
                                    // turns red, and the editable flow continues with the plan
                                    // list.
                                    subscriptionDescription.setTextColor(getResources().getColor(R.color.std_red));
                                    getSubscriptionPlansReq();
                                    break;
                            }
                        } catch (JSONException e) {
                            Log.d(TAG, "cant parse, wrong response" + response);
                        }
                    }
                },
                new CustomVolleyErrorListener(new RetryActionCallback() {
                    @Override
                    public void retryAction() {
                        getUserInfoReq();
                    }
                }, tag_json_user_info_obj)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                // Sends the user token quoted inside the header value, in the form Token
                // token="<token>".
                headers.put("Authorization", "Token token=" + "\"" +  BaseActivity.getUserInfoToken() +"\"");
                headers.put("Accept", "version=4");
                return headers;
            }
        };
        App.getInstance().addToRequestQueue(req, tag_json_user_info_obj);
    }

    /**
     * Fetches the plans without an auth header. The response fills mPlans and only then requests
     * the subscription list, so mPlans is set before that list arrives.
     */
    private void getSubscriptionPlansReq() {
        showProgress();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                getSubscriptionPlansUrl(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        mPlans = new ArrayList<>(ParserUtils.parseJsonPlans(response));
                        getAndroidWebSubscriptionsReq();
                    }
                }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                getSubscriptionPlansReq();
            }
        }, tag_json_subscription_plans_obj)) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                return headers;
            }
        };

        App.getInstance().addToRequestQueue(request, tag_json_subscription_plans_obj);
    }


    /**
     * Fetches the subscription list as a JSON array with the auth token and Accept version 3, and
     * its response is where the editing buttons are enabled.
     */
    private void getAndroidWebSubscriptionsReq() {
        showProgress();
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                getSubscriptionsUrl(), null,  new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {
                mSubscriptions = new ArrayList<>(ParserUtils.parseJsonSubscription(response));
                // Only the first subscription in the list is displayed. It is also the one whose
                // id is used when the subscription is updated. A plan chosen before a recreation
                // keeps the plan and texts restored with it, as the list is requested again.
                if(mSelectedPlan == null && mSubscriptions.size() > 0 && mSubscriptions.get(0) != null) {

                    findEditText(R.id.edit_text_subscription_plan).setText(mSubscriptions.get(0).getPlan().getName());

                    subscriptionStatus.setText(mSubscriptions.get(0).getStatus());

                    // Formats as a standalone abbreviated month, a two-digit day and a four-digit
                    // year in the device's default locale.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLL, dd yyyy");
                    // Period times are in seconds; the 1000L factor turns them into milliseconds
                    // as a long, so a seconds value held in an int cannot overflow.
                    String startDate = simpleDateFormat.format(new Date(mSubscriptions.get(0).getCurrentPeriodStart() * 1000L));

                    // The plan amount is in cents, so 1999 becomes 19.99 and is shown as "$19.99
                    // USD".
                    double totalDouble = (double)mSubscriptions.get(0).getPlan().getAmount() / 100;
                    String total = String.format("$%.2f USD", totalDouble);
                    findTextView(R.id.subscription_total).setText(total);

                    if(mSubscriptions.get(0).getDiscount() != null){
                        Discount discount = mSubscriptions.get(0).getDiscount();

                        // setDiscount overwrites the total just written with the amount after the
                        // discount.
                        setDiscount(totalDouble, discount);

                    }else{
                        // With no discount the field shows "$0.00 USD" and the total keeps the
                        // full plan amount.
                        double discountDouble = 0.0F;
                        String discount = String.format("$%.2f USD", discountDouble);
                        findTextView(R.id.subscription_discount).setText(discount);
                    }

                    findTextView(R.id.subscription_start_date).setText(startDate);
                    String nextInvoiceDate = simpleDateFormat.format(new Date(mSubscriptions.get(0).getCurrentPeriodEnd() * 1000L));

                    subscriptionNextInvoiceDate.setText(nextInvoiceDate);
                }else if(mSelectedPlan == null){
                    showToast(R.string.msg_no_subscription);
                }
                // Runs on every branch, so the buttons become usable even when the user has no
                // subscription yet.
                setButtonsEnabled(true);
            }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                getAndroidWebSubscriptionsReq();
            }
        }, tag_json_android_web_subscriptions_obj)){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=" + "\"" +  BaseActivity.getUserInfoToken() +"\"");
                headers.put("Accept", "version=3");
                return headers;
            }
        };

        App.getInstance().addToRequestQueue(request, tag_json_android_web_subscriptions_obj);
    }


    /**
     * Loads the one subscription managed by another store, using subscriptionsUrl plus "/1" with
     * the auth token and Accept version 4, and turns the screen into a read-only summary.
     */
    private void getAllSubscriptionsReq() {
        showProgress();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                getSubscriptionsUrl() + "/1", null,  new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The editing fields are hidden as soon as any response arrives, even if it holds
                // no subscription.
                hideUnusedFields();

                mSubscriptions = new ArrayList<>(ParserUtils.parseJsonSubscription(response));
                if(mSubscriptions.size() > 0 && mSubscriptions.get(0) != null) {
                    Subscription subscription = mSubscriptions.get(0);

                    subscriptionStatus.setText(subscription.getStatus());

                    double totalDouble = (double)subscription.getPlan().getAmount() / 100;
                    // The second argument fills %2$s, so 999 cents with an interval of "month"
                    // shows as "$9.99 USD/month".
                    String total = String.format("$%.2f USD/%2$s", totalDouble, subscription.getPlan().getInterval());
                    subscriptionTotal.setText(total);

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLL, dd yyyy");
                    String startDate = simpleDateFormat.format(new Date(subscription.getCurrentPeriodStart() * 1000L));

                    subscriptionStartDate.setText(startDate);

                    String nextInvoiceDate;
                    // The next date is the period end for "active" and the trial end for
                    // "trialing"; any other status shows the literal text "unknown status".
                    if(subscription.getStatus().equals("active")) {
                        nextInvoiceDate = simpleDateFormat.format(new Date(subscription.getCurrentPeriodEnd() * 1000L));
                    }else if(subscription.getStatus().equals("trialing")){
                        nextInvoiceDate = simpleDateFormat.format(new Date(subscription.getTrialEnd() * 1000L));
                    }else{
                        nextInvoiceDate = "unknown status";
                    }

                    ((TextView)findViewById(R.id.field_subscription_total)).setText(R.string.txt_subscription_current_plan);
                    subscriptionNextInvoiceDate.setText(nextInvoiceDate);
                }else{
                    showToast(R.string.msg_no_subscription);
                }
            }
        }, new CustomVolleyErrorListener(new RetryActionCallback() {
            @Override
            public void retryAction() {
                getAllSubscriptionsReq();
            }
        }, tag_json_all_subscriptions_obj)){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cache-Control", "no-cache");
                headers.put("Authorization", "Token token=" + "\"" +  BaseActivity.getUserInfoToken() +"\"");
                headers.put("Accept", "version=4");
                return headers;
            }
        };

        App.getInstance().addToRequestQueue(request, tag_json_all_subscriptions_obj);
    }

    /**
     * Hides the coupon, discount, plan picker, billing and card inputs and both buttons, leaving
     * only the status, total and date rows.
     */
    private void hideUnusedFields(){
        findViewById(R.id.txt_coupon).setVisibility(View.GONE);
        findViewById(R.id.linear_coupon).setVisibility(View.GONE);
        findViewById(R.id.frame_discount).setVisibility(View.GONE);
        findViewById(R.id.linear_subscription).setVisibility(View.GONE);
        findViewById(R.id.txt_billing_information).setVisibility(View.GONE);
        findViewById(R.id.linear_credit_card_info).setVisibility(View.GONE);
        findViewById(R.id.linear_card_date).setVisibility(View.GONE);
        findViewById(R.id.subscription_save_btn).setVisibility(View.GONE);
        findViewById(R.id.subscription_exit_btn).setVisibility(View.GONE);
        findViewById(R.id.txt_subscription).setVisibility(View.GONE);
    }

    /**
     * Sends the plan change as a form PUT once a Stripe token exists. When offline it undoes what
     * onClick set, hiding progress and enabling the buttons, and sends nothing.
     */
    private void updateSubscriptionReq(final String token) {
        if (!isInternetAvailable()) {
            hideProgress();
            setButtonsEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
        } else {
            // The PUT targets the first subscription's id. This relies on mSubscriptions having
            // been filled by getAndroidWebSubscriptionsReq().
            final StringRequest request = new StringRequest(Request.Method.PUT,
                    getSubscriptionsUrl() + "/" + mSubscriptions.get(0).getId(),
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // On success the buttons come back, each analytics tracker that
                            // Analytics.track returns is notified, and the confirmation dialog is
                            // shown.
                            setButtonsEnabled(true);


                            FacebookAnalytics facebookAnalytics = Analytics.track(FacebookAnalytics.class);
                            AppsFlyer appsFlyer = Analytics.track(AppsFlyer.class);

                            // Each tracker may be null and is checked on its own, so one missing
                            // tracker does not stop the other.
                            if(facebookAnalytics != null){
                                facebookAnalytics.subscribe(token, getUserInfoId(), "android");
                            }

                            if(appsFlyer != null){
                                appsFlyer.subscribe(mSelectedPlan, token, getUserInfoId());
                            }

                            showDialogAllowingStateLoss(SubscriptionUpdateDialog.newInstance(), SubscriptionUpdateDialog.class.getSimpleName());
                        }

                    }, new CustomVolleyErrorListener(new RetryActionCallback() {
                @Override
                public void retryAction() {

                }
            }, tag_json_update_subscription_obj) {
                // After the base listener handles the error, the buttons are enabled so the user
                // can submit again.
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    setButtonsEnabled(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("plan_id", mSelectedPlan.getId());
                    params.put("payment_token", token);

                    if(isCouponValid){
                        params.put("coupon_code", findEditText(R.id.edit_text_coupon).getText().toString());
                    }

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cache-Control", "no-cache");
                    // Unlike the GET requests, this request sends no Accept version header.
                    headers.put("Authorization", "Token token=" + "\"" +  BaseActivity.getUserInfoToken() +"\"");
                    return headers;
                }
            };

            App.getInstance().addToRequestQueue(request, tag_json_update_subscription_obj);
        }
    }

    /**
     * Looks up a coupon by appending its name directly to the coupon URL. A parsed coupon updates
     * the discount and total for the chosen plan and marks the coupon valid for the next update.
     */
    private void applyCoupon(final String couponName){
        if (!isInternetAvailable()) {
            hideProgress();
            findButton(R.id.redeem_btn).setEnabled(true);
            findEditText(R.id.edit_text_coupon).setEnabled(true);
            showToast(getString(R.string.msg_check_internet_connection));
        } else {
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                    getCouponUrl() + couponName, null,  new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                     // If parsing gives null, nothing changes: isCouponValid stays false and the
                     // button and field stay disabled.
                     Coupon coupon = ParserUtils.parseCouponInfoObject(response);

                    if(coupon != null){

                        // Prices the coupon against the chosen plan, so a plan must be picked
                        // before redeeming; 2500 cents gives 25.00.
                        double planCost = (double)mSelectedPlan.getAmount() / 100;

                        String percent = coupon.getPercentOff();
                        String amount = coupon.getAmountOff();

                        setDiscount(planCost, percent, amount);
                        findButton(R.id.redeem_btn).setEnabled(false);
                        findEditText(R.id.edit_text_coupon).setEnabled(false);
                        isCouponValid = true;
                    }
                }
            }, new CustomVolleyErrorListener(new RetryActionCallback() {
                @Override
                public void retryAction() {
                    applyCoupon(couponName);
                }
            }, tag_json_coupon_obj){

                // Only a 422 response with a body enables the field and button again, so another
                // code can be typed; other failures leave them disabled.
                @Override
                public void onErrorResponse(VolleyError error) {
                    super.onErrorResponse(error);
                    NetworkResponse response = error.networkResponse;
                    if (response != null && response.data != null) {
                        switch (response.statusCode) {
                            case 422:
                                findButton(R.id.redeem_btn).setEnabled(true);
                                findEditText(R.id.edit_text_coupon).setEnabled(true);
                                break;
                        }
                    }
                }
            }){

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Cache-Control", "no-cache");
                    return headers;
                }
            };

            App.getInstance().addToRequestQueue(request, tag_json_coupon_obj);
        }
    }

    /**
     * Applies a discount from an existing subscription. With no percent_off, amount_off is read as
     * cents: a 20.00 plan with "500" gives 5.00 off and a total of 15.00. Otherwise the percent is
     * applied: "25" gives 25 × 20.00 / 100 = 5.00 off.
     */
    private void setDiscount(double planCost, Discount discount){
        String percent = discount.getCoupon().getPercentOff();
        String amount = discount.getCoupon().getAmountOff();
        if (percent == null) {
            double discountDouble = Double.parseDouble(amount) / 100;
            String discountStr = String.format("$%.2f USD", discountDouble);
            String totalStr = String.format("$%.2f USD", planCost - discountDouble);

            findTextView(R.id.subscription_discount).setText(discountStr);
            findTextView(R.id.subscription_total).setText(totalStr);
        } else {
            double discountDouble = (Double.parseDouble(percent) * planCost) / 100;
            String discountStr = String.format("$%.2f USD", discountDouble);
            String totalStr = String.format("$%.2f USD", planCost - discountDouble);

            findTextView(R.id.subscription_discount).setText(discountStr);
            findTextView(R.id.subscription_total).setText(totalStr);
        }
    }

    /**
     * Does the same arithmetic as the other overload, but with the raw percent and amount strings
     * from a coupon lookup; a null percent means amount is parsed as cents.
     */
    private void setDiscount(double planCost, String percent, String amount){
        if (percent == null) {
            double discountDouble = Double.parseDouble(amount) / 100;
            String discountStr = String.format("$%.2f USD", discountDouble);
            String totalStr = String.format("$%.2f USD", planCost - discountDouble);

            findTextView(R.id.subscription_discount).setText(discountStr);
            findTextView(R.id.subscription_total).setText(totalStr);
        } else {
            double discountDouble = (Double.parseDouble(percent) * planCost) / 100;
            String discountStr = String.format("$%.2f USD", discountDouble);
            String totalStr = String.format("$%.2f USD", planCost - discountDouble);

            findTextView(R.id.subscription_discount).setText(discountStr);
            findTextView(R.id.subscription_total).setText(totalStr);
        }
    }

    /**
     * Shows the picked plan's name, today's date as the start date, no discount and the full plan
     * price. It enables the coupon field again and clears isCouponValid, so a coupon redeemed for
     * the previous plan must be redeemed again before it is sent.
     */
    @Override
    public void onChoosePlan(int positionInList) {
        List<String> strPlans = new ArrayList<>();
        for (Plan plan : mPlans) {
            strPlans.add(plan.getName());
        }

        findEditText(R.id.edit_text_subscription_plan).setText(strPlans.get(positionInList));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLL, dd yyyy");
        String startDate = simpleDateFormat.format(new Date());

        findTextView(R.id.subscription_start_date).setText(startDate);

        // Set after the name lookup so that mSelectedPlan and the shown name come from the same
        // position in mPlans.
        mSelectedPlan = mPlans.get(positionInList);

        double planCost = (double)mPlans.get(positionInList).getAmount() / 100;

        double discountDouble = 0.0F;
        String discount = String.format("$%.2f USD", discountDouble);
        String totalStr = String.format("$%.2f USD", planCost - discountDouble);

        findTextView(R.id.subscription_discount).setText(discount);
        findTextView(R.id.subscription_total).setText(totalStr);

        findEditText(R.id.edit_text_coupon).setEnabled(true);

        // Matches the text watcher's rule: redeeming is offered only when the coupon field already
        // holds text.
        if(findEditText(R.id.edit_text_coupon).getText().length() > 0){
            findButton(R.id.redeem_btn).setEnabled(true);
        }

        isCouponValid = false;
    }

    /**
     * Shows the month name from R.array.months at the 0-based position and stores position + 1, so
     * the first entry gives month 1.
     */
    @Override
    public void onChooseMonth(int position) {
        String[] months = getResources().getStringArray(R.array.months);
        findEditText(R.id.edit_text_card_month).setText(months[position]);

        mMonth = position + 1;
    }

    @Override
    public void onChooseYear(int position) {
        // The position indexes the array from Utils.get10YearsUp, and the year found there is both
        // shown in the field and kept for the Card.
        Integer[] years = Utils.get10YearsUp();
        int chosenYear = years[position];
        findEditText(R.id.edit_text_year).setText(Integer.toString(chosenYear));

        mYear = years[position];
    }

}
