/*
 * Shows the same video rows as BaseVideoAdapter, but a downloaded video's download button becomes
 * an enabled remove button.
 */
package com.veltarel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.veltarel.R;
import com.veltarel.api.models.Video;

public class DownloadsAdapter extends BaseVideoAdapter{

    public DownloadsAdapter(Context context, LayoutInflater inflater, BaseVideoAdapter.BaseVideoInterface listener) {
        super(context, inflater, listener);
    }

    @Override
    protected void applyDownloadBtnState(ViewHolder holder, Video video) {
        // Checked before the streams test in the base method; all other statuses use the base
        // behavior.
        if (video != null && video.getStatus() == Video.STATUS_DOWNLOADED) {
            holder.videoDownload.setVisibility(View.VISIBLE);
            applyDownloadBtnStateInner(holder, true, ALPHA_STATE_DEFAULT, R.drawable.ic_download_remove_white);
        } else {
            super.applyDownloadBtnState(holder, video);
        }
    }
}
