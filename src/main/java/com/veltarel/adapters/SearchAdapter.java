/*
 * Shows search results as Series images, one image per item, and reports an image tap through
 * SearchInterface. It passes the tapped view's id and the series. setData replaces the whole
 * result list and redraws. Recycled items are reset before the new series binds. Items with no
 * image URL keep the placeholder.
 */
package com.veltarel.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltarel.R;
import com.veltarel.api.models.Series;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter{

    /**
     * Owned by the adapter; setData replaces its contents instead of keeping the caller's list.
     */
    private final List<Series> series = new ArrayList<>();

    private final SearchInterface listener;

    private final LayoutInflater inflater;

    public interface SearchInterface {
        void onButtonClick(int id, Series item);
    }

    public SearchAdapter(LayoutInflater layoutInflater, SearchInterface listener) {
        this.listener = listener;
        this.inflater = layoutInflater;
    }

    public void setData(List<Series> series) {
        this.series.clear();
        this.series.addAll(series);
        notifyDataSetChanged();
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
    public int getCount() {
        return series.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // The image view is found once per inflated item and kept in the holder set as the view's
        // tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_video_search, parent, false);
            holder = new ViewHolder();
            holder.videoImage = (ImageView) view.findViewById(R.id.item_video_search_image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // The reset is needed because an empty URL loads nothing and would otherwise leave the
            // previous result's image in place; a load still pending for it is cancelled too.
            Picasso.get().cancelRequest(holder.videoImage);
            holder.videoImage.setImageResource(R.drawable.ic_placeholder);
            holder.videoImage.setOnClickListener(null);
        }

        Series series = this.series.get(position);
        // A null series leaves the placeholder and no click listener, since the recycled branch
        // already cleared both.
        if (series != null) {
            String url = series.getImageUrl();
            // TextUtils.isEmpty is true for both null and an empty string, so neither starts a
            // load.
            if (!TextUtils.isEmpty(url)) {
                Picasso.get()
                        .load(url)
                        .into(holder.videoImage);
            }

            // The listener captures this series, so a tap reports the result currently shown in
            // the item.
            holder.videoImage.setOnClickListener(new ButtonClickListener(series));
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
            listener.onButtonClick(v.getId(), series);
        }

    }

    //-----------------------------------VIEW HOLDER CLASS-----------------------------------------------------------------------

    private static class ViewHolder{
        ImageView videoImage;
    }
}
