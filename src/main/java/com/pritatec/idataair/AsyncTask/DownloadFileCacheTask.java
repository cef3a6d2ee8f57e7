/*
 * Downloads the selected Air-disk entries into the local directory tofile on a background thread,
 * streaming each remote file through AirApiManager and recreating remote folders locally.
 * doInBackground hands each selected MyFile to downLoad, which recurses into remote listings and
 * rejects any target that resolves outside its destination. For a file, downLoad stores it in
 * myFile and uploadUrl before downLoadFile copies the stream. publishProgress(-1) reuses those two
 * fields: it shows a choice dialog on the main looper and blocks the calling thread until a choice
 * or a cancel, then copies again, copies after setting file_fugai_key to 1, or cancels. The
 * volatile flags carry cancel and choice state between the UI thread and the worker.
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
import com.pritatec.api.AirApiManager;
import com.pritatec.api.FileInfoUtils;
import com.pritatec.idataair.R;
import com.pritatec.idataair.bean.MyFile;
import com.pritatec.idataair.constant.MyConstants;
import com.pritatec.idataair.utils.FileUtils;
import com.pritatec.idataair.utils.IDataSharedUtil;

import de.ralrenor.sardine.DavResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class DownloadFileCacheTask extends AsyncTask<Void, Integer, Integer> {
    private String tofile;
    private Context context;
    private AsyncTaskCallback asyncTaskCallback;
    private boolean result;
    private ProgressBar progressBar;
    private TextView progress_text;
    private HashMap<String, MyFile> selectMap;
    double allSize = 0;
    double currentSize = 0;
    private TextView progress_name_text;
    private TextView progress_size_text;
    private long currentLength = 0;
    private long allLength = 0;
    private String progress_name_textStr;
    private String progress_size_textStr;
    /**
     * Once set, downLoadFile copies nothing and sets hasOver instead.
     */
    private volatile boolean hasQx = false;
    private Button progress_qx;
    /**
     * Checked by doInBackground before each selected entry; set by a dialog cancel, by the third
     * option, or by downLoadFile after a cancel.
     */
    volatile boolean hasOver = false;
    private View mView;
    /**
     * Handshake with the dialog: the click handler writes selectItem before this volatile flag, so
     * the polling worker that sees the flag also sees the chosen value.
     */
    volatile boolean hasClickItem;
    int selectItem;
    /**
     * The last file downLoad handled and its local target path, used by publishProgress(-1) to
     * repeat the copy.
     */
    MyFile myFile;
    String uploadUrl;
    private View progressView;
    private AbAlertDialogFragment abAlertDialogFragment;
    private long availableSize;
    /**
     * Stream of the current download; downLoadFile closes it in a finally block.
     */
    InputStream inputStream;

    public DownloadFileCacheTask(Context context, HashMap<String, MyFile> selectMap, String tofile,
                                 AsyncTaskCallback asyncTaskCallback) {
        this.context = context;
        this.tofile = tofile;
        this.asyncTaskCallback = asyncTaskCallback;
        this.selectMap = selectMap;
    }


    @Override
    protected Integer doInBackground(Void... voids) {
        allSize = 0;
        currentSize = 0;
        hasOver = false;
        IDataSharedUtil.putInt(context, "file_fugai_key",
                0);

        try {
            // Only a -1 from a top-level downLoad ends the run; a failure inside a folder returns
            // -1 to the parent downLoad, which ignores it, so sibling files keep downloading.
            for (String key : selectMap.keySet()) {
                if (hasOver) {
                    break;
                }
                MyFile filesource = selectMap.get(key);
                if (downLoad(filesource, tofile) == -1) {
                    break;
                }
            }
            result = true;
            System.out.println("******************复制完毕********************");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CopyFileTask", String.valueOf(e.getMessage()));
            result = false;
        }


        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Value -1 opens the conflict dialog and blocks until it is answered, so it must be called
     * from the worker thread, never the UI thread; any other value is passed straight through.
     */
    private void publishProgress(int value) {
        if (value == -1) {
            hasClickItem = false;
            selectItem = 0;

            super.publishProgress((int) ((currentSize / allSize) * 100));
            // The dialog is built on the main looper because views cannot be created from the
            // worker thread running this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mView = LayoutInflater.from(context).inflate(
                            R.layout.dialog_button_listview, null);
                    AbDialogUtil.showDialog(mView, R.animator.fragment_top_enter, R.animator.fragment_top_exit, R.animator.fragment_pop_top_enter, R.animator.fragment_pop_top_exit, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling leaves selectItem at 0, so no switch case runs and the
                            // run ends at the next hasOver check.
                            hasOver = true;
                        }
                    });

                    TextView title = (TextView) mView.findViewById(R.id.title);
                    title.setText("'" + myFile.getName() + "'" + context.getString(R.string.ycz));

                    ListView mList = (ListView) mView.findViewById(R.id.list);
                    String[] items = new String[]{context.getString(R.string.fg), context.getString(R.string.fgall), context.getString(R.string.quxiao)};

                    mList.setAdapter(new ArrayAdapter<String>(context, R.layout.dialog_list_item_1, items));
                    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View mView, int position,
                                                long id) {
                            AbDialogUtil.removeDialog(context);
                            // Rows 0, 1 and 2 become 101, 102 and 103, the cases of the switch
                            // below.
                            selectItem = position + 101;
                            hasClickItem = true;
                        }
                    });
                }
            });
            // 等待用户在对话框中选择或取消
            while (true) {
                // Polls every 500 ms; an interrupt is printed and polling carries on.
                if (hasClickItem || hasOver) break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 101 copies once over the existing file, 102 sets file_fugai_key to 1 first, and 103
            // sets both flags so later copies are skipped and the outer loop ends. IOExceptions
            // here are printed and do not stop the run.
            switch (selectItem) {
                case 101:
                    try {
                        downLoadFile(myFile, uploadUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 102:
                    IDataSharedUtil.putInt(context, "file_fugai_key", 1);
                    try {
                        downLoadFile(myFile, uploadUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    hasOver = true;
                    hasQx = true;
                    break;
            }
        } else {
            super.publishProgress(value);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        asyncTaskCallback.LastCallback();
    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        if (value[0] == -2) {
            progress_name_text.setText(progress_name_textStr);
            progress_size_text.setText(progress_size_textStr);
        } else {
            progress_text.setText(value[0] + "%");
            progressBar.setProgress((int) value[0]);

        }
    }

    /**
     * Returns 0 on success or when a target is skipped, and -1 when an IOException reaches this
     * call.
     */
    private int downLoad(MyFile myFile, String destDir) {
        try {
            if (myFile.isDirectory()) {
                File newFolder = new File(destDir + File.separator + myFile.getName());
                // Entries whose name resolves outside destDir are skipped and still count as
                // success.
                if (!isInsideDir(new File(destDir), newFolder)) {
                    return 0;
                }
                if (!newFolder.exists()) {
                    // The mkdirs result is not checked; if the folder is missing, opening a
                    // child's output stream throws and that child's downLoad returns -1.
                    newFolder.mkdirs();
                }
                String diskUrl = MyConstants.DISK_URL + myFile.getUrl();
                if (diskUrl.equals(myFile.getUrl())) {
                    diskUrl = MyConstants.DISK_URL;
                } else {
                    diskUrl = FileInfoUtils.encodeUri(diskUrl);
                }
                List<DavResource> list = AirApiManager.getInstance().list(diskUrl);
                if (null != list && list.size() > 1) {
                    // 第一项是目录本身，从第二项开始
                    for (int j = 1; j < list.size(); j++) {
                        DavResource davResource = list.get(j);
                        // Each listed child becomes a MyFile whose id and url are its remote path;
                        // the directory flag picks the branch in the recursive call, and both
                        // branches target destDir/name/.
                        MyFile file = new MyFile();
                        file.setId(davResource.getPath());
                        file.setModefiedTime(davResource.getModified().getTime());
                        file.setName(davResource.getName());
                        file.setSize(davResource.getContentLength());
                        file.setUrl(davResource.getPath());
                        if (davResource.isDirectory()) {
                            file.setDirectory(true);
                            downLoad(file, destDir + File.separator + myFile.getName() + File.separator);
                        } else {
                            file.setDirectory(false);
                            downLoad(file, destDir + File.separator + myFile.getName() + File.separator);
                        }
                    }
                }
            } else {
                File newFolder = new File(destDir + File.separator + myFile.getName());
                if (!isInsideDir(new File(destDir), newFolder)) {
                    return 0;
                }
                // Recorded before the copy so a later publishProgress(-1) repeats the same file
                // and target.
                this.myFile = myFile;
                uploadUrl = newFolder.getAbsolutePath();
                downLoadFile(this.myFile, uploadUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Canonical paths resolve ".", ".." and symlinks; the appended separator stops base
     * "/sdcard/dl" from accepting "/sdcard/dl2/a". The base itself is rejected: name "." resolves
     * to "/sdcard/dl", which lacks the trailing separator.
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    private void downLoadFile(MyFile myFile, String uploadUrl) throws IOException {
        if (!hasQx) {
            String diskUrl = MyConstants.DISK_URL + myFile.getUrl();
            if (diskUrl.equals(myFile.getUrl())) {
                diskUrl = MyConstants.DISK_URL;
            } else {
                diskUrl = FileInfoUtils.encodeUri(diskUrl);
            }
            inputStream = AirApiManager.getInstance().download(diskUrl);
            try {
            // FileOutputStream truncates an existing file. The nested finally blocks close
            // inputStream even when the output file cannot be opened, and close fos before it.
            FileOutputStream fos = new FileOutputStream(uploadUrl);
            try {
            int len = 0;
            byte data[] = new byte[1024 * 1024 * 2];
            // read may return fewer than 2 MiB, so only len bytes are written each pass.
            while ((len = inputStream.read(data, 0, 1024 * 1024 * 2)) != -1) {
                fos.write(data, 0, len);
            }
            } finally {
            fos.close(); // 关闭
            }
            } finally {
            inputStream.close();
            }

        } else {
            // After a cancel, the next file sets hasOver so doInBackground stops at its next
            // check.
            hasOver = true;
        }
    }

    /**
     * Adds each entry's remote size to allSize, the denominator of the byte percentage, without
     * clearing it; doInBackground resets allSize to 0 when it starts.
     */
    public void getCopySize() {
        for (String key : selectMap.keySet()) {
            allSize += FileUtils.getFileSizeByAir(selectMap.get(key));
        }

    }

}
