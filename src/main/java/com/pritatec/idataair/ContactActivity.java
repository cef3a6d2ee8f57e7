/*
 * Lists the contact backup files (.vcf) kept in a WebDAV folder and lets the user make a new
 * backup, restore one, or select several and delete them. onCreate builds the title bar, then init
 * wires the views and registers the player receiver, and loadListView fetches the folder on a
 * worker thread. That thread counts the contacts in each file, sorts the files, builds a new
 * MyAdapter and sends message 1 to MyHandler, which attaches the adapter on the main thread.
 * Selection is shared state: hasSelected is the mode, selectMap holds the chosen files and the
 * adapter's selectAll flag drives select-all. reload resets all three and fetches the list again
 * after each backup, restore or delete finishes; a small bar shows the track that PlayerService is
 * playing.
 */
package com.pritatec.idataair;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;
import com.ab.fragment.AbDialogFragment.AbDialogOnLoadListener;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.titlebar.AbBottomBar;
import com.ab.view.titlebar.AbTitleBar;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.GetContactTask;
import com.pritatec.idataair.AsyncTask.RestoreContactTask;
import com.pritatec.idataair.Contact.ContactInfo;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.service.PlayerService;
import com.pritatec.idataair.utils.ImageColorUtils;
import com.pritatec.idataair.view.ThumbnailView;
import com.pritatec.idataair.view.ThumbnailViewBtn;
import com.pritatec.idataair.view.TitleViewUtils;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ContactActivity extends AbActivity implements OnClickListener {
	/**
	 * Path segment with the platform separator on both sides, so on Android it reads "/Contacts/".
	 */
	public static final String CONTACT_URL = File.separator + "Contacts"
			+ File.separator;
	View titleView, bottomView;
	private AbBottomBar mAbBottomBar = null;

	/**
	 * Formats each backup's modification time, and that text is shown as the row title in place of
	 * the file name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	MyAdapter adapter;
	ThumbnailView contactBtn;
	/**
	 * ContactHandler singleton; the loading thread uses it to count contacts in a downloaded file,
	 * and it is passed to the backup and restore tasks.
	 */
	ContactInfo.ContactHandler handler;
	/**
	 * Contact counts keyed by file URL (the resource path). The loading thread fills it and
	 * getView reads it, and each load replaces it with a new map.
	 */
	HashMap<String, Integer> contactSizes;
	private MyHandler myHandler;
	ListView contact_list;
	private PlayerReceiver playerReceiver;
	LinearLayout play_music_layout;
	RelativeLayout play_music_icon_layout, play_name_layout,
			close_Btn_layout;
	TextView play_name;
	/**
	 * Files chosen for deletion, keyed by MyFile id (the resource path), so selecting the same
	 * file twice keeps a single entry. It is handed to DeleteFileTask and replaced with an empty
	 * map by reload.
	 */
	public HashMap<String, MyFile> selectMap;
	/**
	 * Tint applied to the delete icon while at least one file is selected.
	 */
	private int color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_contact);
		// Runtime permission prompts apply only from API 23. Request code 101 is shared with the
		// backup button and the restore buttons.
		if (Build.VERSION.SDK_INT >= 23) {
			// The prompt appears only when neither contact permission is granted.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS }, 101);
			}
		}
		selectMap = new HashMap<String, MyFile>();
		myHandler = new MyHandler();
		// Registers this activity in the application-wide list; onDestroy removes it again.
		SelfDefineApplication.getInstance().listActivity.add(this);
		AbTitleBar actionbar = getTitleBar();
		actionbar.removeAllViews();
		color = getResources().getColor(R.color.text_color_contact);
		// Title bar: the left action finishes the activity and the right text toggles selection
		// mode.
		titleView = TitleViewUtils.getinstances().initTitle(getApplication(),
				"〈", getText(R.string.beifen),
				getText(R.string.Contacts_v), getText(R.string.select),
				R.drawable.text_color_selector_contact, new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				}, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The right-hand view's tag is 0 in normal mode and 1 in selection mode;
						// reload puts it back to 0.
						int flag = (Integer) v.getTag();
						TextView selectText = (TextView) v
								.findViewById(R.id.title_right_text);
						if (flag == 0) {
							hasSelected = true;
							v.setTag(1);
							selectText.setText(R.string.quxiao);
						} else {
							hasSelected = false;
							v.setTag(0);
							selectText.setText(R.string.select);
						}
						// Switching mode rebuilds the bottom bar with a plain icon and a fresh
						// select-all label. It then shows checkboxes or restore buttons on the
						// rows bound so far and clears every selection, e.g. leaving the mode with
						// 3 files chosen leaves selectMap empty.
						loadPicBottom(false);
						adapter.select();
						adapter.selectAll = false;
						adapter.selectAll();
					}
				});
		actionbar.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Set before loadListView starts, because the loading thread reads it.
		handler = ContactInfo.ContactHandler.getInstance();
		// init must run first: it finds contact_list, which the loader uses, and
		// play_music_layout, which onResume hides.
		init();
		loadListView();
		initBottom();

	}

	/**
	 * Shows the bottom bar and creates the first bottomView, which the delete icon updates look
	 * up; mAbBottomBar must be set before any loadPicBottom call.
	 */
	private void initBottom() {
		mAbBottomBar = getBottomBar();
		mAbBottomBar.setVisibility(View.VISIBLE);
		loadPicBottom(false);
	}

	/**
	 * Returns to normal mode: title tag 0 and its select text, hasSelected false, selectAll false
	 * and a fresh selectMap. It then fetches the list again and rebuilds the bottom bar; the
	 * backup, restore and delete callbacks call it.
	 */
	private void reload() {
		RelativeLayout selectRelative = (RelativeLayout) titleView
				.findViewById(R.id.title_right_layout);
		selectRelative.setTag(0);
		TextView selectText = (TextView) selectRelative
				.findViewById(R.id.title_right_text);
		hasSelected = false;
		selectText.setText(R.string.select);
		adapter.selectAll = false;
		selectMap = new HashMap<String, MyFile>();
		loadListView();
		loadPicBottom(false);
	}

	/**
	 * True while in selection mode; read by getView, row clicks, select and the select-all label.
	 */
	boolean hasSelected = false;

	/**
	 * Inflates a new bottom bar on every call and swaps it in, so bottomView always points at the
	 * bar on screen; isSel chooses the tinted delete icon.
	 */
	private void loadPicBottom(boolean isSel) {
		bottomView = mInflater.inflate(R.layout.bottom_bar_contact, null);
		ImageButton deleteBtn = (ImageButton) bottomView
				.findViewById(R.id.deleteBtn);
		deleteBtn.setImageBitmap(imageAddColor(R.drawable.sc_icon, isSel));
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing selected the tap does nothing; otherwise it asks for confirmation,
				// runs DeleteFileTask on selectMap and reloads when the task finishes.
				if (selectMap.size() > 0)
					AbDialogUtil
							.showAlertDialog(
									ContactActivity.this,
									getString(R.string.delete),
									getString(R.string.sfshanchu) + "？",
									new AbDialogOnClickListener() {

										@Override
										public void onPositiveClick() {
											new DeleteFileTask(
													ContactActivity.this,
													selectMap,
													true,
													new AsyncTaskCallback() {
														@Override
														public void LastCallback() {
															reload();
														}
													}).execute();
										}

										@Override
										public void onNegativeClick() {

										}
									});
			}
		});
		TextView allText = (TextView) bottomView
				.findViewById(R.id.bottom_left_text);
		allText.setText(R.string.quanxuan);
		// Tag 0 means the next tap selects everything and 1 means it clears; since the bar is
		// rebuilt on each mode change, it always starts at 0.
		allText.setTag(0);
		// In selection mode the label takes the contact colour selector; otherwise it is gray and
		// its taps are ignored.
		if (hasSelected) {
			XmlResourceParser parser = getResources().getXml(
					R.drawable.text_color_selector_contact);
			ColorStateList csl = null;
			try {
				csl = ColorStateList.createFromXml(getResources(), parser);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			allText.setTextColor(csl);
		} else {
			allText.setTextColor(Color.GRAY);
		}
		allText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView btnText = (TextView) v;
				int flag = (Integer) v.getTag();
				// Taps outside selection mode do nothing, matching the gray label.
				if (hasSelected) {
					if (flag == 0) {
						v.setTag(1);
						btnText.setText(R.string.fanxuan);
						adapter.selectAll = true;
						adapter.selectAll();
					} else {
						v.setTag(0);
						btnText.setText(R.string.quanxuan);
						adapter.selectAll = false;
						adapter.selectAll();
					}
				}
			}
		});
		// Removing the old bar first keeps exactly one bottom view in the bar.
		mAbBottomBar.removeAllViews();
		mAbBottomBar.addView(bottomView);
	}

	/**
	 * Decodes the drawable on every call; with isColor the bitmap goes through
	 * ImageColorUtils.getAlphaBitmap with the contact colour, otherwise it is returned as decoded.
	 */
	private Bitmap imageAddColor(int drawableId, boolean isColor) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableId);
		if (isColor)
			bitmap = ImageColorUtils.getAlphaBitmap(bitmap, color);
		return bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SelfDefineApplication.getInstance().listActivity.remove(this);
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(playerReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hidden on every resume; it appears again only when the receiver gets a current-track
		// broadcast naming a file that exists.
		play_music_layout.setVisibility(View.GONE);

	}

	private void init() {
		// 广播接受者，接收状态更新的信息
		playerReceiver = new PlayerReceiver();
		// Three actions are registered, but PlayerReceiver acts only on the current-track action.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wwj.action.UPDATE_ACTION");
		intentFilter.addAction("com.wwj.action.MUSIC_CURRENT");
		intentFilter.addAction("com.wwj.action.MUSIC_DURATION");
		registerReceiver(playerReceiver, intentFilter);
		play_music_layout = (LinearLayout) findViewById(R.id.play_music_layout);
		play_music_icon_layout = (RelativeLayout) findViewById(R.id.play_music_icon_layout);
		play_music_icon_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactActivity.this,
						PlayMusicActivity.class);
				// The icon and the name both open PlayMusicActivity with the isfromPlay extra set
				// to true.
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name_layout = (RelativeLayout) findViewById(R.id.play_name_layout);
		play_name_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactActivity.this,
						PlayMusicActivity.class);
				intent.putExtra("isfromPlay", true);
				startActivity(intent);
			}
		});
		play_name = (TextView) findViewById(R.id.play_name);
		close_Btn_layout = (RelativeLayout) findViewById(R.id.close_Btn_layout);
		close_Btn_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactActivity.this,
						PlayerService.class);
				// Closing stops PlayerService and hides the bar at once, without waiting for a
				// broadcast.
				stopService(intent);
				play_music_layout.setVisibility(View.GONE);
			}
		});

		contactBtn = (ThumbnailView) findViewById(R.id.contactBtn);
		contactBtn.setOnClickListener(this);
		contactBtn.setImageResource(R.drawable.bfj_icon);
		contact_list = (ListView) findViewById(R.id.contact_list);
	}

	/**
	 * 按钮监听触发
	 */
	public void onClick(View v) {
		// Only the backup button is handled. After confirmation a loading dialog starts
		// GetContactTask, and its callback dismisses the dialog and reloads so the new file is
		// listed.
		if (v.getId() == R.id.contactBtn) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				// 没有获取到权限，就需要去获取权限了
				// 申请授权，第一个参数为上下文，第二个参数为需要申请授权的权限，第三个参数为本次请求的识别码（用户区分不同的授权请求code）
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS }, 101);
			} else {
				// 有权限，直接执行业务操作
				AbDialogUtil
						.showAlertDialog(
								ContactActivity.this,
								getString(R.string.Contacts_v),
								getString(R.string.sfbftxl),
								new AbDialogOnClickListener() {

									@Override
									public void onPositiveClick() {
										final AbLoadDialogFragment mDialogFragment = AbDialogUtil
												.showLoadDialog(
														ContactActivity.this,
														R.drawable.ic_load,
														getString(R.string.zzbf));
										// Back or an outside tap cannot close the dialog, so it
										// stays until the backup task calls back.
										mDialogFragment.setCancelable(false);
										mDialogFragment
												.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

													@Override
													public void onLoad() {
														new GetContactTask(
																ContactActivity.this,
																handler,
																new AsyncTaskCallback() {
																	@Override
																	public void LastCallback() {
																		mDialogFragment
																				.dismiss();
																		reload();
																	}
																}).execute();
													}
												});
										mDialogFragment
												.setOnCancelListener(new OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														mDialogFragment
																.dismiss();
													}
												});
									}

									@Override
									public void onNegativeClick() {

									}
								});

			}

		}

	}

	private void loadListView() {
		// An empty adapter is assigned at once so title and bottom-bar actions have an adapter
		// while loading; the list still shows its old adapter until message 1 arrives.
		adapter = new MyAdapter(ContactActivity.this, new MyFile[0]);
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil
				.showLoadDialog(ContactActivity.this, R.drawable.ic_load,
						"Loading...");
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

			@Override
			public void onLoad() {
				// 耗时操作
				new Thread() {
					public void run() {
						// Replaced before loading, so a row bound during the load finds no count.
						contactSizes = new HashMap<String, Integer>();
						try {
							ArrayList<MyFile> fileList = new ArrayList<MyFile>();
							// Folder URL built from DISK_URL + "/webdav/" + beifen + mtype +
							// Contacts_v, each segment followed by a separator, then encoded by
							// FileInfoUtils.encodeUri.
							String url = FileInfoUtils
									.encodeUri(MyConstants.DISK_URL
											+ "/webdav/"
											+ getString(R.string.beifen)
											+ File.separator
											+ SelfDefineApplication
													.getInstance().mtype
											+ File.separator
											+ getString(R.string.Contacts_v)
											+ File.separator);
							if (AirApiManager.getInstance().exists(url)) {
								// 文件存在。
								List<DavResource> resources = AirApiManager
										.getInstance().list(url);
								// Starts at index 1, skipping the first resource of the listing; a
								// WebDAV listing of a folder includes the folder itself.
								for (int i = 1; i < resources.size(); i++) {
									DavResource res = resources.get(i);
									// Extension is the text after the last dot, lower-cased:
									// "Backup.VCF" gives "vcf". A name with no dot gives -1 + 1 =
									// 0, so the whole name is compared.
									String fileExt = res
											.getName()
											.substring(
													res.getName()
															.lastIndexOf(".") + 1,
													res.getName().length())
											.toLowerCase();
									if (!res.isDirectory()) {
										if ("vcf".equals(fileExt)) {
											MyFile file = new MyFile();
											// Id and URL are both the resource path, so selectMap
											// and contactSizes use the same key for a file.
											file.setId(res.getPath());
											file.setModefiedTime(res
													.getModified().getTime());
											file.setName(res.getName());
											file.setSize(res.getContentLength());
											file.setUrl(res.getPath());
											file.setDirectory(false);
											fileList.add(file);
											// Every .vcf file is downloaded in full just to count
											// its contacts, so the load makes one download per
											// backup.
											InputStream ExportFile = AirApiManager
													.getInstance().download(
															url
																	+ FileInfoUtils
																			.encodeUri(res
																					.getName()));
											int size = handler
													.getContactsSize(ExportFile);
											contactSizes.put(file.getUrl(),
													size);
										}
									}
								}
								// Sorted with FileOderByDate, then copied into the array that the
								// adapter indexes by position.
								Collections.sort(fileList, new FileOderByDate());
								MyFile[] files = new MyFile[fileList.size()];
								for (int i = 0; i < fileList.size(); i++) {
									files[i] = fileList.get(i);
								}

								// Built on this thread; message 1 hands it to MyHandler so the
								// ListView is only given its adapter on the main thread.
								adapter = new MyAdapter(ContactActivity.this,
										files);
								Message message = new Message();
								message.what = 1;
								myHandler.sendMessage(message);
								contact_list
										.setOnItemClickListener(new OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												// Row taps act only in selection mode. The row's
												// file comes from the name TextView's tag, set in
												// getView; the tap toggles both the checkbox and the
												// selectMap entry, then tints the delete icon if at
												// least one file remains selected.
												if (hasSelected) {
													TextView fileText = (TextView) view
															.findViewById(R.id.contact_name_text);
													MyFile plane = (MyFile) fileText
															.getTag();

													CheckBox checkBox = (CheckBox) view
															.findViewById(R.id.checkBtn);
													if (selectMap.get(plane
															.getId()) == null) {
														checkBox.setChecked(true);
														selectMap.put(
																plane.getId(),
																plane);

													} else {
														checkBox.setChecked(false);
														selectMap.remove(plane
																.getId());

													}
													ImageButton deleteBtn = (ImageButton) bottomView
															.findViewById(R.id.deleteBtn);
													if (selectMap.keySet()
															.size() > 0) {

														Bitmap bitmap = imageAddColor(
																R.drawable.sc_icon,
																true);
														deleteBtn
																.setImageBitmap(bitmap);
													} else {

														Bitmap bitmap = imageAddColor(
																R.drawable.sc_icon,
																false);
														deleteBtn
																.setImageBitmap(bitmap);
													}
												}
											}

										});

							} else {
								// 文件不存在
								String dir = getString(R.string.beifen)
										+ File.separator;
								dir = FileInfoUtils
										.encodeUri(MyConstants.DISK_URL
												+ "/webdav/" + dir);
								if (!AirApiManager.getInstance().exists(dir)) {
									AirApiManager.getInstance().createDirectory(
											dir);
								}

								dir = getString(R.string.beifen)
										+ File.separator
										+ SelfDefineApplication.getInstance()
												.mtype + File.separator;

								dir = FileInfoUtils
										.encodeUri(MyConstants.DISK_URL
												+ "/webdav/" + dir);
								if (!AirApiManager.getInstance().exists(dir)) {
									AirApiManager.getInstance().createDirectory(
											dir);
								}

								dir = getString(R.string.beifen)
										+ File.separator
										+ SelfDefineApplication.getInstance()
												.mtype + File.separator
										+ getString(R.string.Contacts_v)
										+ File.separator;
								dir = FileInfoUtils
										.encodeUri(MyConstants.DISK_URL
												+ "/webdav/" + dir);
								// The last level was just found missing, so it is created without
								// another exists check.
								AirApiManager.getInstance().createDirectory(dir);

							}
							// Dismissed here on both the found and the created path.
							mDialogFragment.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							mDialogFragment.dismiss();
							AbToastUtil.showToast(ContactActivity.this, R.string.cz_error);
						}
					};
				}.start();
			}
		});
		mDialogFragment.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialogFragment.dismiss();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] ps, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, ps, grantResults);
		// Request code 101 is shared by every permission prompt in this activity.
		switch (requestCode) {
		case 101:
			int result = grantResults[0];
			break;
		}
	}

	/**
	 * Caches a row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private final class ViewHolder {
		TextView contact_name_text, contact_other_text;
		ThumbnailViewBtn huifuBtn;
		CheckBox checkBtn;

	}

	/**
	 * Binds rows over a fixed MyFile array and reads the activity's hasSelected, selectMap and
	 * contactSizes. It records each checkbox and restore button it binds so select and selectAll
	 * can reach rows already on screen.
	 */
	public class MyAdapter extends BaseAdapter {
		private MyFile[] fileList;
		public boolean selectAll = false;
		private LayoutInflater mInflater;
		/**
		 * Both lists are appended on every getView call, recycled rows included, so a view may
		 * appear more than once; entries at the same index come from the same row. Each new
		 * adapter starts with empty lists.
		 */
		private ArrayList<CheckBox> selectArray;
		private ArrayList<ThumbnailViewBtn> selectBtnArray;

		public MyAdapter(Context context, MyFile[] objects) {
			super();
			this.fileList = objects;
			this.mInflater = LayoutInflater.from(context);
			selectArray = new ArrayList<CheckBox>();
			selectBtnArray = new ArrayList<ThumbnailViewBtn>();
		}

		@Override
		public int getCount() {
			// Zero for the empty adapter used during loading.
			return fileList.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; rows carry their file through view tags
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_contact,
						null);
				holder.contact_name_text = (TextView) convertView
						.findViewById(R.id.contact_name_text);
				holder.contact_other_text = (TextView) convertView
						.findViewById(R.id.contact_other_text);
				holder.checkBtn = (CheckBox) convertView
						.findViewById(R.id.checkBtn);
				holder.huifuBtn = (ThumbnailViewBtn) convertView
						.findViewById(R.id.huifuBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			selectArray.add(holder.checkBtn);
			selectBtnArray.add(holder.huifuBtn);
			MyFile plane = fileList[position];
			// Checked state comes from selectMap rather than the recycled view, so a reused row
			// shows the state of its new file.
			holder.checkBtn.setChecked(selectMap.get(plane.getId()) != null);
			holder.checkBtn.setVisibility(hasSelected ? View.VISIBLE : View.GONE);
			holder.huifuBtn.setVisibility(hasSelected ? View.GONE : View.VISIBLE);

			String name = sdf.format(plane.getModefiedTime());
			holder.contact_name_text.setText(name);
			holder.contact_name_text.setTag(plane);
			// When no count is recorded for the URL, unboxing the null throws and the catch leaves
			// the second line as it was.
			try {
				int size = contactSizes.get(plane.getUrl());
				holder.contact_other_text
						.setText(size + getString(R.string.g_lianxiren));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The tag holds the file URL and is read at click time, so a recycled button restores
			// the file it currently shows.
			holder.huifuBtn.setTag(plane.getUrl());
			holder.huifuBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (ContextCompat.checkSelfPermission(ContactActivity.this,
							Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(
									ContactActivity.this,
									Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
						// 没有获取到权限，就需要去获取权限了
						// 申请授权，第一个参数为上下文，第二个参数为需要申请授权的权限，第三个参数为本次请求的识别码（用户区分不同的授权请求code）
						ActivityCompat
								.requestPermissions(
										ContactActivity.this,
										new String[] {
												Manifest.permission.READ_CONTACTS,
												Manifest.permission.WRITE_CONTACTS },
										101);
					} else {
						// The URL is captured for RestoreContactTask, whose callback reloads the
						// list and then dismisses the dialog.
						final String url=(String)v.getTag();
						AbDialogUtil
								.showAlertDialog(
										ContactActivity.this,
										getString(R.string.Contacts_v),
										getString(R.string.sfhfbftxl),
										new AbDialogOnClickListener() {

											@Override
											public void onPositiveClick() {
												final AbLoadDialogFragment mDialogFragment = AbDialogUtil
														.showLoadDialog(
																ContactActivity.this,
																R.drawable.ic_load,
																getString(R.string.zzhf));
												mDialogFragment
														.setCancelable(false);
												mDialogFragment
														.setAbDialogOnLoadListener(new AbDialogOnLoadListener() {

															@Override
															public void onLoad() {
																new RestoreContactTask(
																		ContactActivity.this,
																		handler,
																		url,
																		new AsyncTaskCallback() {
																			@Override
																			public void LastCallback() {
																				reload();
																				mDialogFragment
																						.dismiss();

																			}
																		})
																		.execute();

															}
														});
												mDialogFragment
														.setOnCancelListener(new OnCancelListener() {

															@Override
															public void onCancel(
																	DialogInterface dialog) {
																mDialogFragment
																		.dismiss();
															}
														});
											}

											@Override
											public void onNegativeClick() {

											}
										});

					}

				}
			});
			return convertView;
		}

		/**
		 * Applies the current mode to every recorded row: checkboxes shown in selection mode,
		 * restore buttons otherwise.
		 */
		public void select() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox box = selectArray.get(i);
				ThumbnailViewBtn btn = selectBtnArray.get(i);
				if (hasSelected) {

					box.setVisibility(View.VISIBLE);
					btn.setVisibility(View.GONE);
				} else {
					box.setVisibility(View.GONE);
					btn.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Checks or clears each recorded checkbox, then adds or removes each file of the array in
		 * selectMap, then tints the icon. With 4 files and selectAll true the map holds 4 entries
		 * and the icon is tinted; with false those 4 are removed and the icon is plain.
		 */
		public void selectAll() {
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox box = selectArray.get(i);

				if (selectAll) {
					box.setChecked(true);
				} else {
					box.setChecked(false);
				}

			}
			for (int i = 0; i < fileList.length; i++) {
				MyFile plane = fileList[i];
				if (selectAll) {
					selectMap.put(plane.getId(), plane);
				} else {
					selectMap.remove(plane.getId());
				}
			}
			// bottomView is replaced by each loadPicBottom call, so this lookup finds the button
			// in the bar now on screen.
			ImageButton deleteBtn = (ImageButton) bottomView
					.findViewById(R.id.deleteBtn);
			if (selectMap.keySet().size() > 0) {

				Bitmap bitmap = imageAddColor(R.drawable.sc_icon, true);
				deleteBtn.setImageBitmap(bitmap);
			} else {

				Bitmap bitmap = imageAddColor(R.drawable.sc_icon, false);
				deleteBtn.setImageBitmap(bitmap);
			}

		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs there; message 1 attaches the
	 * adapter that the loading thread built.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				contact_list.setAdapter(adapter);
			}
		}
	}

	/**
	 * Shows the play bar with the file name only when a current-track broadcast carries a path to
	 * a file that exists; other actions are ignored.
	 */
	public class PlayerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.wwj.action.MUSIC_CURRENT")) {
				String path = intent.getStringExtra("path");
				if (path != null) {
					File file = new File(path);
					if (file.exists()) {
						play_music_layout.setVisibility(View.VISIBLE);
						play_name.setText(file.getName());
					}
				}
			}

		}
	}
}
