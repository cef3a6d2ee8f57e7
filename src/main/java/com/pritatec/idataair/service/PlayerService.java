package com.pritatec.idataair.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.PlayMusicActivity;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.util.Random;

/**
 * 后台播放音乐的服务
 *
 * Commands arrive as start intents from PlayMusicActivity ("MSG", "url", "listPosition",
 * "progress"); the play mode arrives as the CTL_ACTION broadcast. The service reports the track
 * and time with MUSIC_CURRENT every second, the length with MUSIC_DURATION, and a track it moves
 * to by itself with UPDATE_ACTION. stopService ends playback.
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    private MediaPlayer mediaPlayer;
    private String path;// 当前音乐路径（列表里的url）
    private int current = 0;// 当前播放位置
    private int status = 2;// 播放方式，同"play_style"：1单曲循环 2全部循环 3顺序播放 4随机播放
    private boolean isPrepared;
    private MyReceiver myReceiver;

    private Handler handler = new Handler();
    private Runnable currentRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPrepared) {
                Intent sendIntent = new Intent(PlayMusicActivity.MUSIC_CURRENT);
                sendIntent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
                sendIntent.putExtra("duration", mediaPlayer.getDuration());
                sendIntent.putExtra("path", path);
                sendBroadcast(sendIntent);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                isPrepared = true;
                mp.start();
                Intent sendIntent = new Intent(PlayMusicActivity.MUSIC_DURATION);
                sendIntent.putExtra("duration", mp.getDuration());
                sendBroadcast(sendIntent);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNextByStatus();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e(TAG, "error " + what + "/" + extra + ": " + path);
                isPrepared = false;
                return true;
            }
        });

        // PlayMusicActivity sends CTL_ACTION before it first starts the service, so the stored
        // style is the starting mode. It is clamped the way the activity clamps it.
        status = IDataSharedUtil.getInt(this, "play_style");
        if (status > 4) {
            status = 1;
        } else if (status < 1) {
            status = 2;
        }

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PlayMusicActivity.CTL_ACTION);
        registerReceiver(myReceiver, filter);

        handler.post(currentRunnable);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int msg = intent.getIntExtra("MSG", 0);
        switch (msg) {
        case PlayMusicActivity.PLAY_MSG:
        case PlayMusicActivity.PRIVIOUS_MSG:
        case PlayMusicActivity.NEXT_MSG:
            // The activity has already moved to the new position; a position outside the list
            // (previous on the first track, next on the last) is ignored.
            int position = intent.getIntExtra("listPosition", current);
            Object[] list = getMusicArray();
            if (list != null && position >= 0 && position < list.length) {
                play(position, intent.getStringExtra("url"));
            }
            break;
        case PlayMusicActivity.PAUSE_MSG:
            if (isPrepared) {
                mediaPlayer.pause();
                // While paused the player's seek bar sends its position with PAUSE_MSG.
                if (intent.hasExtra("progress")) {
                    mediaPlayer.seekTo(intent.getIntExtra("progress", 0));
                }
            }
            break;
        case PlayMusicActivity.CONTINUE_MSG:
            if (isPrepared) {
                mediaPlayer.start();
            }
            break;
        case PlayMusicActivity.PROGRESS_CHANGE:
            if (isPrepared) {
                mediaPlayer.seekTo(intent.getIntExtra("progress", 0));
            }
            break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(currentRunnable);
        unregisterReceiver(myReceiver);
        isPrepared = false;
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Plays url from the start. Device tracks ("music_fromType" 1) are WebDAV paths, streamed from
     * DISK_URL.
     */
    private void play(int position, String url) {
        current = position;
        path = url;
        IDataSharedUtil.putInt(this, "music_listPosition", current);
        isPrepared = false;
        try {
            mediaPlayer.reset();
            if (IDataSharedUtil.getInt(this, "music_fromType") == 1) {
                mediaPlayer.setDataSource(FileInfoUtils.encodeUri(MyConstants.DISK_URL + url));
            } else {
                mediaPlayer.setDataSource(url);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At the end of a track: 1 plays it again, 2 goes on and wraps to the first, 3 goes on and
     * stops after the last, 4 picks any track.
     */
    private void playNextByStatus() {
        Object[] list = getMusicArray();
        if (list == null || list.length == 0) {
            return;
        }
        int next;
        switch (status) {
        case 1:
            next = current;
            break;
        case 3:
            if (current + 1 >= list.length) {
                return;
            }
            next = current + 1;
            break;
        case 4:
            next = new Random().nextInt(list.length);
            break;
        default:
            next = (current + 1) % list.length;
            break;
        }
        play(next, ((MyFile) list[next]).getUrl());
        Intent sendIntent = new Intent(PlayMusicActivity.UPDATE_ACTION);
        sendIntent.putExtra("current", current);
        sendBroadcast(sendIntent);
    }

    private Object[] getMusicArray() {
        return (Object[]) IDataSharedUtil.readObject(this, "music_Array");
    }

    /**
     * 播放方式：1单曲循环 2全部循环 3顺序播放 4随机播放
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int control = intent.getIntExtra("control", -1);
            if (control >= 1 && control <= 4) {
                status = control;
            }
        }
    }
}
