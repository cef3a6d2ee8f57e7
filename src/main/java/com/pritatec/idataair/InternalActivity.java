/*
 * Shows the internal storage screen: five thumbnail buttons open browsers for photos, video,
 * music, documents or all files, a capacity bar reports used and free space, and a bottom bar
 * names the track that is playing. onCreate builds the title bar and calls init, which registers
 * PlayerReceiver and binds the views. onResume then fills in the capacity text and percentage and
 * hides the player bar. The bar shows again only when the receiver gets a current-track broadcast
 * with a path, and its close button stops PlayerService. When "all files" finds more than one
 * storage root, a dialog lets the user choose which root FileListActivity opens.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.ThumbnailView;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.util.List;

public class InternalActivity extends AbActivity implements View.OnClickListener {
    /**
     * Category buttons bound in init; each uses this activity as its click listener, and onClick
     * routes on the view id.
     */
    ThumbnailView photoBtn;
    ThumbnailView videoBtn;
    ThumbnailView docBtn;
    ThumbnailView musicBtn;
    ThumbnailView allBtn;
    /**
     * Capacity widgets are bound in init and filled in onResume, which relies on init having
     * already run from onCreate.
     */
    TextView statFs_length_text;
    ProgressBar statFs_progressBar;
    TextView statFs_bfb;
    RelativeLayout capacity_layout;

    /**
     * Player bar views; play_name and play_music_layout are also changed from PlayerReceiver.
     */
    TextView play_name;
    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    RelativeLayout play_name_layout;
    RelativeLayout close_Btn_layout;


    /**
     * Created and registered in init and unregistered in onDestroy, so it keeps receiving while
     * the screen is in the background.
     */
    private PlayerReceiver playerReceiver;
    /**
     * Registered for three player actions but reacts to MUSIC_CURRENT only; update and duration
     * broadcasts are ignored. A MUSIC_CURRENT without a path extra leaves the bar as it is.
     */
    public class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //只处理当前播放歌曲的广播
            if(intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")){
                String path = intent.getStringExtra("path");
                if (path != null) {
                    // Undoes the hiding done in onResume, so the bar appears whenever a track is
                    // reported as playing.
                    play_music_layout.setVisibility(View.VISIBLE);
                    // The song name is the text between the last '/' and the last '.', e.g.
                    // "/sdcard/Music/song.mp3" gives "song". A name with no '.' is used whole.
                    String strs = FileUtils.nameWithoutExtension(path);
                    play_name.setText(strs);
                }
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_internal);

        AbTitleBar mAbTitleBar = this.getTitleBar();
        // Clears the default title contents so that only the custom view added below is shown.
        mAbTitleBar.removeAllViews();
        getResources().getColor(R.color.text_color_internal);
        // The first listener closes the screen; the second does nothing.
        View titleView = TitleViewUtils.getinstances().initTitle(getApplication(),
                "〈", null, getText(R.string.internal_storage) , null,
                R.drawable.text_color_selector_internal,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        //设置自定义的标题栏视图
        mAbTitleBar.addView(titleView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Must run before onResume reads the capacity views, because init is what binds them.
        init();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init; each onCreate registers exactly one receiver, so
        // one unregister matches it.
        unregisterReceiver(playerReceiver);
    }
    private void init() {
        // Registration comes before the player views are bound. Broadcasts are delivered on the
        // main thread only after onCreate returns, so play_name and play_music_layout are set by
        // then.
        playerReceiver = new PlayerReceiver();

        //动态注册广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);
        play_music_layout = (LinearLayout) this.findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) this.findViewById(R.id.play_music_icon_layout);
        // The icon and the name area both open PlayMusicActivity with the same isfromPlay extra.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InternalActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name_layout = (RelativeLayout) this.findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InternalActivity.this,PlayMusicActivity.class);
                intent.putExtra("isfromPlay", true);
                startActivity(intent);
            }
        });
        play_name = (TextView) this.findViewById(R.id.play_name);


        close_Btn_layout = (RelativeLayout) this.findViewById(R.id.close_Btn_layout);
        // Stops the playback service and hides the bar; the bar comes back only on a new
        // MUSIC_CURRENT broadcast.
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InternalActivity.this,PlayerService.class);
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);
            }
        });



        photoBtn = (ThumbnailView) this.findViewById(R.id.photoBtn);
        photoBtn.setOnClickListener(this);
        photoBtn.setImageResource(R.drawable.picture_icon);

        videoBtn = (ThumbnailView) this.findViewById(R.id.videoBtn);
        videoBtn.setOnClickListener(this);
        videoBtn.setImageResource(R.drawable.movies_icon);

        musicBtn = (ThumbnailView) this.findViewById(R.id.musicBtn);
        musicBtn.setOnClickListener(this);
        musicBtn.setImageResource(R.drawable.music_icon);

        docBtn = (ThumbnailView) this.findViewById(R.id.docBtn);
        docBtn.setOnClickListener(this);
        docBtn.setImageResource(R.drawable.documents_icon);

        allBtn = (ThumbnailView) this.findViewById(R.id.allBtn);
        allBtn.setOnClickListener(this);
        allBtn.setImageResource(R.drawable.all_files);

        statFs_length_text = (TextView) findViewById(R.id.statFs_length_text);
        statFs_progressBar = (ProgressBar) findViewById(R.id.statFs_progressBar);
        statFs_bfb = (TextView) findViewById(R.id.statFs_bfb);
        capacity_layout = (RelativeLayout) findViewById(R.id.capacity_layout);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Both sizes come from FileSizeUtil's external memory figures and are shown as readable
        // sizes through FileInfoUtils.
        long totalSize = FileSizeUtil.getTotalExternalMemorySize();//手机内存总大小
        final long availableSize = FileSizeUtil.getAvailableExternalMemorySize();//可用空间
        statFs_length_text.setText(getString(R.string.rongliang) + " : " + FileInfoUtils.getLegibilityFileSize(totalSize) + " / " + getString(R.string.keyong)+ " : "
                + FileInfoUtils.getLegibilityFileSize(availableSize));

        // Used share in percent. With 64 GB total and 16 GB free, (64 - 16) / 64 * 100 = 75.0. The
        // int casts below truncate, so 75.9 shows as 75.
        double bfb = (totalSize - availableSize) / (double)totalSize *100;
        statFs_progressBar.setProgress((int)bfb);
        statFs_bfb.setText("" + (int)bfb);

        // Hidden on every resume; PlayerReceiver makes it visible again when the current track is
        // broadcast.
        play_music_layout.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        // Routes the five category buttons by view id; any other id does nothing.
        switch (v.getId()) {
            case R.id.photoBtn:
                startActivity(new Intent(this, ImageActivity2.class));
                break;
            case R.id.videoBtn:
                startActivity(new Intent(this, VideoActivity.class));
                break;
            case R.id.musicBtn:
                startActivity(new Intent(this, MusicActivity.class));
                break;
            case R.id.docBtn:
                startActivity(new Intent(this, DocActivity.class));
                break;
            case R.id.allBtn:
                String[] iStorages;
                // Storage roots come from StorageList; the first is labelled as the phone and the
                // rest as SD cards.
                final List<String> pathsList = new StorageList(this).getSdCardArray();
                // With more than one root, a labelled list is built and the user chooses.
                if (pathsList.size() > 1) {
                    iStorages = new String[pathsList.size()];
                    for (int i = 0; i < pathsList.size(); i++) {
                        // Index 0 is labelled phone, index 1 sd_card, and from index 2 on sd_card
                        // plus i - 1, so index 2 reads sd_card1. Each label is followed by that
                        // root's free space.
                        if ( i == 0 ) {
                            iStorages[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "："
                                    + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
                        } else if ( i == 1 ) {
                            iStorages[i] = getString(R.string.sd_card) + "(" + getString(R.string.available) + "："
                                    + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
                        } else {
                            iStorages[i] = getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "："
                                    + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(pathsList.get(i))))+")";
                        }
                    }
                    View dialogView = LayoutInflater.from(this)
                            .inflate(R.layout.dialog_button_listview, null);

                    AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit
                            , R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener(){
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                    TextView title = (TextView)dialogView.findViewById(R.id.title);
                    title.setText(R.string.tishi);
                    // Adapter items are in the same order as pathsList, so the clicked position
                    // indexes straight into it.
                    ListView list = (ListView)dialogView.findViewById(R.id.list);
                    ArrayAdapter<String> mIStorageAdapter = new ArrayAdapter<>(this, R.layout.dialog_list_item_1, iStorages);
                    list.setAdapter(mIStorageAdapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Closes the dialog before the chosen root is opened.
                            AbDialogUtil.removeDialog(InternalActivity.this);

                            Intent intent = new Intent();
                            intent.setClass(InternalActivity.this, FileListActivity.class);
                            // Sends type and urlType 0 with parentUrl as the root path; the
                            // single-root branch below sends the same extras.
                            intent.putExtra("type", 0);

                            intent.putExtra("urlType", 0);
                            intent.putExtra("parentUrl", pathsList.get(position));
                            startActivity(intent);
                        }
                    });
                } else {
                    // With only one root, it is opened directly and no dialog is shown.
                    Intent intent = new Intent(this, FileListActivity.class);
                    intent.putExtra("type", 0);

                    intent.putExtra("urlType", 0);
                    intent.putExtra("parentUrl", pathsList.get(0));
                    startActivity(intent);
                }
                break;
        }
    }


}
