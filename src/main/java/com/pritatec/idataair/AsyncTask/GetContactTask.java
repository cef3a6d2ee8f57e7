/*
 * Backs up the device contacts on a worker thread. The handler reads the contacts and writes them
 * to a local backup file, which is uploaded to a timestamped .vcf path in the backup folder for
 * the current device type on the WebDAV disk and then deleted locally. A toast and LastCallback
 * report the outcome on the UI thread.
 */
package com.pritatec.idataair.AsyncTask;

import android.app.Activity;
import android.os.AsyncTask;

import com.ab.util.AbToastUtil;
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.api.ProgressListener;
import com.pritatec.idataair.Contact.ContactInfo;
import com.pritatec.idataair.R;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class GetContactTask extends AsyncTask<Void, Integer, Integer> {
	boolean isOk = false;
	private Activity context;
	ContactInfo.ContactHandler handler;
	AsyncTaskCallback asyncTaskCallback;
	private DateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd-HH-mm-ss");
	
	/**
	 * Set when no contacts were found; the run still counts as successful and only shows the
	 * no-contacts toast.
	 */
	boolean isnull = false;
	
	public GetContactTask(Activity context, ContactInfo.ContactHandler handler,  AsyncTaskCallback asyncTaskCallback) {
		super();
		this.context = context;
		this.handler = handler;
		this.asyncTaskCallback = asyncTaskCallback;
	}

	@Override
	protected void onPreExecute() {

		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		try {
			List<ContactInfo> info = handler.getContactInfo(context);
			String contactBackupfile = "";
			if(info!=null&&info.size()>0){
				contactBackupfile = handler.backupContacts(context, info);
			}else{
				isnull = true;
			}
			// The path stays empty when there were no contacts or backupContacts returned an empty
			// path, and then nothing is uploaded.
			if(!contactBackupfile.equals("")){
				long time = System.currentTimeMillis();
				String disk = MyConstants.DISK_URL;
				// Both the formatted time and the millisecond clock go into the file name, so
				// repeated backups do not share a path.
				String toString = formatter.format(new Date());
				try {
				AirApiManager.getInstance().upload(FileInfoUtils.encodeUri(disk + "/webdav/"+context.getString(R.string.beifen)+ File.separator + SelfDefineApplication.getInstance().mtype + File.separator + context.getString(R.string.Contacts_v)+"/crash-" + toString +"-"+ time+".vcf"), contactBackupfile, new ProgressListener() {
					
					@Override
					public void transferred(long num) {
			
					}
				});
				} finally {
				// Runs even when the upload throws; isOk then stays false.
				FileUtils.deleteFile(contactBackupfile);
				}
			}
			isOk = true;
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one thrown by the upload, leads to the backup-error toast.
			isOk = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		
	      if (isOk) {
			if(isnull){
				AbToastUtil.showToast(context, R.string.no_contact);
			}
		} else {
			AbToastUtil.showToast(context, context.getString(R.string.bf_error));
		}
	      asyncTaskCallback.LastCallback();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		switch (values[0]) {
		case 1:
			break;
		}
	}
}
