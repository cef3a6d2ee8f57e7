/*
 * Shows the user's saved video collection as a sortable list, where a tap plays a video, a long
 * press offers rename, delete or details, and a selection mode ticks rows. loadFragment reads the
 * stored sort type and picks a comparator. loadMusicList then opens a blocking load dialog whose
 * onLoad starts LoadVideoTask, which fills and sorts fileArray off the main thread. When the task
 * finishes, its callback rebuilds the adapter and closes the dialog. The hosting VideoActivity
 * sets hasSelect, and selectMap holds the ticked files; every change sends message 100 to the
 * activity's handler while something is selected and 101 when nothing is.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbDialogFragment;
import com.ab.fragment.AbLoadDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.KsPlayerActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.VideoActivity;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** 文件列表 */
public class VideoCollectionFragment extends Fragment {

	public ListView mListView;
	/**
	 * Keyed by MyFile id, so the row click handler, getView and selectAll all agree on whether a
	 * file is ticked.
	 */
	public HashMap<String ,MyFile> selectMap;//保存所有选中的文件
	public boolean hasSelect = false;//现处选择状态
	public MyAdapter myAdapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private MyFile[] fileArray;
	/**
	 * Set in onCreate by casting the host activity, so this fragment only works inside a
	 * VideoActivity; its handler receives the 100/101 selection messages.
	 */
	VideoActivity ia;
	
	public VideoCollectionFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		selectMap = new HashMap<String, MyFile>();
		ia = (VideoActivity)getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		
		mListView = (ListView) view.findViewById(R.id.id_music_list_view);
		// The list's tag is the select-all toggle read by checkAll: 0 means the next press selects
		// all, 1 means it clears all.
		mListView.setTag(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ImageView img = (ImageView) view.findViewById(R.id.music_img);
				// getView stores each row's MyFile on the image view's tag, which is how a click
				// finds its file without using the adapter's getItem.
				MyFile fileInfo = (MyFile) img.getTag();
				if(hasSelect){
					CheckBox cbx = (CheckBox) view.findViewById(R.id.checkBtn);
					// Toggles membership: an unticked file is ticked and added, a ticked one is
					// unticked and removed, so the checkbox and selectMap stay in step.
					if(selectMap.get(fileInfo.getId()) == null){
						cbx.setChecked(true);
						selectMap.put(fileInfo.getId(), fileInfo);
					}else{
						cbx.setChecked(false);
						selectMap.remove(fileInfo.getId());
					}
					if(selectMap.keySet().size() > 0){
						ia.handler.sendEmptyMessage(100);
					}else{
						ia.handler.sendEmptyMessage(101);
					}
				}else {
					//执行点击操作,打开视频
					Intent intent = new Intent(getActivity(), KsPlayerActivity.class);
					// urlType 0 goes with a local file path in "path", as opposed to another kind
					// of source.
					intent.putExtra("urlType", 0);
					intent.putExtra("path", fileInfo.getUrl());
					intent.putExtra("name", fileInfo.getName());
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView img = (ImageView) view.findViewById(R.id.music_img);
				final MyFile fileInfo = (MyFile) img.getTag();
				// The menu is offered only outside selection mode; in selection mode the long
				// press does nothing but is still consumed by the return below.
				if(!hasSelect){
					// The order of these labels matches the position checks in the menu's click
					// handler: 0 renames, 1 deletes, and anything else shows details.
					final String[] listStr = new String[3];
                    //重命名、删除、详情
					listStr[0] = (String) getText(R.string.rename);
					listStr[1] = (String) getText(R.string.delete);
					listStr[2] = (String) getText(R.string.details);
					//静态对话框
					View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(dialogview, R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
	            
		            TextView title = (TextView) dialogview.findViewById(R.id.title);
		            title.setText(R.string.operation);
		
		            ListView list = (ListView) dialogview.findViewById(R.id.list);
		            ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.dialog_list_item_1,listStr);
		            list.setAdapter(adapter);
		            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
			            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
							//移除以前的对话框
							AbDialogUtil.removeDialog(getActivity());
							if(position == 0){//显示自定义对话框
								View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button, null);
								AbDialogUtil.showDialog(dialogview, R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
                    
								final Button leftBtn = (Button) dialogview.findViewById(R.id.left_btn);
								final Button rightBtn = (Button) dialogview.findViewById(R.id.right_btn);
								TextView title = (TextView) dialogview.findViewById(R.id.title_choices);
								title.setText(R.string.rename);
								final EditText editText = (EditText) dialogview.findViewById(R.id.folder_name);
								// The text offered is the name up to its last dot, e.g. "clip.mp4"
								// shows "clip". A name without a dot is shown whole.
								editText.setText(FileUtils.nameWithoutExtension(fileInfo.getName()));
								Editable etext = editText.getText();
								// Places the cursor at the end of the offered name so typing
								// continues after it.
								Selection.setSelection(etext, etext.length());
								
								rightBtn.setOnClickListener(new View.OnClickListener() {
	                                @Override
	                                public void onClick(View v) {
	                                	AbDialogUtil.removeDialog(getActivity());
	                                	Editable file = editText.getEditableText();
	                                	// An empty or missing name closes the dialog without
	                                	// renaming anything.
	                                	if(file != null && !"".equals(file.toString())){
	                                		String newName = "";//新路径
	                                		String fileExt = "";//文件后缀名（不含.）
	                                		File f = new File(fileInfo.getUrl());//原文件路径
	                                		if(f.exists()){
	            								if(f.isFile()){
	            									// Takes the text after the last dot, e.g. "clip.mp4"
	            									// gives "mp4"; with no dot lastIndexOf returns -1,
	            									// so the substring starts at 0 and the whole name is
	            									// taken.
	            									fileExt = f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length());
	            									// Builds the target in the same directory as the
	            									// source, e.g. "/dir/clip.mp4" with input "trip"
	            									// gives "/dir/trip.mp4".
	            									newName = fileInfo.getUrl().substring(0, fileInfo.getUrl().lastIndexOf(File.separator))+File.separator+file.toString()+"."+fileExt;
	            								}else if (f.isDirectory()) {
	            									// Directories are renamed to the typed text with no
	            									// extension added.
	            									newName = fileInfo.getUrl().substring(0, fileInfo.getUrl().lastIndexOf(File.separator))+File.separator+file.toString();
	            								}
	            									File newfile = new File(newName);
		            								// An existing target is reported and left alone
		            								// rather than overwritten by renameTo.
		            								if(newfile.exists()){
														AbToastUtil.showToast(getActivity(), file.toString()+getString(R.string.already_exist)+"！");
													}else if (f.renameTo(newfile)) {
														//刷新媒体库
                                                        if (!"".equals(fileExt)) {
                                                            // Only files, which have a non-empty fileExt, get
                                                            // their media store entry updated; directories skip
                                                            // this.
                                                            FileUtils.renameMeadiaByContentResolver(getActivity(), fileInfo.getUrl(), fileExt, newName);
                                                        }
														// Moves the stored collection entry from the old
														// path to the new one, so the reload that follows
														// lists the renamed file.
														FileUtils.renameCollection(getActivity(), "video_coll_key", fileInfo.getUrl(), newName);
														loadFragment();
													}else {
														AbToastUtil.showToast(getActivity(), R.string.cz_error);
													}
	                                			}else {
	                                				// The source is gone, so the user is told and the
	                                				// list is reloaded from the stored collection.
	                                				AbToastUtil.showToast(getActivity(), getString(R.string.wjbcz)+"！");
													loadFragment();
												}
	                                	}
	                                }
								});
	                
								leftBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
		                                AbDialogUtil.removeDialog(getActivity());
									}
	                            });
	            
	                		}else if (position == 1) {
	                			AbAlertDialogFragment.AbDialogOnClickListener clickListener = new AbAlertDialogFragment.AbDialogOnClickListener() {
									@Override
									public void onPositiveClick() {
										// DeleteFileTask gets a one-entry map keyed by the file's
										// path (not its id), and the callback reloads the list
										// once the task has finished.
										HashMap<String , MyFile> map = new HashMap<String , MyFile>();
										map.put(fileInfo.getUrl(), fileInfo);
										AsyncTaskCallback callback = new AsyncTaskCallback() {
											@Override
											public void LastCallback() {
											loadFragment();
											}
										};
										DeleteFileTask dft = new DeleteFileTask(getActivity(),map,false,callback);
										dft.execute();
									}
									@Override
									public void onNegativeClick() {
									}
	                			};//点击事件结束
	                			String title = getString(R.string.delete);
	                			String message = getString(R.string.sfshanchu)+"？";
	                			AbDialogUtil.showAlertDialog(getActivity(), title, message, clickListener);
	                		}else{
								// Builds four lines of name, size, modified time and full path for
								// a read-only dialog whose item clicks do nothing.
								String[] listStr = new String[4];
								listStr[0] = getString(R.string.mc)+" : "+fileInfo.getName();
								listStr[1] = getString(R.string.dx)+" : "+FileInfoUtils.getLegibilityFileSize(fileInfo.getSize());
								// getModefiedTime is multiplied by 1000 because format takes
								// milliseconds, e.g. a stored 1000 becomes 1,000,000 ms.
								listStr[2] = getString(R.string.sj)+" : "+sdf.format(fileInfo.getModefiedTime()*1000L);
								listStr[3] = getString(R.string.lj)+" : "+fileInfo.getUrl();
								//静态对话框
								View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2, null);
								AbDialogUtil.showDialog(dialogview, R.animator.fragment_top_enter,R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										
									}
								});
		            
								TextView title = (TextView) dialogview.findViewById(R.id.title);
								title.setText(R.string.details);

								ListView list = (ListView) dialogview.findViewById(R.id.list);
								ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.dialog_list_item_1,listStr);
								list.setAdapter(adapter);
								list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										
									}
								});
		            
								Button closeBtn = (Button) dialogview.findViewById(R.id.closeBtn);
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
				// Returning true consumes the long press, so the ordinary item click does not also
				// play the video or toggle the row.
				return true;//返回false会执行item的点击事件
			}
		});
		return view;
	}
	 
	/**
	 * @Description: 加载列表
	 * @param fileoder
	 */
	private void loadMusicList(FileOder fileoder) {
		// The dialog cannot be dismissed by the user; its onLoad starts the task, and the task's
		// callback is what closes it.
		final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(),R.drawable.ic_load,"Loading...");
		mDialogFragment.setCancelable(false);
		mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
			@Override
			public void onLoad() {
				AsyncTaskCallback callback = new AsyncTaskCallback() {
					@Override
					public void LastCallback() {
						setUpAdapter();
						mDialogFragment.dismiss();
					}
				};
				LoadVideoTask loadVideoTask = new LoadVideoTask(fileoder,callback);
				loadVideoTask.execute();
			}
		});
		mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mDialogFragment.dismiss();
			}
		});
	}
	 
	 /**
	  * @Description: 更新适配器
	  */
	private void setUpAdapter() {
		// The callback can arrive after the fragment has lost its activity or before its view
		// exists, and then there is nothing to bind.
		if (getActivity() == null || mListView == null)
			return;
		if (null == myAdapter) {
			myAdapter = new MyAdapter(getActivity(), fileArray);
			mListView.setAdapter(myAdapter);
		} else {
			// A new adapter is built on every load, so checkboxes recorded by the previous adapter
			// are no longer walked by select or selectAll.
			myAdapter = new MyAdapter(getActivity(), fileArray);
			mListView.setAdapter(myAdapter);
		}
	}
	/**
	 * @Description: 加载不同的列表
	 */
	public void loadFragment() {
		// Stored sort codes are 0 type, 1 size, 2 name and 3 date; any other value leaves fileoder
		// null, and Arrays.sort with a null comparator uses the elements' natural ordering.
		int sortType = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileoder = null;
		switch (sortType){
			case 0://类型
				fileoder = new FileOderByType();
				break;
			case 2://名称
				fileoder = new FileOderByName();
				break;
			case 1://大小
				fileoder = new FileOderBySize();
				break;
			case 3://日期
				fileoder = new FileOderByDate();
				break;
			default:
				break;
		}
		loadMusicList(fileoder);
	}
	//异步加载视频列表
	//使用第三个泛型参数Result，传递异步任务最后返回结果类型;
	public class LoadVideoTask extends AsyncTask<Void, Integer, Integer> {
		FileOder fileoder;
		AsyncTaskCallback asyncTaskCallback;
		public LoadVideoTask(FileOder fileoder,AsyncTaskCallback asyncTaskCallback) {
			this.fileoder = fileoder;
			this.asyncTaskCallback = asyncTaskCallback;
		}
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// The collection is one serialized HashMap under "video_coll_key"; null means nothing
			// has been saved, which gives an empty array and an empty list.
			Object videoCollObject = IDataSharedUtil.readObject(getActivity(), "video_coll_key");
			HashMap<String, MyFile> videoCollectionHashMap;
			if (videoCollObject == null) {
				videoCollectionHashMap = new HashMap<String, MyFile>();
			}else {
				videoCollectionHashMap = (HashMap<String, MyFile>) videoCollObject;
			}
			// fileArray is written here on a worker thread and read by setUpAdapter only after
			// onPostExecute runs, so the read follows the write.
			fileArray = new MyFile[videoCollectionHashMap.keySet().size()];
			int index = 0;
			for (String item : videoCollectionHashMap.keySet()) {
				MyFile fileInfo = videoCollectionHashMap.get(item);
				fileArray[index] = fileInfo;
				index++;
			}
			if (fileArray != null) {
				Arrays.sort(fileArray, this.fileoder);
			}
			// The result is not used; completion alone triggers the callback.
			return null;
		}
		//后台操作完之后执行的方法，result是doInBackground 方法返回值
		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the main thread, which lets the callback touch the list view
			// and dismiss the dialog.
			asyncTaskCallback.LastCallback();
		}
	}
	/**
	 * Binds the sorted MyFile array to rows and keeps the row checkboxes it has bound, so select
	 * mode and select-all can update visible rows without a full rebind.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private MyFile[] fileList;
		private ArrayList<CheckBox> selectArray;
		public MyAdapter(Context context, MyFile[] fileList) {
			this.fileList = fileList;
			mInflater = LayoutInflater.from(context);
			selectArray = new ArrayList<CheckBox>();
		}
		public int getCount() {
			// Relies on fileList being non-null, which holds because LoadVideoTask always
			// allocates fileArray before the adapter is built.
			return this.fileList.length;
		}
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; the click listeners read each row's file
			// from the image view's tag instead.
			return null;
		}
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and recycled; the ViewHolder kept in the view's tag saves
			// repeating the findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_music, null);
				holder.file_img = (ImageView) convertView.findViewById(R.id.music_img);
				holder.file_name_text = (TextView) convertView.findViewById(R.id.music_name_text);
				holder.file_other_text = (TextView) convertView.findViewById(R.id.music_other_text);
				holder.checkBtn = (CheckBox) convertView.findViewById(R.id.checkBtn);
				holder.item_r_layout = (RelativeLayout) convertView.findViewById(R.id.item_r_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind adds the row's checkbox to selectArray, including recycled ones, so
			// select and selectAll reach every row currently shown.
			selectArray.add(holder.checkBtn);
			final MyFile fileInfo = fileList[position];
			String date = sdf.format(fileInfo.getModefiedTime()*1000L);
			holder.file_img.setImageResource(R.drawable.mov_icon120);

			String fileStr = date + "   " + FileInfoUtils.getLegibilityFileSize(fileInfo.getSize());

			holder.file_img.setTag(fileInfo);//绑定文件对象
			holder.file_name_text.setText(fileInfo.getName());//文件名
			holder.file_other_text.setText(fileStr);//日期和大小

			// Visibility follows hasSelect, and the checked state below is set again from
			// selectMap, so a recycled row never keeps another file's tick.
			if (hasSelect) {
				holder.checkBtn.setVisibility(View.VISIBLE);
			}else {
				holder.checkBtn.setVisibility(View.GONE);
			}
			if (null != selectMap.get(fileInfo.getId())) {
				holder.checkBtn.setChecked(true);
			}else {
				holder.checkBtn.setChecked(false);
			}

			return convertView;
		}
		/**
		 * @Description: 轮询显示隐藏操作控件
		 */
		public void select() {
			// Applies the current hasSelect to every recorded checkbox after the mode changes,
			// without rebuilding the rows.
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox tv = selectArray.get(i);
				if(hasSelect){
					tv.setVisibility(View.VISIBLE);
				}else {
					tv.setVisibility(View.GONE);
				}
			}
		}
		public boolean selectAll = false;
		/**
		 * @Description: 轮询全选,记录选中的数据
		 */
		public void selectAll() {
			// First updates the visible checkboxes, then adds or removes every file in fileList,
			// including rows never shown, and finally tells the activity whether anything remains
			// selected.
			for (int i = 0; i < selectArray.size(); i++) {
				CheckBox tv = selectArray.get(i);
				if (selectAll) {
					tv.setChecked(true);
				}else {
					tv.setChecked(false);
				}
			}
			for (int i = 0; i < fileList.length; i++) {
				MyFile file = fileList[i];
				// Clearing removes only this list's files from selectMap, so any other ids already
				// in the map stay.
				if (selectAll) {
					selectMap.put(file.getId(), file);
				}else {
					selectMap.remove(file.getId());
				}
			}
			if(selectMap.keySet().size() > 0){
				ia.handler.sendEmptyMessage(100);
			}else{
				ia.handler.sendEmptyMessage(101);
			}
		}
		private final class ViewHolder {
			ImageView file_img;//文件图标
			TextView file_name_text;//文件名称
			TextView file_other_text;//日期和大小
			CheckBox checkBtn;//选择按钮
			RelativeLayout item_r_layout;//item布局
		}
	}
	/**
	 * @Description: 轮询全选,记录选中的数据
	 * @param view
	 */
	public void checkAll(View view) {
		// Flips the list's tag between 0 and 1, sets the adapter's flag to match and relabels the
		// title's left view with the opposite action. myAdapter must already exist, so this can
		// only run after a load has finished.
		if ((Integer)mListView.getTag() == 0) {
			myAdapter.selectAll = true;
			mListView.setTag(1);
			TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.fanxuan));
		}else {
			myAdapter.selectAll = false;
			mListView.setTag(0);
			TitleViewUtils.getinstances().updateLeftView(view, false, getString(R.string.quanxuan));
		}
		myAdapter.selectAll();
	}
}
