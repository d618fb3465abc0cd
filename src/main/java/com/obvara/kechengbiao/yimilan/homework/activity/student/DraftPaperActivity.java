/*
 * Lets the student draw on a draft pad and save the drawing as an image answer to one question of
 * a homework. The toolbar menu items drive DraftPaper's undo, redo, clear and save. Saving writes
 * a PNG named by the current time and appends it as an Attachment to the answers passed in. The
 * whole list is then stored through AnswerDao under the user, homework id and question number, and
 * the screen returns RESULT_OK. Completion and error handling post their dialog and toast work
 * with runOnUiThread.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.student;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.databases.AnswerDao;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;
import com.obvara.kechengbiao.yimilan.widgets.PaperToolBar;
import com.obvara.kechengbiao.yimilan.widgets.draftpaper.DraftImageView;
import com.obvara.kechengbiao.yimilan.widgets.draftpaper.DraftPaper;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿纸页面
 */
public class DraftPaperActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "草稿纸页面";
    DraftPaper mDraftPaper;
    DraftImageView mImgView;
    /**
     * Answers handed in by the caller; it may be null, in which case the first save creates the
     * list.
     */
    List<Attachment> attachments;
    long homeworkId;
    /**
     * Question number used as part of the AnswerDao key; it defaults to -1 when the extra is
     * absent.
     */
    int no;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TagName = TAG;
        setContentView(R.layout.activity_draft_paper);
        PaperToolBar mToolBar = (PaperToolBar) findViewById(R.id.m_toolbar);
        mToolBar.setMenusClick(this);
        mDraftPaper = (DraftPaper) findViewById(R.id.m_draft_paper);
        mImgView = (DraftImageView) findViewById(R.id.m_draft_paper_img_view);
        // DraftPaper is given the image view it works with before any menu action can reach it.
        mDraftPaper.setImageView(mImgView);
        Intent intent = getIntent();
        homeworkId = intent.getLongExtra("homeworkId", 0L);
        no = intent.getIntExtra("no", -1);
        attachments = intent.getParcelableArrayListExtra("myAnswers");
        String type = intent.getStringExtra("questionType");
        // An empty type, "0" or "1" hides menu item 4, the save item, so those questions can only
        // draw, undo, redo and clear.
        if(TextUtils.isEmpty(type) || type.equals("0") || type.equals("1")) {
            mToolBar.goneMenu4();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.item_menu_0) {//退出
            finish();
        } else if(v.getId() == R.id.item_menu_1) {//撤销
            mDraftPaper.undo();
        } else if(v.getId() == R.id.item_menu_2) {//恢复
            mDraftPaper.redo();
        } else if(v.getId() == R.id.item_menu_3) {//清屏
            mDraftPaper.clear();
        } else if(v.getId() == R.id.item_menu_4) {//保存
            if(loadingDialog != null) {
                loadingDialog.show();
            }
            // The file name is the current time in milliseconds plus ".png"; success receives the
            // saved name.
            mDraftPaper.saveBitmap(System.currentTimeMillis()+".png", new Callback() {
                @Override
                public void before() {
                }

                @Override
                public void success(String imgName) {
                    String filePath = SDCardUtils.getImagePath()+"/kedaibiao_"+imgName;
                    String fileThumbPath = filePath;
                    Attachment attachment = new Attachment();
                    attachment.setUrl(filePath);
                    attachment.setThumbnailUrl("file:///"+fileThumbPath);
                    attachment.setIsImage(true);
                    if(attachments == null) {
                        attachments = new ArrayList<>();
                    }
                    attachments.add(attachment);
                    ContentValues contentValues = new ContentValues();
                    // The whole list, old answers plus the new image, is serialised into one
                    // column, and the answer is marked status 0 and not handed in.
                    contentValues.put("attachmentAnswer", StringUtils.attachments2string(attachments));
                    contentValues.put("homeworkStatus",0);
                    contentValues.put("isHanded",false);
                    AnswerDao dao = new AnswerDao();
                    dao.updateAnswer(contentValues, App.getUserId_2(), homeworkId, no);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            Toast.makeText(DraftPaperActivity.this, "保存完成!", Toast.LENGTH_SHORT).show();
                            // RESULT_OK tells the caller a new image answer was stored before this
                            // screen closes.
                            setResult(RESULT_OK);
                            finish();
                        }
                    });

                }

                @Override
                public void error(final String msg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // On error the screen stays open with the drawing, so the student can
                            // retry the save.
                            Toast.makeText(DraftPaperActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mDraftPaper != null) {
            // addCallback runs only once DraftPaper reports isFirst as false.
            if(!mDraftPaper.isFirst) {
                mDraftPaper.addCallback();
            }
        }
    }

}
