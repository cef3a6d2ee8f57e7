/*
 * Stand-in for the player view of the YCVideoPlayer library (com.yc.video.player.VideoPlayer),
 * which no registry serves. Written from this app's calls: a view, inflated from a layout, that
 * plays a local path or an http URL with Android's MediaPlayer on a SurfaceView and reports its
 * play state to listeners and to its controller.
 */
package com.yc.video.player;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yc.video.ui.view.BasisVideoController;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;

    private final SurfaceView mSurfaceView;
    private final List<OnVideoStateListener> mListeners = new ArrayList<OnVideoStateListener>();
    private BasisVideoController mController;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mHolder;
    private String mUrl;
    private boolean mLooping;
    private int mPlayState = STATE_IDLE;
    private int mVideoWidth;
    private int mVideoHeight;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(this);
        addView(mSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setController(BasisVideoController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        controller.setVideoPlayer(this);
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void addOnStateChangeListener(OnVideoStateListener listener) {
        mListeners.add(listener);
    }

    /** Opens the URL and plays it once prepared; after a pause or the end it plays on. */
    public void start() {
        if (mMediaPlayer != null) {
            if (mPlayState == STATE_PAUSED || mPlayState == STATE_PREPARED
                    || mPlayState == STATE_COMPLETED) {
                mMediaPlayer.start();
                setPlayState(STATE_PLAYING);
            } else if (mPlayState == STATE_BUFFERING_PAUSED) {
                mMediaPlayer.start();
                setPlayState(STATE_BUFFERING_PLAYING);
            }
            return;
        }
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                mp.start();
                setPlayState(STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setPlayState(STATE_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setPlayState(STATE_ERROR);
                return true;
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayState(mPlayState == STATE_PAUSED ? STATE_BUFFERING_PAUSED
                            : STATE_BUFFERING_PLAYING);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayState(mPlayState == STATE_BUFFERING_PAUSED ? STATE_PAUSED
                            : STATE_PLAYING);
                }
                return false;
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                fitSurface();
            }
        });
        try {
            mMediaPlayer.setDataSource(mUrl);
            mMediaPlayer.setLooping(mLooping);
            if (mHolder != null) {
                mMediaPlayer.setDisplay(mHolder);
            }
            mMediaPlayer.prepareAsync();
            setPlayState(STATE_PREPARING);
        } catch (Exception e) {
            setPlayState(STATE_ERROR);
        }
    }

    public void pause() {
        if (mPlayState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        } else if (mPlayState == STATE_BUFFERING_PLAYING) {
            mMediaPlayer.pause();
            setPlayState(STATE_BUFFERING_PAUSED);
        }
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING || mPlayState == STATE_BUFFERING_PLAYING;
    }

    public void seekTo(long position) {
        if (hasMedia()) {
            mMediaPlayer.seekTo((int) position);
        }
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    /** In milliseconds; 0 until the media is prepared. */
    public long getDuration() {
        return hasMedia() ? mMediaPlayer.getDuration() : 0;
    }

    /** In milliseconds; at the end it equals the duration. */
    public long getCurrentPosition() {
        if (mPlayState == STATE_COMPLETED) {
            return getDuration();
        }
        return hasMedia() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    private boolean hasMedia() {
        return mMediaPlayer != null && mPlayState != STATE_IDLE && mPlayState != STATE_PREPARING
                && mPlayState != STATE_ERROR;
    }

    private void setPlayState(int playState) {
        mPlayState = playState;
        if (mController != null) {
            mController.onPlayStateChanged(playState);
        }
        for (OnVideoStateListener listener : new ArrayList<OnVideoStateListener>(mListeners)) {
            listener.onPlayStateChanged(playState);
        }
    }

    /** Scales the surface to the video's aspect ratio within this view. */
    private void fitSurface() {
        if (mVideoWidth == 0 || mVideoHeight == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) mVideoWidth, getHeight() / (float) mVideoHeight);
        LayoutParams params = (LayoutParams) mSurfaceView.getLayoutParams();
        params.width = (int) (mVideoWidth * scale);
        params.height = (int) (mVideoHeight * scale);
        mSurfaceView.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitSurface();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
