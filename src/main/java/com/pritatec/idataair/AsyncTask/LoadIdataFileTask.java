/*
 * Fills a fresh FileUtils with the disk's files sorted into category lists on a worker thread and
 * publishes it to the application. Models whose name ends in "-S" or equals "D52-RDA" get each
 * category from one server query through getYingShe. All other models walk the WebDAV tree below
 * DISK_URL/webdav/ and pass every visible file to FileUtils.addFile. A failed read still publishes
 * the partial result but sets the static cacheIncomplete flag, which makes the next run rebuild
 * the cache; LastCallback fires on the UI thread either way.
 */
package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.SelfDefineApplication;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileTypeUtils;
import com.pritatec.idataair.utils.FileUtils;

import de.ralrenor.sardine.DavResource;
import de.ralrenor.sardine.util.SardineUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the categorized file lists once and caches them in SelfDefineApplication.fileUtils. Later
 * runs do nothing while that cache is non-null and was loaded completely.
 */
public class LoadIdataFileTask extends AsyncTask<Void, Integer, Integer>{
	/**
	 * Shared by parseTime, which changes its time zone on every call.
	 */
	SimpleDateFormat sf2;
	FileUtils fu;
	/** Set when the last published cache was built from a load that hit an error. */
	private static boolean cacheIncomplete;
	/** context. */
	private Context context;
	
	/** 回调. */
	AsyncTaskCallback asyncTaskCallback;
	
	public LoadIdataFileTask(Context context, AsyncTaskCallback asyncTaskCallback) {
		super();
		this.context = context;
		sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.asyncTaskCallback = asyncTaskCallback;
	}

	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		if(SelfDefineApplication.getInstance().model != null && (SelfDefineApplication.getInstance().model
				.endsWith("-S") || SelfDefineApplication.getInstance().model.equals("D52-RDA"))){
			if(SelfDefineApplication.getInstance().fileUtils == null || cacheIncomplete){
				fu = new FileUtils();
				fu.initList();
				// Cleared before reading, so afterwards the flag reflects only this load's errors.
				cacheIncomplete = false;
				readYingShe();
				// Published even after a failed read; cacheIncomplete then makes the next run
				// rebuild it.
				SelfDefineApplication.getInstance().fileUtils = fu;
			}
		}else{
			if (SelfDefineApplication.getInstance().fileUtils == null || cacheIncomplete) {
				fu = new FileUtils();
				fu.initList();
				cacheIncomplete = false;
				String disk = MyConstants.DISK_URL + "/webdav/";
				long t1 =  System.currentTimeMillis();
				readFile(disk);
				long t2 =  System.currentTimeMillis();
				// Logs how many milliseconds the tree walk took.
				Log.e("t1 - t2", (t2 - t1) + "");
				SelfDefineApplication.getInstance().fileUtils = fu;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		asyncTaskCallback.LastCallback();
	}

	/**
	 * Lists one WebDAV folder and recurses depth-first into its subfolders; each call catches its
	 * own IOException, so a failing subfolder marks the cache incomplete while its siblings are
	 * still read.
	 */
	private void readFile(String disk){
		try {
			List<DavResource> rDavResources = AirApiManager.getInstance().list(disk.equals(MyConstants.DISK_URL)?MyConstants.DISK_URL:FileInfoUtils.encodeUri(disk));
			if(rDavResources != null && rDavResources.size() > 0){
				// 第0项是目录本身，从1开始遍历
				for(int i = 1;i<rDavResources.size();i++){
					DavResource davResource = rDavResources.get(i);
					// Hidden entries are skipped, and for a hidden folder that skips its whole
					// subtree.
					if(!FileInfoUtils.isHidden(davResource.getName())){
						if(davResource.isDirectory()){
							// DISK_URL is put before the resource path to form the address of the
							// next listing.
							readFile(MyConstants.DISK_URL + davResource.getPath());
						}else{
							fu.addFile(davResource);
						}
					}
				}
			}
		} catch (IOException e) {
			cacheIncomplete = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs four category queries in turn; each JSON array entry becomes a MyFile in one list of fu
	 * with a fixed type tag. A single catch covers all four, so a failure in one query or entry
	 * leaves the later categories empty and marks the cache incomplete.
	 */
	private void readYingShe() {
		try {
			String photo = AirApiManager.getInstance().getYingShe(
					MyConstants.DISK_URL, 0);
			if (photo != null) {
				JSONArray photoarray = new JSONArray(photo);
				for (int i = 0; i < photoarray.length(); i++) {
					JSONObject object = photoarray.getJSONObject(i);
					MyFile tempMyFiles = new MyFile();
					tempMyFiles.setDirectory(false);
					tempMyFiles.setId(object.getString("href"));
					Date date = SardineUtil.parseDate(object
							.getString("modificationdate"));
					// The parsed instant is shifted by parseTime; if either step yields null, the
					// current time is used.
					date = parseTime(date);
					if (date != null) {
						tempMyFiles.setModefiedTime(date.getTime());
					} else {
						tempMyFiles.setModefiedTime(System.currentTimeMillis());
					}
					// The name is the href text after its last slash, e.g. "/webdav/a/b.jpg" gives
					// "b.jpg".
					tempMyFiles.setName(object.getString("href").substring(
							object.getString("href").lastIndexOf("/") + 1));
					tempMyFiles.setSize(object.getLong("getcontentlength"));
					tempMyFiles.setType("1");
					tempMyFiles.setUrl(object.getString("href"));
					fu.photoList.add(tempMyFiles);
				}
			}
			String video = AirApiManager.getInstance().getYingShe(
					MyConstants.DISK_URL, 2);
			if (video != null) {
				JSONArray videoarray = new JSONArray(video);
				for (int i = 0; i < videoarray.length(); i++) {
					JSONObject object = videoarray.getJSONObject(i);
					MyFile tempMyFiles = new MyFile();
					tempMyFiles.setDirectory(false);
					tempMyFiles.setId(object.getString("href"));
					Date date = SardineUtil.parseDate(object
							.getString("modificationdate"));
					date = parseTime(date);
					if (date != null) {
						tempMyFiles.setModefiedTime(date.getTime());
					} else {
						tempMyFiles.setModefiedTime(System.currentTimeMillis());
					}
					tempMyFiles.setName(object.getString("href").substring(
							object.getString("href").lastIndexOf("/") + 1));
					tempMyFiles.setSize(object.getLong("getcontentlength"));
					tempMyFiles.setType("2");
					tempMyFiles.setUrl(object.getString("href"));
					fu.videoList.add(tempMyFiles);
				}
			}
			String music = AirApiManager.getInstance().getYingShe(
					MyConstants.DISK_URL, 1);
			if (music != null) {
				JSONArray musicarray = new JSONArray(music);
				for (int i = 0; i < musicarray.length(); i++) {
					JSONObject object = musicarray.getJSONObject(i);
					MyFile tempMyFiles = new MyFile();
					tempMyFiles.setDirectory(false);
					tempMyFiles.setId(object.getString("href"));
					Date date = SardineUtil.parseDate(object
							.getString("modificationdate"));
					date = parseTime(date);
					if (date != null) {
						tempMyFiles.setModefiedTime(date.getTime());
					} else {
						tempMyFiles.setModefiedTime(System.currentTimeMillis());
					}
					tempMyFiles.setName(object.getString("href").substring(
							object.getString("href").lastIndexOf("/") + 1));
					tempMyFiles.setSize(object.getLong("getcontentlength"));
					tempMyFiles.setType("4");
					tempMyFiles.setUrl(object.getString("href"));
					fu.musicList.add(tempMyFiles);
				}
			}
			String doc = AirApiManager.getInstance().getYingShe(
					MyConstants.DISK_URL, 3);
			if (doc != null) {
				JSONArray docarray = new JSONArray(doc);
				for (int i = 0; i < docarray.length(); i++) {
					JSONObject object = docarray.getJSONObject(i);
					MyFile tempMyFiles = new MyFile();
					tempMyFiles.setDirectory(false);
					tempMyFiles.setId(object.getString("href"));
					Date date = SardineUtil.parseDate(object
							.getString("modificationdate"));
					date = parseTime(date);
					if (date != null) {
						tempMyFiles.setModefiedTime(date.getTime());
					} else {
						tempMyFiles.setModefiedTime(System.currentTimeMillis());
					}
					tempMyFiles.setName(object.getString("href").substring(
							object.getString("href").lastIndexOf("/") + 1));
					tempMyFiles.setSize(object.getLong("getcontentlength"));
					tempMyFiles.setType("3");
					tempMyFiles.setUrl(object.getString("href"));
					fu.docList.add(tempMyFiles);
				}
			}
		} catch (Exception e) {
			cacheIncomplete = true;
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-reads the date's UTC clock reading as local time. Example: for 12:00 UTC on a device at
	 * UTC+8, the text "12:00:00" parsed as local time is 04:00 UTC, so a local display shows
	 * 12:00. Returns null for null input or a failed parse.
	 */
	private Date parseTime(Date mDate){
		Date date = null;
		if(mDate!=null){
			try {
				// The zone is set to UTC before formatting and restored before parsing; that order
				// produces the shift.
				sf2.setTimeZone(TimeZone.getTimeZone("UTC"));
				String time=sf2.format(mDate);
				sf2.setTimeZone(TimeZone.getDefault());
				date=sf2.parse(time);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		return date;
	}
}
