/*
 * Builds the process-wide services once in onCreate and hands them out through the static
 * instance, so screens reach them with App.getInstance() instead of a Context. The Volley queue
 * gets a disk cache in the app's cache directory and is started before any request is added.
 * addToRequestQueue tags each request so that cancelPendingRequests can later drop all of a
 * screen's requests by the same tag, as FavoritesActivity does in onPause. getInstance returns
 * null until onCreate has run.
 */
package com.veltarel.app;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import androidx.room.Room;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.squareup.picasso.Picasso;
import com.veltarel.analytics.Analytics;
import com.veltarel.config.Settings;
import com.veltarel.data.ContentLoader;
import com.veltarel.data.db.AppDatabase;
import com.veltarel.data.tasks.UpdateDownloadedFilesTasks;

import java.io.File;

import io.branch.referral.Branch;

/**
 * The application: settings, the request queue, the database, the content loader and analytics.
 */
public class App extends Application {

    private static final String TAG = App.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, the largest size the Volley disk cache may reach.
     */
    private static final int CACHE_SIZE = 10 * 1024 * 1024;

    /**
     * Static so activities and helpers can reach the application without holding a Context.
     */
    private static App sInstance;

    private Settings settings;
    private RequestQueue requestQueue;
    private AppDatabase appDatabase;
    private ContentLoader contentLoader;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the services below are built, so getInstance no longer returns null from
        // here on.
        sInstance = this;

        settings = new Settings(this);
        // Volley.newRequestQueue needs Apache HttpClient on old platforms; HurlStack alone is enough.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley"), CACHE_SIZE),
                new BasicNetwork(new HurlStack()));
        // Starts the queue's dispatcher threads; requests added to a queue that is not started
        // wait and never run.
        requestQueue.start();
        appDatabase = Room.databaseBuilder(this, AppDatabase.class, AppDatabase.NAME).build();
        contentLoader = new ContentLoader(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException e) {
            // The process already has one, from an earlier application object in the same process.
            Log.i(TAG, "Picasso is already set up");
        }

        Analytics.init(this, settings);
        Branch.getAutoInstance(this);

        // Settles the downloads that ended while the app was not running.
        new UpdateDownloadedFilesTasks().execute();
    }

    public Settings getSettings() {
        return settings;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to the class name, so every request carries a tag that
        // cancelAll can match.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        requestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        // Cancels each queued or running request whose tag equals this one; a cancelled request
        // delivers no response.
        requestQueue.cancelAll(tag);
    }

    public void removeRequestFinishedListener(RequestQueue.RequestFinishedListener listener) {
        requestQueue.removeRequestFinishedListener(listener);
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }

    public ContentLoader getContentLoader() {
        return contentLoader;
    }
}
