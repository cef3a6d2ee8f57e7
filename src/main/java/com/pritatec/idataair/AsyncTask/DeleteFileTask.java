/*
 * Deletes the entries in selectMap on a background thread, either from the Air disk over WebDAV
 * through AirApiManager (isFromAir) or from local storage, while a progress dialog shows a
 * percentage, the current name and an n/total count. onPreExecute builds the dialog and ties its
 * cancel button to hasQx. doInBackground totals item counts and bytes, then calls DeleteFolder for
 * each selected entry; locally that recurses through deleteDirectory and deleteFile. A published
 * value of -2 tells onProgressUpdate to copy the prepared name and count strings into the labels,
 * and any other value is a percentage. Media-store records are cleared through FileUtils alongside
 * each deletion, and onPostExecute closes the dialog and fires the callback.
 */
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
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class DeleteFileTask extends AsyncTask<Void, Integer, Integer> {
    private Context context;
    private AsyncTaskCallback asyncTaskCallback;
    /**
     * Outcome of doInBackground, read by onPostExecute to decide on the error toast; the Integer
     * handed to onPostExecute is always null because doInBackground returns null.
     */
    private boolean result;
    private AbAlertDialogFragment abAlertDialogFragment;
    private View progressView;
    private ProgressBar progressBar;
    private TextView progress_text;
    private HashMap<String, MyFile> selectMap;
    /**
     * Byte totals for local deletes: allSize comes from getDeleteSize and currentSize grows by
     * each deleted file's length, giving currentSize/allSize*100 as the percentage.
     */
    double allSize = 0;
    double currentSize = 0;
    private TextView progress_name_text;
    private TextView progress_size_text;
    /**
     * Item counts shown as currentLength/allLength; in Air mode they also drive the percentage,
     * e.g. 1 of 4 entries done gives (int)(1/4.0*100) = 25.
     */
    private long currentLength = 0;
    private long allLength = 0;
    /**
     * Label text is prepared on the background thread and applied on the UI thread when -2 is
     * published, because views must not be touched from doInBackground.
     */
    private String progress_name_textStr;
    private String progress_size_textStr;
    /**
     * Set by the cancel button on the UI thread; DeleteFolder and deleteFile check it before each
     * item and return false, which also ends deleteDirectory's loop.
     */
    private boolean hasQx = false;
    private Button progress_qx;
    boolean hasOver = false;
    boolean isFromAir = false;
    String outPath;
    String inPath;
    private View mView;
    boolean hasClickItem;
    int selectItem;

    public DeleteFileTask(Context context, HashMap<String, MyFile> selectMap, boolean isFromAir,
                          AsyncTaskCallback asyncTaskCallback) {
        this.context = context;
        this.asyncTaskCallback = asyncTaskCallback;
        this.selectMap = selectMap;
        this.isFromAir = isFromAir;
    }

    @Override
    protected void onPreExecute() {
        progressView = LayoutInflater.from(context).inflate(
                R.layout.dialog_progressbar, null);
        abAlertDialogFragment = AbDialogUtil.showAlertDialog(progressView);


        TextView progress_title = (TextView) progressView.findViewById(R.id.title);
        progress_title.setText(R.string.deleting);

        progressBar = (ProgressBar) progressView
                .findViewById(R.id.dialog_progressBar);
        progressBar.setProgress(0);
        progress_text = (TextView) progressView
                .findViewById(R.id.progress_text);
        progress_text.setText("0%");
        // Back press and outside touch cannot close the dialog, so stopping goes through the
        // cancel button, which only sets hasQx; the dialog stays until onPostExecute dismisses it.
        abAlertDialogFragment.setCancelable(false);

        progress_name_text = (TextView) progressView
                .findViewById(R.id.progress_name_text);

        progress_size_text = (TextView) progressView
                .findViewById(R.id.progress_size_text);
        // allLength is not computed until doInBackground, so the count label starts as 0/0 until
        // the first -2 update.
        progress_size_text.setText("0" + "/" + allLength);
        progress_qx = (Button) progressView
                .findViewById(R.id.progress_qx);
        progress_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hasQx = true;
            }
        });
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        allSize = 0;
        currentSize = 0;
        hasOver = false;

        // Resets the shared preference under file_fugai_key to 0 for this run; the download task
        // sets it to 1 when its conflict dialog's second option is chosen.
        IDataSharedUtil.putInt(context, "file_fugai_key",
                0);
        try {
            // Air mode counts each selected entry as one unit, so a selected folder counts once;
            // local mode sums FileUtils.getAllFileLength over the selected paths.
            if (isFromAir) {
                allLength += selectMap.size();
            } else {
                for (String key : selectMap.keySet()) {
                    MyFile myFile = selectMap.get(key);
                    File file = new File(myFile.getUrl());
                    int size = FileUtils.getAllFileLength(file);
                    allLength += size;
                }
            }
            getDeleteSize();
            // Return values are ignored: after a cancel each remaining call returns at once, while
            // a RuntimeException from the Air branch jumps to the catch, skips the remaining
            // entries and leaves result false.
            for (String key : selectMap.keySet()) {
                MyFile myFile = selectMap.get(key);
                DeleteFolder(myFile.getUrl());
            }
            result = true;
            System.out.println("******************删除完毕********************");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CopyFileTask", String.valueOf(e.getMessage()));
            result = false;
        }
        return null;
    }

    /**
     * Narrows the varargs call to a single int; onProgressUpdate reads only value[0].
     */
    private void publishProgress(int value) {

        super.publishProgress(value);
    }

    @Override
    protected void onPostExecute(Integer result) {
        abAlertDialogFragment.dismiss();
        if (!this.result) {
            AbToastUtil.showToast(context, context.getString(R.string.cz_error));
        }
        asyncTaskCallback.LastCallback();

    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        // -2 is the refresh-labels signal, kept apart from the percentages published otherwise.
        if (value[0] == -2) {
            progress_name_text.setText(progress_name_textStr);
            progress_size_text.setText(progress_size_textStr);
        } else {
            progress_text.setText(value[0] + "%");
            progressBar.setProgress((int) value[0]);

        }
    }

    /**
     * Accumulates into allSize: Air mode uses the size stored on each MyFile, local mode asks
     * FileUtils for the size on disk; the File is built in both modes but read only locally.
     */
    public void getDeleteSize() {
        for (String key : selectMap.keySet()) {
            File file = new File(selectMap.get(key).getUrl());
            if (isFromAir) {
                allSize += selectMap.get(key).getSize();
            } else {
                allSize += FileUtils.getFileSize(file);
            }
        }

    }

    public boolean DeleteFolder(String sPath) {
        if (hasQx) {
            hasOver = true;
            return false;
        }
        if (isFromAir) {
            try {
                // Order matters in Air mode: the path's own media record is cleared, then the
                // records beneath it while the remote tree still exists to be listed, and only
                // then the WebDAV delete; deleting first would leave nothing to list.
                FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
                deleteAirFileByMeadia(sPath);
                AirApiManager.getInstance().delete(FileInfoUtils.encodeUri(MyConstants.DISK_URL + sPath));
                this.currentLength += 1;
                // The shown name keeps its leading slash, e.g. "/music/a.mp3" displays as
                // "/a.mp3".
                progress_name_textStr = sPath.substring(sPath.lastIndexOf("/"), sPath.length());
                progress_size_textStr = currentLength + "/" + allLength;
                publishProgress(-2);
                publishProgress((int) (this.currentLength / (double) allLength * 100));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                // Rethrowing unchecked lets the failure escape the boolean signature and reach
                // doInBackground's catch, which marks the run failed.
                throw new RuntimeException(e);
            }
        }
        File file = new File(sPath);
        // 判断目录或文件是否存在
        if (!file.exists()) {  // 不存在时只清理媒体库记录并返回 true
            FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
            return true;
        } else {
            // 判断是否为文件
            if (file.isFile()) {  // 为文件时调用删除文件方法
                return deleteFile(sPath);
            } else {  // 为目录时调用删除目录方法
                return deleteDirectory(sPath);
            }
        }
    }

    /**
     * Walks the remote tree and clears the media record of every file under sPath, skipping entry
     * 0 of each listing; a non-directory, or a directory whose listing has a single entry, has its
     * own record cleared instead. Exceptions are printed and swallowed so the remote delete in
     * DeleteFolder still runs.
     */
    private void deleteAirFileByMeadia(String sPath) {
        try {
            if (AirApiManager.getInstance().getResource(FileInfoUtils.encodeUri(MyConstants.DISK_URL + sPath)).isDirectory()) {
                List<DavResource> list = AirApiManager.getInstance().list(FileInfoUtils.encodeUri(MyConstants.DISK_URL + sPath));
                if (list != null) {
                    int size = list.size();
                    if (size > 1) {
                        for (int i = 1; i < list.size(); i++) {
                            DavResource davResource = list.get(i);
                            if (davResource.isDirectory()) {
                                deleteAirFileByMeadia(davResource.getPath());
                            } else {
                                FileUtils.deleteMeadiaByContentResolver(context, davResource.getPath(), isFromAir);
                            }
                        }
                    } else {
                        FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
                    }
                }
            } else {
                FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除单个文件
     *
     * @param sPath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public boolean deleteFile(String sPath) {
        if (hasQx) {
            hasOver = true;
            return false;
        }
        // This Air branch counts one unit per file, takes the name after the last File.separator,
        // and returns false on IOException instead of throwing.
        if (isFromAir) {
            try {
                progress_name_textStr = sPath.substring(sPath.lastIndexOf(File.separator), sPath.length());
                progress_size_textStr = currentLength + "/" + allLength;
                publishProgress(-2);
                AirApiManager.getInstance().delete(FileInfoUtils.encodeUri(MyConstants.DISK_URL + sPath));
                FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
                this.currentLength += 1;
                publishProgress((int) (this.currentLength / (double) allLength * 100));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        boolean flag = false;
        File file = new File(sPath);
        // Locally only the bare file name is shown, without its folder.
        progress_name_textStr = file.getName();
        progress_size_textStr = currentLength + "/" + allLength;
        publishProgress(-2);

        // 路径为文件且存在则进行删除
        if (file.isFile() && file.exists()) {
            // Bytes are counted before the delete, and file.delete()'s result is not checked, so
            // flag is true whenever the file existed. With allSize 200, a 50-byte file moves the
            // bar to 25; with allSize and currentSize both 0 the quotient is NaN, which casts to
            // 0.
            currentSize += file.length();
            publishProgress((int) ((currentSize / allSize) * 100));
            file.delete();
            this.currentLength += 1;

            flag = true;
        }
        // The media record is cleared whether or not a file was found at the path.
        FileUtils.deleteMeadiaByContentResolver(context, sPath, isFromAir);
        return flag;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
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
        // The loop stops at the first child that fails, including a cancel reported by deleteFile;
        // children already removed stay removed and this directory is kept.
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}
