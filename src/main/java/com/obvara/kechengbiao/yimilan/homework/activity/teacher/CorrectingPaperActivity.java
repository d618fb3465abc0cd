/*
 * Lets a teacher mark up an image attachment by drawing over it on a CorrectingPaper view, with
 * undo, redo, clear and save. The image comes from the "imageAttachment" extra and is loaded from
 * the image loader's disk cache when a copy is there. Saving writes a PNG, points that attachment
 * at the file and returns it with result code 73 before finishing. A two-step tip overlay appears
 * the first time for each user and again from the help button.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;
import com.obvara.kechengbiao.yimilan.widgets.CorrectingPaper;

import java.io.File;

public class CorrectingPaperActivity extends BaseActivity implements View.OnClickListener {

    CorrectingPaper mCorrectingPaper;
    /**
     * Read from the intent inside the posted runnable; the save callback changes and returns this
     * same object.
     */
    Attachment imageAttachment;

    ImageView iv_undo;
    ImageView iv_reundo;
    ImageView iv_save;
    ImageView iv_clear;
    RelativeLayout rl_save;
    ImageView iv_help;
    TextView tv_back;
    /**
     * mMask is the inflated ViewStub, and mask1 and mask2 are its two tip steps; all three stay
     * null until showMask first runs.
     */
    private View mMask, mask1, mask2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.correcting_paper);

        iv_undo = (ImageView) findViewById(R.id.iv_undo);
        iv_reundo = (ImageView) findViewById(R.id.iv_reundo);
        iv_save = (ImageView) findViewById(R.id.iv_save);
        iv_clear = (ImageView) findViewById(R.id.iv_clear);
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl_save = (RelativeLayout) findViewById(R.id.rl_save);
        iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_undo.setOnClickListener(this);
        iv_reundo.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        rl_save.setOnClickListener(this);
        iv_help.setOnClickListener(this);
        mCorrectingPaper = (CorrectingPaper) findViewById(R.id.m_draft_paper);
        // Posting defers the background load until onCreate has returned and the view is attached,
        // so the drawing view is on screen when setBackground runs.
        mCorrectingPaper.post(new Runnable() {

            @Override
            public void run() {
                imageAttachment = getIntent().getParcelableExtra("imageAttachment");
                File file = ImageLoaderFactory.getInstance().createImageLoader().getDiskCache()
                        .get(imageAttachment.getUrl());
                // A cached file path is used when the disk cache holds the URL; otherwise the URL
                // itself is handed to the view.
                if (file != null) {
                    mCorrectingPaper.setBackground(file.getPath());
                } else {
                    mCorrectingPaper.setBackground(imageAttachment.getUrl());
                }
            }
        });
        // The tip shows by itself only for a known user id whose tip flag is not yet set; showMask
        // sets that flag, so it appears once per user.
        if (!TextUtils.isEmpty(App.getUserId_2()) && !TimeStampUtil.getTeacherCorrectingDraftTip(App.getUserId_2())) {
            showMask();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.iv_undo) {
            mCorrectingPaper.undo();
        } else if (v.getId() == R.id.iv_reundo) {
            mCorrectingPaper.redo();
        } else if (v.getId() == R.id.iv_save || v.getId() == R.id.rl_save) {
            loadingDialog.show();
            // The millisecond timestamp gives each save a new file in the image directory, named
            // like ".../kedaibiao_<millis>.png".
            final String fileName = SDCardUtils.getImagePath() + "/kedaibiao_" + System.currentTimeMillis()
                    + ".png";
            mCorrectingPaper.saveBitmap(fileName, new Callback() {

                @Override
                public void success(String result) {
                    // The callback may arrive off the UI thread, so the dialog dismissal, the
                    // result intent and finish are run through runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Intent intent = new Intent();
                            imageAttachment.setIsAdd(1);
                            // The returned attachment now points at the local PNG rather than the
                            // original URL and is flagged as an added, approved image.
                            imageAttachment.setUrl(fileName);
                            imageAttachment.setIsImage(true);
                            imageAttachment.setIsApproval("1");
                            intent.putExtra("imageAttachment", imageAttachment);
                            setResult(73, intent);
                            finish();
                        }
                    });
                }

                @Override
                public void error(final String msg) {
                    loadingDialog.dismiss();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(CorrectingPaperActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void before() {

                }
            });
        } else if (v.getId() == R.id.iv_clear) {
            mCorrectingPaper.clear();
        } else if (v.getId() == R.id.iv_help) {
            showMask();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resumes after the view's isFirst flag has been cleared, the view's callback is
        // registered again.
        if (mCorrectingPaper != null && !mCorrectingPaper.isFirst) {
            mCorrectingPaper.addCallback();
        }
    }

    @Override
    protected void onDestroy() {
        // The drawing view is released before the base class teardown.
        mCorrectingPaper.destroy();
        super.onDestroy();
    }

    private void showMask() {
        if (mMask == null) {
            // ViewStub.inflate works only once, so the inflated view is kept in mMask and later
            // calls just make it visible.
            mMask = ((ViewStub) findViewById(R.id.mask_tip)).inflate();
            mask1 = mMask.findViewById(R.id.ll_mark1);
            mask2 = mMask.findViewById(R.id.ll_mark2);
            mMask.setVisibility(View.VISIBLE);
            mask1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mask1.setVisibility(View.GONE);
                    mask2.setVisibility(View.VISIBLE);
                }
            });
            mask2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing after step two sets mask1 visible again, so the next showing starts
                    // at step one.
                    mask2.setVisibility(View.GONE);
                    mMask.setVisibility(View.GONE);
                    mask1.setVisibility(View.VISIBLE);
                }
            });
        } else mMask.setVisibility(View.VISIBLE);
        // Records that this user has seen the tip, whether it was shown automatically or from
        // help.
        TimeStampUtil.setTeacherCorrectingDraftTip(App.getUserId_2());
    }

}
