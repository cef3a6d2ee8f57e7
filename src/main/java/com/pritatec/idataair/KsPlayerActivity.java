/*
 * Plays one video full screen with the screen kept on, taking path, urlType, name and id from the
 * starting intent. When urlType is 1, the path is prefixed with MyConstants.DISK_URL and encoded,
 * and the activity is added to the application's listActivity until onDestroy removes it. Playback
 * starts 300 ms after setup, and the activity finishes on completion or on error. START_VIDEO is
 * broadcast at the end of onCreate, and END_VIDEO is broadcast in onDestroy before the player is
 * released.
 */
package com.pritatec.idataair;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.constant.MyConstants;
import com.yc.video.player.OnVideoStateListener;
import com.yc.video.player.VideoPlayer;
import com.yc.video.ui.view.BasisVideoController;

public class KsPlayerActivity extends AbActivity {


    private static final String TAG="KsPlayerActivity";
    /**
     * Set by the first back press and cleared 2 s later; a second press within that window leaves
     * the screen.
     */
    boolean isExit;
    private String path;
    private String name;
    int urlType;
    int id;
    VideoPlayer mVideoPlayer;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ks_player);

        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);



        Intent intent = getIntent();
        name =  intent.getStringExtra("name");
        // 获取传递过来的播放地址
        urlType = intent.getIntExtra("urlType", 0);
        path = intent.getStringExtra("path");

        id = intent.getIntExtra("id",0);
        // urlType 1 turns the relative path into a full encoded URL; any other value plays path
        // exactly as given.
        if ( 1 == urlType ) {
            path = FileInfoUtils.encodeUri(MyConstants.DISK_URL + path);
            // Paired with the remove in onDestroy, which uses the same urlType test.
            SelfDefineApplication.getInstance().listActivity.add(this);
        }

        mVideoPlayer  = (VideoPlayer ) findViewById(R.id.mVideoPlayer);
        //控制器
        BasisVideoController controller = new BasisVideoController(this);
        //设置视频地址
        mVideoPlayer.setUrl(path);
        mVideoPlayer.setController(controller);
        mVideoPlayer.setLooping(false);
        //播放视频
        mVideoPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.start();
            }
        },300);

        mVideoPlayer.addOnStateChangeListener(new OnVideoStateListener() {

            @Override
            public void onPlayerStateChanged(int playerState) {
            }
            @Override
            public void onPlayStateChanged(int playState) {
                Log.e("onPlayStateChanged",playState + " " + mVideoPlayer.getCurrentPlayState());
                // Finishes only when position equals duration exactly, once completed or while
                // buffering. Stopping earlier keeps the screen open.
                if (( playState == VideoPlayer.STATE_COMPLETED
                        || playState == VideoPlayer.STATE_BUFFERING_PLAYING )
                        && mVideoPlayer.getDuration() == mVideoPlayer.getCurrentPosition()) {
                    finish();
                }
                // An error shows a short toast and closes the player.
                if (playState == VideoPlayer.STATE_ERROR) {
                    Toast.makeText(getApplicationContext(), "play error",Toast.LENGTH_SHORT).show();
                    finish();
                }

            }
        });

        initView();
        initVideo();

        // Announces that playback has started; onDestroy sends END_VIDEO as its counterpart.
        Intent intent1 = new Intent();
        intent1.setAction(KsPlayerActivity.START_VIDEO);
        KsPlayerActivity.this.sendBroadcast(intent1);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Leaving takes two back presses within 2000 ms; the first press only shows a toast and
        // sets isExit.
        if ( !isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), R.string.config_exit_video, Toast.LENGTH_SHORT).show();
            Handler mHandler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    isExit = false;
                }
            };
            mHandler.postDelayed(r, 2000);
        } else {
            super.onBackPressed();
        }
    }

    private void initView() {
    }

    private void initVideo() {




    }

    /*
     * 格式化输出时间
     */
    public static String formatTime(long ms){
        // Minutes are ms / 60000, padded to two digits. The remaining ms are left-padded to five
        // digits and the first two kept as seconds. For 125000 ms, "2" becomes "02" and 5000
        // becomes "05000", giving "02:05". Minutes above 99 keep all their digits.
        String min = (ms/60000)+"";
        String sec = ms%60000+"";
        String minute = min.length()<2 ? ("0"+min) : min+"";
        String second = sec.length()==4 ? ("0"+sec) : (sec.length()==3 ? ("00"+sec)
                : (sec.length()==2 ? ("000"+sec) : (sec.length()==1 ? ("0000"+sec):sec )));
        return minute+":"+second.trim().substring(0,2);
    }

    public static final String START_VIDEO = "com.ozt.startVideo";
    public static final String END_VIDEO = "com.ozt.ENDVideo";
    @Override
    protected void onDestroy() {
        Intent intent = new Intent();
        intent.setAction(KsPlayerActivity.END_VIDEO);
        KsPlayerActivity.this.sendBroadcast(intent);
        // Removes only what onCreate added, so the list holds this activity only while a urlType 1
        // video is open.
        if ( 1 == urlType ) {
            SelfDefineApplication.getInstance().listActivity.remove(this);
        }
        // Released after END_VIDEO is sent and before super.onDestroy runs.
        mVideoPlayer.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
