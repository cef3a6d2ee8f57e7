/*
 * Copies or moves the selected remote WebDAV items into a local folder while a modal progress
 * dialog shows the transfer. doInBackground first totals the selection's size and checks it
 * against free external storage. It then passes each selected entry to downLoad, which recreates
 * folders locally and recurses into remote listings, and to downLoadFile, which streams one file
 * and advances the shared currentSize counter that drives the percentage. When a target file
 * already exists, the worker thread posts a choice dialog to the main thread and polls until the
 * user answers; an "overwrite all" answer is stored in a shared preference for the rest of the
 * run. Volatile flags carry cancel requests and dialog answers between the UI thread and the
 * worker.
 */
package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DownloadFileTask extends AsyncTask<Void, Integer, Integer> {

	/** 上下文. */
	private Context context;
	
	/**
	 * Receives LastCallback from onPostExecute when the run ends, whatever the outcome.
	 */
	private AsyncTaskCallback asyncTaskCallback;
	
	/** 对话框. */
	private AbAlertDialogFragment abAlertDialogFragment;
	
	private View mView;
	
	/** 复制结果. */
	private boolean result;

	/** copy目标硬盘目录. */
	private String tofile;

	/**
	 * Sum of FileUtils.getFileSizeByAir over the selection, and the divisor of every percentage
	 * published.
	 */
	double allSize = 0;
	
	/**
	 * Bytes credited for finished files, raised by each file's listed size in downLoadFile.
	 */
	double currentSize = 0;
	
	private long availableSize;
	
	/**
	 * Count of finished files, shown as the left side of the "done/total" label.
	 */
	private long currentLength = 0;
	
	/**
	 * Sum of FileUtils.getAllFileLengthByAir over the selection, shown as the right side of that
	 * label.
	 */
	private long allLength = 0;
	
    private View progressView;
    
    /**
     * Set by the dialog's cancel button on the UI thread and read by the worker, hence volatile;
     * downLoad and downLoadFile check it before each item.
     */
    private volatile boolean hasQx = false;
    
    private ProgressBar progressBar;
    
    private TextView progress_text;
    
    private TextView progress_name_text;
    
    private TextView progress_size_text;
    
    private Button progress_qx;
    
    private String progress_name_textStr;
    
    private String progress_size_textStr;
    
    /**
     * Ends the top-level loop in doInBackground; set on cancel, when the overwrite dialog is
     * dismissed, or by its third choice.
     */
    volatile boolean hasOver = false;
	
	/**
	 * Only the values are used; the keys serve just to iterate.
	 */
	private HashMap<String, MyFile> selectMap;
	
	boolean isCut = false;
	
	MyFile myFile;
	
	InputStream inputStream;
	
	boolean isshare = false;
	
	/**
	 * Last percentage sent from the read loop, so a value is published only when it changes.
	 */
	int tempProgress = 0;

	public DownloadFileTask(Context context, HashMap<String, MyFile> selectMap,
			String tofile, boolean isCut, boolean isshare, AsyncTaskCallback asyncTaskCallback) {
		super();
		this.context = context;
		this.tofile = tofile;
		this.asyncTaskCallback = asyncTaskCallback;
		this.selectMap = selectMap;
		this.isCut = isCut;
		this.isshare = isshare;
	}

	@Override
	protected void onPreExecute() {
		progressView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progressbar, null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
        TextView tv = (TextView) progressView
                .findViewById(R.id.title);
        if(isshare){
        	tv.setText(R.string.share);
        }else if(isCut){
        	tv.setText(R.string.moving);
        }else{
        	tv.setText(R.string.copying);
        }
        progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
        progressBar.setProgress(0);
        progress_text = (TextView) progressView.findViewById(R.id.progress_text);
        progress_text.setText("0%");
        abAlertDialogFragment.setCancelable(false);
        progress_name_text = (TextView) progressView.findViewById(R.id.progress_name_text);
        progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);
        progress_size_text.setText("0/" + allLength);
        progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
        // Only raises a flag, so a file already streaming finishes before the cancel takes effect
        // at the next item.
        progress_qx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hasQx = true;
			}
		});
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		allSize = 0;
		currentSize = 0;
		hasOver = false;
		// Resetting the "overwrite all" preference to 0 means each run asks again at the first
		// existing file.
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try {
			Set<String> list = selectMap.keySet();
			for (String string : list) {
				MyFile tempMyFiles = selectMap.get(string);
				allLength += FileUtils.getAllFileLengthByAir(tempMyFiles);
			}
			//保证外面进度条起始为0
			getCopySize();
			super.publishProgress((int) (currentSize / allSize * 100));
			availableSize = FileSizeUtil.getAvailableExternalMemorySize();
			// If the byte total exceeds free storage, nothing is transferred and onPostExecute
			// shows the storage toast.
			if(allSize > availableSize){
				result = false;
				return null;
			}
			list = selectMap.keySet();
			for (String string : list) {
				if(!hasOver){
					MyFile tempMyFiles = selectMap.get(string);
					// This local int shadows the result field; -1 means cancel or an I/O error and
					// ends the loop, and the field is still set true below.
					int result = downLoad(tempMyFiles, tofile);
					if(result == -1){
						break;
					}
				}else{
					break;
				}
			}
			result = true;
			System.out.println("******************复制完毕********************");
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CopyFileTask", String.valueOf(e.getMessage()));
			result = false;
		}
		return null;
	}

	/**
	 * Written on the UI thread when a choice is tapped and polled by the worker; selectItem is
	 * written first, so once this reads true the worker also sees the choice.
	 */
	volatile boolean hasClickItem;
	
	int selectItem;
	
	String uploadUrl;
	
	/**
	 * Overloads AsyncTask.publishProgress for a single int, so every int call in this class lands
	 * here; -1 runs the file-exists prompt on the worker thread, and any other value, including
	 * the -2 label refresh, is forwarded.
	 */
	private void publishProgress(int values){
		if(values == -1){
			hasClickItem = false;
			selectItem = 0;
			super.publishProgress((int) (currentSize / allSize * 100));
			// The dialog has to be built on the main thread, so it is posted there while this
			// worker thread waits below.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mView = LayoutInflater.from(context).inflate(
							R.layout.dialog_button_listview, null);
					DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							hasOver = true;
						}
					};
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter,
							R.animator.fragment_top_exit,
							R.animator.fragment_pop_top_enter,
							R.animator.fragment_pop_top_exit, onCancelListener);
					((TextView) mView.findViewById(R.id.title)).setText("'" + myFile.getName() + "'" +context.getString(R.string.ycz));
					ListView listView = (ListView) mView.findViewById(R.id.list);
					String[] names = new String[3];
					names[0] = context.getString(R.string.fg);
					names[1] = context.getString(R.string.fgall);
					names[2] = context.getString(R.string.quxiao);
					ArrayAdapter<String> listAdapter = new ArrayAdapter(context, R.layout.dialog_list_item_1, names);
					listView.setAdapter(listAdapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							AbDialogUtil.removeDialog(context);
							// Maps list positions 0, 1 and 2 to 101 (overwrite this file), 102
							// (overwrite all) and 103 (cancel).
							selectItem = position + 101;
							hasClickItem = true;
						}
					});
				}
			});
			// Blocks the worker in 500 ms steps until a choice or a dismiss; a dismiss leaves
			// selectItem at 0, so no case runs and the file is skipped.
			while(!hasClickItem && !hasOver){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			switch(selectItem){
			case 101:
				try {
					downLoadFile(myFile, uploadUrl);
				} catch (IOException e) {
					e.printStackTrace();
					// Wrapping the error as unchecked lets it leave this void method; the catch in
					// doInBackground turns it into the error toast.
					throw new RuntimeException(e);
				}
				break;
			case 102:
				// Stores 1 so downLoad overwrites later existing files without asking.
				IDataSharedUtil.putInt(context, "file_fugai_key", 1);
				try {
					downLoadFile(myFile, uploadUrl);
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
				break;
			case 103:
				// Setting hasQx as well makes every later downLoad call return -1 at once,
				// unwinding the recursion as well as the outer loop.
				hasOver = true;
				hasQx = true;
				break;
			}
		}else{
			super.publishProgress(values);
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		abAlertDialogFragment.dismiss();
		// this.result is the field set in doInBackground; the Integer parameter is always null.
		if (!this.result) {
			// Repeats the free-space test to choose between the storage toast and the generic
			// error toast.
			if(allSize > availableSize){
				context.getString(R.string.internal_storage);
				AbToastUtil.showToast(context, R.string.bdkjbz);
			}else{
				AbToastUtil.showToast(context, context.getString(R.string.cz_error));
			}
		} 
		asyncTaskCallback.LastCallback();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// -2 is a sentinel meaning the name and size label strings were refreshed; any other value
		// is a percentage.
		if(values[0] == -2){
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		}else{
			progress_text.setText(values[0] + "%");
	        progressBar.setProgress(values[0]);
		}
	}
	
	/**
	 * Returns -1 to stop the whole run, on cancel or an I/O error, and 0 otherwise, including when
	 * an item is skipped.
	 */
	private int downLoad(MyFile tempMyFiles, String tofile){
		if(hasQx){
			hasOver = true;
			return -1;
		}
		try {
			if (tempMyFiles.isDirectory()) {
				File toDiskFile = new File(tofile + File.separator + tempMyFiles.getName());
				// Skips entries whose name would resolve outside the target folder.
				if(!isInsideFolder(new File(tofile + File.separator), toDiskFile)){
					return 0;
				}
			     if(!toDiskFile.exists())
			     toDiskFile.mkdirs();
				// 递归移动子文件夹
				String encodeUri = MyConstants.DISK_URL + tempMyFiles.getUrl();
				List<DavResource> rDavResources = AirApiManager.getInstance().list(encodeUri.equals(tempMyFiles.getUrl())?MyConstants.DISK_URL:FileInfoUtils.encodeUri(encodeUri));
				// Index 0 of a WebDAV listing is the folder itself, so children start at 1; a
				// listing with only that entry leaves an empty local folder.
				if(rDavResources != null && rDavResources.size() > 1){
					for(int j = 1;j<rDavResources.size();j++){
						DavResource davResource = rDavResources.get(j);
						MyFile rmyFile = new MyFile();
						rmyFile.setId(davResource.getPath());
						rmyFile.setModefiedTime(davResource.getModified().getTime());
						rmyFile.setName(davResource.getName());
						rmyFile.setSize(davResource.getContentLength());
						rmyFile.setUrl(davResource.getPath());
						if(davResource.isDirectory()){
							rmyFile.setDirectory(true);
							// Children go into the local folder made above, and a -1 from any
							// depth unwinds the whole recursion.
							if(downLoad(rmyFile, tofile + File.separator + tempMyFiles.getName() +File.separator) == -1) return -1;
						}else{
							rmyFile.setDirectory(false);
							if(downLoad(rmyFile, tofile + File.separator + tempMyFiles.getName() +File.separator) == -1) return -1;
						}
					}
				}
				// For a move, the remote folder is deleted only after its children were processed,
				// and only if the run was not stopped.
				if(isCut && !hasOver){
					AirApiManager.getInstance().delete(encodeUri.equals(tempMyFiles.getUrl())?MyConstants.DISK_URL:FileInfoUtils.encodeUri(encodeUri));
				}
			} else {
				File tempTagetFile = new File(tofile + File.separator + tempMyFiles.getName());
				if(!isInsideFolder(new File(tofile + File.separator), tempTagetFile)){
					return 0;
				}
				boolean isExist = tempTagetFile.exists();
				// Kept in fields because publishProgress(-1) reads them on the prompt path.
				myFile = tempMyFiles;
				uploadUrl = tempTagetFile.getAbsolutePath();
				if(isExist){
					// 0 asks the user and 1 overwrites silently; any other value leaves the
					// existing file untouched.
					int value = IDataSharedUtil.getInt(context, "file_fugai_key");
					if(value == 0){
						publishProgress(-1);
					}else if(value == 1){
						downLoadFile(myFile, uploadUrl);
					}
				}else{
					downLoadFile(myFile, tempTagetFile.getAbsolutePath());
				}		
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}
	
	/**
	 * Streams one remote file to the local path, then credits its listed size to currentSize and
	 * increments the finished count.
	 */
	private void downLoadFile(MyFile tempMyFiles, String tempTagetFile) throws IOException{
		// A cancel only marks the run as over here; callers see it at their next check.
		if(hasQx){
			hasOver = true;
		}else{
			progress_name_textStr = tempMyFiles.getName();
			progress_size_textStr = currentLength+"/"+allLength;
			// Labels cannot be set from this thread, so the strings are kept in fields and -2 asks
			// onProgressUpdate to apply them.
			publishProgress(-2);
			String encodeUri = MyConstants.DISK_URL + tempMyFiles.getUrl();
			inputStream = AirApiManager.getInstance().download(encodeUri.equals(tempMyFiles.getUrl())?MyConstants.DISK_URL:FileInfoUtils.encodeUri(encodeUri));
			FileOutputStream fos = null;
			try {
			fos = new FileOutputStream(tempTagetFile);
			byte[] buf = new byte[1024*1024*2];
			double stepSize = 0;
			while(true){
				int readBytes = inputStream.read(buf, 0, buf.length);
                if(readBytes == -1) {
                    break;
                }
                fos.write(buf, 0, readBytes);
                stepSize = stepSize + readBytes;
                // Example: with allSize 200 MB, 50 MB of earlier files done and 10 MB of this one
                // read, percent is (50+10)/200*100 = 30.
                int percent = (int)((currentSize + stepSize) / allSize * 100);
                if(tempProgress != percent){
                	tempProgress = percent;
                	publishProgress(percent);
                }
                System.out.println(percent + "%");
			}
			} finally {
				// The nested finally closes the input stream even if closing the output stream
				// throws.
				try {
					if(fos != null) fos.close();
				} finally {
					inputStream.close();
				}
			}
			// Runs only when the stream finished without an exception, so a partial file never
			// reaches this step and a move's source is not deleted.
			FileUtils.saveMeadiaByContentResolver(context, tempTagetFile, false);
			if(isCut){
				AirApiManager.getInstance().delete(encodeUri.equals(tempMyFiles.getUrl())?MyConstants.DISK_URL:FileInfoUtils.encodeUri(encodeUri));
				FileUtils.deleteMeadiaByContentResolver(context, tempMyFiles.getUrl(), true);
			}
			// Credits the listed size rather than the bytes counted in stepSize, then publishes
			// the resulting percentage.
			currentSize = currentSize + tempMyFiles.getSize();
			int percent = (int)((currentSize / allSize) * 100);
			publishProgress(percent);
			currentLength++;
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved: with base /sdcard/dl, the
	 * name "../x" resolves to /sdcard/x, which lacks the prefix /sdcard/dl/ and is rejected; the
	 * length check also rejects the base itself.
	 */
	private static boolean isInsideFolder(File base, File child) throws IOException {
		String basePath = base.getCanonicalPath();
		String childPath = child.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return childPath.startsWith(prefix) && childPath.length() > prefix.length();
	}

	/**
	 * Adds to allSize without resetting it, which is why doInBackground zeroes allSize before
	 * calling this.
	 */
	public void getCopySize() {
		Set<String> list = selectMap.keySet();
		for (String string : list) {
			MyFile tempMyFiles = selectMap.get(string);
			allSize = allSize + FileUtils.getFileSizeByAir(tempMyFiles);
		}
	}
}
