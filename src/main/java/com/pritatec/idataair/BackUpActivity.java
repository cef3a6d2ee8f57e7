/*
 * Presents the backup screen: three rows that open the photo folder list, the contact list, and a
 * file list rooted at the backup folder under the /webdav/ path, plus the same mini-player strip
 * used on other screens. The caller sets the title's back label through the leftText extra. The
 * activity adds itself to the application's listActivity on create and removes itself on destroy.
 * The strip is hidden on every resume and reappears only when PlayerReceiver gets a MUSIC_CURRENT
 * broadcast for an existing file.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class BackUpActivity extends AbActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_backup);

        // Callers pass a string resource id as leftText to label the back control. Without the
        // extra, the label falls back to R.string.external_torage.
        int leftResId = getIntent().getIntExtra("leftText", R.string.external_torage);
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.removeAllViews();
        int colorId = getResources().getColor(R.color.text_color_setting);
        LinearLayout titleViews = (LinearLayout) TitleViewUtils.getinstances().initTitle(
                getApplication(), "〈", getText(leftResId), getText(R.string.beifen), null,
                R.drawable.text_color_selector_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back control only closes this screen; the right-hand listener below
                        // is empty.
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        mAbTitleBar.addView(titleViews, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        init();

        // Added after init has run. onDestroy removes this same instance, so the application's
        // list no longer holds it once the activity is gone.
        SelfDefineApplication.getInstance().listActivity.add(BackUpActivity.this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // play_music_layout is assigned in init from onCreate, which runs before onResume, so the
        // field is set here. Hiding the strip means a track shows only after the next
        // MUSIC_CURRENT broadcast.
        play_music_layout.setVisibility(View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call that init made exactly once from onCreate.
        unregisterReceiver(playerReceiver);

        SelfDefineApplication.getInstance().listActivity.remove(BackUpActivity.this);
    }

    private PlayerReceiver playerReceiver;

    RelativeLayout play_music_icon_layout;
    LinearLayout play_music_layout;

    LinearLayout zp_layout;
    LinearLayout txl_layout;
    LinearLayout ml_layout;

    RelativeLayout play_name_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;

    private void init() {

        // Listens for three player actions; only MUSIC_CURRENT changes the screen.
        playerReceiver = new PlayerReceiver();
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

                Intent intent2 = new Intent(BackUpActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);

            }
        });

        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(BackUpActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);

            }
        });
        play_name = (TextView) findViewById(R.id.play_name);

        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);

        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops PlayerService and hides the strip in one step. A later MUSIC_CURRENT
                // broadcast would show it again.
                Intent service = new Intent(BackUpActivity.this, PlayerService.class);

                BackUpActivity.this.stopService(service);
                play_music_layout.setVisibility(View.GONE);

            }
        });

        zp_layout = (LinearLayout) findViewById(R.id.zp_layout);
        zp_layout.setOnClickListener(this);
        txl_layout = (LinearLayout) findViewById(R.id.txl_layout);
        txl_layout.setOnClickListener(this);
        ml_layout = (LinearLayout) findViewById(R.id.ml_layout);
        ml_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.zp_layout: {
                intent = new Intent(BackUpActivity.this, PicDirActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.txl_layout: {
                intent = new Intent(BackUpActivity.this, ContactActivity.class);
                startActivity(intent);
                break;
            }
            // Opens FileListActivity with type 0 and urlType 1, plus a parentUrl built from the
            // localized backup folder name. If R.string.beifen read Backup, the value would be
            // /webdav/Backup/, since File.separator is / on Android.
            case R.id.ml_layout: {
                intent = new Intent(BackUpActivity.this, FileListActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("urlType", 1);

                String parentUrl = "/webdav/" + getString(R.string.beifen) + File.separator;
                intent.putExtra("parentUrl", parentUrl);
                startActivity(intent);
                break;
            }
            default:
                break;
        }

    }

    public class PlayerReceiver extends BroadcastReceiver {

        /**
         * Ignores every action except MUSIC_CURRENT. It then acts only when the path extra is set
         * and names an existing file, and puts that file's full name, extension included, into
         * play_name.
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
}
