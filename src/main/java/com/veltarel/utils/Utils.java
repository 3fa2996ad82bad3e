/*
 * Static helpers for screens: error and default styling of EditText fields, a list of ten years
 * starting at the current one, dp to pixel conversion, email checks, the app version name, toasts,
 * a Google Play services check, and an integer amount divided by 100. They share only the
 * constants declared at the top and keep no state between calls.
 */
package com.veltarel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.veltarel.R;
import com.veltarel.app.Consts;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils implements Consts {
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\._%\\-]{1,256}" + "@"
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
                    + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");
    /**
     * Request code handed to the Play services error dialog; the activity gets it back with the
     * dialog's result.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Zero for null, otherwise the object's hashCode, so unequal objects can share an id.
     */
    public static int getId(Object object) {
        return object == null ? 0 : object.hashCode();
    }

    /**
     * Sets the error text and error border and then focuses the field; the cursor is not moved.
     */
    public static void setErrorAndFocusOnEditText(Context context, EditText editText, int errorText_resId) {
        editText.setError(context.getText(errorText_resId));
        editText.setBackgroundResource(R.drawable.edit_text_error_border);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    public static void setErrorOnEditText(Context context, EditText editText, int errorText_resId) {
        editText.setError(context.getText(errorText_resId));
        editText.setBackgroundResource(R.drawable.edit_text_error_border);
    }

    public static void setErrorWithNoMessageOnEditText(EditText editText) {
        editText.setBackgroundResource(R.drawable.edit_text_error_border);
    }

    /**
     * Undoes the setError helpers: clears the message and icon and restores the default border.
     */
    public static void setDefaultEditText(EditText editText) {
        editText.setError(null, null);
        editText.setBackgroundResource(R.drawable.edit_text_default_border);
    }

    private static int getYear() {
        return Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR);
    }

    /**
     * Current year first, then the next nine: year Y gives Y to Y+9, read in the device's default
     * time zone.
     */
    public static Integer[] get10YearsUp() {
        Integer[] result = new Integer[10];
        result[0] = getYear();
        result[1] = getYear() + 1;
        result[2] = getYear() + 2;
        result[3] = getYear() + 3;
        result[4] = getYear() + 4;
        result[5] = getYear() + 5;
        result[6] = getYear() + 6;
        result[7] = getYear() + 7;
        result[8] = getYear() + 8;
        result[9] = getYear() + 9;

        return result;
    }

    /**
     * Uses the screen density, or 1.5 when context is null, then adds 0.5 before truncating to
     * round to the nearest pixel: 3 dp at 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dpToPx(Context context, float dp) {
        float density = 1.5F;
        if (context != null) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            density = metrics.density;
        }

        float pixels = dp * density;
        return (int) (pixels + 0.5F);
    }

    public static boolean checkEmailIsValid(String email) {
        Matcher matcher = EMAIL_ADDRESS_PATTERN.matcher(email);
        return matcher.matches();
    }

    /**
     * Null when the package manager cannot find this app's own package.
     */
    public static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return appVersion;
    }

    public static void showErrorToast(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * True only when Play services report SUCCESS. Otherwise it shows the resolution dialog if the
     * error is user-resolvable and isShowDialog is set, else it logs, and it returns false either
     * way.
     */
    public static boolean checkPlayServices(Activity activity, String LOG_TAG, boolean isShowDialog) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int apiAvailable = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (apiAvailable != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(apiAvailable) && isShowDialog) {
                apiAvailability.getErrorDialog(activity, apiAvailable, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(LOG_TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Float division by 100: 1999 gives 19.99.
     */
    public static float createFloatAmount(int amount) {
        return (float) amount / 100;
    }
}
