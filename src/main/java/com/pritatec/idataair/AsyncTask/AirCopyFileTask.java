/*
 * Copies or moves (isCut) the items in selectMap to the tofile path on the server at
 * MyConstants.DISK_URL, and shows a modal progress dialog while it works. doInBackground first
 * totals the file count and the byte size and checks them against free space. It then walks each
 * item through downLoad, which recurses into folders and hands each file to downLoadFile for a
 * server-side copy or rename. For copies, the Runnable r polls the server every second for the
 * partial size of the file named by uploadUrl, so the percent moves during a file. A name clash at
 * the destination blocks the worker thread in publishProgress(-1) until the user answers a dialog,
 * and the flags hasQx and hasOver, shared across threads, stop the walk.
 */
package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.content.DialogInterface;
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
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 复制文件
 * 
 */
public class AirCopyFileTask extends AsyncTask<Void, Integer, Integer> {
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
	 * Set by doInBackground and read in onPostExecute; false leads to an error toast.
	 */
	private boolean result;
	private String progress_size_textStr;
	private String progress_name_textStr;
	/**
	 * Free space compared against allSize; onPostExecute repeats the comparison to choose which
	 * toast to show.
	 */
	private long availableSize;
	private View mView;

	double allSize = 0;// 总大小
	double currentSize = 0;// 当前大小
	private long currentLength = 0;// 当前文件数量
	private long allLength = 0;// 总文件数量
	/**
	 * Set by the progress_qx button, by onCancelled, by onPostExecute or by option 103; the next
	 * downLoad or downLoadFile call turns it into hasOver.
	 */
	private volatile boolean hasQx = false;
	/**
	 * Ends the walk in doInBackground and the wait loop in publishProgress; it is written from the
	 * UI thread, hence volatile.
	 */
	volatile boolean hasOver = false;
	boolean isCut = false;// 是否是剪切
	/**
	 * Raised by the conflict dialog's item click, which releases the worker thread waiting in
	 * publishProgress(-1).
	 */
	volatile boolean hasClickItem;
	int selectItem;// 选择替换或者替换全部（101 替换 ，102 替换全部 ， 103 取消）
	/**
	 * The file last handed to the file branch of downLoad; the conflict dialog shows its name, and
	 * options 101/102 copy it.
	 */
	MyFile myFile;
	/**
	 * Destination of the file in progress, relative to DISK_URL; r polls it while it is non-null,
	 * and downLoadFile clears it once the file is done.
	 */
	String uploadUrl;// 上传路径
	InputStream inputStream;
	/**
	 * Created on the thread that builds the task, so r runs on that thread's Looper; each run
	 * starts a short-lived thread for the network calls.
	 */
	Handler h = new Handler();
	/**
	 * Bytes done plus the partial size already on the server; for example currentSize 40 MB plus
	 * 10 MB on the server, out of allSize 200 MB, gives 25%.
	 */
	double tempSize = 0;

	Runnable r = new Runnable() {
		@Override
		public void run() {
			// After a stop, or after onPostExecute, the poll sets hasOver and does not reschedule
			// itself, which ends the one-second chain.
			if (hasQx) {
				hasOver = true;
			} else {
				new Thread() {
					public void run() {
						try {
							// 如果文件还没上传成功就从服务器获取当前上传文件的大小
							if (uploadUrl != null) {
								String encodeUrl = FileInfoUtils.encodeUri(MyConstants.DISK_URL + uploadUrl);
								if (AirApiManager.getInstance().exists(encodeUrl)) {
									DavResource davResource = AirApiManager.getInstance().getResource(encodeUrl);
									if (davResource != null) {
										tempSize = currentSize + davResource.getContentLength();
										int tempProgress = (int) (tempSize / allSize * 100);
										// Publishes only when the integer percent changes, so the
										// same value is not sent once a second.
										if (AirCopyFileTask.this.tempProgress != tempProgress) {
											AirCopyFileTask.this.tempProgress = tempProgress;
											publishProgress(tempProgress);
										}
										System.out.println((int) (tempProgress) + "%");
									}
								} else {
									System.out.println("not exits");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reschedules from the worker thread after every poll, including one whose
						// check threw, so polling lasts until hasQx is set.
						h.postDelayed(r, 1 * 1000);
					};
				}.start();
			}
		}
	};
	int tempProgress = 0;

	public AirCopyFileTask(Context context, HashMap<String, MyFile> selectMap, String tofile,boolean isCut,
			AsyncTaskCallback asyncTaskCallback) {
		super();
		this.context = context;
		this.tofile = tofile;
		this.asyncTaskCallback = asyncTaskCallback;
		this.selectMap = selectMap;
		this.isCut = isCut;
	}

	/**
	 * Runs on the UI thread before doInBackground: builds the progress dialog, which back press
	 * cannot dismiss, and wires progress_qx to set hasQx.
	 */
	@Override
	protected void onPreExecute() {
		progressView = LayoutInflater.from(context).inflate(R.layout.dialog_progressbar, null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		((TextView) progressView.findViewById(R.id.title)).setText(isCut?R.string.moving:R.string.copying);
		progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		abAlertDialogFragment.setCancelable(false);
		progress_name_text = (TextView) progressView.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);
        // allLength is still 0 here because doInBackground computes it later, so the label reads
        // 0/0 until the first -2 update.
        progress_size_text.setText("0"+"/"+allLength);
		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		progress_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hasQx = true;
			}
		});
	}

	/**
	 * Always returns null; the outcome travels in result.
	 */
	@Override
	protected Integer doInBackground(Void... parms) {
		allSize = 0;
		currentSize = 0;
		hasOver = false;
		// Resets the overwrite mode so that the first clash of this run asks again; option 102
		// later sets it to 1.
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try {
			Set<String> keys = selectMap.keySet();
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				MyFile myfile = selectMap.get(key);
				allLength += FileUtils.getAllFileLengthByAir(myfile);
			}
			getCopySize();
			// Publishes 0% because currentSize is still 0; if allSize is 0, the division gives
			// NaN, which the int cast turns into 0.
			super.publishProgress((int) (currentSize / allSize * 100));
			// 判断手机储存空间是否足够
			availableSize = SelfDefineApplication.getInstance().availablelength;
			// Stops before any copying when the total size exceeds the free space reported by the
			// application object.
			if (allSize > availableSize) {
				result = false;
				return null;
			}
			// A move renames on the server and transfers no bytes, so the size poll is started
			// only for copies.
			if(!isCut) {
				h.postDelayed(r, 1 * 1000);
			}
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				// Lets a dismissed conflict dialog or option 103 stop the walk before the next
				// selected item.
				if (hasOver) {
					break;
				} else {
					MyFile myFile = selectMap.get(key);
					// A -1 from downLoad means either a stop through hasQx, which leaves the loop
					// with result true, or an exception, which fails the run.
					if (downLoad(myFile, tofile) == -1) {
						if (!hasQx) {
							result = false;
							return null;
						}
						break;
					}

				}
			}
			// Any run in which no item failed counts as success, including one stopped by cancel.
			result = true;
			System.out.println("******************复制完毕********************");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return null;
	}

	/**
	 * Worker-side overload that shadows AsyncTask.publishProgress. -1 opens the name-clash dialog
	 * and blocks; any other value, including -2 for the labels, goes on to onProgressUpdate.
	 * Passing -1 on the main thread would sleep forever, since the dialog is posted to that same
	 * looper.
	 */
	private void publishProgress(int progress) {
		if (progress == -1) {
			hasClickItem = false;
			selectItem = 0;
			// Refreshes the percent from the bytes done so far before the dialog appears.
			super.publishProgress((int) (currentSize / allSize * 100));
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mView = LayoutInflater.from(context).inflate(R.layout.dialog_button_listview, null);
					AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// Dismissing the dialog only sets hasOver, and selectItem
									// stays 0. Nothing is copied for this file, and the walk ends
									// while result can still become true.
									hasOver = true;
								}
							});
					TextView ycz = (TextView) mView.findViewById(R.id.title);
					ycz.setText("'" + myFile.getName() + "'" + context.getString(R.string.ycz));
					ListView listView = (ListView) mView.findViewById(R.id.list);
					String[] strs = { context.getString(R.string.fg), context.getString(R.string.fgall),
							context.getString(R.string.quxiao) };
					listView.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item_1, strs));
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							AbDialogUtil.removeDialog(context);
							// List positions 0, 1 and 2 become 101 (overwrite), 102 (overwrite
							// all) and 103 (quit).
							selectItem = position + 101;
							hasClickItem = true;
						}
					});
				}
			});

			// Polls every 500 ms; either a click or hasOver ends the wait.
			while (!hasClickItem && !hasOver) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			switch (selectItem) {
			case 101:
				try {
					downLoadFile(myFile, uploadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					// Wrapped as unchecked so that it leaves publishProgress and is caught in
					// downLoad, which returns -1.
					throw new RuntimeException(e);
				}
				break;
			case 102:
				// Stored so that later clashes in this run go straight to downLoadFile without
				// asking.
				IDataSharedUtil.putInt(context, "file_fugai_key", 1);
				try {
					downLoadFile(myFile, uploadUrl);
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}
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
		// Makes a poll that is already in flight stop rescheduling itself, while removeCallbacks
		// drops any post that is still pending.
		hasQx = true;
		h.removeCallbacks(r);
		if (!result) {
			// The same comparison as in doInBackground decides between the low-space toast and the
			// generic error.
			if (allSize > availableSize) {
				String intStoragePath = context.getString(R.string.internal_storage);
				AbToastUtil.showToast(context, R.string.bdkjbz);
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
		// -2 carries no percent; it shows the name and count strings the worker thread stored just
		// before publishing it.
		if (progress == -2) {
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		} else {
			progress_text.setText("" + progress + "%");
			progressBar.setProgress(progress);
		}
	}

	@Override
	protected void onCancelled() {
		// With both flags set, the walk and any wait on the conflict dialog end at their next
		// check.
		hasQx = true;
		hasOver = true;
		super.onCancelled();
	}

	/**
	 * 把文件或文件夹复制（剪切）到目标路径
	 * 
	 * @param inFile
	 * @param uploadFile
	 * @return int 0 继续，-1 中止
	 */
	private int downLoad(MyFile inFile, final String uploadFile) {
		// Checked on every entry, so after a stop the rest of a recursive walk returns at once.
		if (hasQx) {
			hasOver = true;
			return -1;
		}
		try {
			if (inFile.isDirectory()) {
				// 创建文件夹
				if (!AirApiManager.getInstance().exists(FileInfoUtils.encodeUri(MyConstants.DISK_URL + uploadFile + inFile.getName()))) {
					// Creates the destination folder only when it is absent, so an existing folder
					// of the same name is reused.
					AirApiManager.getInstance().createDirectory(
							FileInfoUtils.encodeUri(MyConstants.DISK_URL + uploadFile + inFile.getName()));
				}
				// 把此文件件中的文件全部上传到该文件
				String inFiledir = MyConstants.DISK_URL + inFile.getUrl();
				// 列出此文件夹下的文件
				List<DavResource> resources = AirApiManager.getInstance()
						.list(inFiledir.equals(inFile.getUrl()) ? MyConstants.DISK_URL : FileInfoUtils.encodeUri(inFiledir));
				// Entry 0 of the listing is skipped and children start at index 1, so a listing of
				// one entry or fewer copies nothing.
				if (resources != null && resources.size() > 1) {
					for (int i = 1; i < resources.size(); i++) {
						DavResource resource = resources.get(i);
						MyFile sonFile = new MyFile();
						sonFile.setId(resource.getPath());
						sonFile.setModefiedTime(resource.getModified().getTime());
						sonFile.setName(resource.getName());
						sonFile.setSize(resource.getContentLength());
						sonFile.setUrl(resource.getPath());
						// Both branches recurse the same way and differ only in the directory
						// flag. Child destinations end with a separator because the file branch
						// appends the name directly. Child return values are not checked.
						if (resource.isDirectory()) {
							sonFile.setDirectory(true);
							downLoad(sonFile, uploadFile + File.separator + inFile.getName() + File.separator);
						} else {
							sonFile.setDirectory(false);
							downLoad(sonFile, uploadFile + File.separator + inFile.getName() + File.separator);
						}
					}
				}
				// For a move, the source folder is deleted once all its children have been moved out.
				if (isCut) {
					// Lists the folder again with the same path rule as above, and deletes it only
					// if at most one entry remains.
					List<DavResource> remaining = AirApiManager.getInstance()
							.list(inFiledir.equals(inFile.getUrl()) ? MyConstants.DISK_URL : FileInfoUtils.encodeUri(inFiledir));
					if (remaining != null && remaining.size() <= 1) {
						AirApiManager.getInstance().delete(inFiledir.equals(inFile.getUrl()) ? MyConstants.DISK_URL : FileInfoUtils.encodeUri(inFiledir));
					}
				}
			} else {
				// 是文件，直接上传，如果重名就提示
				uploadUrl = uploadFile + inFile.getName();
				// The uploadFile passed in must end with a separator, since the name is appended
				// to it directly.
				String temp = FileInfoUtils.encodeUri(MyConstants.DISK_URL + uploadUrl);
				boolean hasEx = AirApiManager.getInstance().exists(temp);
				// Kept in a field because the conflict dialog and options 101/102 read it from
				// publishProgress.
				myFile = inFile;
				if (hasEx) {// 文件夹中存在同名文件，进行选择是否覆盖
					// 0 asks through the dialog and 1 overwrites without asking; any other value
					// leaves the clashing file uncopied.
					int type = IDataSharedUtil.getInt(context, "file_fugai_key");
					if (type == 0) {
						publishProgress(-1);
					} else if (type == 1) {
						downLoadFile(myFile, uploadUrl);
					}
				} else {
					// 文件夹中不存在同名文件，直接下载
					downLoadFile(inFile, uploadUrl);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including one rethrown from a conflict option, becomes -1.
			return -1;
		}
		return 0;
	}

	/**
	 * Does one server-side transfer and its bookkeeping, or, if a stop was asked, only sets
	 * hasOver; progress counts MyFile.getSize, not bytes read from the server.
	 */
	private void downLoadFile(MyFile inFile, final String uploadFile) throws Exception {
		if (hasQx) {
			hasOver = true;
		} else {
			progress_name_textStr = inFile.getName();
			// currentLength goes up only after the transfer, so the label shows files already
			// done, e.g. 2/10 while the third file moves.
			progress_size_textStr = currentLength + "/" + allLength;
			publishProgress(-2);
			// 上传文件
			 String inFiledir = MyConstants.DISK_URL+inFile.getUrl();
			if(isCut) {
				// A move renames on the server, then removes the old path from the media store and
				// adds the new one.
				AirApiManager.getInstance().rename(MyConstants.DISK_URL, inFile.getUrl(), uploadFile);
				FileUtils.deleteMeadiaByContentResolver(context, inFile.getUrl(), true);
				FileUtils.saveMeadiaByContentResolver(context, uploadFile, true);

			}else {
				AirApiManager.getInstance().copy(FileInfoUtils.encodeUri(inFiledir), FileInfoUtils.encodeUri(MyConstants.DISK_URL + uploadFile));
				FileUtils.saveMeadiaByContentResolver(context, uploadFile, true);
			}
			// Stops r from polling a file that is already done.
			uploadUrl = null;
			long size = inFile.getSize();
			currentSize = currentSize + size;
			// e.g. 50 MB done of 200 MB gives 25.
			int progress = (int) (currentSize / allSize * 100);
			publishProgress(progress);
			currentLength = currentLength + 1;
		}
	}

	/**
	 * Adds each selected item's size from FileUtils.getFileSizeByAir to allSize, which
	 * doInBackground zeroes first.
	 */
	public void getCopySize() {
		Set<String> keys = selectMap.keySet();
		for (Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			MyFile myfile = selectMap.get(key);
			long size = FileUtils.getFileSizeByAir(myfile);
			allSize += size;
		}
	}

}
