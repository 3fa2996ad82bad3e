package com.veltarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.veltarel.app.App;
import com.veltarel.stubserver.ApiServer;
import com.veltarel.utils.FilesHelper;

import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the API server replacement on the port the app's settings name, a user
 * logged in as the app does it, and waiting for the app's background work.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the API server replacement (once per JVM) and gives it fresh data. It also gives the
     * host the ANDROID_ID that a device has.
     */
    public static ApiServer server() {
        App app = App.getInstance();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-under-test");
        ApiServer server = ApiServer.start(Uri.parse(App.getInstance().getSettings().getBaseApiUrl()).getPort());
        server.reset();
        return server;
    }

    /** Stores the server's login response in user_info.json, as the login screen does. */
    public static void logIn(ApiServer server, String email) {
        FilesHelper.write(App.getInstance(), "user_info.json", server.loginResponse(email));
    }

    /** Does the action, then leaves the screen as Home does, while the server holds back its answer. */
    public static void leaveBeforeTheAnswer(ApiServer server, ActivityController<?> screen, Runnable action) {
        synchronized (server) {
            action.run();
            screen.pause().stop().saveInstanceState(new Bundle());
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("condition not reached in 10 s");
    }
}
