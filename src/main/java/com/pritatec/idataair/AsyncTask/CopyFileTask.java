/*
 * Copies the items in selectMap into the local folder tofile using byte streams, and shows a modal
 * progress dialog while it works. onPreExecute counts the files. doInBackground sums their sizes
 * and checks free space on the storage chosen by urlType, then calls copy for each item. copy
 * recurses into folders and passes each file to CopySdcardFile, which streams it and reports
 * progress. A destination that already exists blocks the worker thread in publishProgress(-1)
 * until the user answers a dialog, and the flags hasQx and hasOver, shared with the UI thread, end
 * the walk.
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
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * 复制文件
 * 
 */
public class CopyFileTask extends AsyncTask<Void, Integer, Integer> {
	private Context context;
	private HashMap<String, MyFile> selectMap;
	private String tofile;
	private AsyncTaskCallback asyncTaskCallback;
	private View progressView;
	private ProgressBar progressBar;
	private TextView progress_size_text;
	private TextView progress_name_text;
	private TextView progress_text;
	private Button progress_qx;
	private AbAlertDialogFragment abAlertDialogFragment;
	/**
	 * Set true before the copy loop and cleared by a failed CopySdcardFile or an exception;
	 * onPostExecute shows an error toast when it is false.
	 */
	private boolean result;
	private String progress_size_textStr;
	private String progress_name_textStr;
	private long availableSize;
	private View mView;

	double allSize = 0;// 总大小
	double currentSize = 0;// 当前大小
	private long currentLength = 0;// 当前文件数量
	private long allLength = 0;// 总文件数量
	private volatile boolean hasQx = false;
	volatile boolean hasOver = false;
	volatile boolean hasClickItem;
	int selectItem;// 选择替换或者替换全部（101 替换 ，102 替换全部 ， 103 取消）
	/**
	 * Source and target of the file being handled, set by copy before it may publish -1, because
	 * options 101/102 copy from these fields.
	 */
	String inPath;
	String outPath;
	/**
	 * Last published percent, so CopySdcardFile publishes only when the integer value changes.
	 */
	int tempProgress = 0;
	private long urlType;// 0 手机内存 ，1 外部sdcard

	public CopyFileTask(Context context, HashMap<String, MyFile> selectMap, String tofile, int urlType,
			AsyncTaskCallback asyncTaskCallback) {
		super();
		this.context = context;
		this.tofile = tofile;
		this.asyncTaskCallback = asyncTaskCallback;
		this.selectMap = selectMap;
		this.urlType = urlType;
	}

	@Override
	protected void onPreExecute() {
		progressView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		((TextView) progressView.findViewById(R.id.title)).setText(R.string.copying);
		progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		abAlertDialogFragment.setCancelable(false);
		progress_name_text = (TextView) progressView.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);
		// Counting happens here, on the UI thread, so the count label is correct from the start.
		Set<String> keys = selectMap.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			MyFile myfile = selectMap.get(key);
			File file = new File(myfile.getUrl());
			allLength += FileUtils.getAllFileLength(file);
		}
		progress_size_text.setText("0" + "/" + allLength);
		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		progress_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hasQx = true;
			}
		});
	}

	@Override
	protected Integer doInBackground(Void... parms) {
		allSize = 0;
		currentSize = 0;
		hasOver = false;
		// Resets the overwrite mode so that the first clash of this run asks again.
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try {
			getCopySize();
			// 判断手机储存空间是否足够
			if (urlType == 0) {
				// For urlType 0 the free space of the default external storage is used; otherwise
				// the free space of the path saved under usbPath.
				availableSize = FileSizeUtil.getAvailableExternalMemorySize();
			} else {
				availableSize = FileSizeUtil.getAvailableExternalMemorySize(new File(IDataSharedUtil.getString(context, "usbPath")));
			}
			// Stops before anything is copied when the selection is larger than the free space.
			if (allSize > availableSize) {
				result = false;
				return null;
			}
			// Any run that ends without an exception or a failed file copy counts as success,
			// including one stopped by cancel.
			result = true;
			Set<String> keys = selectMap.keySet();
			for (Iterator it = keys.iterator(); it.hasNext();) {
				// Checked before the next key is taken, so a stop or a dismissed dialog ends the
				// loop between items.
				if (hasOver) {
					break;
				}
				String key = (String) it.next();
				MyFile myfile = selectMap.get(key);
				File fromFile = new File(myfile.getUrl());
				String toPath = tofile;
				// A folder is copied into a new subfolder tofile/name; a file keeps tofile as its
				// folder, because copy appends the file name itself.
				if (fromFile.isDirectory()) {
					toPath = tofile + File.separator + fromFile.getName();
				}
				// Skips an item whose path is the same as its destination.
				if (!myfile.getUrl().equals(toPath)) {
					if (copy(myfile.getUrl(), toPath, context) == -1) {
						break;
					}
				}
			}
			System.out.println("******************复制完毕********************");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("CopyFileTask", String.valueOf(e.getMessage()));
			result = false;
		}
		return null;
	}

	/**
	 * Same protocol as in the worker-side overload of the other task: -1 shows the clash dialog
	 * for outPath and sleeps in 500 ms steps until an option is picked or hasOver is set. Other
	 * values go to onProgressUpdate. Only the worker thread may pass -1.
	 */
	private void publishProgress(int progress) {
		if (progress == -1) {
			hasClickItem = false;
			selectItem = 0;
			super.publishProgress((int) (currentSize / allSize * 100));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mView = LayoutInflater.from(context).inflate(R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog sets both flags, so copy and
									// CopySdcardFile stop at their next check.
									hasOver = true;
									hasQx = true;
								}
							});
					TextView ycz = (TextView) mView.findViewById(R.id.title);
					ycz.setText("'" + new File(outPath).getName() + "'" + context.getString(R.string.ycz));
					ListView listView = (ListView) mView.findViewById(R.id.list);
					String[] strs = { context.getString(R.string.fg), context.getString(R.string.fgall),
							context.getString(R.string.quxiao) };
					listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item_1, strs));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AbDialogUtil.removeDialog(context);
							// Positions 0, 1 and 2 become 101, 102 and 103.
							selectItem = position + 101;
							hasClickItem = true;
						}
					});
				}
			});

			while (!hasClickItem && !hasOver) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			switch (selectItem) {
			case 101:
				// Overwrites using the inPath and outPath fields that copy set before publishing
				// -1.
				CopySdcardFile(inPath, outPath);
				break;
			case 102:
				// Later clashes in this run are overwritten without asking.
				IDataSharedUtil.putInt(context, "file_fugai_key", 1);
				CopySdcardFile(inPath, outPath);
				break;
			case 103:
				hasOver = true;
				hasQx = true;
				break;

			default:
				break;
			}
		} else {
			super.publishProgress(progress);
		}
	}

	@Override
	protected void onPostExecute(Integer xxx) {
		abAlertDialogFragment.dismiss();
		if (!result) {
			// The low-space toast depends on urlType; any other failure gets the generic error
			// toast.
			if (allSize > availableSize) {
				String intStoragePath;
				if (urlType == 0) {
					intStoragePath = context.getString(R.string.internal_storage);
					AbToastUtil.showToast(context, R.string.bdkjbz);
				} else {
					// 外部存储空间不足
					intStoragePath = context.getString(R.string.external_torage);
					AbToastUtil.showToast(context, R.string.wbkjbz);
				}
			} else {
				AbToastUtil.showToast(context, context.getString(R.string.cz_error));
			}
		}
		// Called whatever the outcome.
		asyncTaskCallback.LastCallback();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		// -2 carries no percent; it shows the name and count strings that CopySdcardFile stored
		// before publishing.
		if (progress == -2) {
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		} else {
			progress_text.setText("" + progress + "%");
			progressBar.setProgress(progress);
		}

	}

	/**
	 * 复制文件
	 * 
	 * @param inPath
	 *            原文件或文件夹
	 * @param outPath
	 *            目标文件或文件夹
	 * @return 0 继续，-1 中止
	 */
	public int copy(String inPath, String outPath, Context context) {
		// Checked on every entry, so after a stop the rest of the recursion returns at once.
		if (hasQx) {
			hasOver = true;
			return -1;
		}
		File inFile = new File(inPath);
		// A missing source gives -1 without touching result.
		if (!inFile.exists()) {
			return -1;
		}
		if (inFile.isDirectory()) {
			File[] files = inFile.listFiles();
			File toFile = new File(outPath);

			if (!toFile.exists())
				toFile.mkdirs();

			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					// Once hasOver is set, the rest of this folder is skipped and 0 is returned;
					// the recursive call's return value is not checked.
					if (hasOver) {
						return 0;
					} else {
						copy(files[i].getPath() + File.separator, outPath + File.separator + files[i].getName()
								+ File.separator, context);
					}
				} else {
					if (hasQx) {
						hasOver = true;
						break;
					}
					// Stored in fields before any dialog appears, because publishProgress(-1)
					// reads them to copy on overwrite.
					this.outPath = outPath + File.separator + files[i].getName();
					this.inPath = files[i].getPath();
					if (new File(this.outPath).exists()) {
						// 0 asks, and 1 overwrites without asking; any other value leaves the
						// existing file alone.
						int type = IDataSharedUtil.getInt(context, "file_fugai_key");
						if (type == 0) {
							publishProgress(-1);
						} else if (type == 1) {
							CopySdcardFile(this.inPath, this.outPath);
						}
					} else {
						CopySdcardFile(this.inPath, this.outPath);
					}
				}
			}
		} else {
			// For a single file, outPath is a folder and the target is that folder plus the file
			// name.
			this.outPath = outPath + File.separator + inFile.getName();
			this.inPath = inFile.getPath();
			// 如果存在这个文件则提示是否覆盖全部，覆盖，不覆盖
			if (new File(this.outPath).exists()) {
				int type = IDataSharedUtil.getInt(context, "file_fugai_key");
				if (type == 0) {
					publishProgress(-1);
				} else if (type == 1) {
					CopySdcardFile(this.inPath, this.outPath);
				}
			} else {
				CopySdcardFile(this.inPath, this.outPath);
			}
		}
		return 0;
	}

	/**
	 * 文件拷贝
	 * 
	 * @param fromFile
	 *            原文件
	 * @param toFile
	 *            目标文件
	 * @return 0 成功，-1 失败或取消
	 */
	public int CopySdcardFile(String fromFile, String toFile) {
		try {
			File inFile = new File(fromFile);
			// Labels are refreshed before each file; currentLength goes up only after success, so
			// the third of ten files shows 2/10.
			progress_name_textStr = inFile.getName();
			progress_size_textStr = currentLength + "/" + allLength;
			publishProgress(-2);
			// 如果是同一个目录中的文件，则不需要拷贝了
			if (fromFile.equals(toFile)) {
				// Same source and target: the file's size counts as done and nothing is copied.
				long size = inFile.length();
				currentSize = currentSize + size;
				int progress = (int) (currentSize / allSize * 100);
				publishProgress(progress);
				currentLength = currentLength + 1;
				return 0;
			}
			InputStream fosfrom = new FileInputStream(fromFile);
			try {
				OutputStream fosto = new FileOutputStream(toFile);
				try {
					// Copies in 1024-byte chunks, each adding its length to currentSize; e.g.
					// 20480 bytes done of allSize 2,000,000 gives (int) 1.024 = 1%.
					byte bt[] = new byte[1024];
					int c;
					while ((c = fosfrom.read(bt)) > 0) {
						fosto.write(bt, 0, c);
						// Counts the bytes actually read.
						currentSize = currentSize + c;
						int progress = (int) (currentSize / allSize * 100);
						if (tempProgress != progress) {
							tempProgress = progress;
							publishProgress(progress);
						}
						// Checked after each chunk, so a stop leaves the loop within one buffer.
						if (hasQx) {
							hasOver = true;
							break;
						}
					}
				} catch (IOException e) {
					// A read or write error deletes the destination before the exception reaches
					// the outer catch.
					new File(toFile).delete();
					throw e;
				} finally {
					fosto.close();
				}
			} finally {
				fosfrom.close();
			}
			// A stop partway through a file returns -1 and skips the media-store save and the
			// count.
			if (hasQx) {
				hasOver = true;
				return -1;
			}
			FileUtils.saveMeadiaByContentResolver(context, toFile, false);
			currentLength = currentLength + 1;
		} catch (Exception ex) {
			Log.e("copy error", String.valueOf(ex.getMessage()));
			result = false;
			// Any error fails the whole run: result is false and both flags are set, so copy and
			// doInBackground stop.
			hasQx = true;
			hasOver = true;
			return -1;
		}
		return 0;
	}

	/**
	 * Adds each selected item's size from FileUtils.getFileSize to allSize, which doInBackground
	 * zeroes first.
	 */
	public void getCopySize() {
		Set<String> keys = selectMap.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			MyFile myfile = selectMap.get(key);
			File file = new File(myfile.getUrl());
			long size = FileUtils.getFileSize(file);
			allSize += size;
		}
	}

}
