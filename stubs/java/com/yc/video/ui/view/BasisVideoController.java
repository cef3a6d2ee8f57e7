/*
 * Stand-in for the default controller of the YCVideoPlayer library
 * (com.yc.video.ui.view.BasisVideoController), which no registry serves: a bar at the bottom of
 * the player with a play/pause button, a seek bar and the time.
 */
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yc.video.player.VideoPlayer;

import java.util.Locale;

public class BasisVideoController extends FrameLayout {

    private final ImageButton mPlayButton;
    private final SeekBar mSeekBar;
    private final TextView mTimeText;
    private VideoPlayer mPlayer;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (mPlayer != null && mPlayer.isPlaying()) {
                postDelayed(this, 1000);
            }
        }
    };

    public BasisVideoController(Context context) {
        super(context);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x80000000);

        mPlayButton = new ImageButton(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        mPlayButton.setBackgroundColor(Color.TRANSPARENT);
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    mPlayer.start();
                }
            }
        });
        bar.addView(mPlayButton);

        mSeekBar = new SeekBar(context);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mPlayer != null) {
                    mPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        bar.addView(mSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mTimeText = new TextView(context);
        mTimeText.setTextColor(Color.WHITE);
        mTimeText.setPadding(0, 0, (int) (8 * getResources().getDisplayMetrics().density), 0);
        bar.addView(mTimeText);

        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setVideoPlayer(VideoPlayer player) {
        mPlayer = player;
    }

    /** Called by the player on each play state; shows the matching button and keeps time. */
    public void onPlayStateChanged(int playState) {
        boolean playing = playState == VideoPlayer.STATE_PLAYING
                || playState == VideoPlayer.STATE_BUFFERING_PLAYING;
        mPlayButton.setImageResource(playing
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        removeCallbacks(mProgressUpdater);
        mProgressUpdater.run();
    }

    private void updateProgress() {
        long duration = mPlayer.getDuration();
        long position = mPlayer.getCurrentPosition();
        mSeekBar.setMax((int) duration);
        mSeekBar.setProgress((int) position);
        mTimeText.setText(formatTime(position) + " / " + formatTime(duration));
    }

    private static String formatTime(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mProgressUpdater);
    }
}
