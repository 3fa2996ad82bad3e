package com.veltarel.utils;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltarel.BuildConfig;
import com.veltarel.app.App;
import com.veltarel.fragments.dialogs.AppUpdateDialog;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Asks the server for the current Android version and offers an update when this build is older.
 */
public final class UpdateUtils {

    private static final String TAG = "UpdateUtils";
    private static final String tag_json_check_app_update_obj = "tag_json_check_app_update_obj";

    private UpdateUtils() {
    }

    /**
     * GETs {"version": "x.y.z"} and shows AppUpdateDialog when BuildConfig.VERSION_NAME is lower.
     * Errors are only logged: the plain error listener keeps the request away from BaseActivity's
     * snackbar and toasts.
     */
    public static void checkAppUpdate(FragmentActivity activity) {
        // The activity is held weakly, so a slow answer does not keep a closed screen alive.
        final WeakReference<FragmentActivity> activityReference = new WeakReference<>(activity);
        String url = App.getInstance().getSettings().getBaseApiUrl() + "/app_version/android";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String serverVersion = response.optString("version", null);
                        if (serverVersion == null || compareVersions(BuildConfig.VERSION_NAME, serverVersion) >= 0) {
                            return;
                        }
                        FragmentActivity activity = activityReference.get();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        // A dialog cannot be added after the state is saved, and one is enough.
                        if (fragmentManager.isStateSaved() || fragmentManager.findFragmentByTag(AppUpdateDialog.TAG) != null) {
                            return;
                        }
                        AppUpdateDialog.newInstance().show(fragmentManager, AppUpdateDialog.TAG);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "app version check failed: " + error);
            }
        });
        // The answer must be the current one, never a cached copy.
        request.setShouldCache(false);

        App.getInstance().addToRequestQueue(request, tag_json_check_app_update_obj);
    }

    /**
     * Compares dotted versions number by number; missing parts count as 0 and anything after the
     * leading digits of a part is ignored. For example "5.9" is lower than "5.21.1", and "5.21"
     * equals "5.21.0".
     *
     * @return a negative number, zero or a positive number as first is lower than, equal to or
     * higher than second
     */
    static int compareVersions(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second.trim().split("\\.");
        int length = Math.max(firstParts.length, secondParts.length);
        for (int i = 0; i < length; i++) {
            long firstNumber = i < firstParts.length ? leadingNumber(firstParts[i]) : 0;
            long secondNumber = i < secondParts.length ? leadingNumber(secondParts[i]) : 0;
            if (firstNumber != secondNumber) {
                return firstNumber < secondNumber ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        long number = 0;
        for (int i = 0; i < part.length() && i < 18; i++) {
            char c = part.charAt(i);
            if (c < '0' || c > '9') {
                break;
            }
            number = number * 10 + (c - '0');
        }
        return number;
    }
}
