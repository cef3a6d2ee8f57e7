/*
 * Shows storage use on the storage screen: a donut chart, free and total capacity, and for each of
 * five categories (photos, music, video, documents, other) a colored swatch, a file count and a
 * total size. onCreate only builds the title and loads the five category colors. Everything else
 * happens in init, which runs on every onResume: it replaces the player receiver, rewires the
 * mini-player strip and starts FileUtils.scanUsbFile. When the scan calls LastCallback, the
 * figures are read from SelfDefineApplication's totallength, availablelength and fileUtils lists
 * and written into the views.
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
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.view.DountChart01View;
import com.pritatec.idataair.view.TitleViewUtils;

public class CapacityActivity extends AbActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_capacity);

        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.removeAllViews();
        int colorId = getResources().getColor(R.color.text_color_internal);
        // The category colors are read here because onCreate precedes onResume. init, which runs
        // from onResume, starts the scan whose callback paints the swatches with these values.
        piccolor = getResources().getColor(R.color.text_color_img);
        musiccolor = getResources().getColor(R.color.text_color_music);
        videocolor = getResources().getColor(R.color.text_color_video);
        doccolor = getResources().getColor(R.color.text_color_doc);
        othercolor = getResources().getColor(R.color.other_color);

        // The title's right text is empty, so only the back label shows. Tapping it closes the
        // screen; the right-hand listener does nothing.
        LinearLayout titleViews = (LinearLayout) TitleViewUtils.getinstances().initTitle(
                getApplication(), "〈", getText(R.string.external_torage), "", null,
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

        // Added once per instance; onDestroy removes the same instance.
        SelfDefineApplication.getInstance().listActivity.add(CapacityActivity.this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // init must run before the next line, because play_music_layout is first assigned inside
        // init and is still null on the first resume until then. Since init runs on every resume,
        // the receiver setup, view lookups and scan repeat each time the screen returns.
        init();
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver most recently registered by init. Earlier ones were already
        // unregistered when init replaced them.
        unregisterReceiver(playerReceiver);

        SelfDefineApplication.getInstance().listActivity.remove(CapacityActivity.this);
    }

    /**
     * Copied from SelfDefineApplication inside LastCallback, so they hold the figures from the
     * latest completed scan.
     */
    long totallength;
    long availablelength;

    RelativeLayout dountView;

    TextView ky_text;
    TextView z_text;

    RelativeLayout pic_fk;
    RelativeLayout music_fk;
    RelativeLayout video_fk;
    RelativeLayout doc_fk;
    RelativeLayout other_fk;

    TextView pic_files_text;
    TextView pic_size_text;

    TextView music_files_text;
    TextView music_size_text;

    TextView video_files_text;
    TextView video_size_text;

    TextView doc_files_text;
    TextView doc_size_text;

    TextView other_files_text;
    TextView other_size_text;

    int piccolor;
    int musiccolor;
    int videocolor;
    int doccolor;
    int othercolor;



    private PlayerReceiver playerReceiver;

    RelativeLayout play_music_icon_layout;
    LinearLayout play_music_layout;
    RelativeLayout play_name_layout;
    TextView play_name;
    RelativeLayout close_Btn_layout;

    private void init() {

        // init runs on every resume, so the receiver from the previous resume is unregistered
        // before a new one is made. Without this, each return to the screen would leave one more
        // receiver registered.
        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
        }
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
                Intent intent2 = new Intent(CapacityActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);

            }
        });

        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(CapacityActivity.this, PlayMusicActivity.class);
                intent2.putExtra("isfromPlay", true);
                startActivity(intent2);

            }
        });
        play_name = (TextView) findViewById(R.id.play_name);

        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);

        close_Btn_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent service = new Intent(CapacityActivity.this, PlayerService.class);
                CapacityActivity.this.stopService(service);
                play_music_layout.setVisibility(View.GONE);

            }
        });

        // The views are filled only when scanUsbFile calls LastCallback; until then they keep
        // their layout values.
        FileUtils.scanUsbFile(this, new AsyncTaskCallback() {

            @Override
            public void LastCallback() {

                totallength = SelfDefineApplication.getInstance().totallength;
                availablelength = SelfDefineApplication.getInstance().availablelength;

                dountView = (RelativeLayout) findViewById(R.id.dountView);
                RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
                // A new DountChart01View is added to dountView, sized to fill it and centered; no
                // figures are passed to it here.
                DountChart01View v1 = new DountChart01View(getApplicationContext());
                dountView.addView(v1, layoutparams);

                ky_text = (TextView) findViewById(R.id.ky_text);
                // getLegibilityFileSize turns the free-space byte count into display text. The
                // total below gets the same conversion, prefixed with the rongliang string and a
                // colon.
                ky_text.setText(FileInfoUtils.getLegibilityFileSize(availablelength));

                z_text = (TextView) findViewById(R.id.z_text);
                z_text.setText(getString(R.string.rongliang) + ":" + FileInfoUtils.getLegibilityFileSize(totallength));

                pic_fk = (RelativeLayout) findViewById(R.id.pic_fk);
                pic_fk.setBackgroundColor(piccolor);
                pic_files_text = (TextView) findViewById(R.id.pic_files_text);
                // The count text is the list size, a space and the files string, so a photoList of
                // 12 entries shows 12 followed by that word. The size line sums the same list
                // through FileUtils.getMyFilesSize.
                pic_files_text.setText(SelfDefineApplication.getInstance().fileUtils.photoList.size()+" "+getString(R.string.files));

                pic_size_text = (TextView) findViewById(R.id.pic_size_text);
                pic_size_text.setText(FileInfoUtils.getLegibilityFileSize(FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.photoList)));

                // The music, video, document and other rows repeat the photo pattern, each with
                // its own list and color.
                music_fk = (RelativeLayout) findViewById(R.id.music_fk);
                music_fk.setBackgroundColor(musiccolor);

                music_files_text = (TextView) findViewById(R.id.music_files_text);
                music_files_text.setText(SelfDefineApplication.getInstance().fileUtils.musicList.size()+" "+getString(R.string.files));

                music_size_text = (TextView) findViewById(R.id.music_size_text);
                music_size_text.setText(FileInfoUtils.getLegibilityFileSize(FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.musicList)));


                video_fk = (RelativeLayout) findViewById(R.id.video_fk);
                video_fk.setBackgroundColor(videocolor);

                video_files_text = (TextView) findViewById(R.id.video_files_text);
                video_files_text.setText(SelfDefineApplication.getInstance().fileUtils.videoList.size()+" "+getString(R.string.files));

                video_size_text = (TextView) findViewById(R.id.video_size_text);
                video_size_text.setText(FileInfoUtils.getLegibilityFileSize(FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.videoList)));

                doc_fk = (RelativeLayout) findViewById(R.id.doc_fk);
                doc_fk.setBackgroundColor(doccolor);
                doc_files_text = (TextView) findViewById(R.id.doc_files_text);
                doc_files_text.setText(SelfDefineApplication.getInstance().fileUtils.docList.size()+" "+getString(R.string.files));

                doc_size_text = (TextView) findViewById(R.id.doc_size_text);
                doc_size_text.setText(FileInfoUtils.getLegibilityFileSize(FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.docList)));

                other_fk = (RelativeLayout) findViewById(R.id.other_fk);
                other_fk.setBackgroundColor(othercolor);

                other_files_text = (TextView) findViewById(R.id.other_files_text);
                other_files_text.setText(SelfDefineApplication.getInstance().fileUtils.otherList.size()+" "+getString(R.string.files));

                other_size_text = (TextView) findViewById(R.id.other_size_text);
                other_size_text.setText(FileInfoUtils.getLegibilityFileSize(FileUtils.getMyFilesSize(SelfDefineApplication.getInstance().fileUtils.otherList)));

            }
        });
    }
    /**
     * 广播接收器
     */

    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only MUSIC_CURRENT is handled; UPDATE_ACTION and MUSIC_DURATION are received and
            // dropped.
            if (action.equals("com.wwj.action.MUSIC_CURRENT")) {

                String path = intent.getStringExtra("path");

                // A null path leaves the strip unchanged. A non-null one makes the strip visible
                // before the name is set.
                if (path != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    // Unlike the other screens, this does not check that the file exists. It
                    // strips both directory and extension, so "/sdcard/Music/song.mp3" shows
                    // "song". Without a "." after the last "/", the whole file name is shown.
                    path = FileUtils.nameWithoutExtension(path);
                    play_name.setText(path);
                }
            }
        }
    }
}
