// Stand-in for the SlidingMenu library (not available here): a small working replacement with
// only the members the app calls.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu behind the activity's content. The menu view lies behind and the content lies
 * above it. While the menu is showing, the menu is VISIBLE and the content is moved right by
 * (width - behind offset); while it is closed, the menu is INVISIBLE and the content covers it.
 * Nothing is animated: toggle() switches at once. Dragging is not supported; a tap on the moved
 * content closes the menu.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;

    public static final int TOUCHMODE_MARGIN = 0;

    /** attachToActivity style: the menu wraps the whole window decor (including the action bar). */
    public static final int SLIDING_WINDOW = 0;

    /** attachToActivity style: the menu wraps only the content below the action bar. */
    public static final int SLIDING_CONTENT = 1;

    private final FrameLayout menuFrame;
    private final View shadowView;
    private final FrameLayout contentFrame;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private boolean slidingEnabled = true;
    private boolean menuShowing;

    public SlidingMenu(Context context) {
        super(context);
        menuFrame = new FrameLayout(context);
        menuFrame.setVisibility(INVISIBLE);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        shadowView = new View(context);
        shadowView.setVisibility(INVISIBLE);
        addView(shadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("Only SlidingMenu.LEFT is supported");
        }
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        shadowView.getLayoutParams().width = shadowWidth;
        shadowView.requestLayout();
        updatePositions();
    }

    public void setShadowDrawable(int resId) {
        Drawable drawable = getContext().getDrawable(resId);
        shadowView.setBackground(drawable);
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        updatePositions();
    }

    public void setFadeDegree(float fadeDegree) {
        if (fadeDegree < 0 || fadeDegree > 1) {
            throw new IllegalArgumentException("The fade degree must be between 0 and 1");
        }
        this.fadeDegree = fadeDegree;
    }

    /**
     * Moves the activity's current content (SLIDING_CONTENT: the children of android.R.id.content;
     * SLIDING_WINDOW: the decor view's first child) into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            throw new IllegalStateException("This SlidingMenu is already attached");
        }
        ViewGroup host;
        if (slideStyle == SLIDING_CONTENT) {
            host = activity.findViewById(android.R.id.content);
            while (host.getChildCount() > 0) {
                View child = host.getChildAt(0);
                host.removeViewAt(0);
                contentFrame.addView(child);
            }
        } else if (slideStyle == SLIDING_WINDOW) {
            host = (ViewGroup) activity.getWindow().getDecorView();
            View child = host.getChildAt(0);
            host.removeView(child);
            contentFrame.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            throw new IllegalArgumentException("slideStyle must be SLIDING_WINDOW or SLIDING_CONTENT");
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the layout as the menu (behind view), replacing any previous menu. */
    public void setMenu(int layoutResId) {
        menuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, menuFrame, true);
    }

    /** Opens a closed menu or closes an open one. While sliding is disabled it only closes. */
    public void toggle() {
        if (menuShowing) {
            setMenuShowing(false);
        } else if (slidingEnabled) {
            setMenuShowing(true);
        }
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /** With sliding disabled the menu cannot be opened (an open menu is closed). */
    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
        if (!enabled && menuShowing) {
            setMenuShowing(false);
        }
    }

    private void setMenuShowing(boolean showing) {
        menuShowing = showing;
        menuFrame.setVisibility(showing ? VISIBLE : INVISIBLE);
        shadowView.setVisibility(showing && shadowWidth > 0 ? VISIBLE : INVISIBLE);
        updatePositions();
    }

    private int contentOffset() {
        return menuShowing ? Math.max(0, getWidth() - behindOffset) : 0;
    }

    private void updatePositions() {
        int offset = contentOffset();
        contentFrame.setTranslationX(offset);
        shadowView.setTranslationX(offset - shadowWidth);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updatePositions();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int offset = contentOffset();
        if (offset > 0 && ev.getX() >= offset) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int offset = contentOffset();
        if (offset > 0 && ev.getX() >= offset) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                setMenuShowing(false);
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
