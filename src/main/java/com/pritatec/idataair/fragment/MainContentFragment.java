/*
 * Shows whether the disk device is reachable, and hosts a small player bar.
 * deiviceConnectionState(true) only acts when the application's fileUtils is null. It then starts
 * a worker thread that reads the device model, and posts message 1, 2 or 3 to MyHandler depending
 * on the application's totallength, the model and the PC state. MyHandler runs on the thread that
 * built it in onCreate, so every view change it makes happens there. Message 1 starts a USB file
 * scan whose callback sets the connection flag that gates the waibu_layout click. setActivity must
 * be called before the open icon is tapped or a scan finishes, because both use the activity it
 * stores.
 */
package com.pritatec.idataair.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pritatec.api.AirApiManager;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.ExternalActivity;
import com.pritatec.idataair.InternalActivity;
import com.pritatec.idataair.MainActivity2;
import com.pritatec.idataair.PlayMusicActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.ImageColorUtils;

public class MainContentFragment extends Fragment {

    /**
     * Set only through setActivity. The open click calls its dl.open(), and the scan callback
     * reads its contentColor, so both fail if it was never supplied.
     */
    private MainActivity2 myActvity;
    public void setActivity(MainActivity2 mainActivity){
        myActvity=mainActivity;
    }

    ImageView waibu_pic;
    TextView waibu_text;
    RelativeLayout waibu_layout,neibu_layout;
    ImageView open;
    public LinearLayout play_music_layout;
    RelativeLayout play_music_icon_layout;
    RelativeLayout play_name_layout;
    public TextView play_name;
    RelativeLayout close_Btn_layout;

    /**
     * Becomes true only in the scan callback of message 1. It is cleared by a false report and by
     * message 3, and it decides whether tapping waibu_layout opens ExternalActivity.
     */
    private boolean connection=false;
    TextView ts_text;

    MyHandler myHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A Handler built with no arguments binds to the creating thread's Looper. Created here on
        // the main thread, it lets the worker thread in deiviceConnectionState hand results back
        // for view updates.
        myHandler=new MyHandler();

    }

    /**
     * Decodes the drawable and, when b is true, passes it through ImageColorUtils.getAlphaBitmap
     * with the text_gray colour. Every call in this class passes true, to draw the grey
     * not-connected icon.
     */
    private Bitmap imageAddColor(int id,boolean b){
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),id);

        if(b){
            bitmap= ImageColorUtils.getAlphaBitmap(bitmap,getResources().getColor(R.color.text_gray));
        }

        return bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_content2, container, false);

        waibu_pic=(ImageView)view.findViewById(R.id.waibu_pic);

        // The screen starts in the not-connected look until deiviceConnectionState reports
        // otherwise.
        waibu_pic.setImageBitmap(imageAddColor(R.drawable.not_connect_cp,true));

        waibu_text=(TextView)view.findViewById(R.id.waibu_text);
        ts_text=(TextView)view.findViewById(R.id.ts_text);

        waibu_layout=(RelativeLayout) view.findViewById(R.id.waibu_layout);
        waibu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a scan has finished and set connection.
                if(connection){
                    Intent intent=new Intent(getActivity(), ExternalActivity.class);
                    startActivity(intent);
                }
            }
        });
        neibu_layout=(RelativeLayout)view.findViewById(R.id.neibu_layout);
        neibu_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), InternalActivity.class);
                startActivity(intent);
            }
        });

        open=(ImageView)view.findViewById(R.id.open);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myActvity. dl.open();
            }
        });

        play_music_layout=(LinearLayout)view.findViewById(R.id.play_music_layout);
        play_music_icon_layout=(RelativeLayout)view.findViewById(R.id.play_music_icon_layout);
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),PlayMusicActivity.class);
                // The icon and the name area both open PlayMusicActivity with the same
                // isfromPlay=true extra.
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name_layout=(RelativeLayout)view.findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),PlayMusicActivity.class);
                intent.putExtra("isfromPlay",true);
                startActivity(intent);
            }
        });
        play_name=(TextView)view.findViewById(R.id.play_name);
        close_Btn_layout=(RelativeLayout)view.findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(), PlayerService.class);
                // Stops PlayerService and hides the bar whether or not playback was running.
                getActivity().stopService(intent);

                play_music_layout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * On true, the device is probed off the main thread and results come back through myHandler.
     * On false, the views are greyed immediately on the caller's thread.
     */
    public void deiviceConnectionState(boolean hasconnection){
        if(hasconnection){

            // A non-null fileUtils makes a true report do nothing. Each handler branch resets it
            // to null, which allows the next true report to probe again.
            if(SelfDefineApplication.getInstance().fileUtils==null) {

                new Thread(){
                    @Override
                    public void run() {
                            String model=null;
                            try {
                                // If this throws, model stays null, and the result then depends
                                // only on totallength and the null-model branch.
                                model= AirApiManager.getInstance().getDeviceModel(MyConstants.DISK_URL);
                                SelfDefineApplication.getInstance().model=model;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // A non-zero totallength wins over the model. For example, with
                            // totallength 64000000000, message 1 is sent even when getDeviceModel
                            // failed.
                            if(SelfDefineApplication.getInstance().totallength!=0){
                                Message message=new Message();
                                message.what=1;
                                Bundle bundle=new Bundle();
                                bundle.putLong("totallength",SelfDefineApplication.getInstance().totallength);
                                bundle.putLong("availablelength",SelfDefineApplication.getInstance().availablelength);
                                message.setData(bundle);

                                myHandler.sendMessage(message);
                            } else{
                                // totallength 0 with no model is treated as no disk, which is
                                // message 2.
                                if(model==null){
                                    Message message=new Message();
                                    message.what=2;

                                    myHandler.sendMessage(message);

                                    Log.i("--","磁盘不存在");
                                }else{

                                    try {

                                        // true sends message 3. false sends nothing, leaving the
                                        // views as they were. An exception is treated like a
                                        // missing disk and sends message 2.
                                        boolean b=AirApiManager.getInstance().getPcState(MyConstants.DISK_URL);
                                        if(b){
                                            Message message=new Message();
                                            message.what=3;

                                            myHandler.sendMessage(message);

                                            Log.i("--","磁盘连接电脑");
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                        Message message=new Message();
                                        message.what=2;

                                        myHandler.sendMessage(message);

                                        Log.i("--","磁盘不存在");
                                    }

                                }

                            }

                    }
                }.start();
            }
        }else{

            // Failures are caught and printed, so a report that arrives while the views are absent
            // or the fragment is detached does not crash.
            try {
                waibu_pic.setImageBitmap(imageAddColor(R.drawable.not_connect_cp,true));

                waibu_text.setTextColor(getResources().getColor(R.color.text_gray));
                connection=false;


            }catch (Exception e){
                e.printStackTrace();
            }

        }



    }

    /**
     * Handles what codes 1 (disk ready, scan it), 2 (no disk) and 3 (disk attached to a computer).
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what==1){

                Bundle bundle=msg.getData();
                long totall=bundle.getLong("totallength");
                long available=bundle.getLong("availablelength");


                ts_text.setText(R.string.scan_device);

                // Clearing fileUtils before the scan means a further true report during the scan
                // starts another probe thread.
                SelfDefineApplication.getInstance().fileUtils=null;
                FileUtils.scanUsbFile(getActivity(), new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        // The external entry is unlocked only after the scan callback, not when
                        // message 1 arrives.
                        connection=true;

                        try {
                            waibu_pic.setImageResource(R.drawable.connect_cp);

                            waibu_text.setTextColor(myActvity.contentColor);
                            ts_text.setText("");

                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                });



            }
            if(msg.what==2){

                try {
                    // Resetting fileUtils, mac and ssid drops the application's device state so
                    // the next connection starts fresh.
                    SelfDefineApplication.getInstance().fileUtils=null;
                    SelfDefineApplication.getInstance().mac=null;
                    SelfDefineApplication.getInstance().ssid=null;
                    ts_text.setText(R.string.no_disk);

                    waibu_text.setTextColor(getResources().getColor(R.color.text_gray));

                    waibu_pic.setImageBitmap(imageAddColor(R.drawable.not_connect_cp,true));
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            if(msg.what==3){
                // Locks the external entry. It also finishes every activity held in listActivity,
                // without removing them from the list.
                connection=false;

                SelfDefineApplication.getInstance().fileUtils=null;

                try {
                    waibu_pic.setImageBitmap(imageAddColor(R.drawable.not_connect_cp,true));

                    waibu_text.setTextColor(getResources().getColor(R.color.text_gray));
                    ts_text.setText(R.string.disk_computer);
                }catch (Exception e){
                    e.printStackTrace();
                }

                for (int i = 0; i < SelfDefineApplication.getInstance().listActivity.size(); i++) {

                    Activity activity=SelfDefineApplication.getInstance().listActivity.get(i);

                    activity.finish();
                }

            }
        }
    }

}
