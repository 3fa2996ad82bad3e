package com.veltarel.chromecast;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 * Session listener with every callback empty, so subclasses override only the ones they need.
 * It is typed on Session because it is registered with SessionManager's single-argument
 * addSessionManagerListener, which reports sessions of every type; subclasses check for
 * CastSession themselves.
 */
public class ChromeCastSessionManagerListener implements SessionManagerListener<Session> {

    @Override
    public void onSessionStarting(Session session) {}

    @Override
    public void onSessionStarted(Session session, String sessionId) {}

    @Override
    public void onSessionStartFailed(Session session, int error) {}

    @Override
    public void onSessionEnding(Session session) {}

    @Override
    public void onSessionEnded(Session session, int error) {}

    @Override
    public void onSessionResuming(Session session, String sessionId) {}

    @Override
    public void onSessionResumed(Session session, boolean wasSuspended) {}

    @Override
    public void onSessionResumeFailed(Session session, int error) {}

    @Override
    public void onSessionSuspended(Session session, int reason) {}
}
