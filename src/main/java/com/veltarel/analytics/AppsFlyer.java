package com.veltarel.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.veltarel.api.models.Plan;
import com.veltarel.config.Settings;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends purchase and trial events to the AppsFlyer library. init must run first, since every
 * method uses the library instance and context it stores.
 */
public class AppsFlyer implements Analytics.Tracker {

    private AppsFlyerLib appsFlyerLib;

    private Context context;

    @Override
    public void init(Context context, Settings settings) {
        appsFlyerLib = AppsFlyerLib.getInstance();
        this.context = context;
    }

    /**
     * Send request to analytics
     *
     * @param plan             user subscription plan
     * @param receiptId        information about receipt
     * @param customerUserId   identification number of the user
     */
    public void subscribe(Plan plan, String receiptId, String customerUserId) {
        Map<String, Object> eventValue = new HashMap<>();
        // The amount is converted with Utils.createFloatAmount before being sent as revenue.
        eventValue.put("af_revenue", Utils.createFloatAmount(plan.getAmount()));
        eventValue.put("af_content_type", plan.getInterval());
        eventValue.put("af_content_id", plan.getId());
        // The currency code is upper-cased; a plan with no currency throws here.
        eventValue.put("af_currency", plan.getCurrency().toUpperCase());
        eventValue.put("af_customer_user_id", customerUserId);
        eventValue.put("af_receipt_id", receiptId);

        appsFlyerLib.trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
    }

    /**
     * Send request to analytics
     *
     * @param receiptId      information about receipt
     * @param customerUserId identification number of the user
     */
    public void subscribe(String receiptId, String customerUserId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", customerUserId);
        eventValue.put("af_receipt_id", receiptId);

        appsFlyerLib.trackEvent(context.getApplicationContext(), "af_purchase", eventValue);
    }

    /**
     * Send request to analytics
     *
     * @param plan             user subscription plan
     * @param receiptId        information about receipt
     * @param customerUserId   identification number of the user
     */
    public void startTrial(Plan plan, String receiptId, String customerUserId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_content_type", plan.getInterval());
        eventValue.put("af_content_id", plan.getId());
        eventValue.put("af_customer_user_id", customerUserId);
        eventValue.put("af_receipt_id", receiptId);

        appsFlyerLib.trackEvent(context.getApplicationContext(), "af_start_trial", eventValue);
    }

    /**
     * Send request to analytics
     *
     * @param receiptId      information about receipt
     * @param customerUserId identification number of the user
     */
    public void startTrial(String receiptId, String customerUserId) {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_customer_user_id", customerUserId);
        eventValue.put("af_receipt_id", receiptId);

        appsFlyerLib.trackEvent(context.getApplicationContext(), "af_start_trial", eventValue);
    }
}
