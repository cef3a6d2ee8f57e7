/*
 * Shows images on one page and a saved "collection" on a second page of a ViewPager, and applies a
 * shared set of actions to the entries the user selects on the current page. The fields
 * currentFramentItem and hasSelect pick the case. currentFramentItem picks fragment1 or fragment2
 * of myPagerAdapter, and hasSelect picks between the selection bar and the sort bar. reLoadBar
 * enters or leaves selection mode and redraws the bottom bar in its inactive form, and messages
 * 100 and 101 to handler redraw it with tinted, clickable or plain icons. Move and copy hand the
 * selection to FileListActivity through a stored "select_Map" object, and a successful result
 * refreshes the page in onActivityResult. A broadcast receiver registered in init and unregistered
 * in onDestroy drives the music bar.
 */
package com.pritatec.idataair;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.model.AbMenuItem;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.AsyncTask.DownloadFileTask;
import com.pritatec.idataair.AsyncTask.UploadFileTask;
import com.pritatec.idataair.AsyncTask.ZipTask;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.fragment.ImageIdataCollectionFragment;
import com.pritatec.idataair.fragment.ImageIdataFragment;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.utils.StorageList;
import com.pritatec.idataair.view.TitleViewUtils;
import com.pritatec.idataair.widget.PagerSlidingTabStrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片及我的收藏主页
 */
public class ImageIdataActivity extends AbActivity {

	/**
	 * Custom title view built in initTitleBar. The updateMidView and updateLeftView calls write
	 * into it, and the tag on its right layout holds the next reLoadBar argument, which flips
	 * between 0 and 1.
	 */
	private View titleView;
	private AbBottomBar mAbBottomBar = null;

	/**
	 * Colour read from R.color.text_color_img in onCreate before any other setup uses it. It tints
	 * the status and navigation bars, the tab strip background and every bottom-bar icon passed
	 * through imageAddColor with isSelect true.
	 */
	public int color;
	/**
	 * String resource shown in the title's middle slot whenever selection mode is off.
	 * initTitleBar sets it to R.string.pic.
	 */
	private int midStr;
	/**
	 * Created in onCreate, so it runs on the main thread. The zip worker threads send it what == 1
	 * messages carrying an "outStr" text to show as a toast.
	 */
	private MyHandler myHandler;
	/**
	 * Index of the page chosen in the pager, 0 for fragment1 and 1 for fragment2. onPageSelected
	 * updates it, and every handler branches on it to decide which fragment's selectMap and
	 * adapter to use.
	 */
	private int currentFramentItem = 0;

	/**
	 * When true, the title shows a "selected/total" counter and loadPicBottom inflates the
	 * six-action bar instead of the sort bar. Only reLoadBar changes it.
	 */
	public boolean hasSelect = false;// 是否处于选择状态
	ViewPager viewPager;
	PagerSlidingTabStrip tabs;
	MyPagerAdapter myPagerAdapter;

	/**
	 * Built when the activity object is created, so it is bound to the main looper. On each
	 * message it first rewrites the title. In selection mode the title is the counter, for example
	 * 3 selected of 12 loaded gives "3/12". Outside selection mode it is the midStr text. Both
	 * counts stay 0 while the current page's adapter is null.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int total = 0;
			int allTotal = 0;
			if (currentFramentItem == 0) {
				if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
					total = myPagerAdapter.fragment1.selectMap.size();
					allTotal = myPagerAdapter.fragment1.listImgItemAdaper.getCount();
				}
			} else if (currentFramentItem == 1) {
				if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
					total = myPagerAdapter.fragment2.selectMap.size();
					allTotal = myPagerAdapter.fragment2.listImgItemAdaper.getCount();
				}
			}
			if (hasSelect) {
				TitleViewUtils.getinstances().updateMidView(titleView, total + "/" + allTotal);
			} else {
				TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			}
			// After the title refresh, what == 100 redraws the bottom bar with tinted icons that
			// have listeners, and what == 101 redraws it with plain icons and no listeners. Other
			// codes only refresh the title.
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 100:
					loadPicBottom(true);
					break;
				case 101:
					loadPicBottom(false);
					break;

				default:
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SelfDefineApplication.getInstance().listActivity.add(this);

		color = getResources().getColor(R.color.text_color_img);

		setAbContentView(R.layout.page_main_activity);
		myHandler = new MyHandler();
		initTitleBar();
		initBottomBar();

		init();
	}

	/**
	 * Undoes both registrations made during creation: the entry in the application's listActivity
	 * and the receiver registered in init.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		unregisterReceiver(playerReceiver);
	}

	/**
	 * Replaces the title bar's children with a custom view. It has two click listeners, one on the
	 * left or back view and one on the right select or cancel view, and on Lollipop and later it
	 * paints the system bars with color.
	 */
	private void initTitleBar() {
		AbTitleBar mAbTitleBar = getTitleBar();
		mAbTitleBar.removeAllViews();

		midStr = R.string.pic;
		titleView = TitleViewUtils.getinstances().initTitle(getApplication(), "〈", getText(R.string.external_torage),
				getText(R.string.pic), getText(R.string.select), R.drawable.text_color_selector_img,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The left view's tag decides the action. A tag of 0 finishes the
						// activity. Any other value calls checkAll on the current page's fragment,
						// passing titleView.
						int key = (Integer) v.getTag();
						if (key == 0) {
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
					public void onClick(View v) {
						// The right view carries the tag that reLoadBar expects. reLoadBar(0) sets
						// it to 1 and reLoadBar(1) sets it back to 0, so repeated taps alternate
						// between entering and leaving selection mode.
						int tag = (Integer) v.getTag();
						reLoadBar(tag);
					}
				});

		// 设置标题栏布局
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mAbTitleBar.addView(titleView, mLayoutParams);
		// 5.0及以上设置状态栏颜色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(color);
			window.setNavigationBarColor(color);
		}
	}

	/**
	 * Enters selection mode when tag is 0 and leaves it for any other tag. Handlers throughout the
	 * file call reLoadBar(1) to reset the screen after an action. It always ends with
	 * loadPicBottom(false), so a fresh selection bar starts with untinted, inert icons until a
	 * message 100 reaches handler.
	 */
	private void reLoadBar(int tag) {
		int total = 0;
		int allTotal = 0;
		if (currentFramentItem == 0) {
			if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
				total = myPagerAdapter.fragment1.selectMap.size();
				allTotal = myPagerAdapter.fragment1.listImgItemAdaper.getCount();
			}
		} else if (currentFramentItem == 1) {
			if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
				total = myPagerAdapter.fragment2.selectMap.size();
				allTotal = myPagerAdapter.fragment2.listImgItemAdaper.getCount();
			}
		}
		final View right = titleView.findViewById(R.id.title_right_layout);
		// Entering: with 2 of 10 items selected, the middle shows "2/10", the left label becomes
		// quanxuan and the right label becomes quxiao. The right tag becomes 1, so the next tap
		// leaves selection mode.
		if (tag == 0) {
			hasSelect = true;
			TitleViewUtils.getinstances().updateMidView(titleView, total + "/" + allTotal);
			TitleViewUtils.getinstances().updateLeftView(titleView, false, getString(R.string.quanxuan));
			((TextView) right.findViewById(R.id.title_right_text)).setText(R.string.quxiao);
			right.setTag(1);
		} else {
			// Leaving: the adapter's selectAll flag is set to false before selectAll() is called,
			// so that call runs with the flag cleared. The grid's tag is set to 0. The grid tag is
			// set even when the adapter is null.
			if (currentFramentItem == 0) {
				if (myPagerAdapter.fragment1.listImgItemAdaper != null) {
					myPagerAdapter.fragment1.listImgItemAdaper.selectAll = false;
					myPagerAdapter.fragment1.listImgItemAdaper.selectAll();
				}
				myPagerAdapter.fragment1.mGridView.setTag(0);
			} else if (currentFramentItem == 1) {
				if (myPagerAdapter.fragment2.listImgItemAdaper != null) {
					myPagerAdapter.fragment2.listImgItemAdaper.selectAll = false;
					myPagerAdapter.fragment2.listImgItemAdaper.selectAll();
				}
				myPagerAdapter.fragment2.mGridView.setTag(0);
			}
			hasSelect = false;
			TitleViewUtils.getinstances().updateMidView(titleView, getText(midStr));
			TitleViewUtils.getinstances().updateLeftView(titleView, true, getString(R.string.external_torage));
			((TextView) right.findViewById(R.id.title_right_text)).setText(R.string.select);
			right.setTag(0);
		}
		loadPicBottom(false);
	}

	/**
	 * Shows the bottom bar and fills it with the initial inactive layout. Because hasSelect is
	 * still false at this point, that layout is the sort bar.
	 */
	private void initBottomBar() {
		mAbBottomBar = getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}

	/**
	 * Decodes the drawable at full resource size. When isSelect is true it returns the copy from
	 * ImageColorUtils.getAlphaBitmap tinted with color. Otherwise it returns the decoded bitmap
	 * unchanged.
	 */
	private Bitmap imageAddColor(int resourceid, boolean isSelect) {
		Resources res = getResources();
		Bitmap bitmap = BitmapFactory.decodeResource(res, resourceid);
		if (isSelect) {
			bitmap = ImageColorUtils.getAlphaBitmap(bitmap, color);
		}
		return bitmap;
	}

	/**
	 * Builds one of four bottom bars from the current page and hasSelect. isSelect controls two
	 * things: whether the six action icons are tinted, and whether they get click listeners at
	 * all. Each call inflates a new view and installs it with setBottomView.
	 */
	private void loadPicBottom(boolean isSelect) {
		if (currentFramentItem == 0) {
			if (hasSelect) {
				// The six tabs are, in order: collect (uncollect on page 1), move, copy, share,
				// zip-and-upload and delete. Each one acts on the current page's selectMap.
				View mView = mInflater.inflate(R.layout.bottom_bar_selected, null);
				// 收藏
				ImageButton mTab_1 = (ImageButton) mView.findViewById(R.id.tab_1);
				mTab_1.setImageBitmap(imageAddColor(R.drawable.collection, isSelect));

				ImageButton mTab_2 = (ImageButton) mView.findViewById(R.id.tab_2);
				mTab_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, isSelect));

				ImageButton mTab_3 = (ImageButton) mView.findViewById(R.id.tab_3);
				mTab_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, isSelect));

				// 分享
				ImageButton mTab_4 = (ImageButton) mView.findViewById(R.id.tab_4);
				mTab_4.setImageBitmap(imageAddColor(R.drawable.share_icon, isSelect));

				ImageButton mTab_5 = (ImageButton) mView.findViewById(R.id.tab_5);
				mTab_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, isSelect));

				ImageButton mTab_6 = (ImageButton) mView.findViewById(R.id.tab_6);
				mTab_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, isSelect));
				// 设置图片点击事件
				if (isSelect) {
					// Adds every selected entry to the collection map, which is stored per device
					// under "img_idata_coll_key" followed by the application's mac value. Keys
					// already in the map are overwritten by put. The selection is then cleared
					// with reLoadBar(1).
					mTab_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object obj = IDataSharedUtil
									.readObject(getApplicationContext(),
											"img_idata_coll_key"
													+ SelfDefineApplication.getInstance().mac);
							Map<String, MyFile> coll_map = null;
							// No stored object yet, for example on first use for this mac value,
							// so a new empty map is started. The cast in the else branch assumes
							// the stored object is a HashMap.
							if (obj == null) {
								coll_map = new HashMap<String, MyFile>();
							} else {
								coll_map = (HashMap<String, MyFile>) obj;
							}
							Set<String> sets = myPagerAdapter.fragment1.selectMap.keySet();
							for (String key : sets) {
								coll_map.put(key, myPagerAdapter.fragment1.selectMap.get(key));
							}
							IDataSharedUtil.saveObject(getApplicationContext(),
									"img_idata_coll_key"
											+ SelfDefineApplication.getInstance().mac,
									coll_map);

							reLoadBar(1);
						}
					});
					// 移动
					mTab_2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Move. Lists the local storage roots and builds one dialog label per
							// destination, each showing the space available there. The label order
							// must match the position mapping in onItemClick below.
							final List<String> pathsList = new StorageList(ImageIdataActivity.this).getSdCardArray();
							String[] pathsSelect = null;
							// When mac is set and there is more than one local root, every root
							// gets a label and one extra remote entry is appended. For example, 3
							// roots give 4 labels: phone, sd_card, sd_card1 (i - 1 = 1) and
							// external_torage. The remote entry's free space comes from
							// availablelength.
							if (SelfDefineApplication.getInstance().mac != null) {
								if (pathsList.size() > 1) {
									pathsSelect = new String[pathsList.size() + 1];
									for (int i = 0; i < pathsList.size(); i++) {
										if (i == 0) {
											pathsSelect[i] = getString(R.string.phone) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else if (i == 1) {
											pathsSelect[i] = getString(R.string.sd_card) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else {
											pathsSelect[i] = getString(R.string.sd_card) + (i - 1) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										}
									}
									pathsSelect[pathsList.size()] = getString(R.string.external_torage) + "("
											+ getString(R.string.available) + "："
											+ FileInfoUtils.getLegibilityFileSize(
													SelfDefineApplication.getInstance().availablelength)
											+ ")";
								} else {
									// When mac is set but there is at most one local root, there
									// are two labels: internal storage, using the default external
									// memory size, and the remote entry.
									pathsSelect = new String[] {
											getString(R.string.internal_storage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils
															.getLegibilityFileSize(
																	FileSizeUtil.getAvailableExternalMemorySize())
													+ ")",
											getString(R.string.external_torage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															SelfDefineApplication.getInstance().availablelength)
													+ ")" };
								}
							} else {
								// When mac is null only the internal storage label is offered, so
								// the remote destination cannot be picked.
								pathsSelect = new String[] { getString(R.string.internal_storage) + "("
										+ getString(R.string.available) + "："
										+ FileInfoUtils
												.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())
										+ ")" };
							}

							LayoutInflater inflater = LayoutInflater.from(ImageIdataActivity.this);
							final View mDialogView = inflater.inflate(R.layout.dialog_button_listview, null);
							// 默认显示
							AbDialogUtil.showDialog(mDialogView, R.animator.fragment_top_enter,
									R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {

										}
									});

							TextView mDialogTitle = (TextView) mDialogView.findViewById(R.id.title);
							mDialogTitle.setText(R.string.move_to);

							// Final copy so the anonymous listener below can capture the array.
							final String[] finalPathsSelect = pathsSelect;

							ListView mListView = (ListView) mDialogView.findViewById(R.id.list);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageIdataActivity.this,
									R.layout.dialog_list_item_1, finalPathsSelect);
							mListView.setAdapter(adapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									Intent intent = new Intent();
									intent.setClass(ImageIdataActivity.this, FileListActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("fromType", 1);
									intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);
									intent.putExtra("parentUrl",
											position >= pathsList.size() ? "/webdav/" : pathsList.get(
													position));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",
											myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}
							});

						}
					});
					// 复制
					mTab_3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Copy. It builds the same destination labels in the same order as
							// move, so the same position mapping applies.
							final List<String> pathsList = new StorageList(ImageIdataActivity.this).getSdCardArray();
							String[] pathsSelect = null;
							if (SelfDefineApplication.getInstance().mac != null) {
								if (pathsList.size() > 1) {
									pathsSelect = new String[pathsList.size() + 1];
									for (int i = 0; i < pathsList.size(); i++) {
										if (i == 0) {
											pathsSelect[i] = getString(R.string.phone) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else if (i == 1) {
											pathsSelect[i] = getString(R.string.sd_card) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else {
											pathsSelect[i] = getString(R.string.sd_card) + (i - 1) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										}
									}
									pathsSelect[pathsList.size()] = getString(R.string.external_torage) + "("
											+ getString(R.string.available) + "："
											+ FileInfoUtils.getLegibilityFileSize(
													SelfDefineApplication.getInstance().availablelength)
											+ ")";
								} else {
									pathsSelect = new String[] {
											getString(R.string.internal_storage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils
															.getLegibilityFileSize(
																	FileSizeUtil.getAvailableExternalMemorySize())
													+ ")",
											getString(R.string.external_torage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															SelfDefineApplication.getInstance().availablelength)
													+ ")" };
								}
							} else {
								pathsSelect = new String[] { getString(R.string.internal_storage) + "("
										+ getString(R.string.available) + "："
										+ FileInfoUtils
												.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())
										+ ")" };
							}

							LayoutInflater inflater = LayoutInflater.from(ImageIdataActivity.this);
							final View mDialogView = inflater.inflate(R.layout.dialog_button_listview, null);
							// 默认显示
							AbDialogUtil.showDialog(mDialogView, R.animator.fragment_top_enter,
									R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {

										}
									});

							TextView mDialogTitle = (TextView) mDialogView.findViewById(R.id.title);
							mDialogTitle.setText(R.string.copy_to);

							final String[] finalPathsSelect = pathsSelect;

							ListView mListView = (ListView) mDialogView.findViewById(R.id.list);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageIdataActivity.this,
									R.layout.dialog_list_item_1, finalPathsSelect);
							mListView.setAdapter(adapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									Intent intent = new Intent();
									intent.setClass(ImageIdataActivity.this, FileListActivity.class);
									intent.putExtra("fromType", 1);
									intent.putExtra("type", 2);
									intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);
									intent.putExtra("parentUrl",
											position >= pathsList.size() ? "/webdav/" : pathsList.get(
													position));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",
											myPagerAdapter.fragment1.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}
							});

						}
					});
					// 分享
					mTab_4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Share. The loading dialog is shown first, and its onLoad callback
							// starts the work.
							final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(
									ImageIdataActivity.this, R.drawable.ic_load, "Loading...");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									// Cache folder under the app's external cache directory. The
									// .nomedia marker, which tells the Android media scanner to
									// skip the folder, is created only in the run that makes the
									// folder.
									String sdPath = getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
									File filSdPath = new File(sdPath);
									// 创建文件并放入nomedia文件
									if (!filSdPath.exists()) {
										filSdPath.mkdirs();
										File file = new File(sdPath + File.separator + ".nomedia");
										try {
											file.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// 生成缓存图
									DownloadFileCacheTask cacheTask = new DownloadFileCacheTask(
											ImageIdataActivity.this, myPagerAdapter.fragment1.selectMap, sdPath,
											new AsyncTaskCallback() {// 分享
												@Override
												public void LastCallback() {
													mDialogFragment.dismiss();
													String title = getString(R.string.share);
													String type = null;
													ArrayList<Uri> sendFiles = new ArrayList<Uri>();
													Set<String> sets = myPagerAdapter.fragment1.selectMap.keySet();
													for (String key : sets) {
														sendFiles.add(Uri.fromFile(new File(sdPath
																+ myPagerAdapter.fragment1.selectMap.get(key)
																		.getName())));
														type = "image/*";
													}
													FileUtils.shareFile(ImageIdataActivity.this, sendFiles, type,
															title);
												}
											});
									cacheTask.execute();
								}
							});
							// Cancelling the loading dialog only dismisses it. It does not stop a
							// task that has already started.
							mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mDialogFragment.dismiss();
								}
							});

						}
					});
					mTab_5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 整理成zip文件并备份到云盘
							// Zip-and-upload. Asks for a zip name, then on a worker thread creates
							// the remote folder if needed, downloads the selection into a local
							// staging folder, zips it, uploads the zip and empties the staging
							// folder.
							final View dView = mInflater.inflate(R.layout.dialog_text_button, null);
							// 默认显示
							AbDialogUtil.showDialog(dView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
							Button okBtn = (Button) dView.findViewById(R.id.left_btn);
							// The right button, despite its field name, starts the job. The left
							// button, okBtn, only closes the dialog.
							final Button cancleBtn = (Button) dView.findViewById(R.id.right_btn);
							TextView title = (TextView) dView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText folderName = (EditText) dView.findViewById(R.id.folder_name);

							cancleBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									final Editable edit = folderName.getEditableText();
									// An empty or null name just closes the dialog and starts
									// nothing. The name is used as typed, with ".zip" appended.
									if (edit != null && !"".equals(edit.toString())) {
										// The remote existence checks and folder creation run on a
										// separate thread. Results and errors reach the UI as
										// messages to myHandler, which onCreate creates on the
										// main thread, or through runOnUiThread.
										new Thread() {
											@Override
											public void run() {
												try {
													// The R.string.zip text names both the remote folder
													// under /webdav/ and the local staging subfolder.
													// The remote folder is created only when exists
													// reports it missing.
													final String zipFloderName = getString(R.string.zip);
													String parentPath = MyConstants.DISK_URL + "/webdav/"
															+ zipFloderName + "/";
													parentPath = FileInfoUtils.encodeUri(parentPath);
													if (!AirApiManager.getInstance().exists(parentPath)) {
														AirApiManager.getInstance().createDirectory(parentPath);
													}
													String url = MyConstants.DISK_URL + "/webdav/"
															+ zipFloderName + "/" + edit.toString() + ".zip";
													url = FileInfoUtils.encodeUri(url);
													// If the remote zip name is taken, the worker toasts
													// createfileexists through myHandler and stops.
													// Nothing is downloaded or uploaded.
													if (AirApiManager.getInstance().exists(url)) {
														Message msg = new Message();
														msg.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr",
																getString(R.string.createfileexists));
														msg.setData(bundle);
														myHandler.sendMessage(msg);
													} else {
														// zip打包文件
														final File f = new File(
																getExternalCacheDir().getAbsolutePath()
																		+ "/iDataAir/" + zipFloderName);// 存放缓存文件
														if (f.exists()) {
															File[] files = f.listFiles();
															for (int i = 0; i < files.length; i++) {
																FileUtils.DeleteFolder(files[i].getAbsolutePath());
															}
														} else {
															FileUtils.createDir(
																	getExternalCacheDir().getAbsolutePath()
																			+ "/iDataAir/",
																	zipFloderName);
														}

														// Downloads the selected entries into the staging
														// folder. The rest of the chain starts from this
														// task's callback, so each step begins only after
														// the step before it has finished.
														DownloadFileTask fileDownloadTask = new DownloadFileTask(
																ImageIdataActivity.this,
																myPagerAdapter.fragment1.selectMap, f.getAbsolutePath(),
																false, false, new AsyncTaskCallback() {
																	@Override
																	public void LastCallback() {
																		// Example: the name "trip" gives staging/trip.zip,
																		// which sits inside the folder being zipped. The
																		// folder is listed here, before ZipTask writes the
																		// zip, so the zip is not part of its own input.
																		final File fzip = new File(
																				f.getAbsoluteFile() + File.separator
																						+ edit.toString() + ".zip");
																		// 开始执行zip
																		File[] files = f.listFiles();
																		// Each staged file becomes a MyFile entry keyed by
																		// its absolute path, with type "0", as the input map
																		// for ZipTask.
																		HashMap<String, MyFile> map = new HashMap<String, MyFile>();
																		for (int i = 0; i < files.length; i++) {
																			File file = files[i];
																			MyFile myFile = new MyFile();
																			myFile.setDirectory(file.isDirectory());
																			myFile.setId(file.getAbsolutePath());
																			myFile.setModefiedTime(file.lastModified());
																			myFile.setName(file.getName());
																			myFile.setSize(file.length());
																			myFile.setType("0");
																			myFile.setUrl(file.getAbsolutePath());
																			map.put(myFile.getId(), myFile);
																		}
																		ZipTask zipTask = new ZipTask(
																				ImageIdataActivity.this, map, fzip, 1,
																				new AsyncTaskCallback() {
																					@Override
																					public void LastCallback() {
																						// A one-entry map that describes the finished zip,
																						// so UploadFileTask can send it to "/webdav/<zip
																						// folder>/".
																						HashMap<String, MyFile> mapUpload = new HashMap<String, MyFile>();
																						MyFile myFile = new MyFile();
																						myFile.setDirectory(false);
																						myFile.setId(fzip
																								.getAbsolutePath());
																						myFile.setModefiedTime(fzip
																								.lastModified());
																						myFile.setName(fzip.getName());
																						myFile.setSize(fzip.length());
																						myFile.setType("0");
																						myFile.setUrl(fzip
																								.getAbsolutePath());
																						mapUpload.put(myFile.getId(),
																								myFile);
																						// 上传文件并删除之前下载的缓存
																						UploadFileTask uploadFileTask = new UploadFileTask(
																								ImageIdataActivity.this,
																								mapUpload, "/webdav/"
																										+ zipFloderName
																										+ File.separator,
																								false,
																								new AsyncTaskCallback() {
																									@Override
																									public void LastCallback() {
																										// After the upload, the staging folder is emptied
																										// again, zip included, and selection mode is left.
																										File[] files = f
																												.listFiles();
																										for (int i = 0; i < files.length; i++) {
																											FileUtils
																													.DeleteFolder(files[i]
																															.getAbsolutePath());
																										}
																										reLoadBar(1);
																									}
																								});
																						uploadFileTask.execute();
																					}
																				});
																		zipTask.execute();
																	}
																});
														fileDownloadTask.execute();
													}
												} catch (Exception e) {
													Message msg = new Message();
													msg.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr", getString(R.string.cz_error));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
													runOnUiThread(new Runnable() {
														public void run() {
															reLoadBar(1);
														}
													});
													e.printStackTrace();
												}
											}
										}.start();
									}
								}
							});

							// Only closes the dialog. Because of the button layout, this is the
							// cancel path.
							okBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
								}
							});
						}
					});
					// 删除
					mTab_6.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 删除文件
							 */
							AbDialogUtil.showAlertDialog(ImageIdataActivity.this, getString(R.string.delete),
									getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
										@Override
										public void onPositiveClick() {
											new DeleteFileTask(ImageIdataActivity.this,
													myPagerAdapter.fragment1.selectMap, true,
													new AsyncTaskCallback() {

														@Override
														public void LastCallback() {
															reLoadBar(1);
															myPagerAdapter.fragment1.loadFragment();
														}
													}).execute();
										}

										@Override
										public void onNegativeClick() {

										}
									});
						}
					});
				}

				// Installs the selection bar, whether its icons are active or inert.
				mAbBottomBar.setBottomView(mView);
			} else {
				// 默认排序
				View mView = mInflater.inflate(R.layout.bottom_bar_normal, null);
				// 排序
				ImageButton sort = (ImageButton) mView.findViewById(R.id.sortBtn);
				sort.setImageBitmap(imageAddColor(R.drawable.sort, true));
				mAbBottomBar.setBottomView(mView);
				View listPopView = mInflater.inflate(R.layout.list_pop, null);
				ListView listPopList = (ListView) listPopView.findViewById(R.id.pop_list);
				// Menu positions are stored directly as "sort_type": 0 type, 1 size, 2 name, 3
				// date. Both pages use the same key, so a sort chosen on one page also applies to
				// the other.
				List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
				menuList.add(new AbMenuItem(getString(R.string.filetype)));
				menuList.add(new AbMenuItem(getString(R.string.filesize)));
				menuList.add(new AbMenuItem(getString(R.string.filename)));
				menuList.add(new AbMenuItem(getString(R.string.filedate)));
				ListPopAdapter listPopAdapter = new ListPopAdapter(this, menuList, R.layout.item2_list_pop);
				listPopList.setAdapter(listPopAdapter);
				listPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Saves the chosen position, closes the popup and reloads page 0 so it
						// reads the new sort_type.
						IDataSharedUtil.putInt(getApplication(), "sort_type", position);
						mAbBottomBar.dismissPopupWindow();
						myPagerAdapter.fragment1.loadFragment();
					}
				});
				// Attaches the list popup to the sort button as its drop-down.
				mAbBottomBar.setDropDown(sort, listPopView);
			}
		} else if (currentFramentItem == 1) {
			// Page 1 mirrors page 0 but works on fragment2's selectMap. Tab 1 shows the
			// recollection icon and removes entries from the collection map instead of adding
			// them.
			if (hasSelect) {
				View mView = mInflater.inflate(R.layout.bottom_bar_selected, null);
				// 收藏
				ImageButton mTab_1 = (ImageButton) mView.findViewById(R.id.tab_1);
				mTab_1.setImageBitmap(imageAddColor(R.drawable.recollection, isSelect));

				ImageButton mTab_2 = (ImageButton) mView.findViewById(R.id.tab_2);
				mTab_2.setImageBitmap(imageAddColor(R.drawable.openin_icon, isSelect));

				ImageButton mTab_3 = (ImageButton) mView.findViewById(R.id.tab_3);
				mTab_3.setImageBitmap(imageAddColor(R.drawable.fz_icon, isSelect));

				// 分享
				ImageButton mTab_4 = (ImageButton) mView.findViewById(R.id.tab_4);
				mTab_4.setImageBitmap(imageAddColor(R.drawable.share_icon, isSelect));

				ImageButton mTab_5 = (ImageButton) mView.findViewById(R.id.tab_5);
				mTab_5.setImageBitmap(imageAddColor(R.drawable.ys_icon, isSelect));

				ImageButton mTab_6 = (ImageButton) mView.findViewById(R.id.tab_6);
				mTab_6.setImageBitmap(imageAddColor(R.drawable.sc_icon, isSelect));
				// 设置图片点击事件
				if (isSelect) {
					// Removes every selected key from the stored collection map and saves it back.
					// Keys not in the map are ignored. It then leaves selection mode and reloads
					// fragment2 so the removed entries disappear from the list.
					mTab_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 取消收藏
							Object obj = IDataSharedUtil
									.readObject(getApplicationContext(),
											"img_idata_coll_key"
													+ SelfDefineApplication.getInstance().mac);
							Map<String, MyFile> coll_map = null;
							if (obj == null) {
								coll_map = new HashMap<String, MyFile>();
							} else {
								coll_map = (HashMap<String, MyFile>) obj;
							}
							Set<String> sets = myPagerAdapter.fragment2.selectMap.keySet();
							for (String key : sets) {
								coll_map.remove(key);
							}
							IDataSharedUtil.saveObject(getApplicationContext(),
									"img_idata_coll_key"
											+ SelfDefineApplication.getInstance().mac,
									coll_map);

							reLoadBar(1);
							myPagerAdapter.fragment2.loadFragment();
						}
					});

					// 移动
					mTab_2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Same destination labels and order as the page 0 move handler, but
							// the selection saved under "select_Map" comes from fragment2.
							final List<String> pathsList = new StorageList(ImageIdataActivity.this).getSdCardArray();
							String[] pathsSelect = null;
							if (SelfDefineApplication.getInstance().mac != null) {
								if (pathsList.size() > 1) {
									pathsSelect = new String[pathsList.size() + 1];
									for (int i = 0; i < pathsList.size(); i++) {
										if (i == 0) {
											pathsSelect[i] = getString(R.string.phone) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else if (i == 1) {
											pathsSelect[i] = getString(R.string.sd_card) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else {
											pathsSelect[i] = getString(R.string.sd_card) + (i - 1) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										}
									}
									pathsSelect[pathsList.size()] = getString(R.string.external_torage) + "("
											+ getString(R.string.available) + "："
											+ FileInfoUtils.getLegibilityFileSize(
													SelfDefineApplication.getInstance().availablelength)
											+ ")";
								} else {
									pathsSelect = new String[] {
											getString(R.string.internal_storage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils
															.getLegibilityFileSize(
																	FileSizeUtil.getAvailableExternalMemorySize())
													+ ")",
											getString(R.string.external_torage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															SelfDefineApplication.getInstance().availablelength)
													+ ")" };
								}
							} else {
								pathsSelect = new String[] { getString(R.string.internal_storage) + "("
										+ getString(R.string.available) + "："
										+ FileInfoUtils
												.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())
										+ ")" };
							}

							LayoutInflater inflater = LayoutInflater.from(ImageIdataActivity.this);
							final View mDialogView = inflater.inflate(R.layout.dialog_button_listview, null);
							// 默认显示
							AbDialogUtil.showDialog(mDialogView, R.animator.fragment_top_enter,
									R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {

										}
									});

							TextView mDialogTitle = (TextView) mDialogView.findViewById(R.id.title);
							mDialogTitle.setText(R.string.move_to);

							final String[] finalPathsSelect = pathsSelect;

							ListView mListView = (ListView) mDialogView.findViewById(R.id.list);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageIdataActivity.this,
									R.layout.dialog_list_item_1, finalPathsSelect);
							mListView.setAdapter(adapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									Intent intent = new Intent();
									intent.setClass(ImageIdataActivity.this, FileListActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("fromType", 1);
									intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);
									intent.putExtra("parentUrl",
											position >= pathsList.size() ? "/webdav/" : pathsList.get(
													position));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",
											myPagerAdapter.fragment2.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}
							});

						}
					});
					// 复制
					mTab_3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Copy for page 1. It builds the same labels as move and sends type 2
							// in its click handler.
							final List<String> pathsList = new StorageList(ImageIdataActivity.this).getSdCardArray();
							String[] pathsSelect = null;
							if (SelfDefineApplication.getInstance().mac != null) {
								if (pathsList.size() > 1) {
									pathsSelect = new String[pathsList.size() + 1];
									for (int i = 0; i < pathsList.size(); i++) {
										if (i == 0) {
											pathsSelect[i] = getString(R.string.phone) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else if (i == 1) {
											pathsSelect[i] = getString(R.string.sd_card) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										} else {
											pathsSelect[i] = getString(R.string.sd_card) + (i - 1) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															FileSizeUtil.getAvailableExternalMemorySize(
																	new File(pathsList.get(i))))
													+ ")";
										}
									}
									pathsSelect[pathsList.size()] = getString(R.string.external_torage) + "("
											+ getString(R.string.available) + "："
											+ FileInfoUtils.getLegibilityFileSize(
													SelfDefineApplication.getInstance().availablelength)
											+ ")";
								} else {
									pathsSelect = new String[] {
											getString(R.string.internal_storage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils
															.getLegibilityFileSize(
																	FileSizeUtil.getAvailableExternalMemorySize())
													+ ")",
											getString(R.string.external_torage) + "("
													+ getString(R.string.available) + "："
													+ FileInfoUtils.getLegibilityFileSize(
															SelfDefineApplication.getInstance().availablelength)
													+ ")" };
								}
							} else {
								pathsSelect = new String[] { getString(R.string.internal_storage) + "("
										+ getString(R.string.available) + "："
										+ FileInfoUtils
												.getLegibilityFileSize(FileSizeUtil.getAvailableExternalMemorySize())
										+ ")" };
							}

							LayoutInflater inflater = LayoutInflater.from(ImageIdataActivity.this);
							final View mDialogView = inflater.inflate(R.layout.dialog_button_listview, null);
							// 默认显示
							AbDialogUtil.showDialog(mDialogView, R.animator.fragment_top_enter,
									R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
									R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {

										}
									});

							TextView mDialogTitle = (TextView) mDialogView.findViewById(R.id.title);
							mDialogTitle.setText(R.string.copy_to);

							final String[] finalPathsSelect = pathsSelect;

							ListView mListView = (ListView) mDialogView.findViewById(R.id.list);
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(ImageIdataActivity.this,
									R.layout.dialog_list_item_1, finalPathsSelect);
							mListView.setAdapter(adapter);
							mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									Intent intent = new Intent();
									intent.setClass(ImageIdataActivity.this, FileListActivity.class);
									intent.putExtra("fromType", 1);
									intent.putExtra("type", 2);
									intent.putExtra("urlType", position >= pathsList.size() ? 1 : 0);
									intent.putExtra("parentUrl",
											position >= pathsList.size() ? "/webdav/" : pathsList.get(
													position));
									IDataSharedUtil.saveObject(getApplicationContext(), "select_Map",
											myPagerAdapter.fragment2.selectMap);
									startActivityForResult(intent, 0);
									reLoadBar(1);
								}
							});

						}
					});
					// 分享
					mTab_4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(
									ImageIdataActivity.this, R.drawable.ic_load, "Loading...");
							mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
								@Override
								public void onLoad() {
									// Same cache folder and .nomedia handling as page 0's share,
									// fed from fragment2's selection.
									String sdPath = getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
									File filSdPath = new File(sdPath);
									// 创建文件并放入nomedia文件
									if (!filSdPath.exists()) {
										filSdPath.mkdirs();
										File file = new File(sdPath + File.separator + ".nomedia");
										try {
											file.createNewFile();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									// 生成缓存图
									DownloadFileCacheTask cacheTask = new DownloadFileCacheTask(
											ImageIdataActivity.this, myPagerAdapter.fragment2.selectMap, sdPath,
											new AsyncTaskCallback() {// 分享
										@Override
										public void LastCallback() {
											mDialogFragment.dismiss();
											String title = getString(R.string.share);
											String type = null;
											ArrayList<Uri> sendFiles = new ArrayList<Uri>();
											Set<String> sets = myPagerAdapter.fragment2.selectMap.keySet();
											for (String key : sets) {
												sendFiles.add(Uri.fromFile(new File(sdPath
														+ myPagerAdapter.fragment2.selectMap.get(key).getName())));
												type = "image/*";
											}
											FileUtils.shareFile(ImageIdataActivity.this, sendFiles, type, title);
										}
									});
									cacheTask.execute();
								}
							});
							mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mDialogFragment.dismiss();
								}
							});

						}
					});
					mTab_5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {// 整理成zip文件并备份到云盘
							// Page 1 copy of the zip-and-upload flow. It uses the same remote
							// folder and local staging folder as page 0, with fragment2's
							// selection as input.
							final View dView = mInflater.inflate(R.layout.dialog_text_button, null);
							// 默认显示
							AbDialogUtil.showDialog(dView, R.animator.fragment_top_enter, R.animator.fragment_top_exit,
									R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit);
							Button okBtn = (Button) dView.findViewById(R.id.left_btn);
							final Button cancleBtn = (Button) dView.findViewById(R.id.right_btn);
							TextView title = (TextView) dView.findViewById(R.id.title_choices);
							title.setText(R.string.ysFileName);
							final EditText folderName = (EditText) dView.findViewById(R.id.folder_name);

							cancleBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
									final Editable edit = folderName.getEditableText();
									if (edit != null && !"".equals(edit.toString())) {
										new Thread() {
											@Override
											public void run() {
												try {
													final String zipFloderName = getString(R.string.zip);
													String parentPath = MyConstants.DISK_URL + "/webdav/"
															+ zipFloderName + "/";
													parentPath = FileInfoUtils.encodeUri(parentPath);
													if (!AirApiManager.getInstance().exists(parentPath)) {
														AirApiManager.getInstance().createDirectory(parentPath);
													}
													String url = MyConstants.DISK_URL + "/webdav/"
															+ zipFloderName + "/" + edit.toString() + ".zip";
													url = FileInfoUtils.encodeUri(url);
													if (AirApiManager.getInstance().exists(url)) {
														Message msg = new Message();
														msg.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr",
																getString(R.string.createfileexists));
														msg.setData(bundle);
														myHandler.sendMessage(msg);
													} else {
														// zip打包文件
														final File f = new File(
																getExternalCacheDir().getAbsolutePath()
																		+ "/iDataAir/" + zipFloderName);// 存放缓存文件
														if (f.exists()) {
															File[] files = f.listFiles();
															for (int i = 0; i < files.length; i++) {
																FileUtils.DeleteFolder(files[i].getAbsolutePath());
															}
														} else {
															FileUtils.createDir(
																	getExternalCacheDir().getAbsolutePath()
																			+ "/iDataAir/",
																	zipFloderName);
														}

														// Downloads fragment2's selected entries into the
														// staging folder. The zip, upload and cleanup steps
														// chain from its callback.
														DownloadFileTask fileDownloadTask = new DownloadFileTask(
																ImageIdataActivity.this,
																myPagerAdapter.fragment2.selectMap, f.getAbsolutePath(),
																false, false, new AsyncTaskCallback() {
																	@Override
																	public void LastCallback() {
																		final File fzip = new File(
																				f.getAbsoluteFile() + File.separator
																						+ edit.toString() + ".zip");
																		// 开始执行zip
																		File[] files = f.listFiles();
																		HashMap<String, MyFile> map = new HashMap<String, MyFile>();
																		for (int i = 0; i < files.length; i++) {
																			File file = files[i];
																			MyFile myFile = new MyFile();
																			myFile.setDirectory(file.isDirectory());
																			myFile.setId(file.getAbsolutePath());
																			myFile.setModefiedTime(file.lastModified());
																			myFile.setName(file.getName());
																			myFile.setSize(file.length());
																			myFile.setType("0");
																			myFile.setUrl(file.getAbsolutePath());
																			map.put(myFile.getId(), myFile);
																		}
																		ZipTask zipTask = new ZipTask(
																				ImageIdataActivity.this, map, fzip, 1,
																				new AsyncTaskCallback() {
																					@Override
																					public void LastCallback() {
																						HashMap<String, MyFile> mapUpload = new HashMap<String, MyFile>();
																						MyFile myFile = new MyFile();
																						myFile.setDirectory(false);
																						myFile.setId(fzip
																								.getAbsolutePath());
																						myFile.setModefiedTime(fzip
																								.lastModified());
																						myFile.setName(fzip.getName());
																						myFile.setSize(fzip.length());
																						myFile.setType("0");
																						myFile.setUrl(fzip
																								.getAbsolutePath());
																						mapUpload.put(myFile.getId(),
																								myFile);
																						// 上传文件并删除之前下载的缓存
																						UploadFileTask uploadFileTask = new UploadFileTask(
																								ImageIdataActivity.this,
																								mapUpload, "/webdav/"
																										+ zipFloderName
																										+ File.separator,
																								false,
																								new AsyncTaskCallback() {
																									@Override
																									public void LastCallback() {
																										File[] files = f
																												.listFiles();
																										for (int i = 0; i < files.length; i++) {
																											FileUtils
																													.DeleteFolder(files[i]
																															.getAbsolutePath());
																										}
																										reLoadBar(1);
																									}
																								});
																						uploadFileTask.execute();
																					}
																				});
																		zipTask.execute();
																	}
																});
														fileDownloadTask.execute();
													}
												} catch (Exception e) {
													Message msg = new Message();
													msg.what = 1;
													Bundle bundle = new Bundle();
													bundle.putString("outStr", getString(R.string.cz_error));
													msg.setData(bundle);
													myHandler.sendMessage(msg);
													runOnUiThread(new Runnable() {
														public void run() {
															reLoadBar(1);
														}
													});
													e.printStackTrace();
												}
											}
										}.start();
									}
								}
							});

							okBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(ImageIdataActivity.this);
								}
							});
						}
					});
					// 删除
					mTab_6.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							/**
							 * 删除文件
							 */
							AbDialogUtil.showAlertDialog(ImageIdataActivity.this, getString(R.string.delete),
									getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
										@Override
										public void onPositiveClick() {
											// Deletes fragment2's selection, then leaves selection
											// mode and reloads page 1.
											new DeleteFileTask(ImageIdataActivity.this,
													myPagerAdapter.fragment2.selectMap, true,
													new AsyncTaskCallback() {

														@Override
														public void LastCallback() {
															reLoadBar(1);
															myPagerAdapter.fragment2.loadFragment();
														}
													}).execute();
										}

										@Override
										public void onNegativeClick() {

										}
									});
						}
					});
				}

				mAbBottomBar.setBottomView(mView);
			} else {
				// 默认排序
				View mView = mInflater.inflate(R.layout.bottom_bar_normal, null);
				// 排序
				ImageButton sort = (ImageButton) mView.findViewById(R.id.sortBtn);
				sort.setImageBitmap(imageAddColor(R.drawable.sort, true));
				mAbBottomBar.setBottomView(mView);
				View listPopView = mInflater.inflate(R.layout.list_pop, null);
				ListView listPopList = (ListView) listPopView.findViewById(R.id.pop_list);
				List<AbMenuItem> menuList = new ArrayList<AbMenuItem>();
				menuList.add(new AbMenuItem(getString(R.string.filetype)));
				menuList.add(new AbMenuItem(getString(R.string.filesize)));
				menuList.add(new AbMenuItem(getString(R.string.filename)));
				menuList.add(new AbMenuItem(getString(R.string.filedate)));
				ListPopAdapter listPopAdapter = new ListPopAdapter(this, menuList, R.layout.item2_list_pop);
				listPopList.setAdapter(listPopAdapter);
				listPopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Writes the same shared "sort_type" key as page 0, then reloads page 1.
						IDataSharedUtil.putInt(ImageIdataActivity.this, "sort_type", position);
						mAbBottomBar.dismissPopupWindow();
						myPagerAdapter.fragment2.loadFragment();
					}
				});
				mAbBottomBar.setDropDown(sort, listPopView);
			}
		}
	}

	/**
	 * Shows a toast for what == 1, taking the text from the message's "outStr" string. Other codes
	 * are ignored. It exists so worker threads can show feedback on the main thread.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String outInfo = msg.getData().getString("outStr");
				AbToastUtil.showToast(ImageIdataActivity.this, outInfo);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Two pages in title order: 0 is ImageIdataFragment, 1 is ImageIdataCollectionFragment.
	 * fragment1 and fragment2 are assigned in instantiateItem, so each stays null until the pager
	 * has created or restored that position. The activity's handlers use them without null checks.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Resolved when the adapter is constructed in init. Its length, 2, is the page count.
		 */
		String[] title = { getString(R.string.pic), getString(R.string.collections) };
		ImageIdataFragment fragment1;
		ImageIdataCollectionFragment fragment2;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment1 = new ImageIdataFragment();
				fragment = fragment1;
				break;
			case 1:
				fragment2 = new ImageIdataCollectionFragment();
				fragment = fragment2;
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				fragment1 = (ImageIdataFragment) item;
			} else if (position == 1) {
				fragment2 = (ImageIdataCollectionFragment) item;
			}
			return item;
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

	/**
	 * Rows for the sort popup, one text row per AbMenuItem in the given layout. The row whose
	 * position equals the stored "sort_type" is drawn green, rgb 0, 255, 127, to mark the current
	 * sort, and the others are black.
	 */
	public class ListPopAdapter extends BaseAdapter {
		private Context context;
		private List<AbMenuItem> list;
		private int itemResource;

		public ListPopAdapter(Context context, List<AbMenuItem> list, int itemResource) {
			this.context = context;
			this.list = list;
			this.itemResource = itemResource;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: a new row is inflated only when there is no recycled view.
			// The stored holder then gives the TextView without another lookup.
			ViewHolder holder = null;
			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(context);
				convertView = mInflater.inflate(itemResource, null);
				holder = new ViewHolder();
				holder.itemText = (TextView) convertView.findViewById(R.id.pop_item);
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				holder = (ViewHolder) convertView.getTag();
			}
			AbMenuItem mAbMenuItem = list.get(position);
			// 设置自定义属性
			holder.itemText.setText(mAbMenuItem.getText());
			// sort_type is read again for every row, so the highlight follows the latest choice
			// each time the popup list is redrawn.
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
	 * Music bar views, looked up in init. The bar is hidden in onResume and by the close button,
	 * and shown again when a broadcast reports the current track.
	 */
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout;// 音乐播放图标
	TextView play_name;// 音乐名称
	RelativeLayout play_name_layout;
	RelativeLayout close_Btn_layout;// 关闭播放图标
	private PlayerReceiver playerReceiver;

	/**
	 * Of the three actions registered in init, only the current-track action is handled. A
	 * non-null "path" extra shows the bar with the file name minus its extension. The other two
	 * actions arrive and are ignored.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					play_music_layout.setVisibility(View.VISIBLE);
					String name = FileUtils.nameWithoutExtension(path);
					play_name.setText(name);
				}
			}
		}

	}

	/**
	 * Hides the music bar on every resume. It reappears only when a later current-track broadcast
	 * arrives.
	 */
	protected void onResume() {
		super.onResume();
		play_music_layout.setVisibility(View.GONE);
	}

	/**
	 * Registers the player receiver, which onDestroy must unregister, and wires the music bar.
	 * Both the icon and the name open PlayMusicActivity with isfromPlay true, and close stops
	 * PlayerService and hides the bar. It then sets up the pager, tabs and first load.
	 */
	private void init() {

		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		// 更新动作
		filter.addAction("com.wwj.action.UPDATE_ACTION");
		// 播放现在的位置
		filter.addAction("com.wwj.action.MUSIC_CURRENT");
		// 播放时间
		filter.addAction("com.wwj.action.MUSIC_DURATION");

		registerReceiver(playerReceiver, filter);

		play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageIdataActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageIdataActivity.this, PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name = (TextView) findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the service and hiding the bar happen together, so the bar does not
				// keep showing a track after playback has been stopped here.
				Intent intent = new Intent(ImageIdataActivity.this, PlayerService.class);
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});

		// 得到 ViewPager，并为它设置 Adapter
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// The support FragmentManager owns both page fragments. This is why the adapter must
		// recover restored instances in instantiateItem.
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myPagerAdapter);
		// 将 ViewPager 绑定到 PagerSlidingTabStrip
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Binds the tabs to the pager. Page changes then reach the listener set on the tab strip
		// below.
		tabs.setViewPager(viewPager);
		tabs.setBackgroundColor(color);
		// 监听页面变化
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Switching pages leaves selection mode, so a selection on one page never carries
				// over to the other. It then reloads the newly shown page.
				currentFramentItem = position;
				// A page restored with the activity is selected before the pager has created it; the
				// delayed first load below loads it then.
				if ((position == 0 ? myPagerAdapter.fragment1 : myPagerAdapter.fragment2) == null) {
					return;
				}
				reLoadBar(1);
				if (currentFramentItem == 0) {
					myPagerAdapter.fragment1.loadFragment();
				} else {
					myPagerAdapter.fragment2.loadFragment();
				}
			}
		});
		// 第一次进入加载数据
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 操作成功后退出选择状态并刷新
		if (resultCode == RESULT_OK) {
			reLoadBar(1);
			if (currentFramentItem == 0) {
				myPagerAdapter.fragment1.loadFragment();
			} else {
				myPagerAdapter.fragment2.loadFragment();
			}
		}
	}
}
