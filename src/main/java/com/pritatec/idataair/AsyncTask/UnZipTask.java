/*
 * Extracts a zip archive into a destination folder on a background thread while a modal progress
 * dialog runs. doInBackground first totals the entry sizes and count, checks free space on
 * internal storage or the USB path chosen by urlType, then unZipFiles opens the archive and
 * unZipFile walks it entry by entry, writing each through createZipFile. Progress goes through the
 * private publishProgress(int): -2 refreshes the name and count labels, -1 opens an overwrite
 * prompt on the main thread and blocks the worker, and any other value is a percentage. The flags
 * hasQx, hasOver, hasClickItem and selectItem, together with the "file_fugai_key" preference,
 * carry the user's cancel and overwrite choices from the UI thread to the worker.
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
import com.pritatec.idataair.utils.FileSizeUtil;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class UnZipTask extends AsyncTask<Void, Integer, Integer> 
{  
    private Context context;
    private AsyncTaskCallback asyncTaskCallback;
	private AbAlertDialogFragment abAlertDialogFragment;
	private View progressView;
	private View mView;
    
    /**
     * Set by doInBackground and read by onPostExecute. It is true when the space check passed and
     * extraction returned without an exception, including when the user stopped early through
     * hasOver.
     */
    private boolean result;  
    private File zipfile ;
    private String descDir;  
    /**
     * 0 checks free space with FileSizeUtil.getAvailableExternalMemorySize(); any other value
     * checks the folder named by the "usbPath" preference.
     */
    private long urlType;
    private long availableSize;
    
    /**
     * These are doubles so the percentage is a floating-point ratio, for example 512 of 2048 bytes
     * gives 25.
     */
    double allSize = 0;//要复制文件的大小
    double currentSize = 0;//已经复制文件的大小
	private ProgressBar progressBar;
	private TextView progress_text;
	private TextView progress_name_text;
	private TextView progress_size_text;
	/**
	 * Incremented only after a file is fully written, so the "currentLength/allLength" label shows
	 * the files finished before the current one.
	 */
	private long currentLength = 0;//已经操作个数
	private long allLength = 0;//被操作文件总个数
	private String progress_name_textStr;
	private String progress_size_textStr;
	/**
	 * Set by the cancel button on the UI thread and checked only before each file entry, so the
	 * file being copied is completed first.
	 */
	private boolean hasQx = false;
	private Button progress_qx;
	/**
	 * Ends the entry loop in unZipFile. It is set by the cancel path, by dismissing the overwrite
	 * prompt, or by choice 103.
	 */
	volatile boolean hasOver = false;
	/**
	 * Holds the tapped list position plus 101, so 101, 102 or 103; 0 means no choice was made.
	 */
	volatile int selectItem;
	Enumeration entries ;
	ZipFile zip;
    /**
     * The entry and its target path being handled now; createZipFile and the prompt title read
     * them from here instead of taking parameters.
     */
    ZipEntry entry;
	String outPath;
	volatile boolean hasClickItem ;
	/**
	 * The last percentage published, used to skip updates that would repeat the same value.
	 */
	int tempProgress = 0;
  
    public UnZipTask(Context context, File zipfile, String descDir,int type,AsyncTaskCallback asyncTaskCallback) 
    {  
        this.context = context;
        this.zipfile = zipfile;
        this.asyncTaskCallback=asyncTaskCallback;
        this.descDir = descDir;
        this.urlType = type;
    }  
  
    @Override  
    protected  void onPreExecute()
    {  
    	// Runs on the UI thread before doInBackground. allLength is still 0 here because entries
    	// are counted later, so the label starts as "0/0".
    	progressView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progressbar,null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		((TextView)progressView.findViewById(R.id.title)).setText(R.string.jieya);
		progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		// The dialog cannot be dismissed by back or outside taps, so the cancel button is the only
		// way to stop.
		abAlertDialogFragment.setCancelable(false);
		progress_name_text =  (TextView)progressView.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);
		progress_size_text.setText("0/" + allLength);
		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		progress_qx.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hasQx = true;
			}
		});
    }  
  
    @Override  
    protected Integer doInBackground(Void... params) 
   {  
    	allSize = 0;
		currentSize = 0;
		hasOver = false;
		// Resetting the preference to 0 makes this run ask about the first duplicate again, even
		// if an earlier run chose to overwrite all.
		IDataSharedUtil.putInt(context, "file_fugai_key", 0);
		try
		{
			this.getZipFilesSize(zipfile);
			if(urlType == 0)
		    {
		    	availableSize = FileSizeUtil.getAvailableExternalMemorySize();
		    }
		    else
		    {
		    	availableSize = FileSizeUtil.getAvailableExternalMemorySize(new File(IDataSharedUtil.getString(context, "usbPath")));
		    }
		    // Compares the total uncompressed size with free space. For example, 3 GB of entries
		    // against 2 GB free sets result to false and nothing is extracted.
		    if(allSize > availableSize)
		    {
		    	result = false;
		    }
		    else
		    {
		    	unZipFiles(zipfile,descDir); 
		    	result = true;
		    	System.out.println("******************解压完毕********************");
		    }
		}
		catch(Exception e)
		{
			 e.printStackTrace();  
	         Log.e("UnZipTask", String.valueOf(e.getMessage()));  
	         // This also catches the RuntimeException that createZipFile throws on I/O errors, so
	         // any failed write marks the whole run as failed.
	         result = false;
		}
   	// The returned value is ignored; onPostExecute reads the result field instead.
   	return null;}

	/**
	 * An int overload that runs on the worker thread. The -1 case blocks until the user answers
	 * the prompt, then writes the current entry or stops, depending on the choice.
	 */
	private void publishProgress(int i) {
		if (i == -1)// 有同名文件 
		{
			hasClickItem = false;
			selectItem = 0;
			// Pushes the current percentage first, so the bar is up to date while the worker
			// waits.
			super.publishProgress(new Integer[]{(int) (currentSize/allSize*100)});
			// The prompt has to be built on the main thread, so it is posted there while this
			// thread polls below.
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
									// Dismissing the prompt without choosing counts as stopping
									// the whole extraction.
									hasOver = true;
								}
							});
					TextView title = (TextView) mView.findViewById(R.id.title);
					title.setText("'" + new File(outPath).getName() + "'" +  context.getString(R.string.ycz));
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
							AbDialogUtil.removeDialog(UnZipTask.this.context);
							// List positions 0, 1 and 2 map to 101, 102 and 103 for the switch
							// below.
							selectItem = position + 101;
							hasClickItem = true;
						}
					});
				}
			});
			// Polls every 500 ms. Both flags are volatile, so writes from the UI thread are seen
			// here.
			while (!hasClickItem&&!hasOver) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// If the wait ended through hasOver, selectItem is still 0, no case matches, and the
			// entry is not written.
			switch (selectItem) {
			case 101:  
				UnZipTask.this.createZipFile();
				break;
			case 102:  
				// Storing 1 makes unZipFile overwrite later duplicates without asking again.
				IDataSharedUtil.putInt(context, "file_fugai_key", 1);
				UnZipTask.this.createZipFile();
				break;
			case 103:  
				 // hasOver ends the loop in unZipFile, so no further entries are extracted.
				 hasOver = true;
				break;
			}
		} else {
			// Percentages and the -2 label signal go straight to onProgressUpdate.
			super.publishProgress(new Integer[]{i});
		}
	}
	
	
    @Override  
    protected void onPostExecute(Integer integer) 
    {  
    	abAlertDialogFragment.dismiss();

    	// 显示结果  
    	if (result) 
    	{ 
    		if(!hasOver)
    		{
	    		String str = null;
	    		if(urlType == 0)
		    	{
		    		str = context.getString(R.string.internal_storage);
		    	}
		    	else
		    	{
		    		str = context.getString(R.string.external_torage);
		    	}
    		}
    	}
    	else
    	{
    		// On failure it tells a lack of space, with a toast chosen by urlType, apart from any
    		// other error.
    		if(allSize > availableSize)
    		{
    			String str = null;
    			if(urlType == 0)
    			{
    				 str = context.getString(R.string.internal_storage);
    				AbToastUtil.showToast(context, R.string.bdkjbz);
    			}
    			else
    			{
    				str = context.getString(R.string.external_torage);
    				AbToastUtil.showToast(context, R.string.wbkjbz);
    			}
    		}
    		else
    			AbToastUtil.showToast(context,context.getString(R.string.cz_error));
    	}
    	// The callback runs after both success and failure.
    	asyncTaskCallback.LastCallback();
    }  
  
    @Override  
    protected void onProgressUpdate(Integer... values)
    {  
    	int progress = values[0];
		// -2 is the signal to refresh the labels from the strings set in createZipFile; any other
		// value is a percentage.
		if(progress == -2){
			progress_name_text.setText(progress_name_textStr);
			progress_size_text.setText(progress_size_textStr);
		}
		else{
			progress_text.setText(progress+"%");
			progressBar.setProgress(progress);
		}
    }
    
    /**
	 * 将zipFile文件解压到descDir目录下.
	 * @param zipFile
	 * @param descDir
	 * @throws IOException
	 */
	public  void unZipFiles(String zipFile, String descDir) throws IOException {
		unZipFiles(new File(zipFile), descDir);
	}
 
	/**
	 * 将zipFile文件解压到descDir目录下.
	 * @param zipFile
	 * @param descDir
	 * @throws IOException
	 */
	public  void unZipFiles(File zipFile, String descDir) throws IOException {
		// zip and entries are kept in fields so the one-entry-at-a-time loop can resume after the
		// overwrite prompt.
		File pathFile = new File(descDir);  
		if (!pathFile.exists()) 
		{  
			pathFile.mkdirs();  
		}  
		// The archive is opened with org.apache.tools.zip, and the finally block below closes it
		// even when createZipFile throws.
		zip = new ZipFile(zipFile);  
		   
		try {
		entries = zip.getEntries();
		
		unZipFile();//解压进去
		} finally {
			zip.close();
		}
	}
	
	// 每次处理一个条目，写完后再处理下一个，直到解压停止
	private void unZipFile()
	{
		// Checking hasOver before each entry lets cancel, prompt dismissal and choice 103 stop the
		// loop between entries.
		while (!hasOver && entries.hasMoreElements()) {  		          
		    entry = (ZipEntry) entries.nextElement();  		        
		    String zipEntryName = entry.getName(); 		       
		    // Each asterisk in the joined path becomes a slash, for example "a*b.txt" becomes
		    // "a/b.txt".
		    outPath = (descDir+File.separator+zipEntryName).replaceAll("\\*", "/");
		    // Entries whose canonical path lands outside descDir, such as "../x.txt", are skipped.
		    if (!isInsideDir(new File(descDir), new File(outPath)))
		    {
		    	continue;
		    }
		  
		    //判断路径是否存在,不存在则创建文件路径
		    File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
		    if (!file.exists()) 
		    {
		        file.mkdirs();
		    }
		    //判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
		    if (new File(outPath).isDirectory()) 
		    {
		    	continue;
		    }
		    else
		    {
			    if(hasQx)
			    {
			    	hasOver = true;
			    	return;
			    }
			    //输出文件路径信息
			    System.out.println(outPath);
			    //判断是否有重复的文件
			    if(new File(outPath).exists())
			    {
				    // 0 asks the user and 1 overwrites; any other value leaves the existing file
				    // untouched.
				    int hasSame = IDataSharedUtil.getInt(context, "file_fugai_key");
				    if(hasSame == 0)//询问是否覆盖
				    {
				    	publishProgress(-1);
				    }
				    else if(hasSame == 1)//自动覆盖
				    {
				    	createZipFile();
				    }
			    }
			    else
				    createZipFile();
		    }
		}
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links. Adding the separator stops "/sdcard/outx/a"
	 * from matching base "/sdcard/out". An IOException gives false, so the entry is skipped.
	 */
	private boolean isInsideDir(File baseDir, File target)
	{
		try {
			String base = baseDir.getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 统计zip文件中所有文件的大小和个数
	 */
	public void getZipFilesSize(File zip) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
		Enumeration<ZipEntry> entries = zipFile.getEntries();
		int count = 0;
		while (entries.hasMoreElements()) {
			allSize += entries.nextElement().getSize();
			count++;
		}
		allLength = count;
		} finally {
			zipFile.close();
		}
	}
	
	/**
	 * Writes the current entry; unZipFile's loop then takes the next one. The name and count are
	 * published before any bytes are copied.
	 */
	private void createZipFile()
	{
		InputStream input = null;
		OutputStream os = null;
		try {  
			progress_name_textStr = new File(outPath).getName();
			progress_size_textStr = currentLength + "/" + allLength;
			publishProgress(-2);
	        input = zip.getInputStream(entry);   
	        // FileOutputStream truncates an existing file, which is how the overwrite choices
	        // replace it.
	        os = new FileOutputStream(outPath);
	        // 用一个数组作为数据缓冲区  
	        byte[] buffer = new byte[1024];  
	  
	        int length;  
	        while ((length = input.read(buffer)) > 0) {  
	            os.write(buffer, 0, length);  
	            currentSize += length; 
	            // For example, 5,000,000 of 20,000,000 bytes copied gives 25.
	            int i = (int) (currentSize/allSize*100);
				// Publishing only when the whole percentage changes keeps the 1 KB writes from
				// flooding the UI thread.
				if(tempProgress != i){
					tempProgress = i;
					publishProgress(i);
				}
	        }
	        // The finally block closes again; that second close matters when the copy loop throws.
	        input.close();
	        os.close();
	       //notify更新系统图库
	  		FileUtils.saveMeadiaByContentResolver(context, outPath, false);
			   currentLength++;
	        }
	        catch (ZipException e) {  
	            e.printStackTrace();  
	            // Wrapped because unZipFile declares no checked exceptions. It passes up through
	            // unZipFiles, which closes the archive, and doInBackground then sets result to
	            // false.
	            throw new RuntimeException(e);
	        }
	        catch (IOException e) {  
	            e.printStackTrace();  
	            throw new RuntimeException(e);
	        }
	        finally {
	            try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
	            try { if (os != null) os.close(); } catch (IOException e) { e.printStackTrace(); }
	        }
	}
}
