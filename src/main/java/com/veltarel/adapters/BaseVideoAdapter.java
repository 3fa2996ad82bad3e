/*
 * Binds a list of Video items to list rows, each with a preview image, two title lines, a
 * watch-progress bar, and favorite and download buttons. setData stores an optional Series
 * together with the videos. With a series, a row shows the series name above the video name and
 * duration, and the progress bar is visible. Without one, the row shows the video name and
 * description, and the bar is hidden. Clicks on the image, favorite and download views all reach
 * one BaseVideoInterface callback. The download button is styled by an overridable step at the end
 * of each bind.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.veltarel.R;
import com.veltarel.api.models.Series;
import com.veltarel.api.models.Video;
import com.veltarel.utils.VideoUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseVideoAdapter extends BaseAdapter{

    /**
     * Opacity of the download button: fully opaque in most states, and half-faded while a download
     * is in progress.
     */
    public static final float ALPHA_STATE_DEFAULT = 1f;
    public static final float ALPHA_STATE_PROGRESS = 0.5f;

    private Series series;

    private List<Video> videos = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    private BaseVideoInterface listener;

    /**
     * Receives the id of the clicked view, which tells the image, favorite and download buttons
     * apart, together with the video of that row.
     */
    public interface BaseVideoInterface {
        void onButtonClick(int id, Video item);
    }

    public BaseVideoAdapter(Context context, LayoutInflater inflater, BaseVideoInterface listener) {
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
    }

    public List<Video> getData() {
        return videos;
    }

    /**
     * The videos are copied into the adapter's own list, so later changes to the caller's list do
     * not show. A null series switches every row to the description layout.
     */
    public void setData(Series series, List<Video> videos) {
        this.series = series;
        this.videos.clear();
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public Video getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        // A fresh row is inflated once and its views are cached in a ViewHolder stored as the
        // view's tag; recycled rows reuse that holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.videoImage = (ImageView) view.findViewById(R.id.item_video_image);
            holder.videoFavorites = (ImageView) view.findViewById(R.id.item_video_favorite);
            holder.videoDownload = (ImageView) view.findViewById(R.id.item_video_download);
            holder.videoSeriesTitle = (TextView) view.findViewById(R.id.item_video_series_title);
            holder.videoTitle = (TextView) view.findViewById(R.id.item_video_title);
            holder.videoProgress = (ProgressBar) view.findViewById(R.id.item_video_progress);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            // Resetting to the placeholder stops a recycled row from briefly showing the previous
            // video's image until the new load arrives.
            holder.videoImage.setImageResource(R.drawable.ic_placeholder);
        }

        Video video = videos.get(position);
        if (video == null) {
            return null;
        }

        String titleVideo = video.getName();
        // The duration is appended only when a series is set and the length is positive; for a
        // video named "Intro" the title becomes "Intro - " followed by the formatted length.
        if (series != null && video.getLength() > 0) {
            titleVideo += String.format(" - %s", VideoUtils.formatVideoDuration(context, video.getLength()));
        }

        if (series != null) {
            holder.videoSeriesTitle.setText(series.getName());
            holder.videoTitle.setText(titleVideo);
            // The bar's maximum is the video length and its progress is the playback position,
            // both narrowed to int.
            holder.videoProgress.setMax((int)video.getLength());
            holder.videoProgress.setProgress((int)video.getPlaybackPosition());
            holder.videoProgress.setVisibility(View.VISIBLE);
        } else {
            holder.videoSeriesTitle.setText(titleVideo);
            holder.videoTitle.setText(video.getDescription());
            holder.videoProgress.setVisibility(View.GONE);
        }

        holder.videoFavorites.setImageDrawable(AppCompatResources.getDrawable(context, video.isFavorite() ? R.drawable.ic_favorite_full_white_24dp : R.drawable.ic_favorite_empty_white_24dp));
        // Each bind attaches new listeners bound to this row's video, so a recycled row never
        // reports the video it showed before.
        holder.videoFavorites.setOnClickListener(new ButtonClickListener(video));
        holder.videoImage.setOnClickListener(new ButtonClickListener(video));
        holder.videoDownload.setOnClickListener(new ButtonClickListener(video));


        // The downloaded preview file is used only when its path is set and its preview status is
        // downloaded; otherwise the remote image URL is loaded.
        Picasso.get().load(
                video.getFilePreviewPicture() == null || video.getStatusPreviewPicture() != Video.STATUS_DOWNLOADED ? Uri.parse(video.getImageUrl()) : Uri.fromFile(new File(video.getFilePreviewPicture())))
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.videoImage);

        // Runs last, so an override sees a fully bound row and decides only the download button.
        applyDownloadBtnState(holder, video);

        return view;
    }


    /**
     * The button shows only for a non-null video with at least one stream. Only the empty status
     * leaves it enabled; progress fades it, downloaded and removing swap the icon, and any other
     * status hides it.
     */
    protected void applyDownloadBtnState(BaseVideoAdapter.ViewHolder holder, Video video) {
        if (video != null && !video.getStreams().isEmpty()) {
            holder.videoDownload.setVisibility(View.VISIBLE);
            int status = video.getStatus();
            switch (status) {
                case Video.STATUS_EMPTY:
                    applyDownloadBtnStateInner(holder, true, ALPHA_STATE_DEFAULT, R.drawable.ic_download_white);
                    break;
                case Video.STATUS_PROGRESS:
                    applyDownloadBtnStateInner(holder, false, ALPHA_STATE_PROGRESS, R.drawable.ic_download_white);
                    break;
                case Video.STATUS_DOWNLOADED:
                    applyDownloadBtnStateInner(holder, false, ALPHA_STATE_DEFAULT, R.drawable.ic_downloaded_white);
                    break;
                case Video.STATUS_REMOVING:
                    applyDownloadBtnStateInner(holder, false, ALPHA_STATE_DEFAULT, R.drawable.ic_download_remove_white);
                    break;
                default:
                    holder.videoDownload.setVisibility(View.GONE);
            }
        } else {
            holder.videoDownload.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the enabled flag, opacity and icon resource chosen by the caller to the download
     * button.
     */
    protected void applyDownloadBtnStateInner(BaseVideoAdapter.ViewHolder holder, boolean enabled, float alpha, int drawable) {
        holder.videoDownload.setEnabled(enabled);
        holder.videoDownload.setAlpha(alpha);
        holder.videoDownload.setImageDrawable(AppCompatResources.getDrawable(context, drawable));
    }

    /**
     * Holds the video of the row it was created for and forwards the clicked view's id with it to
     * the adapter's listener.
     */
    private class ButtonClickListener implements View.OnClickListener {

        private final Video video;

        ButtonClickListener(Video video) {
            this.video = video;
        }

        @Override
        public void onClick(View v) {
            listener.onButtonClick(v.getId(), video);
        }
    }

    //-----------------------------------VIEW HOLDER CLASS-----------------------------------------------------------------------

    protected static class ViewHolder{
        /**
         * Views are looked up once per inflated row; the holder is protected so subclasses can
         * restyle the download button.
         */
        ImageView videoImage;
        ImageView videoFavorites;
        ImageView videoDownload;
        TextView videoSeriesTitle;
        TextView videoTitle;
        ProgressBar videoProgress;
    }

}
