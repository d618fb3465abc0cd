/*
 * Shows a photo in a QNTKnowViewLayout that the clear, undo and redo buttons act on, and saves a
 * capture of the screen. Extras carry photo_url, which is required, plus canSave and isParsing,
 * either of which shows the save button. Without isParsing, saving crops the screen to a PNG and
 * returns its path as the imgPath extra with RESULT_OK. With isParsing, the capture is uploaded as
 * an attachment, its id is submitted with the homework ids through HomeworkTask.handQNTNote, and
 * success returns RESULT_OK with no extras. Close and back return RESULT_CANCELED.
 */
package com.obvara.kechengbiao.yimilan.qnt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.ScreenUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentResult;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.homework.activity.student.WorkActivity;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.qnt.knowview.QNTKnowViewLayout;

import java.io.File;
import java.util.concurrent.Callable;

public class KnowImageActivity extends BaseActivity {

    QNTKnowViewLayout qntKnowViewLayout;
    String photoUrl;
    /**
     * Chooses which save flow runs and relabels the save button; the three ids below are read only
     * when it is true.
     */
    private boolean isParsing = false;
    private long homeworkId;
    private long doHomeworkId;
    private long knowId;
    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_know_image);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        loadingDialog.show();
        Bundle bundle = getIntent().getExtras();
        // finish() does not return, so the else branch is what keeps the rest of setup from
        // running when there are no extras.
        if (bundle == null){
            finish();
        }else {
            photoUrl = bundle.getString("photo_url");
            boolean canSave = bundle.getBoolean("canSave",false);
            isParsing = bundle.getBoolean("isParsing",false);
            if(isParsing){
                // The ids default to 0 when absent and are passed unchanged to handQNTNote.
                homeworkId = bundle.getLong("homeworkId",0);
                doHomeworkId = bundle.getLong("doHomeworkId",0);
                knowId = bundle.getLong("knowId",0);
            }
            View save = findViewById(R.id.save);
            if (canSave || isParsing){
                save.setVisibility(View.VISIBLE);
                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveScreen();
                    }
                });
                if(isParsing){
                    ((TextView)save).setText("保存笔记");
                }
            }else {
                save.setVisibility(View.GONE);
            }
            // An empty URL finishes before the layout is looked up, so qntKnowViewLayout stays
            // null in that case.
            if (TextUtils.isEmpty(photoUrl)){
                finish();
            }else {
                View close = findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyBackKey();
                    }
                });
                View clear = findViewById(R.id.clear);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qntKnowViewLayout.clear();
                    }
                });
                View undo = findViewById(R.id.undo);
                undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qntKnowViewLayout.undo();
                    }
                });
                View redo = findViewById(R.id.redo);
                redo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qntKnowViewLayout.redo();
                    }
                });
                qntKnowViewLayout = (QNTKnowViewLayout)findViewById(R.id.cp_know);
                // The layout loads the photo URL itself; this activity never fetches the image.
                qntKnowViewLayout.setBackgroundUrl(photoUrl);
            }
        }
    }

    @Override
    public void MyBackKey() {
        // Both the close button and the back key end here, so leaving without saving always
        // reports a cancel.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void saveScreen(){
        if(isParsing){
            saveScreen2();
        }else {
            Task.callInBackground(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // The millisecond timestamp keeps file names distinct, giving image cache
                    // paths like qnt_<millis>.png.
                    String path = SDCardUtils.getImageCache().getAbsolutePath() + "/qnt_" + System.currentTimeMillis() + ".png";
                    // A failed crop turns the path into null, which the continuation reports as a
                    // failed save.
                    boolean saveResult = ScreenUtils.cropScreen(WorkActivity.activity,KnowImageActivity.this, path);
                    if (!saveResult) {
                        path = null;
                    }
                    return path;
                }
            }).continueWith(new Continuation<String, Object>() {


                @Override
                public Object then(Task<String> task) throws Exception {
                    // This continuation runs on Task.UI_THREAD_EXECUTOR, so it can toast, set the
                    // result and finish directly.
                    String imgPath = task.getResult();
                    if (TextUtils.isEmpty(imgPath)) {
                        ToastUtil.show(App.getInstance(), "保存失败");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("imgPath", imgPath);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }
    /**
     * Its continuation has no executor, so it runs on the background thread that produced the
     * path; this lets the blocking upload run there, and UI work is posted through runOnUiThread.
     */
    private void saveScreen2(){
        loadingDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String path = SDCardUtils.getImageCache().getAbsolutePath() + "/qnt_" + System.currentTimeMillis() + ".png";
                boolean saveResult = ScreenUtils.cropScreen2(KnowImageActivity.this, path);
                if (!saveResult) {
                    path = null;
                }
                return path;
            }
        }).continueWith(new Continuation<String, Boolean>() {


            @Override
            public Boolean then(Task<String> task) throws Exception {
                String imgPath = task.getResult();
                if (TextUtils.isEmpty(imgPath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtil.show(App.getInstance(), "保存失败");
                        }
                    });

                } else {
                    Attachment attachment = new Attachment();
                    attachment.setUrl(imgPath);
                    // The display name is the file name after the last slash, e.g. qnt_123.png.
                    attachment.setDisplayName(imgPath.substring(imgPath.lastIndexOf("/")+1));

                    // Synchronous upload; only a result with code 1 and a non-null data attachment
                    // supplies the id that handNote submits.
                    AttachmentResult result = HttpClientUtils.uploadFile(YMLURL.URLTYPE.YML,"mapi/attachment/add",
                            new File(imgPath),AttachmentResult.class, DefaultHttpErrorHandler.INSTANCE,0d,attachment);
                    if(result != null && result.code ==1){
                        if(result.code == 1){
                            Attachment attachment1 = result.getData();
                            if(attachment1 != null) {
                                // The loading dialog stays up until handNote's continuation
                                // dismisses it.
                                handNote(attachment1.getId());
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        ToastUtil.show(App.getInstance(), "保存失败");
                                    }
                                });

                            }
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtil.show(App.getInstance(), "保存失败");
                            }
                        });

                    }
                }
                return null;
            }
        });
    }
    private void  handNote(long attachmentId){
        // The continuation runs on the UI thread and dismisses the loading dialog in both
        // outcomes; success needs a non-null result with code 1 and returns an intent without
        // extras.
        new HomeworkTask().handQNTNote(attachmentId,doHomeworkId,homeworkId,knowId).continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(Task<StringResult> task) throws Exception {
                loadingDialog.dismiss();
                if (task != null && task.getResult() != null && task.getResult().code == 1) {
                    Intent intent = new Intent();
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    ToastUtil.show(App.getInstance(), "保存失败");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
