/*
 * Shows the about screen: a custom title bar whose back control closes the screen, three rows that
 * each open SmActivity with a different type code, the installed version name, and a mini-player
 * strip. The strip is hidden on every resume and reappears only when the nested receiver gets a
 * MUSIC_CURRENT broadcast whose path names an existing file. Tapping the strip's icon or name
 * opens PlayMusicActivity, and its close control stops PlayerService. The receiver is registered
 * once, from onCreate through init, and unregistered in onDestroy.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;

public class AboutActivity extends AbActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_about);

        AbTitleBar mAbTitleBar = this.getTitleBar();
        // Clears the title bar's default children so the row built by TitleViewUtils is its only
        // content.
        mAbTitleBar.removeAllViews();
        int colorId = getResources().getColor(R.color.text_color_setting);
        // The left text is the back control, and its listener finishes this activity. The
        // right-hand listener has an empty body, so tapping the right part of the title does
        // nothing.
        LinearLayout titleViews = (LinearLayout) TitleViewUtils.getinstances().initTitle(
                getApplication(), "〈", getText(R.string.settings), getText(R.string.gy), null,
                R.drawable.text_color_selector_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        mAbTitleBar.addView(titleViews, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // init runs after setAbContentView, so every findViewById in it resolves against the
        // inflated about layout.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the strip each time the screen returns. Only PlayerReceiver shows it again, so it
        // stays hidden until the service broadcasts the current track.
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registerReceiver call in init; because init runs from onCreate,
        // the receiver stays registered for the whole life of this activity.
        unregisterReceiver(playerReceiver);
    }

    private PlayerReceiver playerReceiver;

    RelativeLayout play_music_icon_layout;
    LinearLayout play_music_layout;
    LinearLayout yycx_layout;
    LinearLayout xkxy_layout;
    LinearLayout yszc_layout;
    LinearLayout fa_layout;
    RelativeLayout play_name_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;

    private void init() {
        /**
         * 注册广播接收
         */
        playerReceiver = new PlayerReceiver();
        // Subscribes to three player actions, but PlayerReceiver acts only on MUSIC_CURRENT; the
        // other two arrive and are ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);

        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(AboutActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);

            }
        });

        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(AboutActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);
            }
        });
        play_name = (TextView) findViewById(R.id.play_name);

        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);

        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stopping the service and hiding the strip happen together. A later MUSIC_CURRENT
                // broadcast would make the strip visible again.
                Intent service = new Intent(AboutActivity.this, PlayerService.class);
                AboutActivity.this.stopService(service);
                play_music_layout.setVisibility(View.GONE);

            }
        });

        yycx_layout = (LinearLayout) findViewById(R.id.yycx_layout);
        yycx_layout.setOnClickListener(this);

        xkxy_layout = (LinearLayout) findViewById(R.id.xkxy_layout);
        xkxy_layout.setOnClickListener(this);

        yszc_layout = (LinearLayout) findViewById(R.id.yszc_layout);
        yszc_layout.setOnClickListener(this);

        fa_layout = (LinearLayout) findViewById(R.id.fa_layout);
        fa_layout.setOnClickListener(this);

        setVersion();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // The rows reuse SmActivity and differ only in the type extra: 0 for xkxy_layout, 1 for
        // yszc_layout, 2 for fa_layout. Any other id leaves intent null and starts nothing.
        switch (v.getId()) {
            case R.id.xkxy_layout: {
                intent = new Intent(AboutActivity.this,
                        SmActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            }
            case R.id.yszc_layout: {
                intent = new Intent(AboutActivity.this,
                        SmActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            }
            case R.id.fa_layout: {
                intent = new Intent(AboutActivity.this,
                        SmActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 广播接收器
     * 更新音乐文件显示
     */
    public class PlayerReceiver extends BroadcastReceiver {

        /**
         * Acts only on MUSIC_CURRENT with a non-null path that exists on disk. For
         * /sdcard/Music/song.mp3 the strip becomes visible and shows song.mp3, the file name with
         * its extension. A missing file or a null path leaves the strip as it was.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");
                if (path != null) {
                    File tempfile = new File(path);

                    if (tempfile.exists()) {
                        play_music_layout.setVisibility(View.VISIBLE);
                        play_name.setText(tempfile.getName());
                    }
                }
            }
        }
    }

    /**
     * Fills version_name from this package's own PackageInfo. If the lookup throws
     * NameNotFoundException, the stack trace is printed, info stays null and the label keeps its
     * layout text.
     */
    private void setVersion() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            TextView version_name = (TextView) findViewById(R.id.version_name);
            version_name.setText(info.versionName);
        }

    }
}
