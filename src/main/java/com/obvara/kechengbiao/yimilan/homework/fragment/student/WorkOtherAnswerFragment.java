package com.obvara.kechengbiao.yimilan.homework.fragment.student;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.homework.task.student.HomeworkTask;
import com.obvara.kechengbiao.yimilan.widgets.AttachmentView2;

import java.util.ArrayList;

/**
 * Free-answer question given as text and photos: the answer is a strip of pictures (camera, album
 * or draft paper), kept in the local answer row as attachmentAnswer until the homework is handed
 * in.
 */
public class WorkOtherAnswerFragment extends WorkOtherFragment implements AttachmentView2.Callback {
    AttachmentView2 mAttachmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_work_other_answer, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is filled before the picture strip is wired up.
        onViewCreate();
        mAttachmentView = (AttachmentView2) view.findViewById(R.id.m_attachment_view);
        mAttachmentView.setCallback(this);
        // This must run after mAttachmentView is assigned, because the callback writes into it.
        getList();
    }

    /**
     * Reloads this question's pictures from the local answer row, e.g. after the draft paper or a
     * knowledge note saved one there.
     */
    public void getList() {
        // The continuation runs on the UI thread because it updates the strip and the dialog.
        new HomeworkTask().getAnswer(App.getUserId_2(), mHomework.getHomeworkId(), no).continueWith(new Continuation<Answer, Object>() {
            @Override
            public Object then(Task<Answer> task) throws Exception {
                Answer answer = task.getResult();
                // No row means the question has no saved answer yet, so the strip stays empty.
                if (answer != null) {
                    mAttachmentView.setAnswers(StringUtils.string2attachments(answer.getAttachmentAnswer()));
                    mAttachmentView.notifyAdapter();
                }
                // The loading dialog is dismissed whether or not a row was found.
                activity.loadingDialog.dismiss();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The live list of the picture strip; the host appends to it and saves it.
     */
    public ArrayList<Attachment> getAnswers() {
        return mAttachmentView.getAnswers();
    }

    /**
     * Album, camera and crop results, forwarded by WorkActivity. A picked or taken picture goes to
     * the crop screen first; the cropped one is added and saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, photo or crop changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == AttachmentView2.RESULT_ALBUM) {
            mAttachmentView.addPicFromLocal(data);
        } else if (requestCode == AttachmentView2.RESULT_CAMERA) {
            mAttachmentView.addPicFromCamera();
        } else if (requestCode == AttachmentView2.RESULT_CROP) {
            // Only a finished crop adds a picture, so this is the only result that saves.
            mAttachmentView.cropImageBack();
            saveAnswers();
        }
    }

    /**
     * Nothing is saved here; the picture is saved once its crop result comes back.
     */
    @Override
    public void onClickAdd() {
    }

    @Override
    public void onDel() {
        saveAnswers();
    }

    /**
     * Writes the pictures to the local answer row: answered (0) with at least one picture,
     * unanswered (-1) without; not handed in yet.
     */
    private void saveAnswers() {
        ArrayList<Attachment> answers = getAnswers();
        ContentValues values = new ContentValues();
        values.put("attachmentAnswer", StringUtils.attachments2string(answers));
        // For example, two pictures store 0, and deleting the last picture stores -1.
        values.put("homeworkStatus", answers.size() > 0 ? 0 : -1);
        // Any change marks the question as not handed in again.
        values.put("isHanded", false);
        new HomeworkTask().saveAnswer(values, App.getUserId_2(), mHomework.getHomeworkId(), no).continueWith(new Continuation<Integer, Object>() {
            @Override
            public Object then(Task<Integer> task) throws Exception {
                // This runs after the save has finished, so the button state reflects the new row.
                activity.checkButton(mHomework.getHomeworkId(), no);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
