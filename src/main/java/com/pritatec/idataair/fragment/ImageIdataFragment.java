/*
 * Shows a grid of picture files found by a storage scan and lets the user open, rename, delete,
 * inspect or multi-select them. loadFragment picks a sort order from a saved setting, loadImgList
 * runs the scan and sorts the result into fileArray, and setUpAdapter copies that array into the
 * list behind the grid adapter. Grid taps either open the gallery screen or toggle selection,
 * depending on the host activity's hasSelect flag. selectMap holds the selection, keyed by file
 * id. Selection changes are reported to the host activity's handler as message 100 or 101.
 */
package com.pritatec.idataair.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.bumptech.glide.Glide;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.ImageIdataActivity;
import com.pritatec.idataair.ImgGalleryActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.imgutils.ImageLoader2;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The fragment casts its activity to ImageIdataActivity in onCreate, so it only works when hosted
 * by that activity.
 */
public class ImageIdataFragment extends Fragment {
	ImageIdataActivity ia;
	public ListImgItemAdaper listImgItemAdaper;
	/**
	 * Holds the current scan result in the sorted order that the grid shows. It is also handed to
	 * the gallery screen, and it is null until the first scan completes.
	 */
	private MyFile[] fileArray;
	private ImageLoader2 mImageLoader;
	ImageLoaderConfiguration config;
	private ArrayList<MyFile> fileArrayList;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Maps a file id to the selected file. Both the grid taps and selectAll read and write it, and
	 * getView reads it to decide whether an item's check mark shows.
	 */
	public HashMap<String, MyFile> selectMap;
	private HashMap<String, String> thumbnailsMap;
	/**
	 * The handler is created in onCreate, so it is bound to the main thread's looper. The rename
	 * worker thread posts toast messages through it for that reason.
	 */
	private MyHandler myHandler;
	public GridView mGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader2.getInstance(1, ImageLoader2.Type.LIFO);
		selectMap = new HashMap<String, MyFile>();
		thumbnailsMap = new HashMap<String, String>();
		ia = (ImageIdataActivity) getActivity();
		myHandler=new MyHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_img, container, false);

		mGridView = (GridView) v.findViewById(R.id.id_gridview);
		// The tag is 0 while "select all" is off and 1 while it is on; checkAll flips it.
		mGridView.setTag(0);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				ImageView sImg = (ImageView) itemView.findViewById(R.id.select_img);
				// getView stores each item's MyFile as the tag of its select_img view, which is
				// how the click handlers find the file behind a cell.
				final MyFile fu = (MyFile) sImg.getTag();
				if (ia.hasSelect) {
					// 当前是选择状态，点击事件改为checked
					if (selectMap.get(fu.getId()) != null) {
						selectMap.remove(fu.getId());
						sImg.setVisibility(View.INVISIBLE);
					} else {
						selectMap.put(fu.getId(), fu);
						sImg.setVisibility(View.VISIBLE);
					}

					// Tells the host activity whether anything is selected: 100 when at least one
					// file is selected and 101 when none are, for example after deselecting the
					// last item.
					if (selectMap.keySet().size() > 0)
						ia.handler.sendEmptyMessage(100);
					else
						ia.handler.sendEmptyMessage(101);
				} else {
					// The gallery gets the whole array through the application singleton rather
					// than the intent. The "item" position indexes into it, and it matches the
					// grid position because setUpAdapter copies fileArray in the same order.
					SelfDefineApplication.getInstance().fileArray = fileArray;
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							ImgGalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("leftText", getString(R.string.pic));
					intent.putExtras(bundle);
					intent.putExtra("item", position);
					intent.putExtra("color", ia.color);
					intent.putExtra("textColor",
							R.drawable.text_color_selector_img);
					intent.putExtra("urlType", 1);
					startActivityForResult(intent, 0);
				}
			}
		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				final ImageView sImg = (ImageView) itemView
						.findViewById(R.id.select_img);
				final MyFile mf = (MyFile) sImg.getTag();
				// The long-press menu is offered only outside selection mode. The listener returns
				// true either way, so a long press never also fires a normal click.
				if (!ia.hasSelect) {

					final String[] items = new String[] {
							(String) getText(R.string.rename),
							(String) getText(R.string.delete),
							(String) getText(R.string.details) };
					View view = LayoutInflater.from(
							getActivity()).inflate(
							R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(view,
							R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
					TextView dialogTitle = (TextView) view
							.findViewById(R.id.title);
					dialogTitle.setText(R.string.operation);
					ListView listView = (ListView) view.findViewById(R.id.list);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							R.layout.dialog_list_item_1, items);
					listView.setAdapter(adapter);

					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int ii, long id) {
							AbDialogUtil
									.removeDialog(getActivity());
							// Menu rows 0, 1 and 2 map to the rename, delete and details entries
							// in items, in that order.
							if (ii == 0) {
								View myView = LayoutInflater.from(
										getActivity()).inflate(
										R.layout.dialog_text_button, null);
								AbDialogUtil.showDialog(myView,
										R.animator.fragment_top_enter,
										R.animator.fragment_top_exit,
										R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit);
								Button confirm_btn = (Button) myView
										.findViewById(R.id.left_btn);
								Button cancle_btn = (Button) myView
										.findViewById(R.id.right_btn);
								TextView dialogTitle = (TextView) myView
										.findViewById(R.id.title_choices);
								dialogTitle.setText(R.string.rename);
								final EditText editText = (EditText) myView
										.findViewById(R.id.folder_name);
								// Pre-fills the edit box with the name minus its extension, for
								// example "a.jpg" becomes "a". This assumes the name contains a
								// dot.
								editText.setText(mf.getName().substring(0,
										mf.getName().lastIndexOf(".")));
								Editable editable = editText.getText();
								int pos = editable.length();
								// 将光标移到最后...
								Selection.setSelection(editable, pos);

								cancle_btn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View clicked) {
												AbDialogUtil
														.removeDialog(getActivity());
												final Editable str = editText
														.getEditableText();
												// The rename runs only when the entered text is not
												// empty. Network calls go on a new thread to keep
												// them off the main thread.
												if (str != null
														&& !"".equals(str
																.toString())) {
													new Thread() {
														@Override
														public void run() {
															try {
																String outStr = "";
																// Takes the parent path by cutting at the last
																// separator. For "/pics/a.jpg" this gives "/pics",
																// so renaming to "b" builds "/pics/b.jpg" using the
																// old extension "jpg".
																String filenameExtension = mf
																		.getUrl()
																		.substring(
																				0,
																				mf.getUrl()
																						.lastIndexOf(
																								File.separator));
																String url = "";
																// For a directory the path is cut at "/" a second
																// time, so "/a/dir/" becomes "/a/dir" and then "/a",
																// giving "/a/" plus the new name.
																if (mf.isDirectory())
																	url = filenameExtension
																			.substring(
																					0,
																					filenameExtension
																							.lastIndexOf("/"))
																			+ File.separator
																			+ str.toString();
																else {
																	String fileExt = mf
																			.getName()
																			.substring(
																					mf.getName()
																							.lastIndexOf(
																									".") + 1,
																					mf.getName()
																							.length());
																	url = filenameExtension
																			+ File.separator
																			+ str.toString()
																			+ "."
																			+ fileExt;
																}
																// Checks the target path on the disk first. If it
																// already exists, the rename is skipped and only a
																// toast is shown.
																boolean isExit = AirApiManager
																		.getInstance()
																		.exists(FileInfoUtils
																				.encodeUri(MyConstants.DISK_URL
																						+ url));
																Log.i("exist",
																		""
																				+ isExit);
																if (isExit) {
																	outStr = str.toString()
																			+ getString(R.string.already_exist)
																			+ "！";
																	Message msg = new Message();
																	msg.what = 1;
																	Bundle data = new Bundle();
																	data.putString(
																			"outStr",
																			outStr);
																	msg.setData(data);
																	myHandler
																	.sendMessage(msg);
																} else {
																	AirApiManager
																			.getInstance()
																			.rename(MyConstants.DISK_URL,
																					mf.getUrl(),
																					url);
																	// After the remote rename, the saved local record is
																	// updated from the old URL to the new one.
																	FileUtils.renameSave(
																			getActivity(),
																			mf.getUrl(),
																			url,
																			true);
																}
																// Rescans and redraws in both the exists and renamed
																// cases. Any exception instead produces an error
																// toast through myHandler.
																loadFragment();
															} catch (Exception e) {
																e.printStackTrace();
																String outStr = getString(R.string.cz_error)
																		+ "！";
																Message msg = new Message();
																msg.what = 1;
																Bundle data = new Bundle();
																data.putString(
																		"outStr",
																		outStr);
																msg.setData(data);
																myHandler
																		.sendMessage(msg);
															}
														}

													}.start();
												}
											}
										});
								confirm_btn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View clicked) {
												AbDialogUtil
														.removeDialog(getActivity());
											}
										});
							} else if (ii == 1) {
								AbDialogUtil.showAlertDialog(
										getActivity(),
										getString(R.string.delete),
										getString(R.string.sfshanchu) + "？",
										new AbAlertDialogFragment.AbDialogOnClickListener() {
											@Override
											public void onPositiveClick() {

												// DeleteFileTask takes a map, so the single file is
												// wrapped in a map keyed by its URL. Its callback
												// reloads the grid once the task finishes.
												HashMap<String, MyFile> map = new HashMap<String, MyFile>();
												map.put(mf.getUrl(), mf);
												new DeleteFileTask(
														getActivity(),
														map,
														true,
														new AsyncTaskCallback() {
															@Override
															public void LastCallback() {
																loadFragment();
															}
														}).execute();
											}

											@Override
											public void onNegativeClick() {

											}
										});
							} else {
								// The details dialog lists name, human-readable size, modified
								// time in sdf's format and URL, one per row. The row click handler
								// does nothing.
								final String[] items = new String[] {
										getString(R.string.mc)
												+ " : " + mf.getName(),
										getString(R.string.dx)
												+ " : "
												+ FileInfoUtils
														.getLegibilityFileSize(mf.getSize()),
										getString(R.string.sj)
												+ " : "
												+ sdf.format(mf
														.getModefiedTime()),
										getString(R.string.lj)
												+ " : " + mf.getUrl() };
								View myView = LayoutInflater.from(
										getActivity()).inflate(
										R.layout.dialog_button_listview2, null);
								AbDialogUtil.showDialog(myView,
										R.animator.fragment_top_enter,
										R.animator.fragment_top_exit,
										R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit,
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
											}
										});
								TextView dialogTitle = (TextView) myView
										.findViewById(R.id.title);
								dialogTitle.setText(R.string.details);
								ListView listView2 = (ListView) myView
										.findViewById(R.id.list);
								ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(
										getActivity(),
										R.layout.dialog_list_item_1, items);
								listView2.setAdapter(adapter2);
								listView2
										.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											@Override
											public void onItemClick(
													AdapterView<?> parent2,
													View view2, int i2,
													long id2) {
											}
										});
								final Button cancleButton = (Button) myView
										.findViewById(R.id.closeBtn);
								cancleButton
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												AbDialogUtil
														.removeDialog(getActivity());
											}
										});
							}

						}
					});
				}
				return true;
			}
		});
		fileArrayList = new ArrayList<MyFile>();
		listImgItemAdaper = new ListImgItemAdaper(getActivity(), 0,
				fileArrayList);
		mGridView.setAdapter(listImgItemAdaper);
		return v;
	}

	/**
	 * Binds each MyFile to a grid cell. It shares fileArrayList with the fragment, so setUpAdapter
	 * refills the list and then calls notifyDataSetChanged.
	 */
	public class ListImgItemAdaper extends ArrayAdapter<MyFile> {
		/**
		 * Every select_img view handed out by getView is appended here, so selectAll can change
		 * the visibility of the cells on screen.
		 */
		private ArrayList<ImageView> selectArray = new ArrayList<ImageView>();
		public boolean selectAll = false;

		public ListImgItemAdaper(Context context, int resource,
				ArrayList<MyFile> fileArrayList) {
			super(getActivity(), 0, fileArrayList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_fragment_list_imgs, parent, false);
			}
			MyFile fi = getItem(position);
			ImageView imgView = (ImageView) convertView
					.findViewById(R.id.id_img);
			// The cell is reset to the default picture first because convertView may be a recycled
			// cell still showing another file's image. Glide then loads the file from DISK_URL
			// plus its URL.
			imgView.setImageResource(R.drawable.default_pic);

			String imgPath = MyConstants.DISK_URL + fi.getUrl();

			Glide.with(getActivity()).load(imgPath).placeholder(R.drawable.default_pic).into(imgView);

			ImageView sImg = (ImageView) convertView
					.findViewById(R.id.select_img);
			selectArray.add(sImg);
			sImg.setTag(fi);
			// A check mark shows only when the file's id is in selectMap, so recycled cells
			// reflect the current selection.
			if (selectMap.get(fi.getId()) == null) {// 当前非选择状态
				sImg.setVisibility(View.INVISIBLE);
			} else {
				sImg.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		/**
		 * Applies the selectAll flag to every file in fileArray, not just those on screen, and
		 * then to every recorded check mark view. fileArray must already be loaded. Afterwards it
		 * reports 100 or 101 the same way a single tap does.
		 */
		public void selectAll() {
			for (int i = 0; i < fileArray.length; i++) {
				MyFile fu = fileArray[i];
				if (selectAll)
					selectMap.put(fu.getId(), fu);
				else
					selectMap.remove(fu.getId());
			}
			for (int i = 0; i < selectArray.size(); i++) {
				ImageView ig = selectArray.get(i);
				if (selectAll)
					ig.setVisibility(View.VISIBLE);
				else
					ig.setVisibility(View.INVISIBLE);
			}

			if (selectMap.keySet().size() > 0)
				ia.handler.sendEmptyMessage(100);
			else
				ia.handler.sendEmptyMessage(101);

		}
	}

	/**
	 * Scanning is asynchronous, and the grid is filled only in the scan callback. The callback
	 * copies the application's photoList into a new array, sorts it with fo and hands it to
	 * setUpAdapter.
	 */
	private void loadImgList(final FileOder fo) {
		FileUtils.scanUsbFile(getActivity(), new AsyncTaskCallback() {
			@Override
			public void LastCallback() {
				ArrayList<MyFile> fa = SelfDefineApplication.getInstance().fileUtils
						.photoList;
				fileArray = new MyFile[fa.size()];
				int t = 0;
				for (MyFile mf : fa) {
					fileArray[t] = mf;
					t++;
				}
				if (fileArray != null)
					Arrays.sort(fileArray, fo);
				setUpAdapter();
			}
		});
	}

	/**
	 * Builds a map from image id to thumbnail file path by reading the MediaStore thumbnails table
	 * on external storage.
	 */
	private void getThumbnails() {
		ContentResolver cr = getActivity().getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Thumbnails._ID,
				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA, };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				null, null, null);
		while (cursor.moveToNext()) {
			String image_id = cursor.getString(1);
			String img_path = cursor.getString(2);
			thumbnailsMap.put(image_id, img_path);
		}
		cursor.close();
	}

	private void setUpAdapter() {
		// Returns early when the fragment is detached or its view was never created, since a scan
		// callback can arrive after either.
		if (getActivity() == null || mGridView == null)
			return;
		fileArrayList.clear();

		for (int i = 0; i < fileArray.length; i++) {
			fileArrayList.add(fileArray[i]);
		}
		listImgItemAdaper.notifyDataSetChanged();
	}

	/**
	 * Toggles select-all using the grid tag, swaps the left title text between the two strings,
	 * and then applies the new state through the adapter.
	 */
	public void checkAll(View v) {
		if ((Integer) mGridView.getTag() == 0) {
			listImgItemAdaper.selectAll = true;
			mGridView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(v, false,
					getString(R.string.fanxuan));
		} else {
			listImgItemAdaper.selectAll = false;
			mGridView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(v, false,
					getString(R.string.quanxuan));
		}
		listImgItemAdaper.selectAll();
	}

	/**
	 * Builds the image loader configuration only once: one worker thread below normal priority,
	 * FIFO order, a 100 MB disk cache capped at 100 files, and the options below as defaults.
	 */
	private void initConfig() {
		if (config == null) {
			config = new ImageLoaderConfiguration.Builder(getActivity())
					.diskCacheExtraOptions(480, 800, new BitmapProcessor() {

						@Override
						public Bitmap process(Bitmap bitmap) {
							return null;
						}
					})
					.threadPoolSize(1)
					.threadPriority(Thread.NORM_PRIORITY - 1)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.diskCacheSize(100 * 1024 * 1024).diskCacheFileCount(100)
					.defaultDisplayImageOptions(options).writeDebugLogs()
					.build();
		}
	}

	/**
	 * Display defaults used by initConfig: show the default picture while loading, reset the view
	 * before loading, cache on disk, respect EXIF, scale exactly, and decode as ARGB_8888.
	 */
	final DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.default_pic)
			.resetViewBeforeLoading(true).cacheOnDisk(true)
			.considerExifParams(true)
			// 设置图片以如何的编码方式显示
			.imageScaleType(ImageScaleType.EXACTLY)
			// 设置图片的解码类型
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new SimpleBitmapDisplayer())
			.handler(new Handler()).build();
	

	/**
	 * Reads sort_type from shared preferences and reloads with the matching comparator: 0 is type,
	 * 1 is size, 2 is name and 3 is date. Any other value passes null to loadImgList.
	 */
	public void loadFragment() {
		int sort = IDataSharedUtil.getInt(getActivity(),
				"sort_type");
		FileOder fo = null;
		switch (sort) {
		case 0:
			fo = new FileOderByType();
			break;
		case 1:
			fo = new FileOderBySize();
			break;
		case 2:
			fo = new FileOderByName();
			break;
		case 3:
			fo = new FileOderByDate();
			break;
		}
		loadImgList(fo);
	}
	
	/**
	 * Shows the "outStr" text of a message with what == 1 as a toast, on the thread the handler
	 * was created on.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				String outStr = msg.getData().getString("outStr");
				AbToastUtil.showToast(getActivity(), outStr);	
			}
		}
	}
}
