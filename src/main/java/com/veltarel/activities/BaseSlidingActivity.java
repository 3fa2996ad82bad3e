/*
 * Attaches a left sliding menu to every activity through SlidingActivityHelper and sets its look:
 * margin drag, shadow, offset and fade. It fills in the menu layout with a greeting built from the
 * parsed user info and wires five entries, each closing the menu and then opening its target
 * screen. onStop closes the menu if it is open.
 */
package com.veltarel.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.app.Navigation;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingActivityHelper;

/**
 * {@link SlidingActivityHelper} implementation.
 */
public abstract class BaseSlidingActivity extends BaseActivity {

    /**
     * Created in onCreate; getSlidingMenu and toggle both go through it, so they work only after
     * onCreate.
     */
    private SlidingActivityHelper mHelper;
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SlidingActivityHelper(this);
        mHelper.onCreate(savedInstanceState);

        // set the Behind View
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        // Drags open the menu only from the edge margin, leaving the rest of the content free for
        // touches.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        // customize the SlidingMenu
        mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        mSlidingMenu.setShadowDrawable(R.drawable.shadow);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        mSlidingMenu.setMenu(R.layout.menu);
        // Parsed before the greeting reads the first name; the text is the hello_user string, a
        // space, the name and "!".
        parseUserInfo();
        ((TextView) getSlidingMenu().findViewById(R.id.mi_usename)).setText(getString(R.string.hello_user) + " " + getUserInfoFirstName() + "!");

        getSlidingMenu().findViewById(R.id.mi_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry closes the menu before it navigates.
                toggle();
                Navigation.gotoFavoritesActivity(BaseSlidingActivity.this);
            }
        });

        getSlidingMenu().findViewById(R.id.mi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                Navigation.gotoSearchActivity(BaseSlidingActivity.this);
            }
        });

        getSlidingMenu().findViewById(R.id.mi_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                Navigation.gotoMyAccountActivity(BaseSlidingActivity.this);
            }
        });

        getSlidingMenu().findViewById(R.id.mi_support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                Navigation.gotoSupportActivity(BaseSlidingActivity.this);
            }
        });

        getSlidingMenu().findViewById(R.id.mi_downloads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                Navigation.gotoDownloadsActivity(BaseSlidingActivity.this, true);
            }
        });

    }

    /**
     * @return reference to current {@link SlidingMenu}
     */
    public SlidingMenu getSlidingMenu() {
        return mHelper.getSlidingMenu();
    }

    /**
     * Method to toggle the open/close state of sliding menu
     */
    public void toggle() {
        mHelper.toggle();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An open menu is closed when the activity stops, so it does not show open on return.
        if(mSlidingMenu.isMenuShowing()){
            mSlidingMenu.toggle();
        }
    }
}
