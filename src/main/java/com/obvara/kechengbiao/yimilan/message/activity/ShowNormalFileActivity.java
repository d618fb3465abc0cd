/*
 * Downloads the file attached to a chat message body to the body's local path while showing
 * progress, then opens the file and closes the screen. The body comes from the "msgbody" extra,
 * and the screen closes at once if it is absent. EMChatManager runs the download and reports
 * success, progress and failure through callbacks. Each callback hands its work to the UI thread
 * with runOnUiThread before it touches views or finishes the activity.
 */
package com.obvara.kechengbiao.yimilan.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载文件并且打开文件
 *
 */
public class ShowNormalFileActivity extends BaseActivity {

	private ProgressBar progressBar;
	/**
	 * Kept as a field because the success and error callbacks need it after onCreate returns: one
	 * opens the file, the other deletes it.
	 */
	private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_file);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        FileMessageBody fileBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
        if (fileBody == null) {
            finish();
            return;
        }
        file = new File(fileBody.getLocalUrl());
	    Map<String, String> maps = new HashMap<String, String>();
		// The share secret is added to the map passed to the download only when the body has one.
		// Otherwise an empty map is sent.
		if(!TextUtils.isEmpty(fileBody.getSecret())){
			maps.put("share-secret", fileBody.getSecret());
		}
		//download file
		EMChatManager.getInstance().downloadFile(fileBody.getRemoteUrl(), fileBody.getLocalUrl(), maps, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
			}
			
			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The bar shows the progress value exactly as the download callback
						// reports it.
						progressBar.setProgress(progress);
					}
				});
			}
			
			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Whatever was written to the local path is removed before the error toast
						// is shown. The toast text is the resource message followed by the
						// callback's message.
						if (file != null && file.exists() && file.isFile())
							file.delete();
						String st1 = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, st1+msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
    }
}
