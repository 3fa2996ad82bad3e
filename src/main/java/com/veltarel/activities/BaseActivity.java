package com.veltarel.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.veltarel.R;
import com.veltarel.analytics.Analytics;
import com.veltarel.analytics.AnalyticsService;
import com.veltarel.analytics.FacebookAnalytics;
import com.veltarel.analytics.Mixpanel;
import com.veltarel.api.models.CouponError;
import com.veltarel.api.models.PendingTransition;
import com.veltarel.app.App;
import com.veltarel.app.Consts;
import com.veltarel.app.Navigation;
import com.veltarel.app.UserRole;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.fragments.dialogs.ExpiredSessionDialog;
import com.veltarel.utils.FilesHelper;
import com.veltarel.utils.NetworkUtil;
import com.veltarel.utils.ParserUtils;
import com.veltarel.utils.RetryActionCallback;
import com.veltarel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity implements Consts, UserRole, Navigation.ActivityStarter {
    private static final String TAG = BaseActivity.class.getName();

    private static volatile boolean mIsUserLogged;
    private static volatile boolean mInternetAvailable;
    private static String USER_INFO_TOKEN;
    private static String USER_INFO_FIRST_NAME;
    private static String USER_INFO_LAST_NAME;
    private static String USER_INFO_EMAIL;
    private static String USER_INFO_ID;
    private static String USER_INFO_ROLE;
    private static String USER_INFO_STATUS;

    protected static final String STATUS_ACTIVE = "active";
    protected static final String STATUS_TRIALING = "trialing";
    protected static final String ERROR_UNKNOWN_STATUS = "unknown status";

    protected static final String DEVICE_TYPE_ANDROID = "android";
    protected static final String DEVICE_TYPE_WEB = "web";
    protected static final String DEVICE_TYPE_IOS = "ios";
    protected static final String DEVICE_TYPE_ROKU = "roku";
    protected static final String DEVICE_TYPE_AMAZON = "amazon";

    protected AnalyticsService analyticsService;

    private String tag_string_user_logout = "veltarel_user_log_out_req";
    private View progressBar;
    private Snackbar snackbar;
    protected View rootView;

    protected Boolean analyticsServiceBound = false;
    private boolean analyticsServiceBindCalled;
    protected Intent analyticsServiceIntent;
    protected ServiceConnection analyticsServiceConnection;

    private final BroadcastReceiver mCheckInternetEnableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInternetAvailable = true;
        }
    };

    private final BroadcastReceiver mCheckInternetDisableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mInternetAvailable = false;
        }
    };

    /**
     * Listener for every request on the app-wide queue. It reacts only to requests whose error
     * listener is a CustomVolleyErrorListener of this screen whose tag equals the request tag; all
     * other requests are only logged.
     */
    private RequestQueue.RequestFinishedListener requestFinishedListener = new RequestQueue.RequestFinishedListener() {
        @Override
        public void onRequestFinished(final Request request) {
            Log.i(TAG, " RequestFinishedListener request.getTag() - " + request.getTag());
            // Requests built with a plain error listener end here, so they get no progress hiding,
            // snackbar or toast from this class.
            if (!(request.getErrorListener() instanceof CustomVolleyErrorListener)) {
                Log.w(TAG, " request.getErrorListener() !instanceof CustomVolleyErrorListener");
                return;
            }

            final CustomVolleyErrorListener customVolleyErrorListener = (CustomVolleyErrorListener) request.getErrorListener();

            // A CustomVolleyErrorListener is acted on only by the screen that made it, and only when
            // the request was queued under the same tag it was given; logOutUserCall passes one tag
            // to both.
            if (customVolleyErrorListener.getActivity() != BaseActivity.this
                    || !request.getTag().equals(customVolleyErrorListener.getTag())) {
                return;
            }
            // Volley may report completion off the main thread, and the views, toasts and dialogs
            // below must be touched on the UI thread.
            BaseActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    hideProgress();

                    // The listener records an error only in onErrorResponse, so null here means
                    // the request finished without an error.
                    final VolleyError volleyError = customVolleyErrorListener.getVolleyError();

                    if (volleyError == null) {
                        dismissErrorServerConnectionProblem();
                        Log.i(TAG, " successful response");
                    } else {
                        final NetworkResponse response = volleyError.networkResponse;
                        // With no response or no body there is nothing to parse, so this is
                        // treated as a connection problem with a retry offer.
                        if (response == null || response.data == null) {
                            showErrorServerConnectionProblem(customVolleyErrorListener.getRetryActionCallback());
                            Log.i(TAG, " .response == null or response.data == null . volleyError == " + volleyError.toString());
                        } else {
                            String errorMsg;
                            // Case order matters. Cases 422 and 402 fall through into default when
                            // neither error format parses. Cases 102 and 103 sit after default but
                            // are still chosen by value, because default runs only for codes with
                            // no case of their own.
                            switch (response.statusCode) {
                                case 400:
                                    // The raw response body is shown to the user as-is for 400.
                                    errorMsg = new String(response.data);
                                    showToast(errorMsg);
                                    Log.i(TAG, " status code == 400. " + errorMsg);
                                    break;
                                // For 401, the body is only logged and the expired-session dialog
                                // is shown instead of a toast. It is added allowing state loss, so
                                // an answer reaching a stopped screen shows it on coming back.
                                case 401:
                                    getSupportFragmentManager().beginTransaction().add(ExpiredSessionDialog.newInstance(), "ExpiredSessionDialog").commitAllowingStateLoss();
                                    Log.i(TAG, " status code == 401. " + new String(response.data));
                                    break;
                                case 422:
                                case 402:
                                    errorMsg = new String(response.data);

                                    // The single-error JSON format is tried first. The coupon
                                    // error format is tried only when that returns null.
                                    String error = ParserUtils.parseJsonSingleError(errorMsg);
                                    if (error != null) {
                                        showToast(error);
                                        Log.i(TAG, " status code == " + response.statusCode + " errorMsg " + error);
                                        break;
                                    }

                                    CouponError couponError = ParserUtils.parseCouponErrorObject(errorMsg);
                                    if (couponError != null) {
                                        showToast(couponError.getMessage());
                                        Log.i(TAG, " status code == " + response.statusCode + " couponError.getMessage " + couponError.getMessage());
                                        break;
                                    }
                                    // neither error format matched: handle as a generic server problem
                                default:
                                    showErrorServerConnectionProblem(customVolleyErrorListener.getRetryActionCallback());
                                    Log.i(TAG, " response == " + response.toString());
                                    break;
                                case 102:
                                    showToast(R.string.err_invalid_email_or_password);
                                    Log.i(TAG, " status code == 102. " + R.string.err_invalid_email_or_password);
                                    break;
                                case 103:
                                    showToast(R.string.err_user_not_found);
                                    Log.i(TAG, " status code == 103. " + R.string.err_user_not_found);
                                    break;
                            }
                        }
                        // Every error, whatever its status, is also sent as an analytics event
                        // with the request URL. When there is no network response, the label
                        // carries "code == unknown" instead of a number.
                        addAnalyticsEvent(new AnalyticsEvent(USER_INFO_TOKEN, "Error", "Server Error - " + (response != null ? response.statusCode : "code == unknown"), request.getUrl()));
                    }
                }
            });
        }
    };

    protected abstract int getLayout();

    /**
     * The layout is set before the toolbar and before progressBar and rootView are looked up,
     * because those lookups need the inflated views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayout());
        // Seeds the shared flag once. After that, only the two broadcasts change it.
        mInternetAvailable = NetworkUtil.isNetworkAvailable(this);
        registerReceiver(mCheckInternetEnableReceiver, new IntentFilter("com.veltarel.INTERNET_ENABLED"));
        registerReceiver(mCheckInternetDisableReceiver, new IntentFilter("com.veltarel.INTERNET_DISABLED"));

        if (needToAddToolbar()) {
            setUpToolbar();
        }

        String activityName = getClass().getSimpleName();
        FacebookAnalytics fbTracker = Analytics.track(FacebookAnalytics.class);
        if (fbTracker != null) {
            fbTracker.pageViewed(activityName);
        }

        progressBar = findViewById(R.id.progress_bar);
        rootView = findViewById(R.id.rootView);

        // The listener is removed again in onDestroy. Each activity instance adds its own
        // listener, so several may be registered at once.
        App.getInstance().getRequestQueue().addRequestFinishedListener(requestFinishedListener);

        analyticsServiceIntent = new Intent(this, AnalyticsService.class);

        // The bound flag and the service reference are set only here and cleared on disconnect or
        // in onStop. addAnalyticsEvent checks the flag before using the service.
        analyticsServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                Log.v(TAG, " onServiceConnected ");
                AnalyticsService.AnalyticsBinder binder = (AnalyticsService.AnalyticsBinder) iBinder;
                analyticsService = binder.getService();
                analyticsServiceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(TAG, " onServiceDisconnected (ComponentName name) == " + name);
                analyticsServiceBound = false;
                analyticsService = null;
            }
        };
    }

    public boolean needToAddToolbar() {
        return true;
    }

    public void backButtonAction() {
        finish();
    }

    /**
     * onStop unregisters both receivers, so they are registered again here when a stopped activity
     * comes back.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        registerReceiver(mCheckInternetEnableReceiver, new IntentFilter("com.veltarel.INTERNET_ENABLED"));
        registerReceiver(mCheckInternetDisableReceiver, new IntentFilter("com.veltarel.INTERNET_DISABLED"));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Binding happens on every start and is undone in onStop. Events added before the
        // connection callback arrives are only logged and dropped.
        analyticsServiceBindCalled = bindService(analyticsServiceIntent, analyticsServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Each unregister is wrapped on its own, so a failure on the first receiver still lets the
        // second be unregistered.
        try {
            unregisterReceiver(mCheckInternetEnableReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mCheckInternetDisableReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unbinds whenever onStart's binding was made, connected yet or not. It also clears the
        // flag itself, because onServiceDisconnected is not called for an explicit unbind.
        if (analyticsServiceBindCalled) {
            unbindService(analyticsServiceConnection);
            analyticsServiceBindCalled = false;
            analyticsServiceBound = false;
            analyticsService = null;
        }
    }

    /**
     * Drops the event, with a debug log, whenever the service is not bound.
     */
    protected void addAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        if (analyticsServiceBound) {
            Log.v(TAG, "addAnalyticsEvent() analyticsEvent.toJSONObject() ==" + analyticsEvent.toJSONObject());
            analyticsService.addAnalyticEvent(analyticsEvent);
        } else {
            Log.d(TAG, "cant addAnalyticsEvent  analyticsService is not Bound ");
        }
    }

    @Override
    public Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }

    @Override
    public void addAnalyticsEvent(String category, String action) {
        addAnalyticsEvent(new AnalyticsEvent(USER_INFO_TOKEN, category, action, getClass().getSimpleName()));
    }

    /**
     * The transition is overridden right after super.finish so the close uses the animations
     * passed in at launch.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getInstance().removeRequestFinishedListener(requestFinishedListener);
    }

    /**
     * Applies the animations only when the starting intent carries a PENDING_TRANSITION extra.
     * Otherwise the default transition stays.
     */
    private void overridePendingTransition() {
        Intent startIntent = getIntent();
        if (startIntent.hasExtra("PENDING_TRANSITION")) {
            PendingTransition pendingTransition = startIntent.getParcelableExtra("PENDING_TRANSITION");
            overridePendingTransition(pendingTransition.getEnterAnim(), pendingTransition.getExitAnim());
        }
    }

    /**
     * Every view is optional: with no toolbar in the layout, nothing is set up. The title and back
     * button are each set only when present.
     */
    public void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageButton imageButton = findViewById(R.id.top_bar_back);
        TextView textView = findViewById(R.id.action_bar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The built-in up arrow and title are hidden; the layout's own back button and
                // title view take their place.
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (textView != null) {
                textView.setText(getToolbarTitle());
            }

            if (imageButton != null) {
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        backButtonAction();
                    }
                });

            }
        }
    }

    public int getToolbarTitle() {
        return R.string.app_name;
    }

    public void showToast(final String msg) {
        Utils.showErrorToast(this, msg, Gravity.CENTER);
    }

    /**
     * Resolves the resource to text and shows it through the same centered error toast as the
     * String overload.
     */
    public void showToast(final int msgId) {
        showToast(getString(msgId));
    }

    public void showErrorToast(Exception e) {
        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }

    protected ImageView findImageView(final int id) {
        return (ImageView) findViewById(id);
    }

    protected Button findButton(final int id) {
        return (Button) findViewById(id);
    }

    protected EditText findEditText(final int id) {
        return (EditText) findViewById(id);
    }

    protected com.veltarel.ui.widgets.EditText findCustomEditText(final int id) {
        return (com.veltarel.ui.widgets.EditText) findViewById(id);
    }

    protected ExpandableListView findExpandableListView(final int id) {
        return (ExpandableListView) findViewById(id);
    }

    protected TextView findTextView(final int id) {
        return (TextView) findViewById(id);
    }

    protected CheckBox findCheckBox(final int id) {
        return (CheckBox) findViewById(id);
    }

    protected LinearLayout findLinearLayout(final int id) {
        return (LinearLayout) findViewById(id);
    }

    protected RelativeLayout findRelativeLayout(final int id) {
        return (RelativeLayout) findViewById(id);
    }

    protected ScrollView findScrollView(final int id) {
        return (ScrollView) findViewById(id);
    }

    protected ListView findListView(final int id) {
        return (ListView) findViewById(id);
    }

    protected Spinner findSpinner(final int id) {
        return (Spinner) findViewById(id);
    }

    protected VideoView findVideoView(final int id) {
        return (VideoView) findViewById(id);
    }

    protected GridView findGridView(final int id) {
        return (GridView) findViewById(id);
    }

    protected ViewGroup findInfoContainer(final int id) {
        return (ViewGroup) findViewById(id);
    }

    public boolean isInternetAvailable() {
        return NetworkUtil.isOnline(this);
    }

    /**
     * parse user info (id, email, firstName, lastName, token, status, role) and write it to corresponding global field
     *
     * @return "true" if parsing was successful, "false" if not
     */
    protected boolean parseUserInfo() {

        if (FilesHelper.isFileExist(this, "user_info.json")) {
            try {
                final String userInfo = FilesHelper.read(this, "user_info.json");

                JSONObject userInfoObject = new JSONObject(userInfo);

                JSONObject userInfoNestedObject = userInfoObject.getJSONObject("user_info");

                // getString throws JSONException when a key is missing. Fields assigned before
                // that key keep their new values while the method returns false.
                USER_INFO_ID = userInfoNestedObject.getString("id");
                USER_INFO_EMAIL = userInfoNestedObject.getString("email");
                USER_INFO_FIRST_NAME = userInfoNestedObject.getString("first_name");
                USER_INFO_LAST_NAME = userInfoNestedObject.getString("last_name");
                USER_INFO_TOKEN = userInfoNestedObject.getString("auth_token");
                USER_INFO_STATUS = userInfoNestedObject.getString("status");
                USER_INFO_ROLE = userInfoNestedObject.getString("role");

                Analytics.track(Mixpanel.class).identifyUser(USER_INFO_ID);

                FacebookAnalytics fbTracker = Analytics.track(FacebookAnalytics.class);
                if (fbTracker != null) {
                    fbTracker.identifyUser(USER_INFO_ID);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mIsUserLogged = false;
                return false;
            }

            return true;
        } else {
            // A missing user_info.json counts as logged out.
            mIsUserLogged = false;
            return false;
        }
    }

    protected static boolean isUserLogged() {
        return mIsUserLogged;
    }

    protected static void setUserLogged(Boolean userLogged) {
        mIsUserLogged = userLogged;
    }

    protected static String getUserInfoToken() {
        return USER_INFO_TOKEN;
    }

    protected static String getUserInfoFirstName() {
        return USER_INFO_FIRST_NAME;
    }

    protected static String getUserInfoLastName() {
        return USER_INFO_LAST_NAME;
    }

    protected static String getUserInfoEmail() {
        return USER_INFO_EMAIL;
    }

    protected static String getUserInfoId() {
        return USER_INFO_ID;
    }

    protected static String getUserInfoRole() {
        return USER_INFO_ROLE;
    }

    protected static String getUserInfoStatus() {
        return USER_INFO_STATUS;
    }

    protected boolean isRoleUser() {
        return "user".equals(getUserInfoRole());
    }

    protected String getLoginUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/login";
    }

    protected String getUsersUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/users";
    }

    protected String getPatchUsersUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/users/" + getUserInfoId();
    }

    /**
     * Use Function to get Url for Search API.
     *
     * @return Returns String Constant for Search API
     */
    protected String getSearchUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/search?query=%s";
    }

    /**
     * Use Function to get Url for Logged In Home Screen Section API.
     *
     * @return Returns String Constant for Logged In Home Screen Section API
     */
    protected String getLoggedInHomeUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/logged_in_apps";
    }

    /**
     * Use Function to get Url for Series API.
     *
     * @return Returns String Constant for Series API
     */
    protected String getSeriesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/series/";
    }

    /**
     * Use Function to get Url for Adding Series to Watch List API.
     *
     * @return Returns String Constant for Adding Series to Watch List API
     */
    protected String getAddToWatchlistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/watchlist?series_id=%s";
    }

    /**
     * Use Function to get Url for Remove Series from Watch List API.
     *
     * @return Returns String Constant for Remove Series from Watch List API
     */
    protected String getRemoveFromWatchlistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/watchlist/%s";
    }

    /**
     * Use Function to get Url for Playlist API.
     *
     * @return Returns String Constant for Playlist API
     */
    protected String getPlaylistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/playlists";
    }

    /**
     * Use Function to get Url for Favorites API.
     *
     * @return Returns String Constant for Favorites API
     */
    protected String getFavoritesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/users/" + getUserInfoId() + "/favorites";
    }

    /**
     * Use Function to get Url for adding Video to Playlist API.
     *
     * @return Returns String Constant for Video To Playlist API
     */
    protected String getAddVideoToPlaylistUrl() {
        // Templates using %1$d need an integer argument in String.format. For example, 42 gives
        // "/playlists?video_id=42".
        return App.getInstance().getSettings().getBaseApiUrl() + "/playlists?video_id=%1$d";
    }

    /**
     * Use Function to get Url for adding Series to Playlist API.
     *
     * @return Returns String Constant for Series to Playlist API
     */
    protected String getAddSeriesToPlaylistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/add_playlist_series?series_id=%1$d";
    }

    /**
     * Use Function to get Url for adding Video to Favorites API.
     *
     * @return Returns String Constant for Video To Favorites API
     */
    protected String getAddVideoToFavoritesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/favorites?video_id=%1$d";
    }

    /**
     * Use Function to get Url for adding Series to Favorites API.
     *
     * @return Returns String Constant for Series to Favorites API
     */
    protected String getAddSeriesToFavoritesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/add_favorite_series?series_id=%1$d";
    }

    /**
     * Use Function to get Url for removing Video from Playlist API.
     *
     * @return Returns String Constant for Removing Video From Playlist API
     */
    protected String getRemoveVideoFromPlaylistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/playlists/%1$d";
    }

    /**
     * Use Function to get Url for removing Series from Playlist API.
     *
     * @return Returns String Constant for Removing Series From Playlist API
     */
    protected String getRemoveSeriesFromPlaylistUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/remove_playlist_series?series_id=%1$d";
    }

    /**
     * Use Function to get Url for removing Video from Favorites API.
     *
     * @return Returns String Constant for Removing Video From Favorites API
     */
    protected String getRemoveVideoFromFavoritesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/favorites/%1$d";
    }

    /**
     * Use Function to get Url for removing Series from Favorites API.
     *
     * @return Returns String Constant for Removing Series From Favorites API
     */
    protected String getRemoveSeriesFromFavoritesUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/remove_favorite_series?series_id=%1$d";
    }

    /**
     * Use Function to get Url for registering Rating of the Video API.
     *
     * @return Returns String Constant for Rate Video API
     */
    protected String getVideoRatingUrl() {
        // Video id first, then rating with two decimals. For example, 7 and 4.5 give
        // "video_id=7&rating=4.50". The user id is read when the template is built.
        return App.getInstance().getSettings().getBaseApiUrl() + "/users/" + getUserInfoId() + "/ratings?video_id=%1$d&rating=%2$.2f";
    }

    /**
     * Use function to get Url for the user's subscriptions API.
     *
     * @return Returns String Constant for Subscriptions API
     */
    protected String getSubscriptionsUrl() {
        return getUsersUrl() + "/" + getUserInfoId() + "/subscriptions";
    }

    /**
     * Use function to get String Url for validating coupon Code API.
     *
     * @return Returns String Constant for check coupon Status API
     */
    protected String getCouponUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/coupons/";
    }

    /**
     * Use function to get Url for pricing plan List for various subscription plans API.
     *
     * @return Returns String Constant for fetching Subscription Plans API
     */
    protected String getSubscriptionPlansUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/subscription/current_plans";
    }

    /**
     * Use function to get Url for check user email API.
     *
     * @return Returns String Constant for check email address Status API
     */
    protected String checkUsersUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/users/" + getUserInfoEmail();
    }

    /**
     * Use function to get Url for getting logout user API.
     *
     * @return Returns String Constant for log out user API
     */
    private String logOutUserUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/logout/";
    }

    protected String resetUserPasswordUrl() {
        return App.getInstance().getSettings().getBaseApiUrl() + "/password_resets";
    }

    /**
     * For example, videoId 12 and position 3400 give
     * ".../videos/12/update_playback_position?value=3400".
     */
    protected String getUpdateVideoPlaybackPositionUrl(long videoId, long position) {
        final String queryStr = String.format("?value=%s", String.valueOf(position));
        return App.getInstance().getSettings().getBaseApiUrl() + ("/videos/" + String.valueOf(videoId) + "/update_playback_position" + queryStr);
    }

    /**
     * Use function to log out user.
     */

    public void logOutUserCall() {
        addAnalyticsEvent(new AnalyticsEvent(USER_INFO_TOKEN, "Account", "User Activity", "Log Out"));
        // A DELETE to the logout endpoint. Only on success are the stored user file deleted and
        // login opened. On error, the shared finished-listener offers a retry that calls this
        // method again.
        StringRequest logOutRequest = new StringRequest(Request.Method.DELETE, logOutUserUrl(),
                new com.android.volley.Response.Listener<String>()

                {
                    @Override
                    public void onResponse(String responseStr) {
                        FacebookAnalytics fbTracker = Analytics.track(FacebookAnalytics.class);
                        if (fbTracker != null) {
                            fbTracker.signOut();
                        }
                        FilesHelper.deleteFile(BaseActivity.this, "user_info.json");
                        Navigation.gotoLoginActivitySingle(BaseActivity.this);
                    }
                },
                new CustomVolleyErrorListener(new RetryActionCallback() {
                    @Override
                    public void retryAction() {
                        logOutUserCall();
                    }
                }, tag_string_user_logout)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read at send time from the static user info.
                params.put("Authorization", "Token token=\"" + BaseActivity.getUserInfoToken() + "\"");
                params.put("Cache-Control", "no-cache");
                params.put("Accept", "version=4");
                return params;
            }
        };

        App.getInstance().addToRequestQueue(logOutRequest, tag_string_user_logout);
    }

    /**
     * Records the error instead of handling it. The shared RequestFinishedListener reads it once
     * the request completes and decides what to show.
     */
    public class CustomVolleyErrorListener implements Response.ErrorListener {
        private final RetryActionCallback retryActionCallback;
        private final String tag;

        private VolleyError volleyError;

        public CustomVolleyErrorListener(RetryActionCallback callback, String tag) {
            // Held strongly: the callers keep no other reference, so a weak hold let a collection
            // while the request was out drop the retry snackbar.
            this.retryActionCallback = callback;
            this.tag = tag;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.volleyError = error;
        }

        VolleyError getVolleyError() {
            return volleyError;
        }

        RetryActionCallback getRetryActionCallback() {
            return retryActionCallback;
        }

        String getTag() {
            return tag;
        }

        BaseActivity getActivity() {
            return BaseActivity.this;
        }
    }

    /**
     * Use Function to show/initialize Snackbar upon Server Connection Problem.
     *
     * @param retryActionCallback callback invoked when the retry action is tapped
     */
    public void showErrorServerConnectionProblem(final RetryActionCallback retryActionCallback) {
        // Without a callback there is no retry action to offer, so nothing is shown.
        if (retryActionCallback == null) {
            Log.i(TAG, " retryActionCallback == null");
            return;
        }

        if (rootView != null) {
            // An indefinite snackbar stays until it is dismissed, either by the retry action or by
            // a later successful tagged request.
            snackbar = Snackbar.make(rootView, R.string.msg_server_connection_problem, Snackbar.LENGTH_INDEFINITE);
            snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.btn_retry));
            snackbar.setAction(R.string.btn_error_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryActionCallback.retryAction();
                }
            });
            if (!snackbar.isShown()) {
                snackbar.show();
            } else {
                Log.w(TAG, " snackbar.isShown()");
            }
        } else {
            Log.w(TAG, " rootView == null");
        }
    }

    /**
     * Use Function to dismiss our Snackbar for Server Connection Problem if it is showing.
     */
    public void dismissErrorServerConnectionProblem() {
        // The reference is cleared only when the snackbar was showing. A hidden one stays
        // referenced until it is replaced.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /** Use Function to get RootView of Layout
     * @return Returns RootView View
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Both progress methods do nothing when the layout has no progress_bar view.
     */
    protected void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a dialog from a server answer. It is added allowing state loss, so an answer reaching
     * a stopped screen shows it on coming back.
     */
    protected void showDialogAllowingStateLoss(android.app.DialogFragment dialog, String tag) {
        getFragmentManager().beginTransaction().add(dialog, tag).commitAllowingStateLoss();
    }
}
