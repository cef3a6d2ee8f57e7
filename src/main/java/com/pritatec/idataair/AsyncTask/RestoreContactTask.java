/*
 * Downloads a vCard file from the server into an app cache folder, turns it into contacts and adds
 * each one to the device. The background step saves the download, has the handler parse the saved
 * file and adds every parsed contact. The result is kept in the shared isOk flag. onPostExecute
 * then shows a success or error toast and calls the callback. The callback runs on every outcome.
 */
package com.pritatec.idataair.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;

import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.Contact.ContactInfo;
import com.pritatec.idataair.R;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RestoreContactTask extends AsyncTask<Void, Integer, Integer> {
	private Activity context;
	String url;
	ContactInfo.ContactHandler handler;
	AsyncTaskCallback asyncTaskCallback;
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Written only in doInBackground and read in onPostExecute; AsyncTask runs these in that
	 * order, so the UI thread sees the final value.
	 */
	boolean isOk = false;

	public RestoreContactTask(Activity context, ContactInfo.ContactHandler handler,String url, AsyncTaskCallback asyncTaskCallback) {
		this.context = context;
		this.handler = handler;
		this.asyncTaskCallback = asyncTaskCallback;
		this.url=url;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			long now=System.currentTimeMillis();
			// The formatted time is to the second, and the millisecond count added after it keeps
			// two names made in the same second apart.
			String fileName = "crash" + "-" + formatter.format(new Date()) + "-" +now+".vcf";
			String folderPath = context.getExternalCacheDir().getAbsolutePath() + "/iDataAir/" +File.separator+ context.getString(R.string.Contacts_v) + File.separator;
			File dir = new File(folderPath);
			// An existing folder goes through FileUtils.DeleteFolder and is then created again, so
			// the parse below reads only the file downloaded here.
			if (!dir.exists()) {
				dir.mkdirs();
			}else{
				FileUtils.DeleteFolder(dir.getAbsolutePath());
				dir.mkdirs();
			}

			// The relative url is joined to MyConstants.DISK_URL and encoded by
			// FileInfoUtils.encodeUri before the download starts.
			InputStream inputStream= AirApiManager.getInstance().download(FileInfoUtils.encodeUri(MyConstants.DISK_URL + url));
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(folderPath+fileName);
				byte[] buf = new byte[8192];
				int len = 0;
				while ((len = inputStream.read(buf, 0, buf.length)) != -1) {
					fos.write(buf, 0, len);
				}
			} finally {
				// The nested finally closes the input stream even when closing the output file
				// throws.
				try {
					if (fos != null) {
						fos.close();
					}
				} finally {
					inputStream.close();
				}
			}

			// Any exception from the download, the parse or an add lands in the catch below, so
			// one bad contact fails the whole task.
			List<ContactInfo> mList=handler.restoreContacts(folderPath+fileName);
			for (ContactInfo contactInfo:mList){
				handler.addContacts(context,contactInfo);
			}

			isOk=true;
		} catch (Exception e) {
			isOk=false;
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (isOk) {
			AbToastUtil.showToast(context, R.string.OK);
		} else {
			AbToastUtil.showToast(context, context.getString(R.string.cz_error));
		}
		// Runs after either toast, so the caller is told the task ended on success and on failure.
		asyncTaskCallback.LastCallback();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
	}
}
