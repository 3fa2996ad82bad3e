package com.veltarel;

import com.squareup.picasso.Picasso;
import com.veltarel.app.App;

/**
 * The app as the tests start it (robolectric.properties). Robolectric creates a new application
 * for every test in one JVM, while Picasso keeps the singleton App.onCreate sets in a static
 * field; a device process never creates the application twice, so that field is cleared first.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
