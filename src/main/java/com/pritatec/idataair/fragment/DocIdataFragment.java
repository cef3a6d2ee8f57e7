/*
 * Shows the documents found by a USB scan as a list, keeping every document when type is 0 or only
 * those whose FileUtils.getDocType matches type otherwise, sorted by the order saved under
 * "sort_type". loadFragment picks the comparator and calls loadDocList, which waits for the scan,
 * filters and sorts into fileArray, then setUpAdapter builds a MyAdapter over it. While hasSelect
 * is true, taps toggle entries in selectMap (keyed by file id) and send message 100 or 101 to the
 * host activity's handler depending on whether anything is selected. Otherwise a tap opens the
 * file from a local cache, downloading it first if needed, and a long press offers rename, delete
 * and details dialogs, each of which reloads the list after changing the file.
 */
package com.pritatec.idataair.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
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
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.AsyncTask.AsyncTaskCallback;
import com.pritatec.idataair.AsyncTask.DeleteFileTask;
import com.pritatec.idataair.AsyncTask.DownloadFileCacheTask;
import com.pritatec.idataair.DocIdataActivity;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.FileOder;
import com.pritatec.idataair.bean.FileOderByDate;
import com.pritatec.idataair.bean.FileOderByName;
import com.pritatec.idataair.bean.FileOderBySize;
import com.pritatec.idataair.bean.FileOderByType;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileTypeUtils;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.view.TitleViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class DocIdataFragment extends Fragment {
	
	/**
	 * Filtered and sorted rows for the current adapter, rebuilt on every loadDocList callback.
	 */
	private MyFile[] fileArray;
	private SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
	/**
	 * Selection mode flag, read by the tap handler, getView and MyAdapter.select to decide between
	 * toggling checkboxes and opening files.
	 */
	public boolean hasSelect = false;
	/**
	 * 0 keeps every document. Any other value must equal FileUtils.getDocType(url) for a file to
	 * be listed. It is kept in the arguments too, which a fragment recreated by the system
	 * through the empty constructor gets back.
	 */
	private int type = 0; // 默认添加全部文档
	DocIdataActivity ia;
	
	/**
	 * Storing type in the arguments as well as the field lets onCreate read it back from one place
	 * for both construction paths.
	 */
	public DocIdataFragment(int type){
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	
	public DocIdataFragment(){
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwrites the field from the arguments, so a fragment recreated through the empty
		// constructor recovers the type it was first built with.
		type = getArguments().getInt("type");
		selectMap = new HashMap<String, MyFile>();
		// The host must be a DocIdataActivity, because selection changes are reported through its
		// handler.
		ia = (DocIdataActivity) getActivity();
		// Created here on the main thread, so its messages are handled on the main looper and
		// toasts posted from the rename thread reach the UI safely.
		myHandler = new MyHandler();
	}
	
	private MyHandler myHandler;
	/**
	 * Shows a toast whose text comes from the "outStr" bundle entry of a message with what == 1;
	 * the rename worker thread uses this to report results.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String outStr = msg.getData().getString("outStr");
				AbToastUtil.showToast(getActivity(), outStr);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		mListView = (ListView) view.findViewById(R.id.id_music_list_view);
		// The list tag records the select-all state for checkAll: 0 means not all selected, 1
		// means all selected.
		mListView.setTag(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The row's MyFile is taken from the image view tag set in getView, since the
				// adapter's getItem returns null.
				final MyFile file = (MyFile)((ImageView)itemView.findViewById(R.id.music_img)).getTag();
				if(hasSelect){// 已经进入选择模式
					// 修改选择按钮状态
					CheckBox cb = (CheckBox)itemView.findViewById(R.id.checkBtn);
					// Selection is keyed by file id, the same key getView and selectAll use to
					// show and update the checked state.
					if(selectMap.get(file.getId()) == null){
						cb.setChecked(true);
						// 添加入选中集合
						selectMap.put(file.getId(), file);
					}else{
						cb.setChecked(false);
						// 移除选中集合
						selectMap.remove(file.getId());
					}
					// Sends 100 while at least one file is selected and 101 once the set is empty,
					// so the activity can update its controls.
					if(selectMap.keySet().size() > 0){
						ia.handler.sendEmptyMessage(100);
					}else{
						ia.handler.sendEmptyMessage(101);
					}
				}else{
					final AbLoadDialogFragment mDialogFragment = AbDialogUtil.showLoadDialog(getActivity(), R.drawable.ic_load, "Loading...");
					mDialogFragment.setAbDialogOnLoadListener(new AbDialogFragment.AbDialogOnLoadListener() {
						@Override
						public void onLoad() {
							// Cached copies are kept under the app's external cache dir in an
							// "iDataAir" folder, one file per name.
							String cachePath = getActivity().getExternalCacheDir().getAbsolutePath() + "/iDataAir/";
							File dir = new File(cachePath);
							// The ".nomedia" marker is only created when the directory is first
							// made, keeping cached files out of the media scanner.
							if(!dir.exists()){// 创建缓存目录
								dir.mkdirs();
								File File3 = new File (cachePath + java.io.File.separator +  ".nomedia"); 
							    try {
									File3.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
								} 
							}
							File cacheFile = new File(cachePath + file.getName());
							// A cached file counts as complete only when its length equals the
							// size reported for the file; a partial or stale copy with a different
							// length is downloaded again.
							if(cacheFile.exists() && (cacheFile.length() == file.getSize())){// 文件已下载
								mDialogFragment.dismiss();
								FileUtils.openFiles(cacheFile.getAbsolutePath(), getActivity());
							}else{// 文件未下载
								// This local map shadows the field and is keyed by URL, holding
								// just this one file for the download task.
								HashMap<String,MyFile> selectMap =  new HashMap<String,MyFile>();
								selectMap.put(file.getUrl(),file);
								new DownloadFileCacheTask(getActivity(),selectMap,cachePath,new AsyncTaskCallback() {
									@Override
									public void LastCallback() { // 下载缓存成功, 调取打开文件方法
										mDialogFragment.dismiss();
										FileUtils.openFiles(cachePath + file.getName(), getActivity());
									}
								}).execute();
							}
						}
					});
					mDialogFragment.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							mDialogFragment.dismiss();
						}
					});
				}
		
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick (AdapterView<?> parent, final View itemView, int position, long id) {
				final MyFile file = (MyFile)((ImageView)itemView.findViewById(R.id.music_img)).getTag();
				// Long press only opens the menu outside selection mode; returning true in both
				// modes consumes the event so no tap follows.
				if(!hasSelect){// 进入操作界面
					// Menu positions matter: the click handler below maps index 0 to rename, 1 to
					// delete and anything else to details.
					final String[] mItems = {(String) getText(R.string.rename), (String) getText(R.string.delete), (String) getText(R.string.details)};
					View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview,null);
					AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									
								}
							});
					
					TextView title = (TextView) dialogView.findViewById(R.id.title);
					title.setText(R.string.operation);
					
					ListView listView = (ListView) dialogView.findViewById(R.id.list);
					ArrayAdapter<String> aa = (new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1, mItems)) ;
					listView.setAdapter(aa);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View itemView,
								int which, long id) {	
							AbDialogUtil.removeDialog(getActivity());
							if(which == 0){// 重命名
								View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text_button,null);
								AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
										R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit);
								final Button mLeftBtn = (Button) mView.findViewById(R.id.left_btn);
								final Button mRightBtn = (Button) mView.findViewById(R.id.right_btn);
								TextView tilte_choices = (TextView) mView.findViewById(R.id.title_choices);
								tilte_choices.setText(R.string.rename);
								final EditText editText = (EditText) mView.findViewById(R.id.folder_name);
								String fileName = file.getName();
								// The field is prefilled without the extension and the cursor
								// placed at the end; the extension is added back when the new path
								// is built.
								editText.setText(FileUtils.nameWithoutExtension(fileName));// 默认文件名称
								Editable editext = editText.getText();
								Selection.setSelection(editext, editext.length());
								// 确定按钮事件
								mRightBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(getActivity());
										final Editable editable = editText.getEditableText();
										// An empty name dismisses the dialog without doing
										// anything.
										if(editable != null && !"".equals(editable.toString())){// 重命名
											// Network calls run on a worker thread, so results are
											// reported through myHandler rather than by touching
											// views directly.
											new Thread(){
												public void run() {
													try {
														// 确定文件类型
														String filePath1 = file.getUrl().substring(0,file.getUrl().lastIndexOf(java.io.File.separator));
														String filePath2 = "";
														if(file.isDirectory()){// 文件夹
															// For a folder one more segment is removed, so a URL
															// such as "/docs/old/" becomes "/docs" and the new
															// name is appended to give "/docs/new".
															filePath1= filePath1.substring(0,filePath1.lastIndexOf("/"));
															filePath2 = filePath1 + File.separator + editable.toString();;
														}else{
															// For a file the old extension after the last dot is
															// kept, e.g. "report.pdf" renamed to "final" gives
															// "/docs/final.pdf".
															String fileType = file.getName().substring(file.getName().lastIndexOf(".") + 1,file.getName().length());
															filePath2 = filePath1 + File.separator + editable.toString() + "." + fileType;
														}
														// The target path is checked on the disk first; if
														// it already exists, a toast is shown and no rename
														// happens.
														boolean e2 = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL + filePath2));
														Log.i("exist",e2+"");
														if(e2){
															String success = editable.toString() + getString(R.string.already_exist) + "！";
															Message msg = new Message();
															msg.what = 1;
															Bundle bundle = new Bundle();
															bundle.putString("outStr",success);
															msg.setData(bundle);
															myHandler.sendMessage(msg);
														}else{
															// 执行重命名操作
															AirApiManager.getInstance().rename(MyConstants.DISK_URL, file.getUrl(), filePath2);		
															// 修改缓存
															FileUtils.renameSave(getActivity(),file.getUrl(),filePath2,true);// 重命名
														}
														// The list is reloaded after both branches, so the
														// view reflects whatever state the disk is now in.
														loadFragment();
													} catch (Exception e) {
														e.printStackTrace();
														// Any failure in the existence check, rename or
														// cache update ends here and is reported with a
														// generic error toast.
														String error = getString(R.string.cz_error) + "！";
														Message msg = new Message();
														msg.what = 1;
														Bundle bundle = new Bundle();
														bundle.putString("outStr",error);
														msg.setData(bundle);
														myHandler.sendMessage(msg);
													}
												};
											}.start();
										}
									}
								});
								// 取消按钮事件
								mLeftBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										AbDialogUtil.removeDialog(getActivity());
									}
								});
							}else if(which == 1){// 删除
								AbDialogUtil.showAlertDialog(getActivity(),getString(R.string.delete), getString(R.string.sfshanchu) + "？", new AbAlertDialogFragment.AbDialogOnClickListener() {
									@Override
									public void onPositiveClick() {
										// The delete task receives a single-entry map keyed by
										// URL; on completion the list is rescanned.
										HashMap<String,MyFile> selectMap1 =  new HashMap<String,MyFile>();
										selectMap1.put(file.getUrl(),file);
										new DeleteFileTask(getActivity(),selectMap1,true,new AsyncTaskCallback() {
											@Override
											public void LastCallback() { // 删除成功返回本地数据
												loadFragment();
											}
										}).execute();
									}
									@Override
									public void onNegativeClick() {}
								});
							}else{// 查看详情
								// Details show name, readable size, modified time in the sdf
								// pattern and full URL; the list rows themselves do nothing when
								// tapped.
								final String[] detailItems = {getString(R.string.mc) + " : " + file.getName(),
										getString(R.string.dx) + " : " + FileInfoUtils.getLegibilityFileSize(file.getSize()),
										getString(R.string.sj) + " : " + sdf.format(file.getModefiedTime()),
										getString(R.string.lj) + " : " + file.getUrl()};
								
								View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_button_listview2,null);
								AbDialogUtil.showDialog(dialogView, R.animator.fragment_top_enter,
										R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
										R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
								
								TextView title = (TextView) dialogView.findViewById(R.id.title);
								title.setText(R.string.details);
								
								ListView detailList = (ListView) dialogView.findViewById(R.id.list);
								detailList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dialog_list_item_1,detailItems));
								detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,View itemView, int position, long id) {}
								});
								final Button mLeftBtn = (Button) dialogView.findViewById(R.id.closeBtn);
								mLeftBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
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
		return view;
	}
	
	public ListView mListView;
	public MyAdapter myAdapter;
	public HashMap<String,MyFile> selectMap;
	/** 填充加载 */
	private void loadDocList(FileOder fileoder) {
		FileUtils.scanUsbFile(getActivity(), new AsyncTaskCallback() {
			@Override
			public void LastCallback() { 
				// Reads the document list collected by the scan from the application-wide
				// FileUtils instance.
				ArrayList<MyFile> al = SelfDefineApplication.getInstance().fileUtils.docList;
				int i = 0;
				ArrayList<MyFile> list = new ArrayList<MyFile>();
				while(i < al.size()){
					MyFile f = al.get(i);
					if(type == 0){
						/** 默认添加全部类型文档 */
						list.add(f);
					}else{
						// 确定文档类型
						int t = FileUtils.getDocType(f.getUrl());
						if(type == t){
							list.add(f);
						}
					}
					i++;
				}
				// 填充数据源
				fileArray = new MyFile[list.size()];
				int index = 0;
				for (MyFile f1 : list) {
					fileArray[index] = f1;
					index++;
				}
				// 执行排序
				if(fileArray != null){
					// Sorts with the comparator chosen in loadFragment; a null comparator makes
					// Arrays.sort use the elements' natural ordering.
					Arrays.sort(fileArray, fileoder);
				}
				// 填充适配器
				setUpAdapter();
			}
		});
	}
	
	/** 填充适配器 */
	private void setUpAdapter() {
		// The callback may arrive after the fragment is detached or before its view exists; in
		// either case the adapter is not rebuilt.
		if(getActivity() == null || mListView == null){
			return;
		}
		myAdapter = new MyAdapter(getActivity(),fileArray);
		mListView.setAdapter(myAdapter);
	}
	
	@SuppressWarnings("unused")
	private final class ViewHolder{
		public ImageView file_img;
        public TextView file_name_text;
        public TextView file_other_text;
        public CheckBox checkBtn;
        public RelativeLayout item_r_layout;
    }
	
	/**
	 * Adapts the sorted array to list rows and keeps every checkbox it binds, so selection mode
	 * and select-all can update visible rows directly.
	 */
	public class MyAdapter extends BaseAdapter {
		// 文件集合
		private MyFile[] fileList;
		private LayoutInflater mInflater;
		/**
		 * Each getView call adds the bound checkbox here, and select and selectAll walk this list.
		 */
		private ArrayList<CheckBox> selectArray;
		public boolean selectAll = false; // 是否全选
		public MyAdapter(Context c, MyFile[] arr){
			this.fileList = arr;
			mInflater = LayoutInflater.from(c);
			this.selectArray = new ArrayList<CheckBox>();
		}
        @Override
        public int getCount() {
            return fileList.length;
        }
 
        @Override
        public Object getItem(int position) {
            return null;
        }
 
        @Override
        public long getItemId(int position) {
            return 0;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder holder=null;
		        if (convertView == null){
		        	holder=new ViewHolder();
		        	convertView = mInflater.inflate(R.layout.item_list_music, null);
		        	holder.file_img = (ImageView)convertView.findViewById(R.id.music_img);
		        	holder.file_name_text = (TextView)convertView.findViewById(R.id.music_name_text);
		        	holder.file_other_text = (TextView)convertView.findViewById(R.id.music_other_text);
		        	holder.checkBtn = (CheckBox)convertView.findViewById(R.id.checkBtn);
		        	holder.item_r_layout = (RelativeLayout)convertView.findViewById(R.id.item_r_layout);
		        	convertView.setTag(holder);
		        }else {
		        	holder =(ViewHolder)convertView.getTag();
				} 
		        // 添加按钮至集合
		        selectArray.add(holder.checkBtn);
		        MyFile file = fileList[position];
		        String modetime = sdf.format(file.getModefiedTime());
		        // The icon is chosen from the uppercase suffix returned by FileTypeUtils; anything
		        // not in these groups gets the unknown icon.
		        String type = FileTypeUtils.getInstans().getSuffix(file.getUrl());
		        if("DOC".equals(type) || "DOCX".equals(type)){
		        	holder.file_img.setImageResource(R.drawable.doc_icon120);
		        }else if("PDF".equals(type)){
		        	holder.file_img.setImageResource(R.drawable.pdf_icon120);
		        }else if("PPT".equals(type) || "PPTX".equals(type)){
		         	holder.file_img.setImageResource(R.drawable.ppt_icon120);
		        }else if("TXT".equals(type)){
		         	holder.file_img.setImageResource(R.drawable.txt_icon120);
		        }else if("XLS".equals(type) || "XLSX".equals(type)){
		         	holder.file_img.setImageResource(R.drawable.xls_icon120);
		        }else{
		        	holder.file_img.setImageResource(R.drawable.unknow_icon120);
		        }
		        String other_text = modetime + "   " + FileInfoUtils.getLegibilityFileSize(file.getSize());
				// The tag ties the row to its current file, which the tap and long-press handlers
				// read back.
				holder.file_img.setTag(file);
				holder.file_name_text.setText(file.getName());
				holder.file_other_text.setText(other_text);
				// 是否显示checkBox
				if(hasSelect){
					holder.checkBtn.setVisibility(View.VISIBLE);
				}else{
					holder.checkBtn.setVisibility(View.GONE);
				}
				// 显示选中状态
				if(selectMap.get(file.getId()) != null){
					holder.checkBtn.setChecked(true);
				}else{
					holder.checkBtn.setChecked(false);
				}
				return convertView;
		}
	
		// 修改选择框显示, 如果是选择状态, 显示选择框, 如果是非选择, 隐藏选择框
		public void select(){
			int i = 0;
			while(i < selectArray.size()){
				CheckBox cb = selectArray.get(i);
				if(hasSelect){
					cb.setVisibility(View.VISIBLE);
				}else{
					cb.setVisibility(View.GONE);
				}
				i++;
			}
		}
		
		// 全选或取消全选, 同步选择框状态与选中集合
		public void selectAll(){
			int i = 0;
			while(i < selectArray.size()){
				CheckBox cb = selectArray.get(i);
				if(selectAll){
					cb.setChecked(true);
				}else{
					cb.setChecked(false);
				}
				i++;
			}
			int index = 0;// 选中集合填充录入
			while(index < fileList.length){
				MyFile file = fileList[index];
				if(selectAll){
					selectMap.put(file.getId(), file);
				}else{
					selectMap.remove(file.getId());
				}
				index++;
			}
			if(selectMap.keySet().size() > 0){
				ia.handler.sendEmptyMessage(100);
			}else{
				ia.handler.sendEmptyMessage(101);
			}
		}
		
    }
	
	/**
	 * Toggles between select-all and deselect-all using the list tag, relabels the title view
	 * button to match, then applies the change through the adapter.
	 */
	public void checkAll(View v){
		// 选中全部
		if((Integer)mListView.getTag() == 0){// 没处于选中
			myAdapter.selectAll = true;
			mListView.setTag(1);
			// 修改TitleView
			TitleViewUtils.getinstances().updateLeftView(v, false,getString(R.string.fanxuan));
		}else{
			myAdapter.selectAll = false;
			// 没处于选中
			mListView.setTag(0);
			// 修改TitleView
			TitleViewUtils.getinstances().updateLeftView(v, false,getString(R.string.quanxuan));
		}
		myAdapter.selectAll();
	}
	
	
	/**
	 * Maps the saved sort_type to a comparator: 0 by type, 1 by size, 2 by name, 3 by date; any
	 * other value leaves it null.
	 */
	public void loadFragment(){
		int type = IDataSharedUtil.getInt(getActivity(), "sort_type");
		FileOder fileoder = null;
		switch (type) {
		case 2:
			fileoder = new FileOderByName();
			break;
		case 0:
			fileoder = new FileOderByType();
			break;
		case 3:
			fileoder = new FileOderByDate();
			break;
		case 1:
			fileoder = new FileOderBySize();
			break;
		default:
			break;
		}
		loadDocList(fileoder);
	}
	
	
	
}
