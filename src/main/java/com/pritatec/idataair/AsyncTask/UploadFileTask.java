/*
 * Copies or moves the local files and folders in selectMap to the remote disk path tofile through
 * AirApiManager while a modal progress dialog runs. doInBackground totals the local sizes with
 * getCopySize, checks them against the application's availablelength, then calls upload for each
 * selected item. upload recurses into folders, creating remote directories, and for each file
 * checks whether it exists remotely before uploadFile sends it, reports progress, and then deletes
 * the source or sends a thumbnail. The private publishProgress(int) uses -2 for label refreshes
 * and -1 for a blocking overwrite prompt. The cancel flags, the overwrite choice and the
 * "file_fugai_key" preference pass the user's decisions from the UI thread to the worker.
 */
package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.api.ProgressListener;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;
import com.pritatec.idataair.utils.MD5Tools;

import de.ralrenor.sardine.Sardine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class UploadFileTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private AsyncTaskCallback asyncTaskCallback;
	private AbAlertDialogFragment abAlertDialogFragment;
	private View progressView;
	private View mView;

	/**
	 * Cleared when space is short, when upload returns -1, or when an exception escapes;
	 * onPostExecute shows a toast when it is false.
	 */
	private boolean result;
	/**
	 * 粘贴到的视图路径
	 */
	private String tofile;

	double allSize = 0;// 要复制文件的大小
	double currentSize = 0;// 已经复制文件的大小
	private ProgressBar progressBar;
	private TextView progress_text;
	private TextView progress_name_text;
	private TextView progress_size_text;
	/**
	 * Incremented after each file's upload, so the label shows the files finished before the
	 * current one.
	 */
	private long currentLength = 0;// 已经复制个数
	private long allLength = 0;// 被复制文件总个数
	private String progress_name_textStr;
	private String progress_size_textStr;
	/**
	 * Set by the cancel button. It is checked at the start of every upload and uploadFile call, so
	 * files not yet started are skipped.
	 */
	private volatile boolean hasQx = false;
	private Button progress_qx;
	private HashMap<String, MyFile> selectMap;
	private long availableSize;
	volatile boolean hasOver = false;
	int selectItem;
	/**
	 * True for a move: it sets the dialog title and makes sources be deleted after upload.
	 */
	boolean isCut = false;
	int tempProgress = 0;
	Sardine sardine = null;
	/**
	 * currentSize plus the bytes the listener reports for the file in transit, used only to work
	 * out the live percentage.
	 */
	double tempSize = 0;
	String uploadUrl ;
	/**
	 * The last file that upload reached, with its remote path in uploadUrl. The overwrite prompt
	 * title and choices 101 and 102 use these fields.
	 */
	MyFile myFile;
	volatile boolean hasClickItem ;
	BufferedInputStream bufferedInputStream;


	public UploadFileTask(Context context, HashMap<String, MyFile> selectMap,
			String tofile, boolean isCut, AsyncTaskCallback asyncTaskCallback) {
		this.context = context;
		this.tofile = tofile;
		this.asyncTaskCallback = asyncTaskCallback;
		this.selectMap = selectMap;
		this.isCut = isCut;
	}

	@Override
	protected void onPreExecute() {
		progressView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progressbar, null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		((TextView) progressView.findViewById(R.id.title))
				.setText(isCut ? R.string.moving : R.string.copying);
		progressBar = (ProgressBar) progressView
				.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView
				.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		abAlertDialogFragment.setCancelable(false);
		progress_name_text = (TextView) progressView
				.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView
				.findViewById(R.id.progress_size_text);
		// The total file count is worked out here, before the worker starts, so the first label
		// already shows it.
		for (String key : selectMap.keySet()) {
			MyFile myFile = selectMap.get(key);
			allLength += FileUtils.getAllFileLength(new File(myFile.getUrl()));// 文件或文件夹现有的文件个数
		}
		progress_size_text.setText("0/" + allLength);
		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		progress_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// abort is called only when the manager does not already report itself aborted,
				// and the flag is set in either case.
				if(!AirApiManager.getInstance().isAborted())
					AirApiManager.getInstance().abort();
				hasQx = true;
			}
		});
	}

	@Override
	protected Integer doInBackground(Void... params) {
		allSize = 0;
		currentSize = 0;
		hasOver = false;
		// Resetting the preference to 0 makes each run ask about its first remote duplicate.
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try {
			getCopySize();
			availableSize = SelfDefineApplication.getInstance().availablelength;
			if (allSize > availableSize) {
				result = false;
				// Returning before any upload leaves result false with allSize above
				// availableSize, so onPostExecute shows the space toast.
				return null;
			} else {
				result = true;
			}
			// HashMap iteration order is unspecified, so items are uploaded in no set order.
			for (String key : selectMap.keySet()) {
				if(hasOver)
					break;
				MyFile myFile = selectMap.get(key);
				int i = upload(myFile, tofile, context);
				// -1 comes from a cancel seen at the start of upload or from an IOException; the
				// remaining items are skipped.
				if (i == -1) {
					result = false;
					break;
				}
				// A moved item is deleted only when the user has not cancelled or dismissed a prompt.
				if (isCut&&!hasOver) {
					FileUtils.DeleteFolder(myFile.getUrl());
				}
			}
			System.out.println("******************复制完毕********************");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return null;
	}

	/**
	 * An int overload on the worker thread. The -1 case blocks until the prompt is answered, then
	 * uploads the pending file or stops; exceptions from uploadFile propagate to upload's caller.
	 */
	private void publishProgress(int i) throws Exception {
		if (i == -1)// 有同名文件 
		{
			hasClickItem = false;
			selectItem = 0;
			// Pushes the current percentage before the worker pauses.
			super.publishProgress(new Integer[]{(int) (currentSize/allSize*100)});
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mView = LayoutInflater.from(context).inflate(
							R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(
										DialogInterface dialog) {
									hasOver = true;
								}
							});
					TextView title = (TextView) mView.findViewById(R.id.title);
					title.setText("'" + myFile.getName() + "'" +  context.getString(R.string.ycz));
					ListView listView = (ListView) mView.findViewById(R.id.list);
					String[] mStrings = null;
					mStrings = new String[3];
					mStrings[0] = context.getString(R.string.fg);
					mStrings[1] = context.getString(R.string.fgall);
					mStrings[2] = context.getString(R.string.quxiao);
					ArrayAdapter expListAdapter = new ArrayAdapter(
							context,
							  R.layout.dialog_list_item_1, mStrings);
					listView.setAdapter(expListAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							AbDialogUtil.removeDialog(UploadFileTask.this.context);
							selectItem = position + 101;
							hasClickItem = true;
						}
					});
				}
			});
			// Polls every 500 ms; the volatile flags let the worker see the UI thread's click or
			// dismissal.
			while (!hasClickItem&&!hasOver) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// If the wait ended through dismissal, selectItem stays 0 and the pending file is not
			// sent.
			switch (selectItem) {
			case 101:  
					try {
						uploadFile(myFile, uploadUrl);
					} catch (IOException e) {
						e.printStackTrace();
						throw e;
					}
				break;
			case 102:  
				// Storing 1 makes upload overwrite later remote duplicates without asking.
				IDataSharedUtil.putInt(context, "file_fugai_key", 1);
				try {
					uploadFile(myFile, uploadUrl);
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
				break;
			case 103:  
	            	 // Setting both makes the next upload call return -1, and the loop in
	            	 // doInBackground stops on hasOver.
	            	 hasOver = true;
	            	 hasQx = true;
				break;
			}
		} else {
			super.publishProgress(new Integer[]{i});
		}
	}

	@Override
	protected void onPostExecute(Integer integer) {
		abAlertDialogFragment.dismiss();
		hasOver = true;
		// 显示结果
		if (!result) {
			// Failure is reported as a lack of space when the size check failed, otherwise as a
			// general error.
			if (allSize > availableSize) {
				String str = context.getString(R.string.internal_storage);
				AbToastUtil
						.showToast(context, R.string.bdkjbz);
			} else
				AbToastUtil.showToast(context,
						context.getString(R.string.cz_error));
		}
		// The callback runs whether or not the transfer succeeded.
		asyncTaskCallback.LastCallback();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		if (progress == -2) {
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		} else {
			progress_text.setText(progress + "%");
			progressBar.setProgress(progress);
		}
	}

	/**
	 * @param myFile
	 *            要上传的文件
	 * @param remotePath
	 * @param context
	 * @throws Exception
	 */
	private int upload(MyFile myFile, String remotePath, Context context)
			throws Exception {
		if(hasQx)
		{
			hasOver = true;
			return -1;
		}
		try {
			if (myFile.isDirectory()) {
				// The remote directory is created only if it does not already exist.
				String filePaht = MyConstants.DISK_URL + remotePath + "/"
						+ myFile.getName() + "/";
				if (!AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(filePaht)))
					AirApiManager.getInstance().createDirectory(FileInfoUtils.encodeUri(filePaht));
				File mF = new File(myFile.getUrl());
				File[] childFiles = mF.listFiles();
				// For an empty folder, or one that listFiles cannot read, only the remote
				// directory is created.
				if (childFiles == null || childFiles.length <= 0)
					return 0;
				for (int i = 0; i < childFiles.length; i++) {
					File cf = childFiles[i];
					// Each child File is wrapped in a MyFile so it can go through the same upload
					// path, with its local absolute path as both id and url.
					MyFile cm = new MyFile();
					cm.setId(cf.getAbsolutePath());
					cm.setModefiedTime(cf.lastModified());
					cm.setName(cf.getName());
					cm.setSize(cf.length());
					cm.setUrl(cf.getAbsolutePath());
					cm.setType(FileUtils.getMIMEType(cf.getAbsolutePath()));
					if (cf.isDirectory()) {
						cm.setDirectory(true);
						if (upload(cm, remotePath + myFile.getName() + "/", context) == -1) return -1;
					} else {
						cm.setDirectory(false);
						if (upload(cm, remotePath + myFile.getName() + "/", context) == -1) return -1;
					}
				}
			} else {
				String filePaht = MyConstants.DISK_URL + remotePath
						+ myFile.getName();
				
				boolean isExist = AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(filePaht));
				// Stored in fields because publishProgress(-1) and the prompt choices read the
				// pending file from here.
				this.myFile = myFile;
				uploadUrl = remotePath + myFile.getName();
				if (isExist) {
					// 0 asks the user and 1 overwrites; any other value skips the file.
					int hasSame = IDataSharedUtil.getInt(context,
							"file_fugai_key");
					if (hasSame == 0)// 询问是否覆盖
					{
						publishProgress(-1);
					} else if (hasSame == 1)// 自动覆盖
					{
							uploadFile(this.myFile, uploadUrl);
					}
				} else {
					uploadFile(this.myFile, remotePath + myFile.getName());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	/**
	 * If cancel was pressed, this sets hasOver and returns without sending anything, so the caller
	 * sees a normal return.
	 */
	private void uploadFile(MyFile myFile, String remotePath)
			throws Exception {
		if(hasQx)
			hasOver = true;
		else
		{
			progress_name_textStr = myFile.getName();
			progress_size_textStr = currentLength + "/" + allLength;
			publishProgress(-2);
			AirApiManager.getInstance().upload(
					FileInfoUtils.encodeUri(MyConstants.DISK_URL + remotePath), myFile.getUrl(),
					new ProgressListener() {
						@Override
						public void transferred(long num) {
							System.out.println("transferred:" + num);
							try {
								tempSize = currentSize + num;
								int i = (int) (tempSize / allSize * 100);
								UploadFileTask.this
										.publishProgress(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			// notify更新系统图库
			FileUtils.saveMeadiaByContentResolver(context, remotePath, true);
			// For a move, each file is deleted as soon as it has been uploaded; the folders
			// themselves are removed afterwards by DeleteFolder in doInBackground.
			if (isCut) {
				FileUtils.deleteFile(myFile.getUrl());
				FileUtils.deleteMeadiaByContentResolver(context,
						myFile.getUrl(), false);
			} else {
				// For copies only, when the device model ends in "-S" or equals "D52-RDA" and the
				// MIME type starts with "image", a 156x156 thumbnail is saved to the cache
				// directory and uploaded under "/webdav/.var/", named by the MD5 of remotePath.
				if (SelfDefineApplication.getInstance().model!=null&&(SelfDefineApplication.getInstance().model
						.endsWith("-S") || SelfDefineApplication.getInstance().model
						.equals("D52-RDA")) && myFile.getType().startsWith("image"))// 生成缩略图
				{
					String bName = myFile.getName();
					String temp = null;
					Bitmap bitmap = BitmapFactory.decodeFile(myFile.getUrl());
					bitmap = ThumbnailUtils.extractThumbnail(bitmap, 156, 156);
					temp = saveBitmap(bitmap, context.getExternalCacheDir().getAbsolutePath(), bName);
					if (temp != null) {
						AirApiManager.getInstance().upload(
								FileInfoUtils.encodeUri(MyConstants.DISK_URL
										+ "/webdav/.var/"
										+ MD5Tools.MD5Encode(remotePath, "utf-8",
												false)), temp,
								new ProgressListener() {
									@Override
									public void transferred(long num) {

									}
								});
					}
				}
			}
			// currentSize advances by the size recorded in MyFile, not by the bytes the listener
			// reported, so the next file's live percentage starts from this total.
			currentSize += myFile.getSize();
			int i = (int) (currentSize / allSize * 100);
			if (tempProgress != i) {
				tempProgress = i;
				UploadFileTask.this.publishProgress(i);
			}
			currentLength++;
		}
	}

	/**
	 * Deletes any existing file of that name, writes the bitmap as PNG (the quality value does not
	 * change PNG output) and returns the absolute path, or null if writing fails.
	 */
	public String saveBitmap(Bitmap bitmap, String filePath, String bitName) {
		File file = new File(filePath, bitName);
		try {
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return file.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds each selected item's size from FileUtils.getFileSize to allSize without resetting it,
	 * relying on doInBackground to zero it first.
	 */
	public void getCopySize() {
		for (String key : selectMap.keySet()) {
			MyFile myFile = selectMap.get(key);
			File file = new File(myFile.getUrl());
			allSize += FileUtils.getFileSize(file);
		}
	}

}
