/*
 * Lets the user select files shown on three pager pages and hands the selection on to
 * UploadPicActivity. The adapter's fragments array, indexed by currentFramentItem, is the state
 * shared by the title bar, the pager listener, the bottom bar built in loadPicBottom and the
 * handler: all of them act on the current page's selectMap, grid tag and list adapter. The bottom
 * bar reads that page, so it may be built only once the page exists, which the delayed task in
 * init waits for. A receiver registered in init and unregistered in onDestroy shows a now-playing
 * strip when a broadcast names a path that exists.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.ab.model.AbMenuItem;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.idataair.fragment.SelectImageFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SelectPicActivity extends AbActivity {
	private AbBottomBar mAbBottomBar = null;
	/**
	 * Loaded from a resource in onCreate and reused to tint the status and navigation bars, the
	 * tab strip, the count text and imageAddColor, so it must be set before initTitleBar and init
	 * run.
	 */
	public int color;
	private View titleView;
	ViewPager viewPager;
	MyPagerAdapter myPagerAdapter;
	/**
	 * Index into myPagerAdapter.fragments of the page every bottom-bar and title-bar action works
	 * on; starts at 0 and changes only in onPageSelected.
	 */
	private int currentFramentItem = 0;
	PagerSlidingTabStrip tabs;
	String title;
	String purl;
	//正在播放
	LinearLayout play_music_layout;
	RelativeLayout close_Btn_layout;
	RelativeLayout play_name_layout;
	RelativeLayout play_music_icon_layout;
	TextView play_name;
	public boolean hasSelect=true;
	private PlayerReceiver playerReceiver;
	// 更新底部栏的选中数量和导入按钮颜色
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Looked up on each message because loadPicBottom replaces bottomView, so the handler
			// always writes into the bar that is currently installed.
			TextView bottom_view_3 = (TextView) bottomView
					.findViewById(R.id.tab_3);
			TextView bottom_view_2 = (TextView) bottomView
					.findViewById(R.id.tab_2);
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				// Case 100 gives the import label the state-dependent csl colors, case 101 the
				// fixed selected color, and case 102 updates only the count.
				case 100:
					bottom_view_3.setTextColor(csl);
					bottom_view_2.setText(myPagerAdapter.fragments[currentFramentItem].selectMap.size() + "/"
							+ myPagerAdapter.fragments[currentFramentItem].fileArray.length);
					break;
				case 101:
					bottom_view_3.setTextColor(getResources().getColor(R.color.text_color_import_selected));
					bottom_view_2.setText(myPagerAdapter.fragments[currentFramentItem].selectMap.size() + "/"
							+ myPagerAdapter.fragments[currentFramentItem].fileArray.length);
					break;
				case 102:
					bottom_view_2.setText(myPagerAdapter.fragments[currentFramentItem].selectMap.size() + "/"
							+ myPagerAdapter.fragments[currentFramentItem].fileArray.length);
					break;
				default:
					break;
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		color = getResources().getColor(R.color.text_color_import);
		setAbContentView(R.layout.page_main_activity);
		// Registers in the application-wide activity list; onDestroy removes it again, so the two
		// calls must stay paired.
		SelfDefineApplication.getInstance().listActivity.add(this);
		Intent intent=this.getIntent();
		// title and purl are read before initTitleBar and init because the title bar shows title
		// and MyPagerAdapter.getItem passes purl to each page.
		title = intent.getStringExtra("title");
		purl=intent.getStringExtra("purl");
		initTitleBar();
		init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		// 取消Receiver
		unregisterReceiver(playerReceiver);
	}
	
	private void initTitleBar() {
		AbTitleBar mAbTitleBar = this.getTitleBar();
		mAbTitleBar.removeAllViews();
		titleView = TitleViewUtils.getinstances()
				.initTitle(getApplication(), "\u3008", this.getText(R.string.albums), title, null,
						R.drawable.text_color_selector_import,new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The clicked view's tag picks the action: 0 closes the screen,
								// and any other value runs checkAll on the current page with the
								// title view.
								int rightFlag = (Integer) v.getTag();
								if (rightFlag == 0) {
									finish();
								} else {
									myPagerAdapter.fragments[currentFramentItem].checkAll(titleView);
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								int position = (Integer) v.getTag();
								reLoadBar(position);
							}
						});
		mAbTitleBar.addView(
				titleView,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		// setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
		// check.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
	}
	
	/**
	 * Decodes the drawable with the given resource id and, when step is true, passes it through
	 * ImageColorUtils.getAlphaBitmap with the theme color.
	 */
	private Bitmap imageAddColor(int bitmap,boolean step) {
		Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),bitmap);
		if (step) {
			bitmap2 = ImageColorUtils.getAlphaBitmap(bitmap2,
					color);
		}
		return bitmap2;
	}

	/**
	 * Called once from the delayed task in init, after the current page exists, because
	 * loadPicBottom indexes into fragments.
	 */
	private void initBottomBar() {
		// 初始化底部栏
		mAbBottomBar = this.getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}

	View bottomView;
	ColorStateList csl;

	/**
	 * Rebuilds the whole bottom bar on each call and resets the current page to nothing selected,
	 * so after an import or a page switch the bar shows "0/0" and the select-all label.
	 */
	private void loadPicBottom(boolean flag) {
		bottomView = mInflater.inflate(R.layout.bottom_bar_albums, null);
		XmlResourceParser xrp = getResources().getXml(R.drawable.text_color_selector_import);
        try {
            // The color list is parsed again from the XML selector on every rebuild; a parse error
            // is only printed.
            csl = ColorStateList.createFromXml(getResources(), xrp);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		// The grid's tag is the select-all state: 0 means the next tap selects all, and 1 means it
		// clears.
		myPagerAdapter.fragments[currentFramentItem].mGridView.setTag(0);
		myPagerAdapter.fragments[currentFramentItem].selectMap=new HashMap<>();
		TextView bottom_view_1 = (TextView) bottomView
				.findViewById(R.id.tab_1);
		bottom_view_1.setTextColor(csl);
		bottom_view_1.setText(R.string.quanxuan);
		TextView bottom_view_2 = (TextView) bottomView
				.findViewById(R.id.tab_2);
		bottom_view_2.setTextColor(color);
		bottom_view_2.setText("0/0");
		TextView bottom_view_3 = (TextView) bottomView
				.findViewById(R.id.tab_3);
		bottom_view_3.setTextColor(getResources().getColor(R.color.text_color_import_selected));
		bottom_view_3.setText(R.string.import_v);
		LinearLayout bottom_view_1_layout = (LinearLayout) bottomView
				.findViewById(R.id.tab_1_layout);
		bottom_view_1_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TextView bottom_view_1 = (TextView) bottomView
						.findViewById(R.id.tab_1);
				if(myPagerAdapter.fragments[currentFramentItem]!=null){
					// Toggles the state: from 0 it sets selectAll, tags 1 and shows the fanxuan
					// label, otherwise it reverses all three; selectAll() then applies the flag to
					// the grid's items.
					if ((Integer) myPagerAdapter.fragments[currentFramentItem].mGridView.getTag() == 0) {
						myPagerAdapter.fragments[currentFramentItem].listImgItemAdaper.selectAll=true;
						myPagerAdapter.fragments[currentFramentItem].mGridView.setTag(1);
						bottom_view_1.setText(R.string.fanxuan);
					} else {
						myPagerAdapter.fragments[currentFramentItem].listImgItemAdaper.selectAll=false;
						myPagerAdapter.fragments[currentFramentItem].mGridView.setTag(0);
						bottom_view_1.setText(R.string.quanxuan);
					}
					myPagerAdapter.fragments[currentFramentItem].listImgItemAdaper.selectAll();
				}
			}
		});
		LinearLayout bottom_view_3_layout = (LinearLayout) bottomView
				.findViewById(R.id.tab_3_layout);
		bottom_view_3_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts only on a non-empty selection. The map is saved under "select_Map" before
				// selectMap is replaced, so the stored copy holds the user's picks; the page and
				// bar are reset before UploadPicActivity starts.
				if(myPagerAdapter.fragments[currentFramentItem].selectMap.size()>0){
					IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",myPagerAdapter.fragments[currentFramentItem].selectMap);
					
					reLoadBar(1);
					myPagerAdapter.fragments[currentFramentItem].selectMap=new HashMap<>();
					myPagerAdapter.fragments[currentFramentItem].loadFragment();
					loadPicBottom(false);
					Intent intent = new Intent();
					intent.setClass(SelectPicActivity.this, UploadPicActivity.class);
					startActivity(intent);
				}
			}
		});
		mAbBottomBar.setBottomView(bottomView);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the now-playing strip on each resume; it only reappears when the receiver gets a
		// MUSIC_CURRENT broadcast with an existing file.
		play_music_layout.setVisibility(View.GONE);
	}
	private void init() {
		// Three actions are registered, but PlayerReceiver reacts only to MUSIC_CURRENT.
		playerReceiver = new PlayerReceiver();
		//动态注册BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		filter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, filter);
		play_music_layout=(LinearLayout) findViewById(R.id.play_music_layout);
		
		play_music_icon_layout=(RelativeLayout) findViewById(R.id.play_music_icon_layout);
		// Tapping the icon or the name opens PlayMusicActivity the same way, with isfromPlay set
		// to true.
		play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelectPicActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		
		play_name_layout=(RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SelectPicActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name=(TextView) findViewById(R.id.play_name);
		close_Btn_layout=(RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Stops PlayerService and hides the strip at once rather than waiting for a
				// broadcast.
				Intent intent = new Intent(SelectPicActivity.this,
						PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
		tabs=(PagerSlidingTabStrip)findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setBackgroundColor(color);
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// A page restored with the activity is selected before the pager has created it; the
				// delayed first load below loads it then.
				if (myPagerAdapter.fragments[position] == null) {
					currentFramentItem = position;
					return;
				}
				// The page being left loses its selection before the index moves. Swiping from 0
				// to 2 clears fragments[0].selectMap, sets the index to 2, loads fragments[2] and
				// rebuilds the bar at "0/0".
				myPagerAdapter.fragments[currentFramentItem].selectMap=new HashMap<>();
				currentFramentItem = position;
				myPagerAdapter.fragments[currentFramentItem].loadFragment();
				reLoadBar(1);
				loadPicBottom(false);
			}
		});
		final Handler handler=new Handler();
		// fragments[] is filled only in instantiateItem, which the ViewPager calls when it populates its
		// pages, not inside setAdapter. The task retries every 100 ms until the slot exists before
		// loadFragment and initBottomBar index into it.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Stops retrying once the fragment manager is destroyed, so the task does not
				// touch a finished activity.
				if (getSupportFragmentManager().isDestroyed()) {
					return;
				}
				if (myPagerAdapter.fragments[currentFramentItem] == null) {
					handler.postDelayed(this, 100);
					return;
				}
				myPagerAdapter.fragments[currentFramentItem].loadFragment();
				//初始化底部菜单
				initBottomBar();
			}
		}, 100);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
		// Any request code with RESULT_OK resets the current page and the bottom bar, the same
		// steps the import button takes.
		if (resultCode == RESULT_OK) {
			reLoadBar(1);
			myPagerAdapter.fragments[currentFramentItem].selectMap=new HashMap<>();
			myPagerAdapter.fragments[currentFramentItem].loadFragment();
			loadPicBottom(false);
			
		}
	}  
	private void reLoadBar(int position) {
	}
	/**
	 * Lists menu items and highlights the row whose position equals the int stored under
	 * "sort_type".
	 */
	public class ListPopAdapter extends BaseAdapter {
		private Context context;// 运行上下文
		private List<AbMenuItem> list; // 信息集合
		private int itemResource;// 资源

		public ListPopAdapter(Context context, List<AbMenuItem> list,
				int itemResource) {
			this.context = context;
			this.list = list;
			this.itemResource = itemResource;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is offered; recycled rows reuse the
			// holder kept in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						itemResource, null);
				holder = new ViewHolder();
				holder.itemText = (TextView) convertView
						.findViewById(R.id.pop_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AbMenuItem item = list.get(position);
			holder.itemText.setText(item.getText());
			// The preference is read again for every row, so a changed sort type shows the next
			// time the list redraws.
			if (position == IDataSharedUtil.getInt(context, "sort_type")) {
				holder.itemText.setTextColor(Color.rgb(0, 255, 127));
			} else {
				holder.itemText.setTextColor(Color.BLACK);
			}
			return convertView;
		}

		class ViewHolder {
			TextView itemText;
		}
	}
	/**
	 * Backs the three pages; fragments has one slot per title, and a slot is null until the pager
	 * creates that page.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter{
		String[] title = { getString(R.string.all), getString(R.string.pic),getString(R.string.video)};
		SelectImageFragment[] fragments = new SelectImageFragment[title.length];
		 public MyPagerAdapter(FragmentManager fm) {
		            super(fm);
		 }
		 @Override
		 public Fragment getItem(int position) {             
			 // Each page gets purl and its own position, which is the same index used in
			 // fragments.
			 fragments[position] = new SelectImageFragment(purl,position);
			 return fragments[position];
		 }
		 @Override
		 public Object instantiateItem(ViewGroup container, int position) {
			 // Restored fragments are returned here without getItem, so the slot is set from the result.
			 fragments[position] = (SelectImageFragment) super.instantiateItem(container, position);
			 return fragments[position];
		 }
		 @Override
		 public int getCount() {
			 return title.length;
		 }
		 @Override
		 public CharSequence getPageTitle(int position) {
			 return title[position];
		 }  
	}
	public class PlayerReceiver extends BroadcastReceiver {
 
		@Override
		public void onReceive(Context context, Intent intent) {
 
			// Shows the strip only if the broadcast carries a path to a file that exists, and uses
			// the file's name as the label.
			if (intent.getAction().equals("com.wwj.action.MUSIC_CURRENT")) {
			String	path = intent.getStringExtra("path");
				if (path != null) {
					File file=new File(path);
					if(file.exists()){
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(file.getName());
					}
				}
			}
		}
 
	}
}
