/*
 * Uploads the entries stored under "select_Map" to a remote folder under MyConstants.DISK_URL,
 * showing a file count and a byte percentage, then rescans USB files and closes the screen.
 * onCreate builds the title bar, wires the views in init and starts UploadPicTask. That task sums
 * the sizes, creates the remote folder chain, uploads each entry (recursing into folders) and
 * publishes -2 so the UI thread redraws the progress. The cancel dialogs on the UI thread and the
 * background loop share hasOver and hasQx. keepScreenOff re-arms itself every 10 seconds while
 * iskeepScreenOff is true.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.api.ProgressListener;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class UploadPicActivity extends AbActivity implements View.OnClickListener {
    /**
     * Entries to upload, read from shared storage in onCreate. Iteration follows HashMap order, so
     * the upload order is not the order of selection.
     */
    private HashMap<String, MyFile> selectMap;
    LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    RelativeLayout play_name_layout;
    TextView play_name;
    ProgressBar upload_pic_progressBar;
    TextView size_text;
    /**
     * currentSize counts bytes of files whose upload has returned; allSize is the sum of getSize
     * over selectMap; currentLength counts finished files; alllength is the number of map entries.
     */
    long currentSize;
    long allSize;
    int currentLength;
    int alllength;
    MyFile currentFile;

    RelativeLayout close_Btn_layout;
    /**
     * Remote path relative to MyConstants.DISK_URL, for example "/webdav/B/M/C" when the beifen
     * string is B, mtype is M and the camera_v string is C.
     */
    String tofile;

    /**
     * hasOver stops the upload loop at the next entry; hasQx marks a confirmed cancel, which also
     * makes upload and uploadFile stop and suppresses the error toast and the rescan callback.
     */
    boolean hasOver=false;
    boolean hasQx=false;
    /**
     * While a file is mid-transfer, istemp is true and tempSize holds currentSize plus that file's
     * transferred bytes, so the bar can move inside one file.
     */
    boolean istemp=false;
    long tempSize=0;
    /**
     * While true, keepScreenOff keeps rescheduling itself; onDestroy clears it.
     */
    boolean iskeepScreenOff=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setAbContentView(R.layout.activity_uploadpic);
        Intent intent=getIntent();
        // Left title text; falls back to the albums string when the caller passed none.
        int topName=intent.getIntExtra("leftText", R.string.albums);
        selectMap=(HashMap<String, MyFile>) IDataSharedUtil.readObject(this,"select_Map");
        tofile="/webdav/"+getString(R.string.beifen)+File.separator+ SelfDefineApplication.getInstance().mtype+File.separator+getString(R.string.camera_v);

        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.removeAllViews();
        int colors=getResources().getColor(R.color.text_color_setting);
        View view= TitleViewUtils.getinstances().initTitle(getApplication(),
                "〈",
                getText(topName),
                getText(R.string.zhaopianbeifen),
                null,
                R.drawable.text_color_selector_setting,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Left button asks to confirm the cancel. Confirming sets both flags, so
                        // the background loop stops, and starts the rescan, which finishes the
                        // activity when it completes.
                        AbDialogUtil.showAlertDialog(UploadPicActivity.this,
                                getString(R.string.canle_beifen),
                                getString(R.string.canle_beifen_text),
                                new AbAlertDialogFragment.AbDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        hasOver=true;
                                        hasQx=true;
                                        searchAllFileType();
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                });


                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {



                    }
                } );
        mAbTitleBar.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        init();
        // LastCallback runs from onPostExecute on the UI thread, whether the run succeeded, failed
        // or was cancelled.
        UploadPicTask uploadPicTask=new UploadPicTask(new AsyncTaskCallback() {
            @Override
            public void LastCallback() {
                // A confirmed cancel has already rescanned or closed the screen.
                if(!hasQx){
                    searchAllFileType();
                }
            }
        });
        // init has already run, so size_text, the progress bar and pic exist before any progress
        // is published.
        uploadPicTask.execute();
        // Kept in the application's activity list until onDestroy removes it.
        SelfDefineApplication.getInstance().listActivity.add(this);
        keepScreenOff();
    }



    /**
     * Shows a load dialog whose load step clears the application's fileUtils field and rescans USB
     * files, finishing the activity when the scan calls back. Cancelling the dialog instead
     * dismisses it and finishes after an 80 ms delay.
     */
    private void searchAllFileType(){
        final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(UploadPicActivity.this, R.drawable.ic_load, "Loading...");
        mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {

            @Override
            public void onLoad() {
                SelfDefineApplication.getInstance().fileUtils=null;
                FileUtils.scanUsbFile(UploadPicActivity.this, new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        UploadPicActivity.this.finish();

                    }
                });

            }

        });

        mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mDialogFragment.dismiss();
                        UploadPicActivity.this.finish();
                    }
                },80);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the player bar on every resume; it reappears only when a MUSIC_CURRENT broadcast
        // names a file that exists.
        play_music_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in init.
        unregisterReceiver(playerReceiver);
        SelfDefineApplication.getInstance().listActivity.remove(this);
        // Ends the keepScreenOff cycle.
        iskeepScreenOff=false;
    }
    private PlayerReceiver playerReceiver;

    /**
     * Registers the player receiver for three actions, although onReceive acts only on
     * MUSIC_CURRENT, then binds the views. Either tap on the player bar opens PlayMusicActivity
     * with isfromPlay set.
     */
    private void init(){
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.wwj.action.UPDATE_ACTION");
        filter.addAction("com.wwj.action.MUSIC_CURRENT");
        filter.addAction("com.wwj.action.MUSIC_DURATION");
        registerReceiver(playerReceiver, filter);
        play_music_layout=(LinearLayout)findViewById(R.id.play_music_layout);
        play_music_icon_layout=(RelativeLayout)findViewById(R.id.play_music_icon_layout);
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UploadPicActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name_layout=(RelativeLayout)findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(UploadPicActivity.this, PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name=(TextView)findViewById(R.id.play_name);
        close_Btn_layout=(RelativeLayout)findViewById(R.id.close_Btn_layout);
        // Stops PlayerService and hides the bar, without waiting for any broadcast.
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent stopIntent = new Intent(UploadPicActivity.this,PlayerService.class);
                stopService(stopIntent);
                play_music_layout.setVisibility(View.GONE);
            }
        });
        pic=(ImageView)findViewById(R.id.pic);
        upload_pic_progressBar=(ProgressBar)findViewById(R.id.upload_pic_progressBar);
        size_text=(TextView)findViewById(R.id.size_text);
    }
    ImageView pic;
    @Override
    public void onClick(View view) {
        int id=view.getId();

    }
    @Override
    public void onBackPressed() {

        // Same confirmation as the title button, but confirming finishes the activity directly.
        // Because hasQx is set, the task's callback does not rescan.
        AbDialogUtil.showAlertDialog(UploadPicActivity.this,
                getString(R.string.canle_beifen),
                getString(R.string.canle_beifen_text),
                new AbAlertDialogFragment.AbDialogOnClickListener() {
                    @Override
                    public void onPositiveClick() {
                        hasOver=true;
                        hasQx=true;
                        UploadPicActivity.this.finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * Shows the player bar with the file name only when the broadcast path is non-null and exists
     * on the device.
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")){
                String path=intent.getStringExtra("path");
                if(path!=null){
                    File file=new File(path);
                    if(file.exists()){
                        play_music_layout.setVisibility(View.VISIBLE);
                        play_name.setText(file.getName());
                    }
                }
            }
        }
    }
    /**
     * The Integer result is null on success and -1 on failure or cancel. Progress values are
     * sentinels, not percentages.
     */
    public class UploadPicTask extends AsyncTask<Void, Integer, Integer> {
        private AsyncTaskCallback asyncTaskCallback;

        public UploadPicTask(AsyncTaskCallback asyncTaskCallback){
            this.asyncTaskCallback=asyncTaskCallback;
        }

        @Override
        protected void onPreExecute() {

            // allSize is not reset here; it starts from the field default of 0, so the task is
            // meant to run once per activity.
            currentSize=0;
            for(String key:selectMap.keySet()){
                MyFile fileInfo=selectMap.get(key);
                allSize+=fileInfo.getSize();
            }
            alllength=selectMap.size();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // When the target folder is missing, each ancestor is created only if absent, then
                // the target itself.
                String uri=MyConstants.DISK_URL+tofile+"/";
                if(!AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(uri))){
                    String uriroot=FileInfoUtils.encodeUri(MyConstants.DISK_URL+"/"+"webdav/"+getString(R.string.beifen)+File.separator);

                    if(!AirApiManager.getInstance().exists(uriroot))
                        AirApiManager.getInstance().createDirectory(uriroot);

                    uriroot=FileInfoUtils.encodeUri(MyConstants.DISK_URL+"/webdav/"+getString(R.string.beifen)+
                            File.separator+SelfDefineApplication.getInstance().mtype+File.separator);
                    if(!AirApiManager.getInstance().exists(uriroot))
                        AirApiManager.getInstance().createDirectory(uriroot);

                    uriroot=FileInfoUtils.encodeUri(uri);

                    AirApiManager.getInstance().createDirectory(uriroot);

                }

                // A failed upload returns at once; the remaining keys are neither tried nor
                // reported.
                for(String key:selectMap.keySet()){
                    // hasOver is set by either cancel path, and a failed upload returns; the rest
                    // of the keys are skipped, not removed.
                    if(!hasOver){
                        MyFile fileInfo=selectMap.get(key);
                        if(upload(fileInfo,tofile,UploadPicActivity.this)==-1){
                            //出错了
                            return -1;
                        }
                    }

                }

            }catch (Exception e){
                e.printStackTrace();
                return -1;
            }
            // Success is signalled by null, which onPostExecute checks against.
            return null;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // -1 is a failed backup; after a cancel it is the stop itself.
            if(result!=null&&!hasQx){
                AbToastUtil.showToast(UploadPicActivity.this, R.string.bf_error);
            }
            asyncTaskCallback.LastCallback();


        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Every shown publishProgress call passes -2, which means: recompute the count text
            // and the percentage from the shared fields.
            int s=values[0];
            if(s==-2){
                String p=currentLength+"/"+alllength;
                size_text.setText(p);
                long fsize=istemp?tempSize:currentSize;
                // Example: allSize 200, currentSize 50, 30 bytes transferred, so tempSize is 80,
                // 80/200*100 = 40 and the bar shows 40. If allSize and fsize are both 0, the
                // division gives NaN and the int cast yields 0.
                double currentp=(double) fsize/allSize;
                currentp*=100;
                int pp=(int) currentp;
                upload_pic_progressBar.setProgress(pp);
            }else{
                upload_pic_progressBar.setProgress(s);
            }
        }

        /**
         * Wraps the int in an Integer array so the task can call the protected varargs
         * publishProgress.
         */
        private void publishProgress(int i) {
            super.publishProgress(new Integer[]{i});
        }




        /**
         * Returns 0 on success and -1 on cancel or IOException. Other exceptions, including those
         * rethrown by uploadFile, propagate to doInBackground, which returns -1.
         */
        private int upload(MyFile fileInfo, String toPath,Context context) throws  Exception{
            // Covers a cancel confirmed between entries or between a folder's children.
            if(hasQx){
                hasOver=true;
                return -1;
            }
            try {
                if(fileInfo.isDirectory()){//文件夹
//                    文件夹结构
                    String uri=MyConstants.DISK_URL+toPath+"/"+fileInfo.getName()+"/";

                    if(!AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(uri))){
                        AirApiManager.getInstance().createDirectory(FileInfoUtils.encodeUri(uri));
                    }
                    File file=new File(fileInfo.getUrl());
                    // listFiles returns null for an unreadable folder; then nothing inside is sent
                    // and the folder still counts as success.
                    File[] files=file.listFiles();
                    if(files!=null&&files.length>0){
                        for(int i=0;i<files.length;i++){
                            File f=files[i];
                            // A fresh MyFile is built for each child from the device file's path,
                            // time, name and length.
                            MyFile fileInfo1=new MyFile();
                            fileInfo1.setId(f.getAbsolutePath());
                            fileInfo1.setModefiedTime(f.lastModified());
                            fileInfo1.setName(f.getName());
                            fileInfo1.setSize(f.length());
                            fileInfo1.setUrl(f.getAbsolutePath());
                            if(f.isDirectory()){
                                fileInfo1.setDirectory(true);
                                // Children go under this folder's remote path, so the nesting on
                                // the device is kept on the disk. A child's -1 stops the folder
                                // and reaches the loop in doInBackground.
                                if(upload(fileInfo1,toPath+"/"+fileInfo.getName()+"/",context)==-1) return -1;
                            }else{
                                fileInfo1.setDirectory(false);
                                if(upload(fileInfo1,toPath+"/"+fileInfo.getName()+"/",context)==-1) return -1;
                            }

                        }
                    }
                }else{//文件
                    // A file goes to toPath plus its name; any upload failure surfaces as the
                    // exception thrown by uploadFile.
                    uploadFile(fileInfo, toPath + "/" + fileInfo.getName());
                }
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return -1;
        }
        /**
         * 上传文件
         * @param fileInfo
         * @param toUrl
         * @throws Exception
         */
        private void uploadFile(MyFile fileInfo, String toUrl)
                throws Exception {
            // On cancel, only hasOver is set and nothing is sent. upload still returns 0, and the
            // loop in doInBackground stops because hasOver is set.
            if(hasQx){
                hasOver=true;
            }else {
                currentFile=fileInfo;
                // Publishing before the transfer updates the count and percentage for the file
                // just starting.
                publishProgress(-2);
                try {
                    // Type "2" first shows the movie icon. The image loader is still called
                    // afterwards, and a preview failure is logged without stopping the upload.
                    if(fileInfo.getType().equals("2")){  //视频
                        pic.setImageResource(R.drawable.mov_icon120);
                    }
                    ImageLoader2.getInstance().loadImage(currentFile.getUrl(), pic,false,getApplicationContext());
                } catch (Exception e){
                    e.printStackTrace();
                }
                try {
                    // transferred receives this file's running byte count, added to the bytes of
                    // files already finished.
                    AirApiManager.getInstance().upload(FileInfoUtils.encodeUri(MyConstants.DISK_URL + toUrl), fileInfo.getUrl(),
                            new ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    istemp=true;
                                    tempSize=currentSize+num;
                                    publishProgress(-2);
                                }
                            });
                    // Once upload returns, the temporary size is dropped and the file's full size
                    // is added to the counters.
                    istemp=false;
                    currentLength++;
                    currentSize+=fileInfo.getSize();
                    publishProgress(-2);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so upload's IOException handler returns -1, or so any other
                    // exception reaches doInBackground's catch.
                    throw e;
                }
            }
        }
    }

    /**
     * Sets FLAG_KEEP_SCREEN_ON, then after 10 seconds clears it and, if iskeepScreenOff is still
     * true, sets it again. The screen stays on while the activity lives, and the first tick after
     * onDestroy clears the flag and ends the cycle.
     */
    private void keepScreenOff() {
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if(iskeepScreenOff){
                    keepScreenOff();
                }
            }
        }, 10000);
    }
}
