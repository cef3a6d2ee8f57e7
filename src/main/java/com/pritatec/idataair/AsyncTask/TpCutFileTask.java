/*
 * Moves the selected files and folders into a target folder on the internal or USB volume, with a
 * progress dialog and a cancel button. The total size is summed first and checked against free
 * space on the chosen volume. Then copy walks each entry, recursing into folders whose target
 * already exists, and calls cut to rename or copy each item and move its media record. When a
 * target file exists, publishProgress(-1) shows a choice dialog on the main thread and blocks the
 * background thread until it is answered. The volatile flags hasQx (cancel asked) and hasOver
 * (stop now) and the shared "file_fugai_key" setting (0 ask, 1 overwrite all) link the threads and
 * the steps.
 */
package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Environment;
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
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

public class TpCutFileTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * allSize is the byte total from getCopySize and currentSize the bytes done so far. A percent
	 * is currentSize / allSize * 100, e.g. 250 of 1000 gives 25.
	 */
	double allSize = 0;
	double currentSize = 0;
	private boolean result;
	private HashMap<String, MyFile> selectMap;
	private Context context;
	private View progressView;
	private ProgressBar progressBar;
	private TextView progress_text;
	private TextView progress_name_text;
	private TextView progress_size_text;
	private Button progress_qx;
	private AbAlertDialogFragment abAlertDialogFragment;
	private AsyncTaskCallback asyncTaskCallback;
	/**
	 * Item counts for the "n/total" text; allLength starts at the number of selected entries and
	 * grows when a folder is merged entry by entry.
	 */
	private long currentLength = 0;
	private long allLength = 0;
	private String progress_name_textStr;
	private String progress_size_textStr;
	private String tofile;
	/**
	 * Set on the UI thread (cancel button, dialog choice) and read on the background thread, hence
	 * volatile.
	 */
	private volatile boolean hasQx = false;
	volatile boolean hasOver = false;
	int tempProgress = 0;
	private long urlType;
	private long availableSize;
	private View mView;
	/**
	 * Answer to the overwrite dialog: selectItem is list position + 101, so 101 overwrite, 102
	 * overwrite all, 103 cancel; 0 means no choice.
	 */
	volatile boolean hasClickItem;
	int selectItem;
	/**
	 * Set by copy just before publishProgress(-1), so the dialog names the right file and the
	 * chosen cut moves it.
	 */
	String inPath,outPath;
	public TpCutFileTask(Context context, HashMap<String, MyFile> selectMap, String tofile, int urlType, AsyncTaskCallback asyncTaskCallback) {
		this.context = context;
		this.tofile = tofile;
		this.asyncTaskCallback = asyncTaskCallback;
		this.selectMap = selectMap;
		this.urlType = urlType;
	}

	@Override
	protected void onPreExecute() {
		// Built on the UI thread before doInBackground starts; the dialog is not cancelable, so
		// the cancel button is the only way to stop.
		progressView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		TextView titleView = (TextView) progressView.findViewById(R.id.title);
		titleView.setText(R.string.moving);

		progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		abAlertDialogFragment.setCancelable(false);

		progress_name_text = (TextView) progressView.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);

		allLength = selectMap.size();
		progress_size_text.setText("0/" + allLength);

		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		progress_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hasQx = true;
			}
		});
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// The setting goes back to 0 so each run asks again on the first conflict.
		allSize = 0;
		currentSize = 0;
		hasOver = false;
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try {
			getCopySize();
			// urlType 0 checks internal storage; any other value checks the volume at the stored
			// "usbPath".
			if (urlType == 0) {
				availableSize = FileSizeUtil.getAvailableExternalMemorySize();
			} else {
				availableSize = FileSizeUtil.getAvailableExternalMemorySize(new File(IDataSharedUtil.getString(context, "usbPath")));
			}
			// If the total exceeds the free space nothing is moved and result stays false, which
			// onPostExecute shows as a space warning.
			if (allSize > availableSize) {
				result = false;
			} else {
				// Set before the loop, so an early stop shows no error toast and a failed copy
				// still does.
				result = true;
				// The loop ends when hasOver is set or copy returns -1 (cancel or missing source).
				for (Iterator<String> iterator = selectMap.keySet().iterator(); iterator.hasNext() && !hasOver;) {
					String key = (String) iterator.next();
					if (copy(selectMap.get(key).getUrl(), tofile,context) == -1) {
						break;
					}
				}
				System.out.println("******************剪切完毕********************");
			}
		} catch (Exception e) {
			// The trace of the exception and of each cause is written to idataError/tpcutFile.log
			// on external storage, replacing the last log; a failure while writing is only logged.
			try{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Throwable cause = e.getCause() ;
				while (cause!=null) {
					cause.printStackTrace(pw);
					cause=cause.getCause();
				}
				pw.close();
				String result = sw.toString();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String fileDirName=Environment.getExternalStorageDirectory() + File.separator+"idataError"+File.separator;
					File fileDir=new File(fileDirName);
					if(!fileDir.exists()){
						fileDir.mkdirs();
					}
					FileOutputStream fout = new FileOutputStream(fileDirName+"tpcutFile"+".log",false);
					fout.write(result.toString().getBytes());
					fout.close();
				}
			}catch(Exception a){
				Log.e("tt", "an error occured while writing file...", a);
			}
			// The local String named result shadows the field only inside the try above; this sets
			// the boolean field.
			result=false;
		}
		return null;
	}

	// -1 asks the user how to handle an existing target file and waits for the answer
	private void publishProgress(int progress) {
		// Runs on the background thread; -2 and percents go straight to AsyncTask, where -2 means
		// "refresh the name and count text".
		if(progress==-1){
			hasClickItem=false;
			selectItem=0;
			// The percent goes out first; the dialog is then posted to the main looper because
			// views may only be touched there.
			super.publishProgress((int) (currentSize / allSize * 100));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mView=LayoutInflater.from(context).inflate(R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(mView,R.animator.fragment_top_enter, R.animator.fragment_top_exit,R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Dismissing the dialog ends the wait below with selectItem still 0,
							// so the file is skipped.
							hasOver=true;
						}
					});
					TextView title=(TextView)mView.findViewById(R.id.title);
					title.setText("'"+new File(outPath).getName()+"'"+context.getString(R.string.ycz));
					ListView dialog_list=(ListView)mView.findViewById(R.id.list);
					String[] s=new String[]{context.getString(R.string.fg),context.getString(R.string.fgall), context.getString(R.string.quxiao)};
					dialog_list.setAdapter(new ArrayAdapter(context,R.layout.dialog_list_item_1,s));
					dialog_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AbDialogUtil.removeDialog(context);
							selectItem=101+position;
							hasClickItem=true;
						}
					});
				}
			});
			// Polls every 500 ms until a choice is made or the task stops; this is what makes the
			// background thread wait.
			while(!hasClickItem&&!hasOver){
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			File outFile=new File(inPath);
			switch (selectItem) {
				case 101:
					cut(new File(inPath), new File(outPath));
					break;
				case 102:
					// Storing 1 makes copy cut later conflicting files without asking.
					IDataSharedUtil.putInt(context, "file_fugai_key", 1);
					cut(new File(inPath), new File(outPath));
					break;
				case 103:
					// Both flags are set: hasOver stops the loops and hasQx makes the next copy
					// call return -1.
					hasOver=true;
					hasQx=true;
					break;
			}
		}else{
			super.publishProgress(progress);
		}

	}

	@Override
	protected void onPostExecute(Integer obj) {
		abAlertDialogFragment.dismiss();
		if (!result) {
			// The same comparison as in doInBackground tells a space shortage apart from other
			// failures.
			if (allSize > availableSize) {
				if (urlType == 0) {
					context.getString(R.string.internal_storage);
					AbToastUtil.showToast(context,R.string.bdkjbz);
				} else {
					context.getString(R.string.external_torage);
					AbToastUtil.showToast(context,R.string.wbkjbz);
				}
			} else {
				AbToastUtil.showToast(context, context.getString(R.string.cz_error));
			}
		}
		asyncTaskCallback.LastCallback();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		// -2 is not a percent; it carries the name and count strings that cut or CopySdcardFile
		// stored in fields.
		if (progress == -2) {
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		} else {
			progress_text.setText(progress + "%");
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Always returns 0; failures show only through result and the flags.
	 */
	private int cut(File project, File tofile) {
		progress_name_textStr = project.getName();
		progress_size_textStr = currentLength + "/" + allLength;
		publishProgress(-2);
		// Source and target are the same, so the size counts as done and nothing moves.
		if (project.getAbsolutePath().equals(tofile.getAbsolutePath())) {
			currentSize += FileUtils.getFileSize(project);
			publishProgress((int) (currentSize / allSize * 100));
			return 0;
		}
		if (project.isDirectory()) {
			// The whole directory is renamed in one step, and then each file's media record and
			// progress follow it. A rename that fails (another volume) moves nothing and fails the
			// task.
			if (project.renameTo(tofile)) {
				meadiaChange(project, tofile);
			} else {
				result = false;
			}
		} else {
			if(tofile.exists()){
				// A target with the same bytes is treated as the same file. Only the media record
				// moves, and the source is deleted without copying.
				if(project.length()==tofile.length() && sameContent(project, tofile)){
					FileUtils.cutMeadiaByContentResolver(context,project.getAbsolutePath(),tofile.getAbsolutePath());
					currentSize += FileUtils.getFileSize(project);
					project.delete();
					publishProgress((int) (currentSize / allSize * 100));
				}else{
					try {
						FileUtils.cutMeadiaByContentResolver(context,project.getAbsolutePath(),tofile.getAbsolutePath());
						InputStream fosfrom = new FileInputStream(project);
						try {
							OutputStream fosto = new FileOutputStream(tofile);
							try {
								byte bt[] = new byte[1024];
								int c;
								// Each chunk adds its real byte count c, so the percent tracks
								// bytes written.
								while ((c = fosfrom.read(bt)) > 0) {
									fosto.write(bt, 0, c);
									currentSize += c;
									publishProgress((int) (currentSize / allSize * 100));
									if(hasQx){
										hasOver=true;
										break;
									}
								}
							} catch (IOException e) {
								tofile.delete();
								throw e;
							} finally {
								fosto.close();
							}
						} finally {
							fosfrom.close();
						}
						// A copy stopped by cancel keeps its source.
						if(!hasQx){
							project.delete();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						result = false;
						hasQx = true;
						hasOver = true;
					}

				}
			}else{
				currentSize += FileUtils.getFileSize(project);
				// A rename that fails (another volume) leaves the file and its media record and
				// fails the task.
				if(project.renameTo(tofile)){
					FileUtils.cutMeadiaByContentResolver(context,project.getAbsolutePath(),tofile.getAbsolutePath());
				}else{
					result = false;
				}
				publishProgress((int) (currentSize / allSize * 100));
			}
		}
		// Counts one item done whatever the outcome above.
		currentLength += 1;
		return 0;
	}

	/**
	 * Whether both files hold the same bytes.
	 */
	private static boolean sameContent(File a, File b) {
		// Compares byte by byte; a stream ending first gives -1 against a byte and returns false.
		// An IO error also returns false, so the caller does a full copy.
		try {
			InputStream ina = new BufferedInputStream(new FileInputStream(a));
			InputStream inb = new BufferedInputStream(new FileInputStream(b));
			try {
				int c;
				do {
					c = ina.read();
					if (c != inb.read()) {
						return false;
					}
				} while (c != -1);
				return true;
			} finally {
				ina.close();
				inb.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	// Called once the directory is at tofile: its listing gives the files, and project the paths
	// they had.
	private void meadiaChange(File project, File tofile) {
		// A plain file at tofile only needs its own media record moved.
		if (tofile.isDirectory()) {
			File[] fs = tofile.listFiles();
			for (int i = 0; i < fs.length; i++) {
				// Old paths are rebuilt under project, since the files now exist only under
				// tofile.
				File source = new File(project + File.separator + fs[i].getName());
				if (fs[i].isDirectory()) {
					meadiaChange(source, fs[i]);
				} else {
					FileUtils.cutMeadiaByContentResolver(context,source.getAbsolutePath(),fs[i].getAbsolutePath());
					currentSize += FileUtils.getFileSize(fs[i]);
					publishProgress((int) (currentSize / allSize * 100));
				}
			}
		} else {
			FileUtils.cutMeadiaByContentResolver(context,project.getAbsolutePath(),tofile.getAbsolutePath());
			currentSize += FileUtils.getFileSize(project);
			publishProgress((int) (currentSize / allSize * 100));
		}
	}

	/**
	 * Returns -1 when cancel was asked or the source is missing, else 0. A folder whose target is
	 * absent is renamed whole; otherwise its children are merged in one by one. A file conflict
	 * follows "file_fugai_key": 0 asks, 1 overwrites, any other value skips.
	 */
	public int copy(String project, String tofile,Context context) {
		if (hasQx) {
			hasOver = true;
			return -1;
		}
		File f = new File(project);
		if (f.exists() == false) {
			return -1;
		}
		if (f.isDirectory()) {
			String targetPath = tofile + File.separator + f.getName();
			File t = new File(targetPath);
			// The source already sits at the target path, so nothing is moved.
			if (project.equals(targetPath)) {
				return 0;
			} else if (t.exists() == false) {
				cut(f, t);
			} else {
				File[] fs = f.listFiles();
				// The folder's own count is replaced by its entry count, e.g. allLength 5 with 3
				// entries becomes 7.
				allLength = allLength - 1 + fs.length;
				for (int i = 0; i < fs.length; i++) {
					if (!hasOver) {
						copy(fs[i].getAbsolutePath(), targetPath,context);
					} else {
						break;
					}
				}
				if (!hasOver) {
					// File.delete removes only an empty folder, so a folder still holding skipped
					// files stays.
					f.delete();
				}
			}
		} else {
			outPath = tofile + File.separator + f.getName();
			inPath=f.getPath();
			if (project.equals(outPath)) {
				return 0;
			} else {
				File tf = new File(outPath);
				if (tf.exists() == false) {
					cut(f, tf);
				} else {
					int fugai_key = IDataSharedUtil.getInt(context, "file_fugai_key");
					if (fugai_key == 0) {
						publishProgress(-1);
					} else if (fugai_key == 1) {
						cut(f, tf);
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Copies one file byte by byte, registers the target as media and then deletes the source and
	 * its record; returns -1 on cancel or on any exception.
	 */
	public int CopySdcardFile(String fromFile, String toFile) {
		try {
			File f = new File(fromFile);
			progress_name_textStr = f.getName();
			progress_size_textStr = currentLength + "/" + allLength;
			publishProgress(-2);
			if (fromFile.equals(toFile)) {
				currentSize += f.length();
				publishProgress((int) (currentSize / allSize * 100));
				currentLength += 1;
				return 0;
			}
			InputStream fosfrom = new FileInputStream(fromFile);
			OutputStream fosto = new FileOutputStream(toFile);
			byte bt[] = new byte[1024];
			int c;
			while ((c = fosfrom.read(bt)) > 0) {
				fosto.write(bt, 0, c);
				currentSize += 1024;
				int progress = (int) (currentSize / allSize * 100);
				// tempProgress keeps the last percent sent, so only a change in the whole number
				// is published.
				if (tempProgress != progress) {
					tempProgress = progress;
					publishProgress(progress);
				}
				if (hasQx) {
					hasOver = true;
					break;
				}
			}
			fosfrom.close();
			fosto.close();
			// A cancelled copy returns before the media step and before the source is deleted.
			if(hasQx){
				hasOver = true;
				return -1;
			}
			FileUtils.saveMeadiaByContentResolver(context,toFile,false);
			deleteFile(fromFile);
			currentLength += 1;
		} catch (Exception e) {
			Log.e("copy error", String.valueOf(e.getMessage()));
			return -1;
		}
		return 0;
	}


	/**
	 * Adds FileUtils.getFileSize of each selected url to allSize; doInBackground runs this first
	 * so every percent has its total.
	 */
	public void getCopySize() {
		for (Iterator<String> iterator = selectMap.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();
			File f = new File(selectMap.get(key).getUrl());
			allSize += FileUtils.getFileSize(f);
		}
	}

	public boolean DeleteFolder(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 判断目录或文件是否存在
		if (!file.exists()) { // 不存在返回 false
			return flag;
		} else {
			// 判断是否为文件
			if (file.isFile()) { // 为文件时调用删除文件方法
				return deleteFile(sPath);
			} else { // 为目录时调用删除目录方法
				return deleteDirectory(sPath);
			}
		}
	}

	/**
	 * Also removes the path's media record; returns true whenever the path was a file, whatever
	 * file.delete returned.
	 */
	public boolean deleteFile(String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			file.delete();
			FileUtils.deleteMeadiaByContentResolver(context,sPath,false);
			flag = true;
		}
		return flag;
	}


	/**
	 * Deletes the files and subfolders depth first and stops at the first failure, leaving what
	 * remains in place.
	 */
	public boolean deleteDirectory(String sPath) {
		// 如果sPath不以文件分隔符结尾，自动添加文件分隔符
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			// 删除子文件
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) break;
			} // 删除子目录
			else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) break;
			}
		}
		if (!flag) return false;
		// 删除当前目录
		if (dirFile.delete()) {
			return true;
		} else {
			return false;
		}
	}
}
