/*
 * Converts each received broadcast into one of two app broadcasts, INTERNET_DISABLED or
 * INTERNET_ENABLED, chosen by NetworkUtil's availability check and sent through the application
 * context.
 */
package com.veltarel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltarel.app.Actions;
import com.veltarel.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver implements Actions {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!NetworkUtil.isNetworkAvailable(context )) {
            context.getApplicationContext().sendBroadcast(new Intent("com.veltarel.INTERNET_DISABLED"));
        } else {
            context.getApplicationContext().sendBroadcast(new Intent("com.veltarel.INTERNET_ENABLED"));
        }
    }

}
