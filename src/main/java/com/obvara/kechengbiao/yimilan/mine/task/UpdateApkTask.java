/*
 * Downloads an APK from a URL on a background thread while a progress dialog is shown, then opens
 * the package installer when the user taps the complete button. onPreExecute builds the dialog and
 * routes its cancel and complete buttons to onClick. doInBackground passes a listener to
 * HttpClientUtils.download whose callbacks open the target file on a 200 response, read the total
 * size from Content-Length, write each chunk while posting progress to the UI thread, and close
 * the stream. The saved path returns through onPostExecute into the filePath field, which onClick
 * reads. mContext must be an Activity, since progress updates cast it to one.
 */
package com.obvara.kechengbiao.yimilan.mine.task;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.widgets.AFinalDialogEX;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class UpdateApkTask extends AsyncTask<String, Integer, String> implements View.OnClickListener {

    private static final String TAG = "UpdateApkTask";
    long startTime;
    private Context mContext;
    /**
     * Set by the cancel button on the UI thread and read by onReceivedData on the download thread;
     * once true, chunks are no longer counted or written and the callback returns false.
     */
    private boolean mIsCanceled = false;
    private TextView mPercentTextView;
    private TextView mDownLoadSpeed;
    private ProgressBar mProgressBar;
    private TextView cancel;
    private TextView finish;
    AFinalDialogEX dialogEX;
    /**
     * Besides being downloaded, its last path segment names the saved file.
     */
    private String url = null;
    /**
     * Set only in onPostExecute after a successful download; onClick builds the install intent
     * from it.
     */
    private String filePath = null;

    public UpdateApkTask(Context context, String url) {
        mContext = context;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        startTime = System.currentTimeMillis();
        // The dialog and its views are created here on the UI thread so that later progress posts
        // and onPostExecute can update them.
        dialogEX = new AFinalDialogEX(mContext, R.layout.download_dialog);
        mProgressBar = dialogEX.getView(R.id.pb_download);
        mDownLoadSpeed = dialogEX.getView(R.id.tv_loading_speed);
        mPercentTextView = dialogEX.getView(R.id.tv_loaded_progress);
        cancel = dialogEX.getView(R.id.tv_load_cancel);
        finish = dialogEX.getView(R.id.tv_load_complete);
        cancel.setOnClickListener(this);
        finish.setOnClickListener(this);
        dialogEX.show();
    }

    /**
     * Returns the absolute path of the saved APK when download reports success, otherwise null,
     * which onPostExecute treats as failure.
     */
    protected String doInBackground(String... params) {
        final String url = this.url;
        // A one-element array lets the anonymous listener store the path while the local reference
        // stays effectively final.
        final String[] filePath = new String[1];
        filePath[0] = null;
        boolean result = HttpClientUtils.download(url, 0, new HttpClientUtils.OnDownloadListener() {

            private FileOutputStream fileOutputStream = null;
            // Total size from Content-Length; used as the percent denominator and as the total
            // shown in the speed text.
            int length = 0;


            int count = 0;
            @Override
            public boolean onConnStart() {
                return true;
            }

            @Override
            public boolean onResponseCode(int code) {
                // Only HTTP 200 opens a file; any other code returns false. The file is
                // cachePath/down_load plus the last URL segment, with .apk added if absent, so a
                // URL ending in /v2 saves as down_load/v2.apk.
                if (code == 200) {
                    String fileSavePath = SDCardUtils.getCachePath() + "/down_load";
                    File updateFile = new File(fileSavePath);
                    // The mkdirs result is not checked; if the directory cannot be made, opening
                    // the stream below throws FileNotFoundException and the callback returns
                    // false.
                    updateFile.mkdirs();
                    String fileName = url.substring(url.lastIndexOf("/") + 1,
                            url.length());
                    if (!fileName.endsWith(".apk")) {
                        fileName += ".apk";
                    }
                    File savePath = new File(updateFile, fileName);
                    if (!savePath.exists()) {
                        try {
                            savePath.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                    filePath[0] = savePath.getAbsolutePath();
                    try {
                        // FileOutputStream without append mode truncates an existing file of the
                        // same name, so an earlier download is overwritten.
                        fileOutputStream = new FileOutputStream(savePath);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onReceivedHeaders(Map<String, List<String>> headers) {
                List<String> temps = headers.get("Content-Length");
                if (temps != null) {
                    // If the header repeats, the last value wins; a missing header makes the
                    // callback return false.
                    length = Integer.valueOf(temps.get(temps.size() - 1));
                    return true;
                }
                return false;
            }

            @Override
            public boolean onReceivedData(byte[] buff, int readBytes) {
                if (!mIsCanceled) {
                    count += readBytes;
                    // Percent of the total, e.g. 512000 of 2048000 bytes gives 25.
                    int progress = (int) ((float) count / (float) length * 100);
                    // Copies the running total into a final local so the posted runnable shows the
                    // value from this chunk, not a later one.
                    final int curLen = count;
                    //设置文件下载进度文本
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Views may only be changed on the main thread, hence the
                            // runOnUiThread post that requires mContext to be an Activity.
                            mDownLoadSpeed.setText(bytes2kb(curLen) + "/" + bytes2kb(length));
                            mPercentTextView.setText("已下载" + progress + "%");
                            mProgressBar.setProgress(progress);
                            // Turning the complete button black at 100 marks it usable; onClick
                            // checks the same progress value before installing.
                            if (progress == 100)
                                finish.setTextColor(mContext.getResources().getColor(R.color.black));
                        }
                    });
                    try {
                        // The chunk is written after the UI post is queued; a write failure
                        // returns false to the downloader.
                        fileOutputStream.write(buff, 0, readBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onConnShutdown() {
                // The stream is null when the response was not 200 or the file could not be
                // opened.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        if (result) {
            return filePath[0];
        }
        return null;
    }

    /**
     * Uses MB, two decimals rounded up, only when the size exceeds 1 MB, otherwise KB: 1572864
     * bytes gives 1.5MB, while exactly 1048576 gives 1.0, not above 1, so it shows 1024.0KB.
     */
    private  String bytes2kb(long bytes){
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2 ,BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1){
            return (returnValue + "MB");
        }
       BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2 ,BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }
    @Override
    protected void onPostExecute(String result) {
        // On failure the complete button is greyed and disabled and a toast shown; the dialog
        // stays open so the user can still cancel.
        if (result == null) {
            finish.setClickable(false);
            finish.setTextColor(mContext.getResources().getColor(R.color.gray_l1));
            ToastUtil.show(mContext,"更新失败!");
        } else {
            filePath = result;
            finish.setClickable(true);
            finish.setTextColor(mContext.getResources().getColor(R.color.black));
            finish.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_load_cancel:
                // The flag is set before dismissing so the download thread stops writing; the
                // AsyncTask itself is not cancelled.
                mIsCanceled = true;
                dialogEX.dismiss();
                break;
            case R.id.tv_load_complete:
                try {
                    // A tap before the bar reaches 100 does nothing.
                    if (mProgressBar.getProgress() == 100) {
                        if (dialogEX != null) {
                            dialogEX.dismiss();
                            dialogEX = null;
                            mProgressBar = null;
                        }

                        if (!TextUtils.isEmpty(filePath)) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package-archive MIME type directs the view intent to the system
                            // installer; if no activity handles it, the exception message is shown
                            // as a toast.
                            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
                            mContext.startActivity(i);
                        }
                    }
                } catch (ActivityNotFoundException  e){
                    ToastUtil.show(mContext,e.getMessage());
                }
                break;
        }
    }
}
