// Stand-in for the Branch SDK (not available here): a small working replacement with only the
// members the app calls.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Deep-link sessions, without any network: initSession records the session URI and answers the
 * listener with no referral (all nulls) on the main looper.
 */
public class Branch {

    /** Every URI passed to initSession, in order, for tests to read (and clear). */
    public static final List<Uri> RECORDED_SESSIONS = new CopyOnWriteArrayList<>();

    private static Branch instance;

    private volatile Uri sessionUri;

    /** Told when a session has started. */
    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, BranchError error);
    }

    private Branch() {
    }

    /** The single instance (created on first use). */
    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /** Same as getInstance(); kept for the app's set-up. */
    public static Branch getAutoInstance(Context context) {
        return getInstance();
    }

    public boolean initSession(final BranchUniversalReferralInitListener callback, Uri data, Activity activity) {
        sessionUri = data;
        RECORDED_SESSIONS.add(data);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(null, null, null);
                }
            });
        }
        return true;
    }

    /** The URI of the latest initSession call, or null. */
    public Uri getSessionUri() {
        return sessionUri;
    }
}
