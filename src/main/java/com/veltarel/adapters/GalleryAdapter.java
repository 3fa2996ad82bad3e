/*
 * Feeds one horizontal row of Series images, with click callbacks. The listener tells an image tap
 * apart from a watch-list remove tap. setData replaces the items and turns the remove icon on or
 * off for the whole row. Images are requested at two thirds of the series image dimensions through
 * a URL built from an application settings format string.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltarel.R;
import com.veltarel.api.models.Series;
import com.veltarel.app.App;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

    private final List<Series> series = new ArrayList<>();

    private final Context context;

    private final LayoutInflater inflater;

    private final GalleryInterface listener;

    /**
     * Shows or hides the remove icon on every item; it is set only through setData.
     */
    private boolean isWatchlist;

    /**
     * onItemInGalleryClick is called for image taps, and onButtonClick for the remove icon with
     * that view's id.
     */
    public interface GalleryInterface {
        void onButtonClick(int id, Series item);

        void onItemInGalleryClick(Series item);
    }

    /**
     * Package-private, so only adapters in this package, such as HomeAdapter, create it.
     */
    GalleryAdapter(Context context, LayoutInflater inflater, GalleryInterface listener) {
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
    }

    void setData(List<Series> data, boolean watchlist) {
        series.clear();
        series.addAll(data);
        this.isWatchlist = watchlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Series getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.horizontal_row, parent, false);
            holder.imageContainer = (ViewGroup) view.findViewById(R.id.main_series_image_container);
            holder.galleryImage = (ImageView) view.findViewById(R.id.main_series_image);
            holder.watchlistRemove = (ImageView) view.findViewById(R.id.main_watchlist_remove);
            holder.position = position;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // A load still pending for the previous series must not paint over this one.
            Picasso.get().cancelRequest(holder.galleryImage);
            holder.galleryImage.setImageResource(R.drawable.ic_placeholder);
            // Listeners are cleared so that a recycled row whose series is null does not act on
            // the series it showed before.
            holder.watchlistRemove.setOnClickListener(null);
            holder.galleryImage.setOnClickListener(null);
            holder.position = position;
        }

        Series series = this.series.get(position);
        if (series == null) {
            return view;
        }

        holder.watchlistRemove.setVisibility(isWatchlist ? View.VISIBLE : View.GONE);
        holder.watchlistRemove.setOnClickListener(new ButtonClickListener(series));
        // An item whose series id is 0 gets no frame padding; every other item is padded on all
        // four sides by the frame dimension.
        int padding = series.getId() == 0 ? 0 : context.getResources().getDimensionPixelOffset(R.dimen.main_gallery_image_frame);
        holder.imageContainer.setPadding(padding, padding, padding, padding);
        holder.galleryImage.setOnClickListener(new ButtonClickListener(series));
        if (series.getImageUrl() != null) {
            // Each dimension is divided by 1.5 and rounded, so a 300 px height is requested as 200
            // px.
            int height = Math.round(context.getResources().getDimensionPixelSize(R.dimen.series_image_height) / 1.5f);
            int width = Math.round(context.getResources().getDimensionPixelSize(R.dimen.series_image_width) / 1.5f);

            // The settings value is a format string that receives the width, the height and the
            // series image URL, in that order.
            String uri = String.format(App.getInstance().getSettings().getBaseCloudinaryUrl(), width, height, series.getImageUrl());
            Picasso.get()
                    .load(uri)
                    .into(holder.galleryImage);
        }

        return view;
    }

    private class ButtonClickListener implements View.OnClickListener {

        private final Series series;

        ButtonClickListener(Series series) {
            this.series = series;
        }

        @Override
        public void onClick(View v) {
            // Views with any other id are ignored.
            switch (v.getId()) {
                case R.id.main_series_image:
                    listener.onItemInGalleryClick(series);
                    break;
                case R.id.main_watchlist_remove:
                    listener.onButtonClick(v.getId(), series);
                    break;
            }
        }
    }

    class ViewHolder {
        int position;
        ViewGroup imageContainer;
        ImageView galleryImage;
        ImageView watchlistRemove;
    }

}
