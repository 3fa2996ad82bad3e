/*
 * A three-choice screen for resuming, restarting or cancelling playback of one video. A caller
 * starts it with newIntent, which puts the Video in the intent. Each tap sets RESULT_OK with the
 * chosen PlaybackPositionState value and the same Video read back from the intent, then finishes.
 * REQUEST_CODE is public so the caller can match the result.
 */
package com.veltarel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.veltarel.R;
import com.veltarel.activities.series.PlaybackPositionState;
import com.veltarel.api.models.Video;

public class PlaybackPositionActivity extends BaseActivity implements View.OnClickListener {

    public static final int REQUEST_CODE = 1001;

    public static final String ARG_SELECTED_VIDEO = "ARG_SELECTED_VIDEO";
    public static final String ARG_PLAYBACK_POSITION_STATE = "ARG_PLAYBACK_POSITION_STATE";

    public static Intent newIntent(Context context, Video video) {
        Intent playbackPositionIntent = new Intent(context, PlaybackPositionActivity.class);
        playbackPositionIntent.putExtra(ARG_SELECTED_VIDEO, video);
        return playbackPositionIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait on every API level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initViews();
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_playback_position;
    }

    @Override
    public boolean needToAddToolbar() {
        return false;
    }

    private void initViews() {
        findTextView(R.id.text_resume).setOnClickListener(this);
        findTextView(R.id.text_restart).setOnClickListener(this);
        findTextView(R.id.text_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_resume:
                createResultIntent(PlaybackPositionState.RESUME);
                break;
            case R.id.text_restart:
                createResultIntent(PlaybackPositionState.RESTART);
                break;
            case R.id.text_cancel:
                createResultIntent(PlaybackPositionState.CANCEL);
                break;
            default:
                break;
        }
    }

    /**
     * Every choice, cancel included, returns RESULT_OK. The caller tells cancel apart by the state
     * value, not the result code. The cast to Parcelable picks the Parcelable overload of
     * putExtra.
     */
    private void createResultIntent(int state) {
        Intent resIntent = new Intent();
        resIntent.putExtra(ARG_PLAYBACK_POSITION_STATE, state);
        resIntent.putExtra(ARG_SELECTED_VIDEO, (Parcelable) getIntent().getParcelableExtra(ARG_SELECTED_VIDEO));
        setResult(Activity.RESULT_OK, resIntent);
        finish();
    }

}
