// Stand-in for the SlidingMenu library (not available here): a small working replacement with
// only the members the app calls.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Owns the activity's SlidingMenu. onCreate creates it; the activity configures it and attaches
 * it itself (SlidingMenu.attachToActivity).
 */
public class SlidingActivityHelper {

    private final Activity activity;
    private SlidingMenu slidingMenu;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
