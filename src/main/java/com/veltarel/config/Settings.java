package com.veltarel.config;

import android.content.Context;

import com.veltarel.R;

/**
 * The app's settings, read from the settings resource (res/values/settings.xml).
 */
public class Settings {

    private final String baseApiUrl;
    private final String baseCloudinaryUrl;
    private final String stripePublishable;
    private final String mixpanelToken;

    public Settings(Context context) {
        baseApiUrl = context.getString(R.string.base_api_url);
        baseCloudinaryUrl = context.getString(R.string.base_cloudinary_url);
        stripePublishable = context.getString(R.string.stripe_publishable);
        mixpanelToken = context.getString(R.string.mixpanel_token);
    }

    public String getBaseApiUrl() {
        return baseApiUrl;
    }

    /**
     * A String.format template taking the width, the height and the image name.
     */
    public String getBaseCloudinaryUrl() {
        return baseCloudinaryUrl;
    }

    public String getStripePublishable() {
        return stripePublishable;
    }

    public String getMixpanelToken() {
        return mixpanelToken;
    }
}
