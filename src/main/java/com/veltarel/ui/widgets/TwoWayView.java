package com.veltarel.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal list of adapter views. All items are made at once into one horizontal LinearLayout
 * inside a HorizontalScrollView, and made again whenever the adapter's data changes, so it suits
 * short lists such as the home galleries.
 *
 * Positions are adapter positions. getChildAt(0) is the inner row, not the first item.
 */
public class TwoWayView extends HorizontalScrollView {

    /**
     * Scroll callbacks with the states of AbsListView.OnScrollListener.
     */
    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayView view, int scrollState);

        void onScroll(TwoWayView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * How long the position must stay unchanged, after the finger is lifted, before the scroll
     * counts as finished.
     */
    private static final long IDLE_DELAY_MS = 100;

    private LinearLayout itemsLayout;
    private ListAdapter adapter;
    private OnScrollListener onScrollListener;

    private final List<View> itemViews = new ArrayList<>();
    private final List<Integer> itemViewTypes = new ArrayList<>();

    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private boolean isTouched;

    private int pendingSelection = -1;
    private int pendingSelectionOffset;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    private final Runnable idleCheck = new Runnable() {
        @Override
        public void run() {
            // While the finger is down the scroll is not over; lifting it posts this check again.
            if (!isTouched) {
                changeScrollState(OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
    };

    public TwoWayView(Context context) {
        super(context);
        init(context);
    }

    public TwoWayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TwoWayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Replaces the items with the new adapter's and scrolls back to the start.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Views of the old adapter must not be handed to the new one as convert views.
        itemsLayout.removeAllViews();
        itemViews.clear();
        itemViewTypes.clear();
        pendingSelection = -1;
        scrollTo(0, 0);
        fillItems();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    /**
     * @return adapter position of the first item at least partly visible, 0 when there are none
     */
    public int getFirstVisiblePosition() {
        int visibleLeft = getScrollX() + getPaddingLeft() - itemsLayout.getLeft();
        int count = itemsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            if (itemsLayout.getChildAt(i).getRight() > visibleLeft) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @return adapter position of the last item at least partly visible, -1 when there are none
     */
    public int getLastVisiblePosition() {
        int visibleRight = getScrollX() + getWidth() - getPaddingRight() - itemsLayout.getLeft();
        int count = itemsLayout.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            if (itemsLayout.getChildAt(i).getLeft() < visibleRight) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scrolls so that the item at position has its left edge offset pixels from the left edge of
     * this view. Before the items are laid out, the scroll waits for the next layout.
     */
    public void setSelectionFromOffset(int position, int offset) {
        pendingSelection = Math.max(position, 0);
        pendingSelectionOffset = offset;
        if (!isLayoutRequested() && !itemsLayout.isLayoutRequested() && getWidth() > 0) {
            applyPendingSelection();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyPendingSelection();
    }

    private void applyPendingSelection() {
        if (pendingSelection < 0) {
            return;
        }
        int count = itemsLayout.getChildCount();
        if (count == 0) {
            scrollTo(0, 0);
        } else {
            View item = itemsLayout.getChildAt(Math.min(pendingSelection, count - 1));
            // scrollTo keeps the position within the row's width.
            scrollTo(itemsLayout.getLeft() + item.getLeft() - pendingSelectionOffset, 0);
        }
        pendingSelection = -1;
    }

    /**
     * Makes one view per adapter item, reusing the previous view at the same position as convert
     * view when its view type matches.
     */
    private void fillItems() {
        List<View> oldViews = new ArrayList<>(itemViews);
        List<Integer> oldTypes = new ArrayList<>(itemViewTypes);
        itemsLayout.removeAllViews();
        itemViews.clear();
        itemViewTypes.clear();

        int count = adapter != null ? adapter.getCount() : 0;
        for (int i = 0; i < count; i++) {
            int viewType = adapter.getItemViewType(i);
            View convertView = i < oldViews.size() && oldTypes.get(i) == viewType ? oldViews.get(i) : null;
            View itemView = adapter.getView(i, convertView, itemsLayout);
            if (itemView == null) {
                continue;
            }
            itemsLayout.addView(itemView);
            itemViews.add(itemView);
            itemViewTypes.add(viewType);
        }
        if (count == 0) {
            scrollTo(0, 0);
        }
        dispatchOnScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here rather than in onTouchEvent, because a press on an item goes to the item and
        // never reaches onTouchEvent until the scroll view takes over the gesture.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouched = false;
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    removeCallbacks(idleCheck);
                    postDelayed(idleCheck, IDLE_DELAY_MS);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A scroll under the finger is TOUCH_SCROLL and one that goes on after it is lifted is FLING;
     * IDLE follows when the position has not changed for IDLE_DELAY_MS. Scrolls made from code
     * report onScroll only.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isTouched) {
            changeScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        } else if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            changeScrollState(OnScrollListener.SCROLL_STATE_FLING);
        }
        if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            removeCallbacks(idleCheck);
            postDelayed(idleCheck, IDLE_DELAY_MS);
        }
        dispatchOnScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(idleCheck);
        isTouched = false;
        changeScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        super.onDetachedFromWindow();
    }

    private void changeScrollState(int newState) {
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;
        if (onScrollListener != null) {
            onScrollListener.onScrollStateChanged(this, newState);
        }
    }

    private void dispatchOnScroll() {
        if (onScrollListener != null) {
            int first = getFirstVisiblePosition();
            int last = getLastVisiblePosition();
            int visibleCount = last >= first ? last - first + 1 : 0;
            onScrollListener.onScroll(this, first, visibleCount, adapter != null ? adapter.getCount() : 0);
        }
    }
}
