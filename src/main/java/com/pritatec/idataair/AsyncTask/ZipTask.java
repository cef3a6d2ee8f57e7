package com.pritatec.idataair.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * Zips the selected files and folders (each map entry's url, folders with everything under them)
 * into zipFile on a worker thread behind a progress dialog. Each entry sits at the top of the
 * archive under its own name. A failed or cancelled archive is deleted. type tells a user archive
 * on the phone (0) from a temporary one about to be uploaded (1); both are written the same way.
 */
public class ZipTask extends AsyncTask<Void, Integer, Integer>
{
    private Context context;
    private AsyncTaskCallback asyncTaskCallback;
	private AbAlertDialogFragment abAlertDialogFragment;
	private View progressView;

    private boolean result;
    private HashMap<String, MyFile> fileMap;
    private File zipFile;

    double allSize = 0;//要压缩文件的大小
    double currentSize = 0;//已经压缩文件的大小
	private ProgressBar progressBar;
	private TextView progress_text;
	private TextView progress_name_text;
	private TextView progress_size_text;
	private long currentLength = 0;//已经操作个数
	private long allLength = 0;//被操作文件总个数
	private String progress_name_textStr;
	private String progress_size_textStr;
	private boolean hasQx = false;
	private Button progress_qx;
	int tempProgress = 0;

    public ZipTask(Context context, HashMap<String, MyFile> fileMap, File zipFile, int type, AsyncTaskCallback asyncTaskCallback)
    {
        this.context = context;
        this.fileMap = fileMap;
        this.zipFile = zipFile;
        this.asyncTaskCallback = asyncTaskCallback;
    }

    @Override
    protected void onPreExecute()
    {
    	progressView = LayoutInflater.from(context).inflate(
				R.layout.dialog_progressbar,null);
		abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);
		((TextView)progressView.findViewById(R.id.title)).setText(R.string.zip);
		progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progressBar);
		progressBar.setProgress(0);
		progress_text = (TextView) progressView.findViewById(R.id.progress_text);
		progress_text.setText("0%");
		abAlertDialogFragment.setCancelable(false);
		progress_name_text =  (TextView)progressView.findViewById(R.id.progress_name_text);
		progress_size_text = (TextView) progressView.findViewById(R.id.progress_size_text);
		progress_size_text.setText("0/" + allLength);
		progress_qx = (Button) progressView.findViewById(R.id.progress_qx);
		// The button only sets hasQx; zipping stops before the next file.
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
		ZipOutputStream zos = null;
		try
		{
			for (MyFile myFile : fileMap.values()) {
				File file = new File(myFile.getUrl());
				allSize += FileUtils.getFileSize(file);
				allLength += FileUtils.getAllFileLength(file);
			}
			zos = new ZipOutputStream(new FileOutputStream(zipFile));
			zos.setEncoding("UTF-8");
			for (MyFile myFile : fileMap.values()) {
				File file = new File(myFile.getUrl());
				addToZip(zos, file, file.getName());
			}
			zos.close();
			zos = null;
			result = !hasQx;
			System.out.println("******************压缩完毕********************");
		}
		catch(Exception e)
		{
			 e.printStackTrace();
	         Log.e("ZipTask", "" + e.getMessage());
	         result = false;
		}
		finally
		{
			if (zos != null) {
				try {
					zos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!result) {
			zipFile.delete();
		}
		return null;
    }

    @Override
    protected void onPostExecute(Integer integer)
    {
    	abAlertDialogFragment.dismiss();

    	// A cancel shows nothing; any other failure shows cz_error.
    	if (!result && !hasQx)
    	{
    		AbToastUtil.showToast(context,context.getString(R.string.cz_error));
    	}
    	// Called on every outcome, after the dialog is gone.
    	asyncTaskCallback.LastCallback();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
    	int progress = values[0];
		// -2 copies the name and count strings into the views. Other values are percentages.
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
	 * Writes file into the archive as entryName; a folder becomes "entryName/" followed by its
	 * contents.
	 */
	private void addToZip(ZipOutputStream zos, File file, String entryName) throws IOException {
		if (hasQx) {
			return;
		}
		if (file.isDirectory()) {
			zos.putNextEntry(new ZipEntry(entryName + "/"));
			zos.closeEntry();
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					addToZip(zos, f, entryName + "/" + f.getName());
				}
			}
			return;
		}
		progress_name_textStr = file.getName();
		progress_size_textStr = currentLength + "/" + allLength;
		publishProgress(-2);
		zos.putNextEntry(new ZipEntry(entryName));
		InputStream input = new FileInputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = input.read(buffer)) > 0) {
				zos.write(buffer, 0, length);
				currentSize += length;
				int i = (int) (currentSize / allSize * 100);
				// A percentage is published only when its integer value changes.
				if (tempProgress != i) {
					tempProgress = i;
					publishProgress(i);
				}
			}
		} finally {
			input.close();
		}
		zos.closeEntry();
		currentLength++;
	}
}
