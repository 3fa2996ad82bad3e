/*
 * Shows every item of the caller's adapter at once by wrapping it in an adapter with a single row,
 * built as a vertical stack of all item views. Each item sits in a FrameLayout tagged with its
 * index. Clicks on those frames come back to onClick, which calls the stored item click listener
 * with that index and the caller's item id. The list's data observers are also registered on the
 * caller's adapter.
 */
package com.veltarel.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that lays out all adapter items in a single, non-recycled row.
 */
public class StaticListView extends ListView implements View.OnClickListener {

    /**
     * The caller's adapter; the wrapper reads the item count and item views from it each time it
     * builds the row.
     */
    private ListAdapter mListAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public StaticListView(Context context) {
        super(context);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mListAdapter = adapter;
        // ListView only ever sees this wrapper, so its own positions and click handling deal with
        // one row, not with the caller's items.
        super.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The whole row is rebuilt on each call, and every item view is requested with a
                // null convert view, so item views are never reused.
                LinearLayout layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.VERTICAL);

                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    FrameLayout frameLayout = new FrameLayout(getContext());
                    // The tag holds the item index that onClick reads back.
                    frameLayout.setTag(i);
                    frameLayout.setOnClickListener(StaticListView.this);
                    layout.addView(frameLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    View view = mListAdapter.getView(i, null, frameLayout);
                    frameLayout.addView(view);

                    // A divider follows every item, the last one included, whenever the list's
                    // divider height is positive.
                    if (getDividerHeight() > 0) {
                        View divider = new View(getContext());
                        divider.setBackgroundDrawable(getDivider());

                        layout.addView(divider, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDividerHeight()));
                    }
                }

                return layout;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                // One row holding all items, or no rows when no adapter is set.
                return mListAdapter == null ? 0 : 1;
            }

            @Override
            public void registerDataSetObserver(DataSetObserver observer) {
                super.registerDataSetObserver(observer);
                // The list's observer also watches the caller's adapter, so its changes refresh
                // the row.
                if (adapter != null) {
                    adapter.registerDataSetObserver(observer);
                }
            }

            @Override
            public void unregisterDataSetObserver(DataSetObserver observer) {
                super.unregisterDataSetObserver(observer);
                if (adapter != null) {
                    adapter.unregisterDataSetObserver(observer);
                }
            }
        });
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (mOnItemClickListener != null) {
            // The frame's tag gives the index, its first child is the caller's item view passed as
            // the clicked view, and the id comes from the caller's adapter.
            int position = (Integer) view.getTag();
            mOnItemClickListener.onItemClick(this, ((FrameLayout) view).getChildAt(0), position, mListAdapter.getItemId(position));
        }
    }

}
