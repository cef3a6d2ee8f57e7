/*
 * Runs the screen that lists videos on one pager page and the user's collected videos on a second,
 * with a title bar, a bottom action bar and a now-playing strip. The pager creates the two
 * fragments, and every title, bottom-bar and result handler reads them through myPagerAdapter,
 * choosing between them by currentFramentItem. reLoadBar switches selection mode on or off for the
 * visible page and then rebuilds the bottom bar through loadPicBottom. Messages posted to the
 * public handler refresh the title's selected count and turn the selection buttons on or off. A
 * broadcast receiver, registered in init and unregistered in onDestroy, shows the playing track's
 * name.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.fragment.VideoCollectionFragment;
import com.pritatec.idataair.fragment.VideoFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds on AbActivity, which supplies the inherited title bar, bottom bar and content-view
 * helpers this screen fills in.
 */
public class VideoActivity extends AbActivity{
	
	/**
	 * Registered in init and unregistered in onDestroy; it only updates the now-playing views.
	 */
	private PlayerReceiver playerReceiver;
    
    RelativeLayout play_music_icon_layout;
    
    RelativeLayout play_name_layout;
    
    /**
     * Row holding the now-playing controls; onResume hides it, and it is shown again only when the
     * receiver gets a current-track broadcast with a path.
     */
    LinearLayout play_music_layout;
    
    TextView play_name;
    
    RelativeLayout close_Btn_layout;
	
	/**
	 * Replaced wholesale by loadPicBottom each time the bar is rebuilt.
	 */
	private AbBottomBar mAbBottomBar = null;
	
	/**
	 * Created in init; the fragment fields it holds stay null until the pager instantiates each
	 * page.
	 */
	MyPagerAdapter myPagerAdapter;
	
	ViewPager viewPager;
	
	PagerSlidingTabStrip tabs;
	
	/**
	 * Root of the custom title; reLoadBar, the handler and the fragments' checkAll calls all
	 * update it in place.
	 */
	private View titleView;
	
	/**
	 * Mirrors the pager's selected page, 0 for videos and 1 for collections, and decides which
	 * fragment every handler acts on.
	 */
	private int currentFramentItem = 0;	
	
	/**
	 * Theme color for the status bar, navigation bar, tab strip and active icons; it must be set
	 * before any of those are built.
	 */
	public int color;
	
	/**
	 * True while selection mode is on; the handler and loadPicBottom read it to pick the title
	 * text and which bottom bar to inflate.
	 */
	public boolean hasSelect = false;
	
	/**
	 * String resource shown in the title's middle whenever selection mode is off.
	 */
	private int midStr;
	
	/**
	 * Order matters: color is read before the bars are built because both tint with it, and both
	 * bars are built before init creates the pager. The first bottom bar is the sort bar, which
	 * dereferences myPagerAdapter only inside its popup click, so building it before the adapter
	 * exists is fine.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		color = getResources().getColor(R.color.text_color_video);
		setAbContentView(R.layout.page_main_activity);
		initTitleBar();
		initBottomBar();
		init();
	}
	
    /**
     * 实例化TitleBar
     */
    private void initTitleBar(){
        // Clears whatever the base title bar holds so that only the custom title view is shown.
        AbTitleBar mAbTitleBar = this.getTitleBar();
        mAbTitleBar.removeAllViews();
		midStr = R.string.video;
		// The first listener serves the left control and the second the right one; the right
		// button's tag is toggled between 0 and 1 by reLoadBar, so the same listener starts or
		// cancels selection.
		titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.internal_storage),
				getText(R.string.video), getText(R.string.select), R.drawable.text_color_selector_video, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tag of 0 closes the screen; any other tag means selection mode is on,
						// and the left control then asks the current page's fragment to check all
						// rows.
						if ((Integer) v.getTag() == 0) {
							finish();
						} else {
							if (currentFramentItem == 0) {
								myPagerAdapter.fragment1.checkAll(titleView);
							} else if (currentFramentItem == 1) {
								myPagerAdapter.fragment2.checkAll(titleView);
							}
						}
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the right button's current tag: 0 enters selection mode, 1 leaves
						// it.
						int tag = (Integer) v.getTag();
						reLoadBar(tag);
					}
				});
        mAbTitleBar.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// setStatusBarColor and setNavigationBarColor exist only from API 21, so older devices
		// keep the default bar colors.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			//设置状态栏
			window.setStatusBarColor(color);
			//设置导航栏
			window.setNavigationBarColor(color);
		}
    }
	
	
	/**
	 * Turns selection mode on when tag is 0 and off for any other value, updating both the
	 * activity's and the current fragment's hasSelect, the title texts and the right button's tag.
	 * It always ends by rebuilding the bottom bar with inactive buttons, so the actions stay
	 * disabled until a handler message 100 turns them on.
	 */
	private void reLoadBar(int tag) {
		// Both counts stay 0 while the fragment's adapter is null, so the title reads "0/0" until
		// the list has loaded.
		int selectCount = 0;
		int allCount = 0;
		if (currentFramentItem == 0) {
			if (myPagerAdapter.fragment1.myAdapter != null) {
				selectCount = myPagerAdapter.fragment1.selectMap.size();
				allCount = myPagerAdapter.fragment1.myAdapter.getCount();
			}
		} else if (currentFramentItem == 1) {
			if (myPagerAdapter.fragment2.myAdapter != null) {
				selectCount = myPagerAdapter.fragment2.selectMap.size();
				allCount = myPagerAdapter.fragment2.myAdapter.getCount();
			}
		}
		View rightBtn = titleView.findViewById(R.id.title_right_layout);
		// Entering selection: with 3 rows selected out of 12 the title middle reads "3/12", the
		// left control shows the quanxuan text, and the right button is re-tagged 1 so its next
		// click cancels.
		if (tag == 0) {
			//开始选择
			hasSelect = true;
			TitleViewUtils.getinstances().updateMidView(titleView, selectCount + "/" + allCount);
			TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
			((TextView) rightBtn.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
			// This tag is what the right-button listener passes back into reLoadBar on the next
			// click.
			rightBtn.setTag(1);
			if (currentFramentItem == 0) {
				myPagerAdapter.fragment1.hasSelect = true;
				if (myPagerAdapter.fragment1.myAdapter != null) {
					myPagerAdapter.fragment1.myAdapter.select();
				}
			} else if (currentFramentItem == 1) {
				myPagerAdapter.fragment2.hasSelect = true;
				if (myPagerAdapter.fragment2.myAdapter != null) {
					myPagerAdapter.fragment2.myAdapter.select();
				}
			}
		} else {
			// Leaving selection: the fragment's flag is cleared first, then its adapter is
			// refreshed and selectAll is forced false before selectAll() runs, so the all-selected
			// state ends unset.
			hasSelect = false;
			if (currentFramentItem == 0) {
				myPagerAdapter.fragment1.hasSelect = false;
                myPagerAdapter.fragment1.mListView.setTag(0);
				if (myPagerAdapter.fragment1.myAdapter != null) {
					myPagerAdapter.fragment1.myAdapter.select();
					myPagerAdapter.fragment1.myAdapter.selectAll = false;
					myPagerAdapter.fragment1.myAdapter.selectAll();
				}
			} else if (currentFramentItem == 1) {
				myPagerAdapter.fragment2.hasSelect = false;
                myPagerAdapter.fragment2.mListView.setTag(0);
				if (myPagerAdapter.fragment2.myAdapter != null) {
					myPagerAdapter.fragment2.myAdapter.select();
					myPagerAdapter.fragment2.myAdapter.selectAll = false;
					myPagerAdapter.fragment2.myAdapter.selectAll();
				}
			}
			// Restores the normal title text and left label, and re-tags the right button 0 so its
			// next click starts selection again.
			TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.internal_storage));
			((TextView) rightBtn.findViewById(R.id.title_right_text)).setText(R.string.select);
			rightBtn.setTag(0);
		}
		// Always builds the bar with inactive buttons; when hasSelect is now false this gives the
		// sort bar instead, since loadPicBottom ignores canClick on that path.
		loadPicBottom(false);
	}
	
    /**
     * 初始化底部导航条
     */
    private void initBottomBar(){

        // The bottom bar is hidden by default in the base activity, so it is made visible before
        // its first content is set.
        mAbBottomBar = this.getBottomBar();
        mAbBottomBar.setVisibility(View.VISIBLE);
        // currentFramentItem is 0 and hasSelect is false here, so this builds the video page's
        // sort bar.
        loadPicBottom(false);
    }

    /**
     * Posted to from outside this class; every message refreshes the title's middle text first,
     * and only what values 100 and 101 also rebuild the bottom bar.
     */
    public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Counts fall back to 0/0 when the visible fragment's adapter has not been created
			// yet.
			int selectCount = 0;
			int allCount = 0;
			if (currentFramentItem == 0) {
				if (myPagerAdapter.fragment1.myAdapter != null) {
					selectCount = myPagerAdapter.fragment1.selectMap.size();
					allCount = myPagerAdapter.fragment1.myAdapter.getCount();
				}
			} else if (currentFramentItem == 1) {
				if (myPagerAdapter.fragment2.myAdapter != null) {
				selectCount = myPagerAdapter.fragment2.selectMap.size();
				allCount = myPagerAdapter.fragment2.myAdapter.getCount();
				}
			}
			
			// In selection mode the middle shows "selected/total", for example "2/7"; otherwise
			// the plain title string from midStr.
			if (hasSelect) {
				TitleViewUtils.getinstances().updateMidView(titleView, selectCount + "/" + allCount);
			}else{
				TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			}
			super.handleMessage(msg);
			if(msg!=null){
				// 100 rebuilds the bar with tinted, clickable buttons; 101 rebuilds it with plain
				// icons and no click listeners. Any other value only refreshes the title.
				switch(msg.what){
					case 100://显示
						loadPicBottom(true);
						break;
					case 101://不显示
						loadPicBottom(false);
						break;
				}
			}			
		}
	}; 
    
	/**
	 * Decodes the icon resource and, when canClick is true, runs it through
	 * ImageColorUtils.getAlphaBitmap with the theme color; inactive buttons keep the untinted
	 * bitmap, which is how disabled actions look different.
	 */
	private Bitmap imageAddColor(int RId, boolean canClick) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                RId);
		if (canClick) {
			return ImageColorUtils.getAlphaBitmap(bitmap, color);
		}else {
			return bitmap;
        }
	}
    
    /**
     * 加载底部
     */
    private void loadPicBottom(boolean canClick){
    	// Builds a new bottom view on every call and replaces the old one. In selection mode it is
    	// the six-button action bar for the visible page; otherwise it is the sort bar with its
    	// drop-down menu. Click listeners on the action buttons are attached only when canClick is
    	// true, so the inactive bar has icons but does nothing when tapped.
    	if (currentFramentItem == 0) {
			if (hasSelect) {
				View mView = mInflater.inflate(R.layout.bottom_bar_selected,
						null);
				ImageButton collectionBtn = (ImageButton) mView.findViewById(R.id.tab_1);
				collectionBtn.setImageBitmap(imageAddColor(R.drawable.collection, canClick));

				ImageButton fzmove = (ImageButton) mView.findViewById(R.id.tab_2);
				fzmove.setImageBitmap(imageAddColor(R.drawable.openin_icon, canClick));

				ImageButton signBtn = (ImageButton) mView.findViewById(R.id.tab_3);
				signBtn.setImageBitmap(imageAddColor(R.drawable.fz_icon, canClick));

				ImageButton shareBtn = (ImageButton) mView.findViewById(R.id.tab_4);
				shareBtn.setImageBitmap(imageAddColor(R.drawable.share_icon, canClick));

				ImageButton ysBtn = (ImageButton) mView.findViewById(R.id.tab_5);
				ysBtn.setImageBitmap(imageAddColor(R.drawable.ys_icon, canClick));

				ImageButton scBtn = (ImageButton) mView.findViewById(R.id.tab_6);
				scBtn.setImageBitmap(imageAddColor(R.drawable.sc_icon, canClick));
				// Every action below reads fragment1.selectMap at click time, so it acts on the
				// selection as it stands when the button is pressed, not when the bar was built.
				if (canClick) {
					collectionBtn
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // The collection is a HashMap stored under "video_coll_key"; when
                            // nothing has been saved yet a new empty map is started.
                            Object object = IDataSharedUtil.readObject(getApplicationContext(), "video_coll_key");
                            HashMap<String, MyFile> videoCollectionMap;
                            if (object == null) {
                                videoCollectionMap = new HashMap<>();
                            } else {
                                videoCollectionMap = (HashMap<String, MyFile>) object;
                            }
                            // Entries are keyed by each file's getUrl(), so adding a file that is
                            // already collected overwrites its entry instead of duplicating it.
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                videoCollectionMap.put(myPagerAdapter.fragment1.selectMap.get(key).getUrl(),
                                        (MyFile) myPagerAdapter.fragment1.selectMap.get(key));
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "video_coll_key", videoCollectionMap);
							// Leaves selection mode after saving; the video page itself is not
							// reloaded because adding to the collection does not change its rows.
							reLoadBar(1);
						}
					});
					fzmove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds the labels for the move-to dialog. The list shown and mList
							// are tied by index: row i maps to mList.get(i), and any row at or
							// past mList.size() means the remote "/webdav/" target.
							final StorageList mStorageList = new StorageList(VideoActivity.this);
							List<String> mList = mStorageList.getSdCardArray();
                            String[] lists;
                            // When SelfDefineApplication's mac is non-null an extra
                            // external-storage row is offered. With two local paths the dialog
                            // shows three rows, phone, SD card and external storage, and row 2
                            // opens "/webdav/".
                            if(SelfDefineApplication.getInstance().mac != null) {
                                if(mList.size() > 1) {
                                    lists = new String[mList.size() + 1];
                                    for(int i = 0; i < mList.size(); i ++) {
                                        // Row 0 is labelled as the phone, row 1 as the SD card,
                                        // and later rows as the SD card string followed by i - 1,
                                        // so row 2 reads as the SD card string plus "1". Each
                                        // label carries the free space of that path.
                                        if( i == 0) {
                                            lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else {
                                            lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        }
                                    }
                                    // The extra last row shows the free size held in
                                    // SelfDefineApplication's availablelength rather than a size
                                    // measured from a path.
                                    lists[mList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    // With at most one local path there are exactly two rows. If
                                    // mList holds one path, row 0 opens it and row 1 opens
                                    // "/webdav/"; if mList is empty, 0 >= 0 holds, so both rows
                                    // open "/webdav/".
                                    lists = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")",
                                            getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                // Without the extra target there is exactly one row per local
                                // path; an empty mList gives an empty dialog.
                                lists = new String[mList.size()];
                                for(int i = 0; i < mList.size(); i ++) {
                                    if( i == 0) {
                                        lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else {
                                        lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    }
                                }
                            }

							LayoutInflater mInflater = LayoutInflater.from(VideoActivity.this);
							View dialogView = mInflater.inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit
									, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
							TextView title = (TextView) dialogView.findViewById(R.id.title);
							title.setText(R.string.move_to);

							ListView mListView = (ListView) dialogView.findViewById(R.id.list);
							// The rows are the labels built above; the click index i is what maps
							// back to mList or to the remote target.
							ArrayAdapter arrayAdapter = new ArrayAdapter(VideoActivity.this, R.layout.dialog_list_item_1, lists);
							mListView.setAdapter(arrayAdapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
									// The dialog is closed before leaving so it is not still on
									// screen when this activity comes back.
									AbDialogUtil.removeDialog(VideoActivity.this);
									Intent intent = new Intent();
									intent.setClass(VideoActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 1);
                                    // urlType is 1 for the remote row and 0 for a local one, using
                                    // the same i >= mList.size() test as parentUrl so the two
                                    // always agree.
                                    intent.putExtra("urlType", i >= mList.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", i >= mList.size() ? "/webdav/" : mList.get(i));
									// The selection travels through shared storage under
									// "select_Map" rather than in the intent, and it is written
									// before reLoadBar resets the fragment's selection state.
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									// Selection mode is left right away; onActivityResult reloads
									// the page if the other screen returns RESULT_OK.
									reLoadBar(1);
								}
							});

						}
					});

					// Same target list and index mapping as the move dialog, but titled copy_to
					// and started with type 2 instead of 1.
					signBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final StorageList mStorageList = new StorageList(VideoActivity.this);
							List<String> mList = mStorageList.getSdCardArray();
                            String[] lists;
                            if(SelfDefineApplication.getInstance().mac != null) {
                                if(mList.size() > 1) {
                                    lists = new String[mList.size() + 1];
                                    for(int i = 0; i < mList.size(); i ++) {
                                        if( i == 0) {
                                            lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else {
                                            lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        }
                                    }
                                    lists[mList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    lists = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")",
                                            getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                lists = new String[mList.size()];
                                for(int i = 0; i < mList.size(); i ++) {
                                    if( i == 0) {
                                        lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else {
                                        lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    }
                                }
                            }

							LayoutInflater mInflater = LayoutInflater.from(VideoActivity.this);
							View dialogView = mInflater.inflate(R.layout.dialog_button_listview, null);
							AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit
									, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
										}
									});
							TextView title = (TextView) dialogView.findViewById(R.id.title);
							title.setText(R.string.copy_to);

							ListView mListView = (ListView) dialogView.findViewById(R.id.list);
							ArrayAdapter arrayAdapter = new ArrayAdapter(VideoActivity.this, R.layout.dialog_list_item_1, lists);
							mListView.setAdapter(arrayAdapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
									AbDialogUtil.removeDialog(VideoActivity.this);
									Intent intent = new Intent();
									intent.setClass(VideoActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", i >= mList.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", i >= mList.size() ? "/webdav/" : mList.get(i));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}
							});

						}
					});

					shareBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
                            String title = getString(R.string.share);
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (String key : myPagerAdapter.fragment1.selectMap.keySet()) {
                                uris.add(Uri.fromFile(new File(myPagerAdapter.fragment1.selectMap.get(key).getUrl())));
                            }
                            FileUtils.shareFile(VideoActivity.this, uris, "video/*", title);
						}
					});

					ysBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Uses the inherited mInflater field, unlike the list dialogs above,
							// which create a local LayoutInflater.
							View dialogView = mInflater.inflate(R.layout.dialog_text_button,
									null);
							AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);

							Button left_btn = (Button) dialogView.findViewById(R.id.left_btn);
							Button right_btn = (Button) dialogView.findViewById(R.id.right_btn);

							TextView title = (TextView) dialogView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText editText = (EditText) dialogView.findViewById(R.id.folder_name);

							right_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// The dialog closes on every press of the right button, so an
									// empty name dismisses it with no message and nothing is
									// written.
									AbDialogUtil.removeDialog(VideoActivity.this);
									Editable editable = editText.getEditableText();
									if (editable != null && !"".equals(editable.toString())) {
										String zipName = getString(R.string.zip);
										// Target is "<external storage>/<zip folder>/<name>.zip";
										// a name of "clips" gives a file called clips.zip inside
										// the folder named by R.string.zip, which createDir is
										// asked to create first.
										String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
										FileUtils.createDir(filePath, zipName);
										File mFile = new File(filePath + File.separator + zipName + File.separator + editable.toString() + ".zip");
										// An archive with the same name is never overwritten; the
										// user only gets a toast and the selection stays active.
										if (mFile.exists()) {
											AbToastUtil.showToast(VideoActivity.this, R.string.createfileexists);
										}else {
											// The task receives the live selectMap and the target
											// file; its callback leaves selection mode once the
											// task reports it is done.
											ZipTask mZipTask = new ZipTask(VideoActivity.this, myPagerAdapter.fragment1.selectMap, mFile, 0, new AsyncTaskCallback() {
												@Override
												public void LastCallback() {
													reLoadBar(1);
												}
											});
											mZipTask.execute();
										}
									}
								}
							});

							left_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(VideoActivity.this);
								}
							});
						}
					});

					// Deletion only starts after the positive button of the confirmation dialog;
					// the negative button does nothing, leaving selection active.
					scBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//删除
							AbDialogUtil.showAlertDialog(VideoActivity.this, getString(R.string.delete),
									getString(R.string.sfshanchu) + "？",
									new AbAlertDialogFragment.AbDialogOnClickListener(){

										@Override
										public void onNegativeClick(){
										}

										@Override
										public void onPositiveClick() {
											// When the task finishes, selection mode is left first
											// and then the video list is reloaded so deleted files
											// disappear from it.
											DeleteFileTask mDeleteFileTask = new DeleteFileTask(VideoActivity.this, myPagerAdapter.fragment1.selectMap, false, new AsyncTaskCallback() {
												@Override
												public void LastCallback() {
													reLoadBar(1);
													myPagerAdapter.fragment1.loadFragment();
												}
											});
											mDeleteFileTask.execute();
										}
									});
						}
					});

				}
				mAbBottomBar.setBottomView(mView);
			}else {
				// Normal mode: only a sort button, always tinted, whose drop-down menu picks the
				// order for the video page.
				View mView = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton sortBtn = (ImageButton) mView.findViewById(R.id.sortBtn);
				sortBtn.setImageBitmap(imageAddColor(R.drawable.sort,true));
				mAbBottomBar.setBottomView(mView);
				// The popup list is built fresh with each bar, so its highlighted row always
				// matches the stored sort type at build time.
				View mListPopView = mInflater.inflate(R.layout.list_pop, null);
				ListView popListView = (ListView) mListPopView.findViewById(R.id.pop_list);
				List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
                // 文件类型排序
				menuList.add(new AbMenuItem(getString(R.string.filetype)));

                // 文件大小排序
                menuList.add(new AbMenuItem(getString(R.string.filesize)));

                // 文件名排序
				menuList.add(new AbMenuItem(getString(R.string.filename)));

                // 文件日期排序
				menuList.add(new AbMenuItem(getString(R.string.filedate)));

				// Menu positions are saved as the sort type: 0 file type, 1 file size, 2 file
				// name, 3 file date, in the order the items were added.
				ListPopAdapter listPopAdapter = new ListPopAdapter(this,menuList,R.layout.item2_list_pop);
				popListView.setAdapter(listPopAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
                        // The chosen position is saved under "sort_type", the popup is dismissed,
                        // and the video page reloads so the new order is applied.
                        IDataSharedUtil.putInt(getApplication(), "sort_type", position);
						mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment1.loadFragment();
					}
				});
				// Ties the popup to the sort button so tapping it opens the menu.
				mAbBottomBar.setDropDown(sortBtn, mListPopView);
			}
    	} else if (currentFramentItem == 1){
    		// Collections page: the same six buttons as the video page, but the first one removes
    		// from the collection and all actions read fragment2.selectMap.
    		if (hasSelect) {
				View mView = mInflater.inflate(R.layout.bottom_bar_selected,
						null);
				ImageButton collectionBtn = (ImageButton) mView.findViewById(R.id.tab_1);
				// Uses the recollection icon because on this page the first button removes entries
				// instead of adding them.
				collectionBtn.setImageBitmap(imageAddColor(R.drawable.recollection, canClick));

				ImageButton fzmove = (ImageButton) mView.findViewById(R.id.tab_2);
				fzmove.setImageBitmap(imageAddColor(R.drawable.openin_icon, canClick));

				ImageButton signBtn = (ImageButton) mView.findViewById(R.id.tab_3);
				signBtn.setImageBitmap(imageAddColor(R.drawable.fz_icon, canClick));

				ImageButton shareBtn = (ImageButton) mView.findViewById(R.id.tab_4);
				shareBtn.setImageBitmap(imageAddColor(R.drawable.share_icon, canClick));

				ImageButton ysBtn = (ImageButton) mView.findViewById(R.id.tab_5);
				ysBtn.setImageBitmap(imageAddColor(R.drawable.ys_icon, canClick));

				ImageButton scBtn = (ImageButton) mView.findViewById(R.id.tab_6);
				scBtn.setImageBitmap(imageAddColor(R.drawable.sc_icon, canClick));
				if (canClick) {
					collectionBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // Same stored map as the add path; if nothing has been saved yet an
                            // empty map is used, so the removal below changes nothing.
                            Object object = IDataSharedUtil.readObject(getApplicationContext(), "video_coll_key");
                            HashMap<String, MyFile> videoCollectionMap;
                            if (object == null) {
                                videoCollectionMap = new HashMap<>();
                            } else {
                                videoCollectionMap = (HashMap<String, MyFile>) object;
                            }
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                // Entries are removed by file URL, the same key the add path uses,
                                // so a file's entry is found regardless of where it was selected.
                                videoCollectionMap.remove(myPagerAdapter.fragment2.selectMap.get(key).getUrl());
                            }
                            IDataSharedUtil.saveObject(getApplicationContext(), "video_coll_key", videoCollectionMap);
                            reLoadBar(1);
                            // This page lists the collection itself, so it is reloaded after
                            // saving to drop the removed rows.
                            myPagerAdapter.fragment2.loadFragment();
						}
					});
					// Same target rows and index mapping as the video page's move dialog, started
					// with type 1 and with fragment2's selection saved under "select_Map".
					fzmove.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            final StorageList mStorageList = new StorageList(VideoActivity.this);
                            List<String> mList = mStorageList.getSdCardArray();
                            String[] lists;
                            if(SelfDefineApplication.getInstance().mac != null) {
                                if(mList.size() > 1) {
                                    lists = new String[mList.size() + 1];
                                    for(int i = 0; i < mList.size(); i ++) {
                                        if( i == 0) {
                                            lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else {
                                            lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        }
                                    }
                                    lists[mList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    lists = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")",
                                            getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                lists = new String[mList.size()];
                                for(int i = 0; i < mList.size(); i ++) {
                                    if( i == 0) {
                                        lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else {
                                        lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    }
                                }
                            }

                            LayoutInflater mInflater = LayoutInflater.from(VideoActivity.this);
                            View dialogView = mInflater.inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
                                    R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit
                                    , new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                            TextView title = (TextView) dialogView.findViewById(R.id.title);
                            title.setText(R.string.move_to);

                            ListView mListView = (ListView) dialogView.findViewById(R.id.list);
                            ArrayAdapter arrayAdapter = new ArrayAdapter(VideoActivity.this, R.layout.dialog_list_item_1, lists);
                            mListView.setAdapter(arrayAdapter);
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
                                    AbDialogUtil.removeDialog(VideoActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(VideoActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 1);
                                    intent.putExtra("urlType", i >= mList.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", i >= mList.size() ? "/webdav/" : mList.get(i));
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });

                        }
					});

					// Copy counterpart for the collections page: type 2, titled copy_to, saving
					// fragment2's selection.
					signBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            final StorageList mStorageList = new StorageList(VideoActivity.this);
                            List<String> mList = mStorageList.getSdCardArray();
                            String[] lists;
                            if(SelfDefineApplication.getInstance().mac != null) {
                                if(mList.size() > 1) {
                                    lists = new String[mList.size() + 1];
                                    for(int i = 0; i < mList.size(); i ++) {
                                        if( i == 0) {
                                            lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else if (i == 1) {
                                            lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        } else {
                                            lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                        }
                                    }
                                    lists[mList.size()] = getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")";
                                } else {
                                    lists = new String[]{getString(R.string.internal_storage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize()) + ")",
                                            getString(R.string.external_torage) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(SelfDefineApplication.getInstance().availablelength) + ")"};
                                }
                            } else {
                                lists = new String[mList.size()];
                                for(int i = 0; i < mList.size(); i ++) {
                                    if( i == 0) {
                                        lists[i] = getString(R.string.phone) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else if (i == 1) {
                                        lists[i] =getString(R.string.sd_card) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    } else {
                                        lists[i] =getString(R.string.sd_card) + (i - 1) + "(" + getString(R.string.available) + "：" + FileInfoUtils.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize(new File(mList.get(i)))) + ")";
                                    }
                                }
                            }

                            LayoutInflater mInflater = LayoutInflater.from(VideoActivity.this);
                            View dialogView = mInflater.inflate(R.layout.dialog_button_listview, null);
                            AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
                                    R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit
                                    , new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    });
                            TextView title = (TextView) dialogView.findViewById(R.id.title);
                            title.setText(R.string.copy_to);

                            ListView mListView = (ListView) dialogView.findViewById(R.id.list);
                            ArrayAdapter arrayAdapter = new ArrayAdapter(VideoActivity.this, R.layout.dialog_list_item_1, lists);
                            mListView.setAdapter(arrayAdapter);
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View view, int i, long l) {
                                    AbDialogUtil.removeDialog(VideoActivity.this);
                                    Intent intent = new Intent();
                                    intent.setClass(VideoActivity.this, FileListActivity.class);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("urlType", i >= mList.size() ? 1 : 0);
                                    intent.putExtra("parentUrl", i >= mList.size() ? "/webdav/" : mList.get(i));
                                    IDataSharedUtil.saveObject(getApplicationContext(), "select_Map", myPagerAdapter.fragment2.selectMap);
                                    startActivityForResult(intent, 0);
                                    reLoadBar(1);
                                }
                            });

                        }
					});

					shareBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						    String title = getString(R.string.share);
                            ArrayList<Uri> uris = new ArrayList<Uri>();
                            for (String key : myPagerAdapter.fragment2.selectMap.keySet()) {
                                uris.add(Uri.fromFile(new File(myPagerAdapter.fragment2.selectMap.get(key).getUrl())));
                            }
                            FileUtils.shareFile(VideoActivity.this, uris, "video/*", title);
						}
					});

					// Archives the collected selection under the same path rule as the video page;
					// an empty name closes the dialog and an existing file only shows a toast.
					ysBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							View dialogView = mInflater.inflate(R.layout.dialog_text_button,
									null);
							AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);

							Button left_btn = (Button) dialogView.findViewById(R.id.left_btn);
							Button right_btn = (Button) dialogView.findViewById(R.id.right_btn);

							TextView title = (TextView) dialogView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText editText = (EditText) dialogView.findViewById(R.id.folder_name);

							right_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									AbDialogUtil.removeDialog(VideoActivity.this);
									Editable editable = editText.getEditableText();
									if (editable != null && !"".equals(editable.toString())) {
										String zipName = getString(R.string.zip);
										String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
										FileUtils.createDir(filePath, zipName);
										File mFile = new File(filePath + File.separator + zipName + File.separator + editable.toString() + ".zip");
										if (mFile.exists()) {
											AbToastUtil.showToast(VideoActivity.this, R.string.createfileexists);
										}else {
											ZipTask mZipTask = new ZipTask(VideoActivity.this, myPagerAdapter.fragment2.selectMap, mFile, 0, new AsyncTaskCallback() {
												@Override
												public void LastCallback() {
													reLoadBar(1);
												}
											});
											mZipTask.execute();
										}
									}
								}
							});

							left_btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(VideoActivity.this);
								}
							});
						}
					});

					// After confirmation the selected files are deleted; the callback leaves
					// selection mode and reloads the collections page.
					scBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							//删除
							AbDialogUtil.showAlertDialog(VideoActivity.this, getString(R.string.delete),
									getString(R.string.sfshanchu) + "？",
									new AbAlertDialogFragment.AbDialogOnClickListener(){

										@Override
										public void onNegativeClick(){
										}

										@Override
										public void onPositiveClick() {
											DeleteFileTask mDeleteFileTask = new DeleteFileTask(VideoActivity.this, myPagerAdapter.fragment2.selectMap, false, new AsyncTaskCallback() {
												@Override
												public void LastCallback() {
													reLoadBar(1);
													myPagerAdapter.fragment2.loadFragment();
												}
											});
											mDeleteFileTask.execute();
										}
									});
						}
					});
				}
				mAbBottomBar.setBottomView(mView);
			}else {
				// Sort bar for the collections page; it writes the same "sort_type" value as the
				// video page, so the two pages share one sort order.
				View mView = mInflater.inflate(R.layout.bottom_bar_normal, null);
                ImageButton sortBtn = (ImageButton) mView.findViewById(R.id.sortBtn);
				sortBtn.setImageBitmap(imageAddColor(R.drawable.sort,true));
				mAbBottomBar.setBottomView(mView);
				View mListPopView = mInflater.inflate(R.layout.list_pop, null);
				ListView popListView = (ListView) mListPopView.findViewById(R.id.pop_list);
				List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
				// 文件类型排序
                menuList.add(new AbMenuItem(getString(R.string.filetype)));

                // 文件大小排序
				menuList.add(new AbMenuItem(getString(R.string.filesize)));

				// 文件名排序
				menuList.add(new AbMenuItem(getString(R.string.filename)));

				// 文件日期排序
                menuList.add(new AbMenuItem(getString(R.string.filedate)));

				ListPopAdapter listPopAdapter = new ListPopAdapter(this,menuList,R.layout.item2_list_pop);
				popListView.setAdapter(listPopAdapter);
				popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
                        // Saves the position, closes the popup and reloads only the collections
                        // page; the video page picks up the order on its next load.
                        IDataSharedUtil.putInt(VideoActivity.this, "sort_type", position);
						mAbBottomBar.dismissPopupWindow();
                        myPagerAdapter.fragment2.loadFragment();
					}
				});
				mAbBottomBar.setDropDown(sortBtn, mListPopView);
			}
    	}
    }
    
    /**
     * 弹出菜单适配器
     *
     */
    public class ListPopAdapter extends BaseAdapter {
        /**
         * Rows of the sort menu, the context used to inflate rows and read the stored sort type,
         * and the row layout resource.
         */
        private List<AbMenuItem> list;  
        private Context context;
        private int itemResource;

        public ListPopAdapter(Context context,List<AbMenuItem> list,int itemResource) {
            this.context = context;
            this.list = list;
            this.itemResource = itemResource;
        }

        @Override  
        public int getCount() {  
            // Always four here, one per sort option added in loadPicBottom.
            return this.list.size();  
        }  

        @Override  
        public Object getItem(int position) {  
            return this.list.get(position);  
        }  

        @Override  
        public long getItemId(int position) {  
            return position;  
        }  

        /**
         * Reuses the row's ViewHolder when a recycled view is passed in, and reads "sort_type" on
         * every call so the highlighted row follows the latest stored choice.
         */
        @Override  
        public View getView(int position, View convertView, ViewGroup parent) {  
            ViewHolder mHolder;

            if(convertView==null){  
                convertView = LayoutInflater.from(context).inflate(itemResource,null);
                mHolder = new ViewHolder();
                mHolder.itemText=(TextView)convertView.findViewById(R.id.pop_item);
                convertView.setTag(mHolder);  
            }else{  
                mHolder=(ViewHolder)convertView.getTag();  
            }  

            AbMenuItem item = list.get(position);  
            mHolder.itemText.setText(item.getText());
            // The row whose position equals the stored sort type is drawn in Color.rgb(0,255,127);
            // every other row is black.
            if (position == IDataSharedUtil.getInt(context, "sort_type")) {
                mHolder.itemText.setTextColor(Color.rgb(0,255,127));
            } else {
                mHolder.itemText.setTextColor(Color.BLACK);
            }

            return convertView;  
        } 

        class ViewHolder{  
            TextView itemText;  
        }  

    }

    /**
     * The only startActivityForResult calls in this file start FileListActivity, so this reacts to
     * the move and copy screens; requestCode is not checked.
     */
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK selection mode is left and the visible page reloads to show moved or copied
        // files; any other result leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            reLoadBar(1);
            if (currentFramentItem == 0) {
                myPagerAdapter.fragment1.loadFragment();
            } else {
                myPagerAdapter.fragment2.loadFragment();
            }
        }
    }  
    
    /**
     * Two-page adapter. fragment1 and fragment2 are assigned when the pager creates or restores the
     * page for that position, and the activity reads them through these fields.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Null until the pager instantiates the matching page; callers that run earlier must check
         * for null.
         */
        VideoFragment fragment1;
        VideoCollectionFragment fragment2;
        /**
         * Sets both the page count and the tab titles, so adding a page means adding a title here
         * and a case in getItem.
         */
        String[] title = new String[]{getString(R.string.video), getString(R.string.collections)};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Called only when the FragmentManager has no fragment for this position; positions other
		 * than 0 and 1 return null.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				fragment1 = new VideoFragment();
				return fragment1;
			case 1:
				fragment2 = new VideoCollectionFragment();
				return fragment2;
			default:
				return null;
			}
		}

		/**
		 * super may return a fragment the manager already holds, for example after the activity is
		 * recreated, without calling getItem; assigning the result here keeps fragment1 and
		 * fragment2 pointing at the pages actually shown.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				fragment1 = (VideoFragment) item;
			} else if (position == 1) {
				fragment2 = (VideoCollectionFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			return title.length;
		}
		
		/**
		 * Valid only for positions 0 and 1; any other position throws
		 * ArrayIndexOutOfBoundsException.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}
    	
    }

    /**
     * Registers the player receiver, wires the now-playing strip, then creates the pager and tab
     * strip and schedules the first page load.
     */
    private void init(){
        playerReceiver = new PlayerReceiver();
        IntentFilter iFilter = new IntentFilter();
        // Three actions are registered, but onReceive only acts on the current-track one.
        iFilter.addAction("com.wwj.action.UPDATE_ACTION");
        iFilter.addAction("com.wwj.action.MUSIC_CURRENT");
        iFilter.addAction("com.wwj.action.MUSIC_DURATION");
        // Must stay paired with unregisterReceiver in onDestroy.
        registerReceiver(playerReceiver, iFilter);
        play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
        play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
        // Both the icon area and the name area open PlayMusicActivity with "isfromPlay" set to
        // true.
        play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(VideoActivity.this, PlayMusicActivity.class);
                mIntent.putExtra("isfromPlay", true);
                startActivity(mIntent);
            }
        });

        play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
        play_name_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(VideoActivity.this, PlayMusicActivity.class);
                mIntent.putExtra("isfromPlay", true);
                startActivity(mIntent);
            }
        });
        play_name = (TextView) findViewById(R.id.play_name);

        // Stops PlayerService and hides the strip; it reappears only if another current-track
        // broadcast arrives.
        close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
        close_Btn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoActivity.this, PlayerService.class);
                stopService(intent);
                play_music_layout.setVisibility(View.GONE);
            }
        });

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// Uses the support FragmentManager, which is the one that restores the fragments
		// instantiateItem picks up.
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
		
		// The tab strip is bound to the pager and given the theme color as its background.
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setBackgroundColor(color);
		
		// The page-change listener is set on the tab strip, which is bound to the pager above.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentFramentItem = position;
				// A page restored with the activity is selected before the pager has created it; the
				// delayed first load below loads it then.
				if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
					return;
				}
				// Switching pages always leaves selection mode first, so a selection made on one
				// page is never acted on from the other page's bar.
				reLoadBar(1);
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		
		
		// Runs the first load 100 ms later rather than immediately, because fragment1 and
		// fragment2 are only assigned once the pager instantiates its pages. Any page other than 0
		// falls into the collections branch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
                if (currentFramentItem == 0) {
                    myPagerAdapter.fragment1.loadFragment();
                } else {
                    myPagerAdapter.fragment2.loadFragment();
                }
			}
		}, 100);
    }
    
    /**
     * Shows the now-playing strip and the track name when the player reports its current file.
     */
    public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
                String path = intent.getStringExtra("path");
                // A broadcast without a "path" extra is ignored, leaving the strip as it was.
                if (path != null) {
                    play_music_layout.setVisibility(View.VISIBLE);
                    // The name is the part between the last "/" and the last ".", for example
                    // "/sdcard/Movies/clip.mp4" gives "clip". Without a "." after the last "/",
                    // the whole part after the last "/" is used.
                    String title = FileUtils.nameWithoutExtension(path);
                    play_name.setText(title);
                }
            }
		}
	}
    
    /**
     * The strip is hidden on every resume, so it is shown again only after a fresh current-track
     * broadcast.
     */
    @Override
	protected void onResume() {
		super.onResume();
		play_music_layout.setVisibility(View.GONE);
	}
    
    /**
     * Unregisters the receiver registered in init; without this the activity would stay registered
     * after it is gone.
     */
    @Override  
    protected void onDestroy() {
    	super.onDestroy();
        unregisterReceiver(playerReceiver);
    }  

}
