/*
 * Shows a splash advertisement before MainActivity2. A worker thread started by loadImage decides
 * which ad to show, downloads the files it needs into the external cache directory and stores the
 * ad JSON in shared preferences under "gg_type". The ad comes first from MyConstants.DISK_URL,
 * when AirApiManager accepts the current Wi-Fi SSID, and then from an ad server queried by model
 * type. When the thread ends, its finally block posts message 1 to mHandler, which runs defaultAd
 * on the main thread unless the activity is already finishing. defaultAd reads the stored JSON
 * and, by showType, shows a single image with a countdown (0), a looping ViewPager carousel (1) or
 * a cached video (2). The countdown reaching zero, the skip labels, playback end and errors all
 * start MainActivity2 and finish; taps with openType 1 or 2 do the same and may also open the ad's
 * link or another app.
 */
package com.pritatec.idataair;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.AdInfo;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The panels dan, shuang and video share one layout, and defaultAd makes exactly one of them
 * visible. The worker thread only touches preferences, files and activity start/finish, while
 * every view access happens on the main thread.
 */
public class Gg3Activity extends AbActivity {

    /**
     * Holds the carousel pages; the OnPageChangeListener set in init wraps around by means of the
     * duplicate pages kept at both ends of listv.
     */
    ViewPager viewpager;
    //声明一个集合，装填滑动显示的view
    List<View> listv=null;
    /**
     * Number of real carousel images, which is also the index of the last real page, because listv
     * carries one extra copy in front; for example 3 images give listv a size of 5 and a viewSize
     * of 3.
     */
    int viewSize = 0;

    //图片
    RelativeLayout dan;
    /**
     * Single-image ad; tapping it acts on the stored ad's openType.
     */
    ImageView gg_img;
    /**
     * Countdown labels for the image, carousel and video panels; tapping any of them moves
     * straight on to MainActivity2.
     */
    TextView t_text,t_text_2,t_text_3;

    //多图轮播
    RelativeLayout shuang;

    //视频
    RelativeLayout video;
    /**
     * Plays the cached video file for showType 2.
     */
    VideoView video1;

    /**
     * Seconds left, shared by both countdown runnables; defaultAd replaces this starting value
     * before either runnable is first posted.
     */
    int temp = 4;

    //单图
    Handler danh = new Handler();
    /**
     * Ticks once a second, decrementing first and then showing the new value: with showTime 4 the
     * label reads 4 (set by defaultAd), 3, 2, 1, and the tick that reaches 0 opens MainActivity2.
     * It reposts itself only while time remains, and onDestroy removes it.
     */
    Runnable danr = new Runnable() {
        @Override
        public void run() {
            temp--;
            t_text.setText(temp+getString(R.string.tiaoguo));
            if(temp<=0){
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                finish();
            }else{
                danh.postDelayed(danr, 1000);
            }
        }
    };

    /**
     * every_time is the per-image showTime and itemSize the number of carousel images; defaultAd
     * sets both before shuangr is first posted, and shuangr divides by every_time.
     */
    private int every_time = 0,itemSize = 0;
    //多图轮播
    Handler shuangh = new Handler();
    /**
     * With showTime 3 and three images, temp starts at 9; the ticks reach 8, 7 and 6, and at 6 the
     * pager moves from page 1 to 2, at 3 from 2 to 3, and at 0 the activity leaves, so each image
     * gets 3 seconds.
     */
    Runnable shuangr = new Runnable() {
        @Override
        public void run() {
            temp--;
            t_text_2.setText(temp+getString(R.string.tiaoguo));
            // The temp<=0 test comes before the modulo, so a showTime of 0 (temp 0, first tick -1)
            // leaves without ever dividing by zero.
            if(temp<=0){
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                finish();
            }else{
                // The page advances only when the remaining time is a whole multiple of the
                // per-image time.
                if(temp%every_time==0){
                    int position = viewpager.getCurrentItem();
                    // Pages 1..viewSize are the real images. From the last real page it jumps back
                    // to page 1 without animation, instead of stepping onto the trailing copy.
                    if(position<viewSize){
                        viewpager.setCurrentItem(position+1,false);
                    }else{
                        viewpager.setCurrentItem(1,false);
                    }
                }
                shuangh.postDelayed(shuangr, 1000);
            }
        }
    };

    /**
     * Assigned at the end of onCreate, after loadImage has started its thread. defaultAd still
     * finds it set, because defaultAd runs from mHandler on the main thread, which cannot handle
     * the message until onCreate has returned.
     */
    private LayoutInflater inflater;

    /**
     * init must run before loadImage, since loadImage shows load_layout, which init looks up. The
     * keep-alive setting comes first so it is in place before the worker opens any connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gg2);
        disableConnectionReuseIfNecessary();
        init();
        loadImage();
        inflater = LayoutInflater.from(getApplicationContext());
    }


    /**
     * Hands the ad link to whatever app handles ACTION_VIEW for it; when no app does,
     * startActivity throws and the calling click handler's catch block moves on to MainActivity2.
     */
    private void openUrl(String clickurl){
        Uri url = Uri.parse(clickurl);
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        startActivity(intent);
    }

    /**
     * Renders whatever ad JSON is stored under gg_type when the loader finishes. Any exception,
     * such as a missing JSON key or cacheFile rejecting a file name, falls to the final catch,
     * which moves on to MainActivity2.
     */
    private void defaultAd(){
        try{
            // The loader's spinner is hidden before any branch runs, so it never covers the ad.
            load_layout.setVisibility(View.GONE);
            String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
            if(!"".equals(gg_type)){
                JSONObject ad = new JSONObject(gg_type);
                int showType = ad.getInt("showType");
                if(showType==0){
                    dan.setVisibility(View.VISIBLE);
                    shuang.setVisibility(View.GONE);
                    video.setVisibility(View.GONE);

                    // Ad files sit directly under the external cache directory, named as in the
                    // JSON.
                    String imgurl = getExternalCacheDir()+File.separator+ad.getString("phonePath");
                    Bitmap bitmap = getDiskBitmap(imgurl);
                    // A missing or undecodable file is treated as a broken download: the file is
                    // deleted, the stored ad is overwritten, and the screen is skipped.
                    if(bitmap!=null){
                        gg_img.setImageBitmap(bitmap);

                        // A showTime of 0 falls back to the 4-second default.
                        temp = ad.getInt("showTime");
                        if(temp==0){
                            temp = 4;
                        }
                        t_text.setText(temp+getString(R.string.tiaoguo));
                        danh.postDelayed(danr, 1000);
                    }else{
                        //删除
                        File file = cacheFile(imgurl);
                        if (file.exists()) {
                            file.delete();
                        }

                        // Overwrites the stored ad so that it is not reused while its file is
                        // missing.
                        IDataSharedUtil.putString(getApplicationContext(), "gg_type", null);
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                    }

                }else if(showType==1){
                    dan.setVisibility(View.GONE);
                    shuang.setVisibility(View.VISIBLE);
                    video.setVisibility(View.GONE);
                    // phonePathList is a ';'-separated list of cached file names, for example
                    // "a.jpg;b.jpg;c.jpg", shown in that order.
                    String filename = ad.getString("phonePathList");
                    if(filename==null||"".equals(filename)){

                    }else{
                        String[] a = filename.split(";");
                        List<View> listViews = new ArrayList<View>();
                        for(int i=0;i<a.length;i++){
                            // Each page is its own inflated view, since a View can sit in only one
                            // parent; the adapter adds and removes these exact objects.
                            View v = inflater.inflate(R.layout.ad_layout, null);
                            ImageView imageview = (ImageView) v.findViewById(R.id.view_page_img);
                            String imgurl = getExternalCacheDir()+File.separator+a[i];
                            Bitmap bitmap = getDiskBitmap(getExternalCacheDir()+File.separator+a[i]);
                            // Unlike the end copies below, a missing real image aborts the whole
                            // carousel: the file is deleted, the stored ad is overwritten, the
                            // screen is skipped, and return stops any further pages from being
                            // built.
                            if(bitmap!=null){
                                imageview.setImageBitmap(bitmap);
                            }else{
                                //删除
                                File file = cacheFile(imgurl);
                                if (file.exists()) {
                                    file.delete();
                                }

                                IDataSharedUtil.putString(getApplicationContext(), "gg_type", null);
                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                startActivity(intent);
                                finish();
                                return;
                            }

                            // openType 0 ignores the tap. With 1, MainActivity2 is started first
                            // and the alink opened after it, so the link's app sits on top. With
                            // 2, MainActivity2 is started and then the app named by reference,
                            // with startAPP falling back to alink.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Re-reads gg_type when the tap happens, rather than reusing
                                    // the ad parsed above.
                                    String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                                    if(!"".equals(gg_type)){
                                        try {
                                            JSONObject ad = new JSONObject(gg_type);
                                            int openType = ad.getInt("openType");
                                            // Tap ignored; the countdown keeps running.
                                            if(openType==0){

                                            }else if(openType==1){
                                                String alink = ad.getString("alink");
                                                if(!alink.equals("")){
                                                    Uri url   =   Uri.parse(alink);
                                                    Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                    startActivity(intent);
                                                    openUrl(alink);

                                                    finish();
                                                }else{
                                                    Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }else if(openType==2){
                                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                startActivity(intent);

                                                String packag = ad.getString("reference");
                                                String link = ad.getString("alink");
                                                startAPP(packag,link);
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else{
                                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            listViews.add(v);
                        }
                        // listv and listViews are the same list object, so adding the end copies
                        // below also grows listViews.size(). viewSize is taken before that and
                        // counts real images only.
                        listv = listViews;
                        viewSize = listViews.size();
                        // Prepends a copy of the last image. Swiping back from the first real page
                        // (index 1) lands on this copy, and onPageSelected swaps it for the real
                        // last page.
                        if(listViews.get(listViews.size()-1)!=null){
                            View v = inflater.inflate(R.layout.ad_layout, null);
                            ImageView imageview = (ImageView) v.findViewById(R.id.view_page_img);
                            String imgurl = getExternalCacheDir()+File.separator+a[a.length-1];
                            Bitmap bitmap = getDiskBitmap(getExternalCacheDir()+File.separator+a[a.length-1]);
                            // Decodes the same file the real last page already used; a failure
                            // here only deletes the file and keeps a blank page.
                            if(bitmap!=null){
                                imageview.setImageBitmap(bitmap);
                            }else{
                                //删除
                                File file = cacheFile(imgurl);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            // Same tap handling as the real pages, except that MainActivity2 is
                            // started before alink is read.
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                                    if(!"".equals(gg_type)){
                                        try {
                                            JSONObject ad = new JSONObject(gg_type);
                                            int openType = ad.getInt("openType");
                                            if(openType==0){

                                            }else if(openType==1){
                                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                startActivity(intent);

                                                String alink = ad.getString("alink");
                                                if(!alink.equals("")){
                                                    openUrl(alink);

                                                    finish();
                                                }else{
                                                    finish();
                                                }
                                            }else if(openType==2){
                                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                startActivity(intent);

                                                String packag = ad.getString("reference");
                                                String link = ad.getString("alink");
                                                startAPP(packag,link);
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else{
                                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            // Index 0 now holds the copy, and the real images occupy 1..viewSize.
                            listv.add(0,v);

                        }
                        // Appends a copy of the first image at index viewSize+1, where swiping
                        // past the last real page lands before onPageSelected jumps back to 1. For
                        // "a.jpg;b.jpg;c.jpg", listv becomes [c,a,b,c,a] and viewSize is 3.
                        if(listViews.get(listViews.size()-1)!=null){
                            View v = inflater.inflate(R.layout.ad_layout, null);
                            ImageView imageview = (ImageView) v.findViewById(R.id.view_page_img);
                            String imgurl = getExternalCacheDir()+File.separator+a[0];
                            Bitmap bitmap = getDiskBitmap(getExternalCacheDir()+File.separator+a[0]);
                            if(bitmap!=null){
                                imageview.setImageBitmap(bitmap);
                            }else{
                                //删除
                                File file = cacheFile(imgurl);
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                                    if(!"".equals(gg_type)){
                                        try {
                                            JSONObject ad = new JSONObject(gg_type);
                                            int openType = ad.getInt("openType");
                                            if(openType==0){

                                            }else if(openType==1){
                                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                startActivity(intent);

                                                String alink = ad.getString("alink");
                                                if(!alink.equals("")){
                                                    openUrl(alink);

                                                    finish();
                                                }else{
                                                    finish();
                                                }
                                            }else if(openType==2){
                                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                                startActivity(intent);

                                                String packag = ad.getString("reference");
                                                String link = ad.getString("alink");
                                                startAPP(packag,link);
                                                finish();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                            startActivity(intent);
                                            finish();

                                        }
                                    }else{
                                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            });

                            listv.add(v);

                        }
                        // The adapter is set only after listv is complete, because it reads pages
                        // by position from this same list.
                        ViewAdapter adapter = new ViewAdapter(listv);//创建适配器对象
                        viewpager.setAdapter(adapter);//设置适配器对象
                        //顺序默认显示第二个view，这样达到滑动第一个进入第二view，滑动第一个进入倒数第一个
                        viewpager.setCurrentItem(1);

                        // Total time is showTime per image; for example 3 seconds and 3 images
                        // give 9, which shuangr counts down.
                        itemSize = a.length;
                        every_time = ad.getInt("showTime");
                        temp = every_time*itemSize;
                        t_text_2.setText(temp+getString(R.string.tiaoguo));
                        shuangh.postDelayed(shuangr, 1000);
                    }
                }else if(showType==2){
                    dan.setVisibility(View.GONE);
                    shuang.setVisibility(View.GONE);
                    video.setVisibility(View.VISIBLE);

                    // The video needs no decoding here; its mere presence in the cache decides
                    // whether it is played.
                    String filename = ad.getString("videoPath");
                    final String videourl = getExternalCacheDir()+File.separator+filename;
                    // cacheFile throws when videoPath resolves outside the cache directory, which
                    // ends in the outer catch.
                    File file = cacheFile(videourl);
                    if(file.exists()){
                        video1.setVideoPath(file.getAbsolutePath());// 指定视频文件的路径

                        video1.start();

                        //播放失败
                        video1.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            // 视频播放失败的监听方法
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // A video that fails to play is deleted, so the next launch fails
                                // the exists check in loadImage and downloads it again.
                                File file = new File(videourl);
                                if (file.exists()) {
                                    file.delete();
                                }
                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                startActivity(intent);

                                finish();
                                return false;
                            }
                        });
                        // 播放结束的监听方法
                        video1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // A finished video leaves at once; there is no countdown in this
                                // branch.
                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                startActivity(intent);

                                finish();
                            }
                        });
                    }else{
                        // No cached video: overwrite the stored ad and skip.
                        IDataSharedUtil.putString(getApplicationContext(), "gg_type", null);
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while rendering, for example JSON missing showType, skips the ad rather
            // than leaving a blank screen.
            e.printStackTrace();
            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Spinner overlay shown by loadImage while the worker runs, and hidden again by defaultAd.
     */
    RelativeLayout load_layout;
    ImageView load_img;

    /**
     * Binds views and their listeners, which loadImage and defaultAd depend on being bound.
     */
    private void init(){
        gg_img = (ImageView)findViewById(R.id.gg_img);
        gg_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                if(!"".equals(gg_type)){
                    // Records whether MainActivity2 has already been started, so a later failure,
                    // for example in openUrl or while reading reference, only finishes instead of
                    // starting it a second time.
                    boolean mainStarted = false;
                    try {
                        JSONObject ad = new JSONObject(gg_type);
                        int openType = ad.getInt("openType");
                        // Tap ignored; the countdown keeps running.
                        if(openType==0){

                        }else if(openType==1){
                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                            startActivity(intent);
                            mainStarted = true;

                            String alink = ad.getString("alink");
                            if(!alink.equals("")){
                                openUrl(alink);

                                finish();
                            }else{
                                finish();
                            }
                        }else if(openType==2){
                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                            startActivity(intent);
                            mainStarted = true;

                            String packag = ad.getString("reference");
                            String link = ad.getString("alink");
                            startAPP(packag,link);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(!mainStarted){
                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        //获取ViewPager轮换显示图片的容器
        viewpager = (ViewPager)findViewById(R.id.viewpager);

        // Wraps the carousel. Selecting index 0, the copy of the last image, jumps without
        // animation to viewSize, the real last image; selecting viewSize+1, the copy of the first,
        // jumps to 1. With 3 images, 0 goes to 3 and 4 goes to 1. The size check leaves a one-page
        // list alone.
        viewpager.addOnPageChangeListener( new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                if(listv.size()>1){
                    if(position<1){//首位position=0，这时跳到倒数第二个position=size-2
                        viewpager.setCurrentItem(viewSize,false);
                    }else if(position>viewSize){//未尾pisition = size-1，跳到第二个position=1
                        viewpager.setCurrentItem(1,false);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        video1 = (VideoView) this.findViewById(R.id.video1);

        // Each skip label leaves at once; a pending countdown tick is removed later in onDestroy.
        t_text = (TextView)findViewById(R.id.t_text);
        t_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                finish();
            }
        });
        t_text_2 = (TextView)findViewById(R.id.t_text_2);
        t_text_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                finish();
            }
        });
        t_text_3 = (TextView)findViewById(R.id.t_text_3);
        t_text_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                startActivity(intent);
                finish();
            }
        });
        dan = (RelativeLayout)findViewById(R.id.dan);
        shuang = (RelativeLayout)findViewById(R.id.shuang);
        video = (RelativeLayout)findViewById(R.id.video);
        // A tap anywhere on the video panel is handled like a tap on the single image.
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                if(!"".equals(gg_type)){
                    try {
                        JSONObject ad = new JSONObject(gg_type);
                        int openType = ad.getInt("openType");
                        if(openType==0){

                        }else if(openType==1){
                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                            startActivity(intent);

                            String alink = ad.getString("alink");
                            if(!alink.equals("")){
                                openUrl(alink);

                                finish();
                            }else{
                                finish();
                            }
                        }else if(openType==2){
                            Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                            startActivity(intent);

                            String packag = ad.getString("reference");
                            String link = ad.getString("alink");
                            startAPP(packag,link);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                    }
                }else{
                    Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        load_layout = (RelativeLayout)findViewById(R.id.load_layout);
        load_img = (ImageView)findViewById(R.id.load_img);
        // Rotating loading spinner; the linear interpolator keeps the speed even, so repeated
        // turns join without easing.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.animator.version_image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            load_img.startAnimation(operatingAnim);
        }
    }

    /**
     * Removing the countdown runnables stops a pending tick from starting MainActivity2 again
     * after this activity has already left, for example through a skip tap.
     */
    @Override
    protected void onDestroy() {
        if(danh!=null){
            danh.removeCallbacks(danr);
        }
        if(shuangh!=null){
            shuangh.removeCallbacks(shuangr);
        }
        super.onDestroy();
    }

    /**
     * Reads the whole response body at url into one string, joining lines without separators. Any
     * failure is only printed and yields what was read so far, normally "", which loadImage takes
     * to mean there is no ad.json. If the connection fails before br exists, closing it throws in
     * the finally and the inner catch absorbs that.
     */
    private String getDefaultJson(String url){
        StringBuffer result = new StringBuffer();
        BufferedReader br = null;
        try {
            URL urls = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) urls.openConnection();
            InputStream inStream = urlConn.getInputStream();
            br = new BufferedReader(new InputStreamReader(inStream));
            String line = "";
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            try {
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * Streams url into the cache file filename, replacing any earlier copy. A name rejected by
     * cacheFile, and any network or I/O error, is only printed; callers get no result, and later
     * checks such as getDiskBitmap or exists decide whether the file is usable.
     */
    private void downloadFile(String url,String filename){
        HttpURLConnection urlConn = null;
        InputStream inStream = null;
        OutputStream out = null;
        try{
            //1.确定访问路径
            URL urls = new URL(url);
            //2.打开连接
            urlConn = (HttpURLConnection) urls.openConnection();
            inStream = urlConn.getInputStream();

            //3.创建写入的文件夹
            File f = new File(getExternalCacheDir()+File.separator);
            // Creates the cache directory first, since createNewFile below needs it to exist.
            if(!f.exists()){
                f.mkdirs();
            }
            File file1 = cacheFile(getExternalCacheDir()+File.separator+filename);
            if(file1.exists()){
                file1.delete();
            }
            file1.createNewFile();

            out = new FileOutputStream(file1);
            byte[] buff = new byte[1024*4];
            long readed = 0;//到目前为止读取的总大小

            int len;
            while((len=inStream.read(buff))!=-1){
                readed+=len;//记录当前下载进度
                System.out.println(readed);
                //4.把当前缓冲区写到文件
                out.write(buff, 0, len);
            }
            // The streams are closed again by closeQuietly in finally; closing a Closeable twice
            // has no further effect.
            out.close();
            inStream.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            closeQuietly(out);
            closeQuietly(inStream);
            if(urlConn!=null){
                urlConn.disconnect();
            }
        }
    }

    /**
     * Shows the spinner, then does all network and file work on a new thread so the main thread
     * stays free. The finally posts message 1 even after the early return, so defaultAd runs
     * unless a path above has already called finish.
     */
    private void loadImage(){
        load_layout.setVisibility(View.VISIBLE);
        new Thread() {
            public void run() {
                try{
                    // Only Wi-Fi that is enabled, with an SSID that AirApiManager accepts, counts
                    // as being on the device network.
                    WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService("wifi");
                    boolean isDevice = false;
                    if(wifi_service.isWifiEnabled()){
                        WifiInfo wifiinfo= wifi_service.getConnectionInfo();
                        if(wifiinfo!=null){
                            System.out.println("已连接到网络 " + wifiinfo.getSSID());
                            if(AirApiManager.getInstance().isDevice(wifiinfo.getSSID())){
                                isDevice = true;
                            }
                        }else{

                        }
                    }

                    if(isDevice){
                        // The ad from MyConstants.DISK_URL is fetched only when nothing is stored
                        // yet; otherwise the stored ad is kept, and only the server check below
                        // may replace it.
                        if("".equals(IDataSharedUtil.getString(getApplicationContext(), "gg_type"))){
                            String str = "";
                            try{
                                String gg_json = MyConstants.DISK_URL+"/webdav/"+"ad/ad.json";
                                str = getDefaultJson(gg_json);
                                // An empty reply, including a failed request, switches to building
                                // a single-image ad from AdInfo: showType 0, image ad.jpg, 4
                                // seconds, and openType 1 when AdInfo has a link or 0 otherwise.
                                // showTime is stored as the string "4", which JSONObject.getInt in
                                // defaultAd still reads as 4.
                                if("".equals(str)){
                                    AdInfo adInfo = AirApiManager.getInstance().getAdInfo(MyConstants.DISK_URL);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("alink", adInfo.getLink());
                                    jsonObject.put("code", "");
                                    jsonObject.put("id", 0);
                                    jsonObject.put("ilink", adInfo.getLink());
                                    jsonObject.put("ios_reference", "");
                                    jsonObject.put("model", adInfo.getType());
                                    jsonObject.put("openType", adInfo.getLink()!=null&&!"".equals(adInfo.getLink())?1:0);
                                    jsonObject.put("padPath", "");
                                    jsonObject.put("padPathList", "");
                                    jsonObject.put("phonePath", "ad.jpg");
                                    jsonObject.put("phonePathList", "");
                                    jsonObject.put("productType", "D51");
                                    jsonObject.put("reference", "");
                                    jsonObject.put("showTime", "4");
                                    jsonObject.put("showType", 0);
                                    jsonObject.put("update_time", "");
                                    jsonObject.put("version", "1");
                                    jsonObject.put("videoPath", "");

                                    String gg_img = MyConstants.DISK_URL+"/webdav/"+"ad/ad.jpg";
                                    // The image is downloaded before the JSON is stored, so
                                    // defaultAd finds the file named by phonePath.
                                    downloadFile(gg_img,"ad.jpg");

                                    IDataSharedUtil.putString(getApplicationContext(), "gg_type", jsonObject.toString());
                                }else{
                                    // Otherwise the files named in ad.json for its showType are
                                    // downloaded, and the JSON is stored exactly as received.
                                    JSONObject ad_json = new JSONObject(str);
                                    int showType = ad_json.getInt("showType");
                                    if(showType==0){
                                        String gg_img = MyConstants.DISK_URL+"/webdav/"+"ad/"+ad_json.getString("phonePath");
                                        downloadFile(gg_img,ad_json.getString("phonePath"));
                                    }else if(showType==1){
                                        String filename = ad_json.getString("phonePathList");
                                        String[] php = filename.split(";");
                                        for(int i=0;i<php.length;i++){
                                            String gg_img = MyConstants.DISK_URL+"/webdav/"+"ad/"+php[i];
                                            downloadFile(gg_img,php[i]);
                                        }
                                    }else if(showType==2){
                                        String gg_img = MyConstants.DISK_URL+"/webdav/"+"ad/"+ad_json.getString("videoPath");
                                        downloadFile(gg_img,ad_json.getString("videoPath"));
                                    }

                                    IDataSharedUtil.putString(getApplicationContext(), "gg_type", str);
                                }
                            }catch(Exception e){
                                e.printStackTrace();

                            }

                        }
                    }

                    // The AdInfo type picks the model to ask the server about. A type of "0"
                    // starts MainActivity2 and finishes, but the thread carries on; mHandler later
                    // sees isFinishing and skips defaultAd.
                    String TYPE = null;
                    //网络不通去获取，能获取代表网络通
                    try {
                        AdInfo adInfo = AirApiManager.getInstance().getAdInfo(MyConstants.DISK_URL);
                        if(adInfo!=null){
                            TYPE = adInfo.getType();
                            if("0".equals(TYPE)){
                                Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                                startActivity(intent);
                                finish();

                            }
                            // last_type keeps the most recent type, so a start on which getAdInfo
                            // fails can still query with it.
                            IDataSharedUtil.putString(getApplicationContext(), "last_type", TYPE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //获取上次成功获取到的，TYPE还是为空，才去文件里取
                    if(TYPE==null){
                        TYPE = IDataSharedUtil.getString(getApplicationContext(), "last_type");
                    }

                    // With no type there is nothing to ask for; the return still runs the finally,
                    // and its message is ignored because finish was already called.
                    if(TYPE==null||"".equals(TYPE)){
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                        return;
                    }

                    StringBuffer result = new StringBuffer();
                    // The server base comes from the idataair.server system property with a
                    // fallback value; only the connect timeout is set, at 1 second.
                    URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/ad.do?method=getAdByModel&model="+TYPE);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(1*1000);
                    InputStream inStream=con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
                    try{
                        String line = "";
                        while ((line = br.readLine()) != null) {
                            result.append(line);
                        }
                    }finally{
                        closeQuietly(br);
                        con.disconnect();
                    }
                    inStream.close();
                    System.out.println("result:"+result.toString());
                    String resultStr = result.toString();

                    // The reply must be a JSON object with an integer result. A result of 2 means
                    // an ad is present under "ad"; any other value skips the ad.
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int result_i = jsonObject.getInt("result");
                    if(result_i==2){
                        JSONObject result_ad = jsonObject.getJSONObject("ad");
                        System.out.println("ok");

                        //本地获取
                        String gg_type_loc = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                        // With nothing stored, the server's own ad stands in as the local copy, so
                        // the version and path tests pass and only the file checks decide whether
                        // to download.
                        if(gg_type_loc.equals("")){
                            gg_type_loc = jsonObject.getString("ad");
                        }
                        JSONObject loc_json = new JSONObject(gg_type_loc);
                        // showType is read from the server ad; loc_json must also hold the key
                        // being compared, or getString throws into the outer catch.
                        int showType = result_ad.getInt("showType");
                        if(showType==0){
                            // The image is downloaded again unless version and phonePath both
                            // match and the cached file still decodes. For example, the same
                            // version and name with a corrupt file give a null bitmap and a fresh
                            // download.
                            boolean version_equals = result_ad.getString("version").equals(loc_json.getString("version"));
                            boolean phonePath_equals = version_equals && result_ad.getString("phonePath").equals(loc_json.getString("phonePath"));

                            boolean file_equals = false;
                            if(phonePath_equals){
                                String imgurl = getExternalCacheDir()+File.separator+result_ad.getString("phonePath");
                                Bitmap bitmap = getDiskBitmap(imgurl);
                                if(bitmap!=null){
                                    file_equals = true;
                                }
                            }
                            if(!(version_equals&&phonePath_equals&&file_equals)){
                                downloadFile(result_ad);//下载到本地
                                String imagePaths = getExternalCacheDir()+File.separator+result_ad.getString("phonePath");
                                getDiskBitmap(imagePaths);
                            }
                        }else if(showType==1){
                            // The same test applies to every image in phonePathList: one missing
                            // or undecodable file makes downloadFile fetch the whole list again.
                            boolean version_equals = result_ad.getString("version").equals(loc_json.getString("version"));
                            boolean phonePathList_equals = version_equals && result_ad.getString("phonePathList").equals(loc_json.getString("phonePathList"));
                            if(version_equals&&phonePathList_equals){
                                boolean file_equals = true;
                                String filename = result_ad.getString("phonePathList");
                                String[] a = filename.split(";");
                                for(int i=0;i<a.length;i++){
                                    String imgurl = getExternalCacheDir()+File.separator+a[i];
                                    Bitmap bitmap = getDiskBitmap(imgurl);
                                    if(bitmap==null){
                                        file_equals = false;
                                        break;
                                    }
                                }
                                if(a.length>0&&file_equals){

                                }else{
                                    downloadFile(result_ad);//下载到本地
                                }
                            }else{
                                downloadFile(result_ad);//下载到本地
                            }
                        }else if(showType==2){
                            // For video only the file's existence is checked, since it is not
                            // decoded here.
                            boolean version_equals = result_ad.getString("version").equals(loc_json.getString("version"));
                            boolean videoPath_equals = version_equals && result_ad.getString("videoPath").equals(loc_json.getString("videoPath"));

                            boolean file_equals = false;
                            if(videoPath_equals){
                                String videourl = getExternalCacheDir()+File.separator+result_ad.getString("videoPath");
                                File file = new File(videourl);
                                if(file.exists()){
                                    file_equals = true;
                                }
                            }
                            if(!(version_equals&&videoPath_equals&&file_equals)){
                                downloadFile(result_ad);//下载到本地
                            }

                        }
                        // The server's ad becomes the stored ad that defaultAd reads, even if a
                        // download above failed. In that case downloadFile has deleted the files,
                        // so defaultAd's own checks skip the ad and overwrite it.
                        IDataSharedUtil.putString(getApplicationContext(), "gg_type", jsonObject.getString("ad"));
                    }else{
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String gg_type = IDataSharedUtil.getString(getApplicationContext(), "gg_type");
                    if("".equals(gg_type)){
                        Intent intent = new Intent(getApplicationContext(), MainActivity2.class);
                        startActivity(intent);
                        finish();
                    }
                }finally{
                    // Hands control back to the main thread, whichever path the worker took.
                    mHandler.obtainMessage(1).sendToTarget();
                }

            }
        }.start();
    }

    /**
     * Created on the main thread together with the activity, so handleMessage runs there and may
     * touch views. The isFinishing check stops defaultAd once any earlier path has moved on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !isFinishing()) {
                defaultAd();
            }
        }
    };


    /**
     * 通过文件路径加载bitmap
     */
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null both for a missing file and for one BitmapFactory cannot decode, so callers
        // read null as "cached file unusable". The image is decoded at full size.
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if(file.exists()){
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 解析缓存目录下的文件路径，路径必须位于缓存目录之内
     */
    private File cacheFile(String path) throws IOException {
        // Compares canonical paths, so names such as ../x, or links that resolve outside the cache
        // directory, throw IOException. The trailing separator stops a sibling directory whose
        // name merely begins with the cache directory's name from matching, and it also rejects
        // the cache directory itself.
        String basePath = new File(getExternalCacheDir()+File.separator).getCanonicalPath();
        File file = new File(path);
        if(!file.getCanonicalPath().startsWith(basePath+File.separator)){
            throw new IOException("Invalid file name: "+path);
        }
        return file;
    }

    /**
     * Fetches the files a server ad names from the server's upload path into the cache directory,
     * overwriting earlier copies. On any failure it deletes every file the ad names for its
     * showType, so the later checks find them missing instead of showing a partial download.
     */
    private void downloadFile(JSONObject jsonObject){
        try {
            int showType = jsonObject.getInt("showType");
            if(showType==0){
                URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/"+jsonObject.getString("phonePath"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream inStream=con.getInputStream();

                // The target is resolved through cacheFile before anything is written.
                File file = cacheFile(getExternalCacheDir()+File.separator+jsonObject.getString("phonePath"));
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                OutputStream out = new FileOutputStream(file);
                try{
                    byte buff[] = new byte[1024];
                    long readed = 0;//到目前为止读取的总大小
                    int len=0;
                    while((len=inStream.read(buff))!=-1){
                        readed+=len;//记录当前下载进度
                        System.out.println(readed);
                        //4.把当前缓冲区写到文件
                        out.write(buff, 0, len);
                    }
                    out.close();
                    inStream.close();
                }finally{
                    closeQuietly(out);
                    closeQuietly(inStream);
                }
            }else if(showType==1){
                String filename = jsonObject.getString("phonePathList");
                String[] a = filename.split(";");
                // The images are fetched one after another; the first failure stops the loop, and
                // the catch below removes all of them, including those already fetched.
                for(int i=0;i<a.length;i++){
                    URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/"+a[i]);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    InputStream inStream=con.getInputStream();

                    File file = cacheFile(getExternalCacheDir()+File.separator+a[i]);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    OutputStream out = new FileOutputStream(file);
                    try{
                        byte buff[] = new byte[1024];
                        long readed = 0;//到目前为止读取的总大小
                        int len=0;
                        while((len=inStream.read(buff))!=-1){
                            readed+=len;//记录当前下载进度
                            System.out.println(readed);
                            //4.把当前缓冲区写到文件
                            out.write(buff, 0, len);
                        }
                        out.close();
                        inStream.close();
                    }finally{
                        closeQuietly(out);
                        closeQuietly(inStream);
                    }
                }
            }else if(showType==2){
                URL url = new URL(System.getProperty("idataair.server", "http://203.0.113.10") + ":8080/AdControl/upload/"+jsonObject.getString("videoPath"));
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                InputStream inStream=con.getInputStream();

                File file = cacheFile(getExternalCacheDir()+File.separator+jsonObject.getString("videoPath"));
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                OutputStream out = new FileOutputStream(file);
                try{
                    byte buff[] = new byte[1024];
                    long readed = 0;//到目前为止读取的总大小
                    int len=0;
                    while((len=inStream.read(buff))!=-1){
                        readed+=len;//记录当前下载进度
                        System.out.println(readed);
                        //4.把当前缓冲区写到文件
                        out.write(buff, 0, len);
                    }
                    out.close();
                    inStream.close();
                }finally{
                    closeQuietly(out);
                    closeQuietly(inStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // The cleanup is itself guarded, so a failure while deleting is swallowed and
                // never reaches the caller.
                int showType = jsonObject.getInt("showType");
                if(showType==0){
                    String imgurl = getExternalCacheDir()+File.separator+jsonObject.getString("phonePath");
                    //删除
                    File file = cacheFile(imgurl);
                    if (file.exists()) {
                        file.delete();
                    }
                }else if(showType==1){
                    String filename = jsonObject.getString("phonePathList");
                    if(filename==null||"".equals(filename)){

                    }else{
                        String[] a = filename.split(";");
                        for(int i=0;i<a.length;i++){
                            String imgurl = getExternalCacheDir()+File.separator+a[i];
                            //删除
                            File file = cacheFile(imgurl);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                }else if(showType==2){
                    String videourl = getExternalCacheDir()+File.separator+jsonObject.getString("videoPath");
                    //删除
                    File file = cacheFile(videourl);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Launches the app whose package is appPackageName, and falls back to opening url when that
     * fails.
     */
    public void startAPP(String appPackageName,String url){
        try{
            PackageManager pm = getPackageManager();
            // Yields null when the package has no launchable activity, and starting with null then
            // fails, which sends control to the catch.
            Intent i = pm.getLaunchIntentForPackage(appPackageName);
            startActivity(i);
        }catch(Exception e){
            e.printStackTrace();
            // With an empty url nothing opens; the callers have already started MainActivity2.
            if("".equals(url)){

            }else{
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        }
    }


    /**
     * Used in finally blocks where the stream may already be closed, which a second close leaves
     * unchanged. Close failures are dropped so they do not replace the error that got there.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Called first in onCreate, before any connection is opened. Build.VERSION.SDK holds the API
     * level as a string, hence the parse.
     */
    private void disableConnectionReuseIfNecessary() {
        // Disable HTTP keep-alive on pre-Froyo devices.
        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem returns the view itself as the
     * page key, which is why isViewFromObject is an identity test.
     */
    public class ViewAdapter extends PagerAdapter{

        private List<View> listv;

        public ViewAdapter(List<View> listv) {//构造方法，参数是我们的页卡，这样比较方便。
            this.listv=listv;
        }

        @Override
        public int getCount() {//返回页卡的数量
            return listv.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {//从当前container中删除指定位置（position）的View;
            // Removes by position from the same list, so the list must stay unchanged while the
            // adapter is in use; defaultAd builds it fully before calling setAdapter.
            container.removeView(listv.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {//初始化position位置的界面
            container.addView(listv.get(position));
            return listv.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {//判断是否由对象生成界面
            return arg0==arg1;
        }

    }


}
