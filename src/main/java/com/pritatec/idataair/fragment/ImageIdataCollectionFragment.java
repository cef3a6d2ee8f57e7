/*
 * Shows a grid of image files kept as a saved collection in shared storage, under a key built from
 * the application's mac value, and lets the user open one in a gallery, select several, or rename,
 * delete or inspect a single item through dialogs. loadFragment picks a comparator from the stored
 * "sort_type" and passes it to loadImgList, which shows a blocking load dialog and runs
 * LoadIdataImageCollectionDocTask; the task fills and sorts fileArray, and its callback
 * setUpAdapter copies that array into the list behind ListImgItemAdaper. Selection lives in
 * selectMap, keyed by file id and shared by the tap handler, getView and selectAll; each change
 * sends 100 (something selected) or 101 (nothing selected) to the activity's handler. onCreateView
 * must run before loadFragment, because it creates the backing list, the adapter and myHandler.
 */
package com.pritatec.idataair.fragment;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

public class ImageIdataCollectionFragment extends Fragment{

	/**
	 * Formats the modified time shown in the details dialog.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	final DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_pic)
			.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).handler(new Handler()).build();
	public GridView mGridView;
	/**
	 * Holds the selected files, keyed by MyFile id; a key being present means selected. getView
	 * reads it to restore check marks on recycled cells.
	 */
	public   HashMap<String, MyFile> selectMap;
	public ListImgItemAdaper listImgItemAdaper;
	private ImageLoader2 mImageLoader;
	/**
	 * Sorted snapshot of the collection, replaced by the background task. It is also handed to the
	 * gallery through the application singleton, so grid positions index into it directly.
	 */
	private MyFile[] fileArray;
	private ArrayList<MyFile> fileArrayList;
	/**
	 * Maps a MediaStore image id to its thumbnail file path; getThumbnails fills it.
	 */
	private HashMap<String, String> thumbnailsMap;
	/**
	 * Hosting activity, cast in onCreate; its hasSelect, handler and color fields drive the
	 * selection mode and the gallery launch.
	 */
	ImageIdataActivity ia;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader2.getInstance(1, ImageLoader2.Type.LIFO);
		selectMap = new HashMap<String, MyFile>();
		thumbnailsMap = new HashMap<String, String>();
		ia = (ImageIdataActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Handler() with no arguments binds to the current thread's Looper. Creating it here, on
		// the main thread, makes the toasts posted from the rename thread run on the UI thread.
		myHandler = new MyHandler();
		final   View view = inflater.inflate(R.layout.fragment_img, container, false);
		mGridView = (GridView) view.findViewById(R.id.id_gridview);
		// Tag 0 or 1 records the select-all toggle for checkAll; 0 means the next press selects
		// everything.
		mGridView.setTag(0);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iv = (ImageView)view.findViewById(R.id.select_img);

				// The file comes from the tag that getView set on the check-mark image, not from
				// position, so it always matches what the cell shows.
				MyFile mf = (MyFile)iv.getTag();
				// In selection mode a tap toggles membership. For example, tapping the only
				// selected item removes it, hides its mark and sends 101.
				if(ia.hasSelect){
					if(selectMap.get(mf.getId())!=null){
						selectMap.remove(mf.getId());
						iv.setVisibility(View.INVISIBLE);
					}else{
						selectMap.put(mf.getId(), mf);
						iv.setVisibility(View.VISIBLE);
					}
					if(selectMap.keySet().size()>0){
						ia.handler.sendEmptyMessage(100);
					}else{
						ia.handler.sendEmptyMessage(101);
					}
				}else{

					// The gallery reads this array from the application singleton, not from the
					// intent. position lines up because setUpAdapter copies fileArray into the
					// grid in the same order.
					SelfDefineApplication.getInstance().fileArray = fileArray;

					Intent intent = new Intent();
					intent.setClass(getActivity(),ImgGalleryActivity.class);
					Bundle bundle=new  Bundle();
					bundle.putSerializable("leftText",getString(R.string.pic));
					intent.putExtras(bundle);
					intent.putExtra("item", position);
					intent.putExtra("color",ia.color);
					intent.putExtra("textColor",R.drawable.text_color_selector_img );
					intent.putExtra("urlType", 1);
					startActivityForResult(intent, 0);
				}
			}

		});
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iv = (ImageView)view.findViewById(R.id.select_img);
				final  MyFile mf = (MyFile)iv.getTag();
				// The menu opens only outside selection mode; returning true in both cases keeps a
				// long press from also firing the tap listener.
				if(!ia.hasSelect){

					 // Order matters: the inner listener treats position 0 as rename, 1 as delete
					 // and anything else as details.
					 String[] list ={(String) getText(R.string.rename),(String) getText(R.string.delete),(String) getText(R.string.details)};
					View buttonListView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview,null);
					AbDialogUtil.showDialog(buttonListView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

					TextView text = (TextView)buttonListView.findViewById(R.id.title);
					text.setText(R.string.operation);
					ListView listView = (ListView)buttonListView.findViewById(R.id.list);
					ArrayAdapter<String> listAdapter = new ArrayAdapter<String >(getActivity(), R.layout.dialog_list_item_1, list);
					listView.setAdapter(listAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView< ? > arg0,
								View view, final int position, long arg3) {
							// Closes the menu first so the chosen dialog replaces it.
							AbDialogUtil.removeDialog(getActivity());
							if(position==0){
								View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button,null);
								AbDialogUtil.showDialog(v,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
								Button leftBtn = (Button)v.findViewById(R.id.left_btn);
								Button rightBtn = (Button)v.findViewById(R.id.right_btn);
								TextView text = (TextView)v.findViewById(R.id.title_choices);
								text.setText(R.string.rename);
								final EditText et = (EditText)v.findViewById(R.id.folder_name);
								// Prefills the name without its extension; the old extension is
								// added back when the new name is saved.
								et.setText(FileUtils.nameWithoutExtension(mf.getName()));

								//将光标移到文字最后面
								Editable editable = et.getText();
								Selection.setSelection(editable, editable.length());

								rightBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
										final  Editable editable = et.getEditableText();
										// Empty input only closes the dialog and changes nothing.
										if(editable!=null&&!("").equals(editable.toString())){
											// The existence check and the rename run off the UI
											// thread; results come back as a toast through
											// myHandler or as a reload posted to it.
											new Thread(){
												@Override
												public void run() {
													try{
														// path is the parent directory of the url. For the
														// file case, url "/a/b/pic.jpg" renamed to "x" gives
														// path "/a/b" and newUrl "/a/b/x.jpg". If the name
														// has no dot, lastIndexOf gives -1, so lastName
														// becomes the whole old name.
														String path = mf.getUrl().substring(0,mf.getUrl().lastIndexOf(File.separator));
														String newUrl ="";
														if(mf.isDirectory()){
															newUrl = path.substring(0,path.lastIndexOf("/"))+File.separator+editable.toString();
														}else{
															String lastName = mf.getName().substring(mf.getName().lastIndexOf(".")+1,mf.getName().length());
															newUrl = path + File.separator + editable.toString()+"."+lastName;
														}
														// The full, encoded disk url is checked first; if
														// the target exists, a toast names the conflict and
														// no rename happens.
														boolean isExit = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL + newUrl));
														Log.i("exist",isExit+"");
														if(isExit){
															String outStr = editable.toString() + getString(R.string.already_exist) +"！";
															Message message = new Message();
															message.what = 1;
															Bundle data = new Bundle();
															data.putString("outStr", outStr);
															message.setData(data);
															myHandler.sendMessage(message);
														}else{
															AirApiManager.getInstance().rename(MyConstants.DISK_URL, mf.getUrl(), newUrl);
															// Updates the locally saved record after the remote
															// rename succeeds.
															FileUtils.renameSave(getActivity(),mf.getUrl(),newUrl,true);
														}
														// The reload is posted after both the conflict and
														// the success branch, but not after an exception.
														myHandler.post(new Runnable() {
															public void run() {
																loadFragment();
															}
														});
													}catch(Exception e){
														e.printStackTrace();
														// Any failure along the way, including a string
														// operation on an unexpected url, ends in a generic
														// error toast without a reload.
														String outStr = getString(R.string.cz_error)+"！";
														Message message = new Message();
														message.what = 1;
														Bundle data = new Bundle();
														data.putString("outStr", outStr);
														message.setData(data);
														myHandler.sendMessage(message);
													}
												};
											}.start();
										}
									}
								});

								leftBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());

									}
								});
							}else if(position==1){
								AbDialogUtil.showAlertDialog(getActivity(), getString(R.string.delete), getString(R.string.sfshanchu)+"？", new
										AbAlertDialogFragment.AbDialogOnClickListener() {

											@Override
											public void onPositiveClick() {
												// The delete task receives a one-entry map keyed by
												// url, unlike selectMap, which is keyed by id.
												HashMap<String, MyFile> matList = new HashMap<String, MyFile>();
												matList.put(mf.getUrl(), mf);
												DeleteFileTask task = new DeleteFileTask(getActivity(),matList,true, new AsyncTaskCallback() {
                                                    @Override
                                                    public void LastCallback() {
                                                        // Refreshes the grid only after the delete task
                                                        // reports completion.
                                                        loadFragment();
                                                    }
                                                });
												task.execute();
											}

											@Override
											public void onNegativeClick() {

											}
										});
							}else{
								// Four read-only lines: name, readable size, modified time and
								// path. Clicks on them do nothing, and only the close button
								// dismisses the dialog.
								String[] list ={getString(R.string.mc)+" : "+mf.getName() ,	getString(R.string.dx)+" : "+FileInfoUtils.getLegibilityFileSize(mf.getSize()),
										getString(R.string.sj)+" : "+sdf.format(mf.getModefiedTime()),getString(R.string.lj)+" : "+mf.getUrl()};

								View buttonListView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2,null);
								AbDialogUtil.showDialog(buttonListView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});

								TextView text = (TextView)buttonListView.findViewById(R.id.title);
								text.setText(R.string.details);
								ListView listView = (ListView)buttonListView.findViewById(R.id.list);
								ArrayAdapter<String> listAdapter = new ArrayAdapter<String >(getActivity(), R.layout.dialog_list_item_1, list);
								listView.setAdapter(listAdapter);
								listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView< ? > arg0,
											View view, final int position, long arg3) {
									}
								});

								Button closeBtn = (Button)buttonListView.findViewById(R.id.closeBtn);
								closeBtn.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());

									}
								});
							}

						}
					});
				}
				return true;
			}
		});

		// Starts empty, so the grid shows nothing until loadFragment runs. setUpAdapter later
		// mutates this same list in place, which is why notifyDataSetChanged is enough.
		fileArray = new MyFile[0];
		fileArrayList = new ArrayList<MyFile>();
		listImgItemAdaper = new ListImgItemAdaper(getActivity(),0, fileArrayList);
		mGridView.setAdapter(listImgItemAdaper);
		return view;
	}

	private void loadImgList(final FileOder fileoder){
		// The dialog cannot be dismissed by the user; the task starts from its onLoad callback and
		// the dialog is dismissed only in the task's completion callback.
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),R.drawable.ic_load,"Loading...");
		mDialogFragment.setCancelable(false);
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
            @Override
            public void onLoad() {
                LoadIdataImageCollectionDocTask task = new LoadIdataImageCollectionDocTask(fileoder, new AsyncTaskCallback() {
                    @Override
                    public void LastCallback() {
                        // onPostExecute runs on the UI thread, so updating the adapter here is
                        // allowed.
                        setUpAdapter();
                        mDialogFragment.dismiss();
                    }
                });
                task.execute();
            }
        });
		mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				mDialogFragment.dismiss();
			}
		});
	}


	/**
	 * Reads the saved collection map, flattens it into fileArray and sorts it with the given
	 * comparator; the callback fires once loading finishes.
	 */
	public class  LoadIdataImageCollectionDocTask extends AsyncTask<Void,Integer,Integer>{
        FileOder fileoder;
        AsyncTaskCallback asyncTaskCallback;


        public LoadIdataImageCollectionDocTask(FileOder fileoder, AsyncTaskCallback asyncTaskCallback) {
            this.fileoder = fileoder;
            this.asyncTaskCallback = asyncTaskCallback;
        }

        @Override
		protected void onPreExecute() {

        }
		@Override
		protected Integer doInBackground(Void... arg0) {
			// A null result means nothing has been saved for this mac, which yields an empty map
			// and a zero-length array.
			Object obj = IDataSharedUtil.readObject(getActivity(),"img_idata_coll_key"+	SelfDefineApplication.getInstance().mac);
			HashMap<String,MyFile> fileMap ;
			if(obj == null){
				fileMap = new HashMap<String, MyFile>();
			}else{
				fileMap = (HashMap<String, MyFile>)obj;
			}
			// Values are copied in the map's iteration order and then sorted, so the final order
			// depends only on the comparator chosen in loadFragment.
			fileArray = new MyFile[fileMap.keySet().size()];
			int i = 0 ;
			Iterator<String> iter = fileMap.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				MyFile mf = fileMap.get(key);
				fileArray[i] = mf;
				i++;
			}
			if(fileArray!=null){
				Arrays.sort(fileArray,fileoder);
			}
			// The result is not used; onPostExecute just invokes the callback.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
		    asyncTaskCallback.LastCallback();

		}
	}
	/**
	 * Queries every external thumbnail row and stores its image id (column 1) against its file
	 * path (column 2); a repeated image id keeps the last path read.
	 */
	private void getThumbnails() {
		ContentResolver cr = getActivity().getContentResolver();
		String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
		Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,null);

		while (cursor.moveToNext()) {
			String imageID = cursor.getString(1);
			String thumbPath = cursor.getString(2);
			thumbnailsMap.put(imageID, thumbPath);
		}
		cursor.close();
	}
	/**
	 * Grid adapter over fileArrayList that draws each image through Glide and tracks the
	 * check-mark views for select-all.
	 */
	public class ListImgItemAdaper extends ArrayAdapter<MyFile> {

		private ArrayList<ImageView> selectArray;
		public boolean selectAll = false ;

		public ListImgItemAdaper(Context context, int resource, ArrayList<MyFile> list) {
			// Passes getActivity() and resource 0 instead of the given arguments; getView inflates
			// its own layout, so the resource is never used.
			super(getActivity(), 0, list);
			selectArray = new ArrayList<ImageView>();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.item_fragment_list_imgs, parent, false);
			}
			MyFile mi = getItem(position);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.id_img);
			// Resets the image first so a recycled cell does not briefly show the previous file
			// while Glide loads.
			imageView.setImageResource(R.drawable.default_pic);
			String url = MyConstants.DISK_URL + mi.getUrl();
			String encodeurl = FileInfoUtils.encodeUri(url);
			Glide.with(getActivity()).load(encodeurl).placeholder(R.drawable.default_pic).into(imageView);

			ImageView iv = (ImageView) convertView.findViewById(R.id.select_img);
			// Every check-mark view handed out is recorded, and because cells are recycled the
			// same view can be added more than once; selectAll walks this list.
			selectArray.add(iv);
			iv.setTag(mi);
			// Restores the mark from selectMap, since a recycled view may carry the previous
			// item's visibility.
			if(selectMap.get(mi.getId())==null){
				iv.setVisibility(View.INVISIBLE);
			}else{
				iv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		/**
		 * Applies the selectAll flag to every file in fileArray, then to every recorded check-mark
		 * view, then tells the activity whether anything is now selected.
		 */
		public void selectAll(){
			for(int i=0;i<fileArray.length;i++){
				MyFile mf = fileArray[i];
				if(selectAll){
					selectMap.put(mf.getId(), mf);
				}else{
					selectMap.remove(mf.getId());
				}
			}
			for(int i=0;i<selectArray.size();i++){
				ImageView iv = selectArray.get(i);
				if(selectAll){
					iv.setVisibility(View.VISIBLE);
				}else{
					iv.setVisibility(View.INVISIBLE);
				}
			}
			if(selectMap.keySet().size()>0){
				ia.handler.sendEmptyMessage(100);
			}else{
				ia.handler.sendEmptyMessage(101);
			}
		}
	}

	private void setUpAdapter() {
		// The task's callback can arrive after the fragment has lost its activity or view; in that
		// case the update is skipped.
		if (getActivity() == null || mGridView == null) return;
		fileArrayList.clear();
		for(int i = 0;i<fileArray.length;i++){
			fileArrayList.add(fileArray[i]);
		}
		listImgItemAdaper.notifyDataSetChanged();
	}

	public void  loadFragment(){
		// 0 sorts by type, 1 by size, 2 by name and 3 by date; any other stored value leaves
		// fileoder null.
		int sortType = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileoder = null;
		switch (sortType){
		case 0:
			fileoder = new FileOderByType();
			break;
		case 1:
			fileoder = new FileOderBySize();
			break;
		case 2:
			fileoder = new FileOderByName();
			break;
		case 3:
			fileoder = new FileOderByDate();
			break; 
		}
		loadImgList(fileoder);
	}
	private MyHandler myHandler;
	/**
	 * Shows the "outStr" text of a message with what == 1 as a toast.
	 */
	class MyHandler extends Handler{
		public void handleMessage(Message message){
			super.handleMessage(message);
			if (message.what==1){
				Bundle data = message.getData();
				String val = data.getString("outStr");
				AbToastUtil.showToast(getActivity(), val);
			}
		}
	}
	public void checkAll(View view ) {
		// The first press selects all and relabels the title view with the inverse-selection text;
		// the next press clears the selection and restores the select-all label.
		if((Integer)mGridView.getTag()==0){
			listImgItemAdaper.selectAll = true;
			mGridView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.fanxuan));
		}else{
			listImgItemAdaper.selectAll = false;
			mGridView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.quanxuan));
		}

		listImgItemAdaper.selectAll();
	}
}
