/*
 * A password screen in the settings area that opens GlySettingActivity when the entered text
 * matches the password AirApiManager fetches from MyConstants.DISK_URL. Each login click runs the
 * check on a new thread, and MyHandler turns message 1 (mismatch) and message 2 (error) into
 * toasts on the main thread. The screen also carries a mini player bar: a broadcast receiver
 * registered in init shows the current track's file name, taps open PlayMusicActivity, and the
 * close button stops PlayerService. The activity adds itself to the application's listActivity on
 * create and removes itself on destroy.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;

public class GlyLoginActivity extends AbActivity implements OnClickListener{
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout,play_name_layout,close_Btn_layout;
	TextView play_name;
	EditText gly_password;
	Button loginBtn;
	private PlayerReceiver playerReceiver;
	/**
	 * Created in onCreate before init wires the login button, so a click never finds it null.
	 */
	MyHandler myHandler;
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);

	      // Must precede init, whose findViewById calls need this layout.
	      this.setAbContentView(R.layout.activity_glylogin);
	      myHandler=new MyHandler();
	      AbTitleBar mAbTitleBar = this.getTitleBar();
	      // Clears the default title bar views so that only the custom title view added below is
	      // shown.
	      mAbTitleBar.removeAllViews();
	      getResources().getColor(R.color.text_color_setting);
	      //获取标题栏布局，并传入相关函数
	      View myTitleView = TitleViewUtils.getinstances().initTitle(
	      getApplication(), "〈", getText(R.string.settings),  
	      getText(R.string.glylogin), null,
	      R.drawable.text_color_selector_setting,
	      new OnClickListener() {  
			public void onClick(View v) {
				GlyLoginActivity.this.finish();
	        	
	        }  
	    	  },
	      new OnClickListener() {  //这里是右边按钮的点击事件

				@Override
				public void onClick(View v) {
				}

	      });  
	      //设置标题栏布局
	      mAbTitleBar.addView(myTitleView,  new LinearLayout.LayoutParams(  
	      LinearLayout.LayoutParams.FILL_PARENT,  
	      LinearLayout.LayoutParams.WRAP_CONTENT));  
	      SelfDefineApplication.getInstance().listActivity.add(this);
	      init();
	  }
	  @Override
	  protected void onResume() {
		super.onResume();
		// Hides the player bar on every resume; it reappears only when a current-track broadcast
		// names an existing file.
		play_music_layout.setVisibility(View.GONE);

	  }
	  @Override
	  protected void onDestroy() {
		SelfDefineApplication.getInstance().listActivity.remove(this);
		super.onDestroy();
		// Unregisters the receiver that init registered; init always runs in onCreate, so it is
		// registered by the time this runs.
		unregisterReceiver(playerReceiver);
	}
	private void init()
	{
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		// Subscribes to three actions, although onReceive acts on only one of them.
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		
		play_music_layout=(LinearLayout)findViewById(R.id.play_music_layout);
		play_music_icon_layout=(RelativeLayout) findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new OnClickListener() {
	  
			   @Override  
			   public void onClick(View view) {  
				Intent intent = new Intent(GlyLoginActivity.this,
						PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);  
		    }  
	    });
	    play_name_layout=(RelativeLayout)findViewById(R.id.play_name_layout);
	    play_name_layout.setOnClickListener(new OnClickListener() {  
		
				   @Override  
				   public void onClick(View view) {  
					Intent intent = new Intent(GlyLoginActivity.this,
							PlayMusicActivity.class);
					intent.putExtra("isfromPlay", true);
					startActivity(intent);  
			    }  
		    });
		play_name=(TextView)findViewById(R.id.play_name);
		close_Btn_layout=(RelativeLayout)findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {  
				
				   @Override  
				   public void onClick(View view) {  
					// Stopping the service ends playback, and the bar is hidden straight away
					// rather than waiting for a broadcast.
					Intent intent = new Intent(GlyLoginActivity.this,PlayerService.class); 
					stopService(intent);
					play_music_layout.setVisibility(View.GONE);
					
			    }  
		    });
		gly_password=(EditText)findViewById(R.id.gly_password);
		loginBtn=(Button)findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			 // A new thread starts for every click because the password fetch is a network call.
			 new Thread(){  
                 public void run() {  
                	 String s = "";  
                     try
						{
						AirApiManager api = AirApiManager.getInstance();
						s=api.getSuperPassword(MyConstants.DISK_URL);
						
							// Exact, case-sensitive match. If the fetched password is null, equals
							// throws, and the catch reports message 2.
							if (s.equals(gly_password.getEditableText().toString()))
			                {
								Intent intent = new Intent(GlyLoginActivity.this,GlySettingActivity.class); 
								startActivity(intent);
								GlyLoginActivity.this.finish();
			                }
							else
							{
								Message m=new Message();
								m.what=1;
								Bundle b=new Bundle();
								m.setData(b);
								myHandler.sendMessage(m);
							}
							
						} catch (Exception e)
						{
							e.printStackTrace();
							// Any fetch or comparison failure shows the connection-error toast
							// instead of the wrong-password toast.
							myHandler.sendEmptyMessage(2);
						}
    
                 }  
           }.start();  
			break;
		default:
			break;
		}
	}
	class MyHandler extends Handler
    {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1)
			{
				Toast.makeText(getApplicationContext(),
	    				R.string.pwerror ,Toast.LENGTH_SHORT).show();    
			}
			else if(msg.what==2)
			{
				Toast.makeText(getApplicationContext(),
	    				R.string.lianj_error ,Toast.LENGTH_SHORT).show();
			}
		}
    }
	public class PlayerReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(action.equals("com.wwj.action.MUSIC_CURRENT"))
			{
				
				String pathStr=intent.getStringExtra("path");
				// The bar is shown only when the broadcast carries a path to a file that exists,
				// and only the file name is displayed.
				if(pathStr!=null){
					File f=new File(pathStr);
					if(f.exists()){
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(f.getName());
					}
				}
			}
		}
	}
	
}
