/*
 * Drives the side menu. It shows the phone's Wi-Fi name, the device connection, and the device's
 * upstream internet link, and it opens Wi-Fi settings, ConnectionInternetActivity, SettingActivity
 * and a device-switch dialog. deiviceConnectionState updates the labels and, when connected, asks
 * the device for its remote AP info on a worker thread. The answer is posted as code 2 or 4 to
 * MyHandler, which runs on the main thread where onCreate built it. hasConnection, stored at the
 * end of deiviceConnectionState, gates the internet entry. The switch dialog reads the host
 * activity's deviceMap under its deviceLock and calls duankConnection then newConnection.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.bean.RemoteApInfo;
import com.pritatec.idataair.ConnectionInternetActivity;
import com.pritatec.idataair.MainActivity2;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.SettingActivity;
import com.pritatec.idataair.bean.DeviceBase;
import com.pritatec.idataair.constant.MyConstants;

public class MainMenuFragment extends Fragment {

    RelativeLayout connection_internet_layout,settings_layout;
    RelativeLayout connection_wifi_layout;
    ImageView cloud_img;
    /**
     * Captured in onCreate by casting the host, so hosting this fragment anywhere but
     * MainActivity2 throws a ClassCastException there.
     */
    MainActivity2 activity;
    /**
     * Copied from the latest deiviceConnectionState argument. It is only read by the internet
     * entry's click.
     */
    boolean hasConnection=false;

    TextView connection_state_textView;

    TextView wifi_name_text;

    TextView internet_name_text;

    TextView ljhlw;

    MyHandler myHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built on the main thread so MyHandler's view updates run there, though results come from
        // a worker thread.
        myHandler=new MyHandler();
        this.activity=(MainActivity2)this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_menu2, container, false);

        connection_state_textView=(TextView)view.findViewById(R.id.connection_state_textView);
        wifi_name_text=(TextView)view.findViewById(R.id.wifi_name_text);

        connection_wifi_layout=(RelativeLayout)view.findViewById(R.id.connection_wifi_layout);
        connection_wifi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1;
                // Above API 10 it opens the Wi-Fi settings screen; older releases fall back to the
                // general wireless settings action.
                if(Build.VERSION.SDK_INT > 10 ){
                    intent1 = new Intent(Settings.ACTION_WIFI_SETTINGS);
                }else{
                    intent1 = new Intent();
                    intent1.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                }
                startActivity(intent1);
            }
        });

        connection_internet_layout=(RelativeLayout)view.findViewById(R.id.connection_internet_layout);
        internet_name_text=(TextView)view.findViewById(R.id.internet_name_text);
        connection_internet_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires a device connection and a model other than "D52-RDA". A null model
                // passes because "D52-RDA".equals(null) is false.
                if(hasConnection){
                    if(!"D52-RDA".equals(SelfDefineApplication.getInstance().model)){
                        Intent intent = new Intent(getActivity(), ConnectionInternetActivity.class);
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        // Checked once when the view is created. A model that becomes "D52-RDA" later does not
        // hide the row here, though the click check above still blocks it.
        if (SelfDefineApplication.getInstance().model!=null&&SelfDefineApplication.getInstance().model.equals("D52-RDA")){
            connection_internet_layout.setVisibility(View.GONE);
        }

        ljhlw=(TextView)view.findViewById(R.id.ljhlw);
        settings_layout=(RelativeLayout)view.findViewById(R.id.settings_layout);
        settings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        });
        cloud_img=(ImageView)view.findViewById(R.id.cloud_img);
        cloud_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both arrays are sized from one size() call and filled in the same pass while the
                // lock is held, so index i matches across colors and keyValue.
                synchronized (activity.deviceLock) {
                    if(activity.deviceMap!=null&&activity.deviceMap.size()>0){
                        String[] colors = new String[activity.deviceMap.size()];
                        int i=0;
                        String keyValue[]=new String[activity.deviceMap.size()];
                        // colors gets each device's ssid as the visible label, with the
                        // is_connection text appended when its bssid equals connectionIp. keyValue
                        // keeps that bssid at the same index. With two devices where the second is
                        // current, colors[1] reads "ssid  " plus that text.
                        for(String key : activity.deviceMap.keySet()){//keySet获取map集合key的集合  然后在遍历key即可
                            DeviceBase deviceBase=activity.deviceMap.get(key);
                            if(deviceBase.getBssid().equals(activity.connectionIp)){
                                colors[i]=deviceBase.getSsid()+"  "+getString(R.string.is_connection);
                            }else{
                                colors[i]=deviceBase.getSsid();
                            }

                            keyValue[i]=deviceBase.getBssid();
                            i++;
                        }

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        final View dialogView = inflater.inflate(R.layout.dialog_button_listview, null);
                        // Canceling the dialog does nothing beyond closing it.
                        AbDialogUtil.showDialog(dialogView,R.animator.fragment_top_enter,
                                R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                        TextView title=(TextView)dialogView.findViewById(R.id.title);
                        title.setText(R.string.my_app_name);

                        ListView listView = (ListView)dialogView.findViewById(R.id.list);
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, colors));
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                // The dialog is removed first. The click runs later, outside
                                // deviceLock, and looks up deviceMap with the stored bssid.
                                AbDialogUtil.removeDialog(getActivity());

                                DeviceBase deviceBase=activity.deviceMap.get(keyValue[position]);

                                // Tapping the current device does nothing. Otherwise the old link
                                // is dropped before the new one is started, in that order.
                                if(deviceBase.getBssid().equals(activity.connectionIp)){//点击的是当前正在连接的ssid

                                }else{
                                    //断开与上一次的连接
                                    activity.duankConnection();
                                    //开始与另一个连接
                                    activity.newConnection(keyValue[position]);
                                }
                            }
                        });

                    }
                }
            }
        });

        return view;
    }

    /**
     * On true, the status label ends up showing the application's ssid and a worker thread queries
     * the upstream link. On false, every label is greyed at once.
     */
    public void deiviceConnectionState(boolean hasconnection){
        if(hasconnection){
            connection_state_textView.setText(R.string.is_connection);
            connection_state_textView.setText(SelfDefineApplication.getInstance().ssid);

            ljhlw.setTextColor(getResources().getColor(R.color.white));

            new Thread(){
                @Override
                public void run() {
                    try {

                        // A status of 1 sends code 2 with the remote ssid. Another status or a
                        // null result sends code 4. An exception sends nothing, leaving the
                        // internet label as it was.
                        RemoteApInfo remoteAPInfo = AirApiManager.getInstance().getRemoteAPInfo(MyConstants.DISK_URL);
                        if (remoteAPInfo != null) {
                            if (remoteAPInfo.isStatus() == 1) {

                                Message message=new Message();
                                message.what=2;
                                Bundle bundle=new Bundle();
                                bundle.putString("ssid",remoteAPInfo.getSsid());
                                message.setData(bundle);

                                myHandler.sendMessage(message);

                            } else {
                                Message message=new Message();
                                message.what=4;


                                myHandler.sendMessage(message);
                            }
                        }else{
                            Message message=new Message();
                            message.what=4;

                            myHandler.sendMessage(message);
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }.start();


        }else{
            connection_state_textView.setText(R.string.not_connection);

            ljhlw.setTextColor(getResources().getColor(R.color.gray));

            internet_name_text.setText(R.string.not_connection);
            internet_name_text.setTextColor(getResources().getColor(R.color.gray));
        }

        // Stored after the labels in both branches, so the internet click sees the latest state.
        hasConnection=hasconnection;
    }


    /**
     * A null ssid shows not_connection. On Android P and later, a disabled GPS provider replaces
     * the shown ssid with the open_gps prompt.
     */
    public void hasconnectionWifi(String ssid){
        if(ssid!=null){
            wifi_name_text.setText(ssid);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                LocationManager locationManager
                        = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS是否正常启动
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    wifi_name_text.setText(R.string.open_gps);

                }
            }

        }else{
            wifi_name_text.setText(R.string.not_connection);
        }
    }

    /**
     * Code 2 shows the remote ssid in white and, for model "D52-S", also shows a toast. Code 4
     * shows not_connection in grey. Any other code is ignored, and failures while the fragment is
     * detached are caught.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if(msg.what==2){
                    Bundle bundle=msg.getData();
                    String ssid=bundle.getString("ssid");
                    internet_name_text.setText(ssid);
                    internet_name_text.setTextColor(getResources().getColor(R.color.white));

                    if (SelfDefineApplication.getInstance().model!=null&&SelfDefineApplication.getInstance().model.equals("D52-S")){
                        AbToastUtil.showToast(getActivity(),getString(R.string.ljly_fw_wl));
                    }
                }
                else if(msg.what==4){
                    internet_name_text.setText(R.string.not_connection);
                    internet_name_text.setTextColor(getResources().getColor(R.color.gray));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
