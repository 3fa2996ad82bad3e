/*
 * Builds the home screen as a vertical list of galleries. Each row has a styled title and a
 * horizontal TwoWayView backed by its own GalleryAdapter. The title style is looked up from the
 * gallery name in GalleryTitle. A watch list with no real entries shows an empty view instead of
 * the strip. Each row's horizontal scroll position is written back into its HomeGallery while
 * scrolling. It is restored when the row is bound again, so strips keep their place after
 * recycling.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.veltarel.R;
import com.veltarel.api.models.HomeGallery;
import com.veltarel.api.models.Series;
import com.veltarel.app.App;
import com.veltarel.ui.widgets.TwoWayView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

    /**
     * Besides the row data, each HomeGallery keeps its strip's first visible index and pixel
     * offset, which the scroll listener updates.
     */
    private final List<HomeGallery> galleryList = new ArrayList<>();

    private final Context context;

    private final GalleryAdapter.GalleryInterface listener;

    private final LayoutInflater inflater;

    public HomeAdapter(Context context, LayoutInflater inflater, GalleryAdapter.GalleryInterface listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = inflater;
    }

    public void setData(List<HomeGallery> data) {
        galleryList.clear();
        galleryList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return galleryList.size();
    }

    @Override
    public Object getItem(int position) {
        return galleryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<HomeGallery> getData() {
        return galleryList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.vertical_row, parent, false);
            holder.emptyView = (ViewGroup) view.findViewById(R.id.home_empty_view);
            holder.verticalRow = (LinearLayout) view.findViewById(R.id.vertical_row_linear);
            holder.homeTitle = (TextView) view.findViewById(R.id.home_title);
            holder.twoWayView = (TwoWayView) view.findViewById(R.id.mTwoWayView);
            holder.position = position;

            view.setTag(holder);
        } else {
            // A recycled row starts with the empty view hidden and the title cleared before it is
            // bound.
            holder = (ViewHolder) view.getTag();
            holder.emptyView.setVisibility(View.GONE);
            holder.homeTitle.setText("");
        }

        HomeGallery homeGallery = galleryList.get(position);
        if (homeGallery == null) {
            return view;
        }

        // Unknown names fall back to DEFAULT; the displayed text is the gallery name itself, not
        // the enum's title.
        GalleryTitle title = GalleryTitle.findByName(homeGallery.getGalleryName());
        holder.homeTitle.setText(homeGallery.getGalleryName());
        holder.homeTitle.setTextColor(ContextCompat.getColor(context, title.titleColor));
        // The dimension is read in pixels and applied as a pixel size, so the text is not scaled a
        // second time.
        holder.homeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelOffset(title.textSize));
        holder.homeTitle.setCompoundDrawablesWithIntrinsicBounds(
                title.drawable == null ? null : AppCompatResources.getDrawable(context, title.drawable), null, null, null);
        List<Series> list = homeGallery.getList();
        // Because && binds tighter than ||, a watch list counts as empty when it is null, has no
        // items, or holds just one series whose id is 0.
        if (title.title.equalsIgnoreCase(GalleryTitle.WATCH_LIST.title) && (list == null || list.isEmpty() || list.size() == 1 && list.get(0).getId() == 0)) {
            holder.twoWayView.setVisibility(View.GONE);
            holder.emptyView.setVisibility(View.VISIBLE);
        } else {
            if (list != null && !list.isEmpty()) {
                // A new listener is set on each bind; it finds its gallery through the strip's tag
                // rather than a captured position, so it stays correct after recycling.
                holder.twoWayView
                        .setOnScrollListener(new TwoWayView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(TwoWayView view, int scrollState) {
                                // Position is saved only once a fling ends, not on every frame of
                                // it; offset is the first child's left edge, or 0 if no child is
                                // attached.
                                if (scrollState != TwoWayView.OnScrollListener.SCROLL_STATE_FLING) {
                                    int firstVisiblePosition = view.getFirstVisiblePosition();
                                    View item = view.getChildAt(0);

                                    int offset = item != null ? item.getLeft() : 0;
                                    galleryList.get((Integer)view.getTag()).setIndex(firstVisiblePosition);
                                    galleryList.get((Integer)view.getTag()).setOffSet(offset);
                                }
                            }

                            @Override
                            public void onScroll(TwoWayView view, int firstVisibleItem,
                                                 int visibleItemCount, int totalItemCount) {
                            }
                        });

                // The nested adapter is reused only when this strip already had one for the same
                // position. The first bind always creates one, which also keeps the tag unread
                // while it is unset.
                if (holder.twoWayView.getAdapter() == null || (int)holder.twoWayView.getTag() != position) {
                    holder.adapter = new GalleryAdapter(context, inflater, listener);
                    holder.twoWayView.setAdapter(holder.adapter);
                }

                // The tag must be updated before the scroll listener runs for this row, since it
                // indexes galleryList.
                holder.twoWayView.setTag(position);
                // Only the watch-list gallery shows the remove icon on its items.
                holder.adapter.setData(homeGallery.getList(), title == GalleryTitle.WATCH_LIST);
                // Restores the index and offset saved by the scroll listener, which are zero-based
                // as stored in the HomeGallery.
                holder.twoWayView.setSelectionFromOffset(homeGallery.getIndex(), homeGallery.getOffSet());

                holder.twoWayView.setVisibility(View.VISIBLE);
                holder.emptyView.setVisibility(View.GONE);
            } else {
                holder.twoWayView.setVisibility(View.GONE);
                holder.emptyView.setVisibility(View.GONE);
            }
        }

        return view;
    }

    class ViewHolder {
        int position;
        GalleryAdapter adapter;
        LinearLayout verticalRow;
        ViewGroup emptyView;
        TextView homeTitle;
        TwoWayView twoWayView;
    }

    /**
     * Each constant pairs an optional icon, a color, a display title and a text size; a null icon
     * means the title gets no leading drawable.
     */
    public enum GalleryTitle {
        DEFAULT(null, R.color.main_title_all, R.string.main_gallery_default, R.dimen.main_gallery_text),
        WATCH_LIST(R.drawable.ic_watchlist_yellow, R.color.main_title_all, R.string.main_gallery_watchlist, R.dimen.main_gallery_text),
        POPULAR(R.drawable.ic_popular_yellow, R.color.main_title_all, R.string.main_gallery_popular, R.dimen.main_gallery_text),
        DEVOTIONALS(R.drawable.ic_devotionals_yellow, R.color.main_title_all, R.string.main_gallery_devotionals, R.dimen.main_gallery_text),
        NEW_SHOWS(R.drawable.ic_new_shows_yellow, R.color.main_title_all, R.string.main_gallery_new_shows, R.dimen.main_gallery_text),
        ALL(null, R.color.main_title_all, R.string.main_gallery_all_shows, R.dimen.main_gallery_text);

        private Integer drawable;

        private String title;

        private int titleColor;

        private int textSize;

        /**
         * The title string is resolved through the application instance when the enum is first
         * loaded, so App must already exist at that point.
         */
        GalleryTitle(Integer drawable, int titleColor, int title, int textSize) {
            this.drawable = drawable;
            this.titleColor = titleColor;
            this.title = App.getInstance().getString(title);
            this.textSize = textSize;
        }

        /**
         * Compares ignoring case against each constant's resolved title and returns the first
         * match.
         */
        private static GalleryTitle findByName(String title) {
            for (GalleryTitle value : values()) {
                if (value.title.equalsIgnoreCase(title)) {
                    return value;
                }
            }
            return GalleryTitle.DEFAULT;
        }

        public String getTitle() {
            return title;
        }
    }
}
