/*
 * Batches analytics events stored in the local database and uploads them to the backend in one
 * POST. Events are written through addAnalyticEvent, and the DAO's LiveData hands each new stored
 * list to an observer. The observer passes the list to a single background HandlerThread, which
 * schedules SendEventsRunnable either at once or after a delay. The send blocks that thread on a
 * Volley future, then deletes the sent rows by id. onDestroy drains any pending batch before the
 * thread quits.
 */
package com.veltarel.analytics;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.veltarel.app.App;
import com.veltarel.data.db.dao.AnalyticsEventDao;
import com.veltarel.data.db.entity.AnalyticsEvent;
import com.veltarel.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsService extends Service {


    private static final String TAG = "AnalyticsService";

    private AnalyticsEventDao analyticsEventDao;

    private LiveData<List<AnalyticsEvent>> analyticsEventsLiveData;

    /**
     * Written on the handler thread and read by the observer on the main thread, hence volatile.
     * While it is set, LiveData updates are ignored.
     */
    private volatile boolean isSendingEvents = false;

    /**
     * Holds the current batch. The observer replaces it with the DAO's list, and it is cleared
     * after a successful upload, so onDestroy can use its emptiness to decide whether anything is
     * left to send.
     */
    private List<AnalyticsEvent> events = new LinkedList<>();

    private AnalyticsBinder analyticsBinder = new AnalyticsBinder();

    private SendEventsRunnable sendEventsRunnable = new SendEventsRunnable();

    private Handler backgroundHandler;

    private HandlerThread handlerThread;

    /**
     * Set by onDestroy when a batch is still pending. The send runnable then quits the handler
     * thread after its attempt, whether it succeeds, fails or finds the device offline.
     */
    private boolean needQuitHandler = false;


    private static final String TAG_SEND_ANALYTICS_EVENTS = "TAG_SEND_ANALYTICS_EVENTS";

    private static final int SEND_EVENT_DELAY_MILLIS = 2 * 60 * 1000; // 2 minutes

    private static final int MIN_COUNT_TO_TRIGGER_SENDING = 1;

    private static final int REQUEST_TIMEOUT = 30; // seconds


    private static final Object LOCKER = new Object[0];



    /**
     * Built once when the class loads, so the App instance and its settings must already exist
     * before this class is first used.
     */
    private final static String ANALYTICS_LOG_EVENT_URL =
            App.getInstance()
                    .getSettings()
                    .getBaseApiUrl() + "/analytics/log_events";



    private Observer<List<AnalyticsEvent>> analyticEventObserver = new Observer<List<AnalyticsEvent>>() {
        @Override
        public void onChanged(final List<AnalyticsEvent> analyticsEvents) {

            // Runs on the main thread. Returning here keeps a new list from replacing the batch
            // during an upload.
            if (isSendingEvents) {
                return;
            }

            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (LOCKER) {

                        // An empty table means nothing is pending, so the batch is dropped and no
                        // send is scheduled.
                        if (analyticsEvents == null || analyticsEvents.isEmpty()) {
                            events.clear();
                            return;
                        }

                        Log.v(TAG, "analyticEventObserver.onChanged()  analyticsEvents.size() == " + analyticsEvents.size());

                        events = analyticsEvents;

                        // Cancels any pending delayed send, so only one send is queued for the
                        // latest list.
                        backgroundHandler.removeCallbacks(sendEventsRunnable);

                        // With the threshold of 1, a list of two or more events is sent right
                        // away. A single event waits two minutes, giving later events a chance to
                        // join the same request.
                        if (events.size() > MIN_COUNT_TO_TRIGGER_SENDING) {

                            backgroundHandler.post(sendEventsRunnable);

                        } else {

                            backgroundHandler.postDelayed(sendEventsRunnable, SEND_EVENT_DELAY_MILLIS);

                        }

                    }
                }
            });

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        analyticsEventDao = App.getInstance().getAppDatabase().eventDao();


        handlerThread = new HandlerThread("customAnalyticsServiceHandlerThread");
        handlerThread.start();

        backgroundHandler = new Handler(handlerThread.getLooper());


        analyticsEventsLiveData = analyticsEventDao.getAnalyticsEventLiveData();
        // observeForever has no lifecycle owner, so the observer stays attached until onDestroy
        // removes it.
        analyticsEventsLiveData.observeForever(analyticEventObserver);



    }

    @Override
    public IBinder onBind(Intent intent) {
        return analyticsBinder;
    }

    /**
     * The insert runs on the handler thread, not the caller's thread. The stored row reaches the
     * batch later through the LiveData observer.
     */
    public void addAnalyticEvent(AnalyticsEvent analyticsEvent) {
        backgroundHandler.post(new AddEventToDaoRunnable(analyticsEvent));
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        analyticsEventsLiveData.removeObserver(analyticEventObserver);
        backgroundHandler.removeCallbacks(sendEventsRunnable);

        // Posting the check runs it only after the work already queued on the handler thread has
        // finished.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCKER) {
                    if (events.isEmpty()) {
                        handlerThread.quitSafely();
                    } else {
                        needQuitHandler = true;
                        backgroundHandler.post(sendEventsRunnable);
                    }
                }
            }
        });


        super.onDestroy();
    }

    /**
     * Events whose toJSONObject returns null are skipped, so the upload can hold fewer entries
     * than the ids deleted after success.
     */
    private String getAnalyticsEventsAsString() {

        JSONArray jsonArray = new JSONArray();

        for (AnalyticsEvent event : events) {
            JSONObject eventJsonObject = event.toJSONObject();
            if (eventJsonObject != null) {
                jsonArray.put(eventJsonObject);
            }
        }


        return jsonArray.toString();
    }

    private List<Integer> getEventsIds() {
        List<Integer> ids = new ArrayList<>();
        for (AnalyticsEvent event : events) {
            ids.add(event.getId());
        }
        return ids;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed after a start request, the system does not recreate the service
        // to redeliver it.
        return START_NOT_STICKY;
    }

    /**
     * Lets a bound client call addAnalyticEvent directly on the running service.
     */
    public class AnalyticsBinder extends Binder {

        public AnalyticsService getService() {
            return AnalyticsService.this;
        }

    }

    private class SendEventsRunnable implements Runnable {

        @Override
        public void run() {

            // When offline, the batch stays in memory and in the database, and this method does
            // not reschedule it.
            if (NetworkUtil.isOnline(getApplicationContext())) {
                isSendingEvents = true;
            } else {
                Log.v(TAG, " SendEventsRunnable.run() -> !isOnline()");
                if (needQuitHandler) {
                    handlerThread.quitSafely();
                }

                return;
            }

            synchronized (LOCKER) {

                RequestFuture<String> future = RequestFuture.newFuture();
                StringRequest analyticsRequest = new StringRequest(Request.Method.POST,
                        ANALYTICS_LOG_EVENT_URL,
                        future, future) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept", "version=6");


                        // Uses the token of the first event in the batch that has one. If no event
                        // has a token, no Authorization header is sent.
                        Iterator<AnalyticsEvent> iterator = events.iterator();
                        while (iterator.hasNext()) {
                            AnalyticsEvent event = iterator.next();
                            String authorizationToken = event.getAuthorizationToken();
                            if (authorizationToken != null) {
                                headers.put("Authorization", "Token token=\""
                                        + authorizationToken + "\"");
                                break;
                            }
                        }

                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("events", getAnalyticsEventsAsString());
                        return params;

                    }


                };

                // Volley runs the request on its own threads and reports both success and error to
                // the future.
                App.getInstance().addToRequestQueue(analyticsRequest, TAG_SEND_ANALYTICS_EVENTS);

                try {
                    // Blocks the handler thread, so queued inserts and observer work wait for the
                    // response, an error or the timeout.
                    future.get(REQUEST_TIMEOUT, TimeUnit.SECONDS); // Block for at most 30 seconds.

                    try {
                        List<Integer> eventsIds = getEventsIds();
                        // Rows are deleted only after the server accepted the request. On a
                        // timeout or an error they stay stored.
                        analyticsEventDao.remove(eventsIds);
                        events.clear();
                        Log.v(TAG, "send analyticsEvents and removeFromDao are successful eventsIds.size() == " + eventsIds.size());

                    } catch (Exception ex) {
                        Log.w(TAG, "analyticsEventDao.remove(eventsIds) throw exception == " + ex);
                    }
                } catch (InterruptedException | ExecutionException | TimeoutException ex) {
                    Log.w(TAG, "send analyticsEvents -> Exception == " + ex.toString());
                }

                // Reached after both success and failure, so a pending shutdown still stops the
                // thread.
                if (needQuitHandler) {
                    handlerThread.quitSafely();
                }
            }

            isSendingEvents = false;


        }

    }

    class AddEventToDaoRunnable implements Runnable {

        private AnalyticsEvent analyticsEvent;

        AddEventToDaoRunnable(AnalyticsEvent analyticsEvent) {
            this.analyticsEvent = analyticsEvent;
        }

        @Override
        public void run() {

            Log.v(TAG, "AddEventToDaoRunnable.run()");
            try {
                // Exceptions are caught here so that a failed insert is only logged and the
                // handler thread keeps running.
                analyticsEventDao.insert(analyticsEvent);
            } catch (Exception ex) {
                Log.w(TAG, "appDatabase.eventDao().insert(analyticsEvent) throw exception == " + ex);
            }
        }

    }
}
