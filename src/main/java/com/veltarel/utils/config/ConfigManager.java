/*
 * Eagerly built, process-wide single instance whose one method reads the app-name string resource
 * through the Context it is given.
 */
package com.veltarel.utils.config;

import android.content.Context;

import com.veltarel.R;

public final class ConfigManager {

    private static final ConfigManager sInstance = new ConfigManager();

    public static ConfigManager getInstance() {
        return sInstance;
    }

    private ConfigManager() {
    }

    public String getApplicationName(Context context) {
        return context.getString(R.string.app_name);
    }
}
