/*
 * Stand-in for the state listener of the YCVideoPlayer library
 * (com.yc.video.player.OnVideoStateListener), which no registry serves. Play states are the
 * VideoPlayer.STATE_* codes.
 */
package com.yc.video.player;

public interface OnVideoStateListener {

    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
