package com.veltarel.app;

import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.veltarel.R;
import com.veltarel.activities.AboutThisAppActivity;
import com.veltarel.activities.AccountActivity;
import com.veltarel.activities.AccountPasswordActivity;
import com.veltarel.activities.BaseVideoActivity;
import com.veltarel.activities.CreateAccountActivity;
import com.veltarel.activities.CreateSubscriptionActivity;
import com.veltarel.activities.DownloadsActivity;
import com.veltarel.activities.ExoPlayerActivity;
import com.veltarel.activities.FavoritesActivity;
import com.veltarel.activities.LoginActivity;
import com.veltarel.activities.MainActivity;
import com.veltarel.activities.MyAccountActivity;
import com.veltarel.activities.PrivacyPolicyActivity;
import com.veltarel.activities.ResetPasswordActivity;
import com.veltarel.activities.SearchActivity;
import com.veltarel.activities.SubscriptionActivity;
import com.veltarel.activities.SupportActivity;
import com.veltarel.activities.TermsOfUseActivity;
import com.veltarel.activities.series.SeriesActivity;
import com.veltarel.api.models.PendingTransition;
import com.veltarel.api.models.Video;
import com.veltarel.chromecast.ExpandedControlsActivity;
import com.veltarel.fragments.dialogs.NoEmailAppDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens every screen of the app with the extras that screen reads from its intent. Each method
 * does nothing when the starter is null, which happens when a dialog is dismissed after its
 * activity is gone.
 */
public final class Navigation {

    private static final String TAG = "Navigation";

    /**
     * The package name is appended to this URL, as in AppUpdateDialog.
     */
    private static final String STORE_URL = "http://play.google.com/store/apps/details?id=";

    private Navigation() {
    }

    /**
     * What the navigation needs from the calling screen. BaseActivity implements it, so every
     * screen of the app can be passed in.
     */
    public interface ActivityStarter {
        Intent createIntent(Class<?> activityClass);

        void addAnalyticsEvent(String category, String action);

        void startActivity(Intent intent);

        void startActivityForResult(Intent intent, int requestCode);

        void overridePendingTransition(int enterAnim, int exitAnim);

        FragmentManager getFragmentManager();
    }

    public static void gotoLoginActivitySingle(ActivityStarter starter) {
        startSingle(starter, LoginActivity.class);
    }

    public static void gotoCreateAccountActivity(ActivityStarter starter) {
        start(starter, CreateAccountActivity.class);
    }

    public static void gotoResetPasswordActivity(ActivityStarter starter) {
        start(starter, ResetPasswordActivity.class);
    }

    /**
     * An instance already in the back stack is brought to the front and the screens above it are
     * closed, so the dialogs that call this twice (click and dismiss) still leave one home screen.
     */
    public static void gotoMainActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        Intent intent = starter.createIntent(MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.startActivity(intent);
    }

    public static void gotoSeriesActivity(ActivityStarter starter, int seriesId, String seriesName) {
        if (starter == null) {
            return;
        }
        Intent intent = starter.createIntent(SeriesActivity.class);
        intent.putExtra("SERIES_ID", seriesId);
        intent.putExtra("SERIES_NAME", seriesName);
        starter.startActivity(intent);
    }

    /**
     * The search screen fades in and, through PENDING_TRANSITION, fades out again when it closes.
     */
    public static void gotoSearchActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Nav Click", "Search");
        Intent intent = starter.createIntent(SearchActivity.class);
        intent.putExtra("PENDING_TRANSITION", new PendingTransition(android.R.anim.fade_in, android.R.anim.fade_out));
        starter.startActivity(intent);
        starter.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void gotoFavoritesActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Nav Click", "Favorites");
        start(starter, FavoritesActivity.class);
    }

    public static void gotoMyAccountActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Nav Click", "My Account");
        start(starter, MyAccountActivity.class);
    }

    public static void gotoSupportActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Nav Click", "Support");
        start(starter, SupportActivity.class);
    }

    /**
     * @param isOnlineMode false opens the screen without side menu, logo and search
     */
    public static void gotoDownloadsActivity(ActivityStarter starter, boolean isOnlineMode) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Nav Click", "Downloads");
        Intent intent = starter.createIntent(DownloadsActivity.class);
        intent.putExtra("ONLINE_MODE", isOnlineMode);
        starter.startActivity(intent);
    }

    /**
     * @param nextNavigation 1 opens the account screen after the password check, 2 the
     *                       subscription screen
     */
    public static void gotoAccountPasswordActivity(ActivityStarter starter, int nextNavigation) {
        if (starter == null) {
            return;
        }
        Intent intent = starter.createIntent(AccountPasswordActivity.class);
        intent.putExtra("NEXT_WITH_PASSWORD", nextNavigation);
        starter.startActivity(intent);
    }

    public static void gotoAccountActivity(ActivityStarter starter, String userPassword) {
        if (starter == null) {
            return;
        }
        Intent intent = starter.createIntent(AccountActivity.class);
        intent.putExtra("ACCOUNT_USER_PASSWORD", userPassword);
        starter.startActivity(intent);
    }

    public static void gotoCreateSubscriptionActivity(ActivityStarter starter) {
        start(starter, CreateSubscriptionActivity.class);
    }

    public static void gotoCreateSubscriptionActivitySingle(ActivityStarter starter) {
        startSingle(starter, CreateSubscriptionActivity.class);
    }

    public static void gotoSubscriptionActivity(ActivityStarter starter) {
        start(starter, SubscriptionActivity.class);
    }

    public static void gotoAboutThisAppActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Help", "About This App");
        start(starter, AboutThisAppActivity.class);
    }

    public static void gotoTermsOfUseActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Help", "Terms of Use");
        start(starter, TermsOfUseActivity.class);
    }

    public static void gotoPrivacyPolicyActivity(ActivityStarter starter) {
        if (starter == null) {
            return;
        }
        starter.addAnalyticsEvent("Help", "Privacy Policy");
        start(starter, PrivacyPolicyActivity.class);
    }

    /**
     * Opens an email to the support address. When no app can send it, NoEmailAppDialog is shown
     * instead.
     */
    public static void gotoContact(ActivityStarter starter, Context context) {
        if (starter == null || context == null) {
            return;
        }
        starter.addAnalyticsEvent("Help", "Contact");
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_email_subject));

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && intent.resolveActivity(packageManager) != null) {
            starter.startActivity(intent);
        } else {
            NoEmailAppDialog.newInstance().show(starter.getFragmentManager(), "NoEmailAppDialog");
        }
    }

    /**
     * Opens this app's store page in its own task, the same way AppUpdateDialog does.
     */
    public static void gotoRateThisApp(ActivityStarter starter, Context context) {
        if (starter == null || context == null) {
            return;
        }
        starter.addAnalyticsEvent("Help", "Rate This App");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.setData(Uri.parse(STORE_URL + context.getPackageName()));
        try {
            starter.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No app can open the store page", e);
        }
    }

    /**
     * @param videos                the playlist; the first video plays first
     * @param startPlaybackPosition where the first video starts, in seconds
     * @param isFromSeries          true makes the player post the playback position back to the
     *                              server
     */
    public static void gotoExoPlayerActivity(ActivityStarter starter, List<Video> videos, long startPlaybackPosition, boolean isFromSeries) {
        if (starter == null) {
            return;
        }
        starter.startActivity(createExoPlayerIntent(starter, videos, startPlaybackPosition, isFromSeries));
    }

    /**
     * Same as gotoExoPlayerActivity, but started for a result: the player answers RESULT_OK when
     * the playback positions of the series may have changed.
     */
    public static void gotoExoPlayerActivityForSeries(ActivityStarter starter, List<Video> videos, long startPlaybackPosition, boolean isFromSeries) {
        if (starter == null) {
            return;
        }
        starter.startActivityForResult(createExoPlayerIntent(starter, videos, startPlaybackPosition, isFromSeries),
                BaseVideoActivity.REQUEST_UPDATE_SERIES_CODE);
    }

    public static void gotoExpandedControlsActivity(ActivityStarter starter) {
        start(starter, ExpandedControlsActivity.class);
    }

    private static Intent createExoPlayerIntent(ActivityStarter starter, List<Video> videos, long startPlaybackPosition, boolean isFromSeries) {
        // The list is copied, so the player never shares the caller's (often the adapter's) list.
        ArrayList<Video> playlist = new ArrayList<>();
        if (videos != null) {
            playlist.addAll(videos);
        }
        Intent intent = starter.createIntent(ExoPlayerActivity.class);
        intent.putParcelableArrayListExtra("PLAYLIST_EXTRAS", playlist);
        intent.putExtra("EXTRA_START_PLAYBACK_POSITION", startPlaybackPosition);
        intent.putExtra("EXTRA_FROM_SERIES", isFromSeries);
        return intent;
    }

    private static void start(ActivityStarter starter, Class<?> activityClass) {
        if (starter == null) {
            return;
        }
        starter.startActivity(starter.createIntent(activityClass));
    }

    /**
     * Opens the screen as the only one in a new task, so back leaves the app instead of returning
     * to the screens before it.
     */
    private static void startSingle(ActivityStarter starter, Class<?> activityClass) {
        if (starter == null) {
            return;
        }
        Intent intent = starter.createIntent(activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        starter.startActivity(intent);
    }
}
