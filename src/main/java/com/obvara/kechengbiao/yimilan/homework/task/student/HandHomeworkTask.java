/*
 * Builds one encoded submission string from a student's locally stored answers, uploads any answer
 * images that have not been handed in yet, and then posts the string to the homework submit
 * endpoint. The background callable reads the answers and counts their attachments first, so the
 * progress text can show a total from the first image. It then encodes each answer, compresses and
 * uploads pending images, and writes the uploaded attachment ids back to the answer table. If an
 * upload is rejected, it returns the sentinel "ERROR" instead. The continuation turns that
 * sentinel into a null result; otherwise it sends the string together with the class id, homework
 * id and stored time duration. The two int fields are shared between the background thread and the
 * runnables posted to the UI thread.
 */
package com.obvara.kechengbiao.yimilan.homework.task.student;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.album.utils.PictureUtils;
import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.AnswerDao;
import com.obvara.kechengbiao.yimilan.databases.HomeWorkDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.AttachmentListResult;
import com.obvara.kechengbiao.yimilan.entity.ClassInfoResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswerResult2;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;
import com.obvara.kechengbiao.yimilan.task.AttachmentTask;
import com.obvara.kechengbiao.yimilan.widgets.ShapeLoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class HandHomeworkTask {
    /**
     * Total number of attachments across all answers. The first pass adds to it, and it is the
     * denominator of the upload progress text.
     */
    private  int attachmentCount = 0 ;
    /**
     * Progress numerator. It is pre-incremented inside each runnable posted to the UI thread, so
     * the shown count advances as the UI thread runs those posts, not as the uploads finish.
     */
    private  int number = 0 ;

    /**
     * Resolves to the parsed server reply, or to null when an attachment upload does not return
     * code 1. The dialog is only given text, and only through runOnUiThread.
     */
    public Task<QuestionAnswerResult2> handHomework(final Activity activity, final ShapeLoadingDialog dialogfinal, final String studentId, final long classId, final long homeworkId){
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AnswerDao answerDao = new AnswerDao();
                List<Answer> answers = answerDao.getAnswersBy(studentId, homeworkId);
                QuestionDao questionDao = new QuestionDao();
                for (Answer answer : answers) {
                    // First pass: each attachment string is parsed into a list and stored on the
                    // answer, so the second pass can upload the parsed list and the total is known
                    // before the first upload.
                    String attachmentStr = answer.getAttachmentAnswer();
                    if (attachmentStr != null) {
                        ArrayList<Attachment> attachmentList = StringUtils.string2attachments(attachmentStr);
                        if(attachmentList!=null){
                            attachmentCount += attachmentList.size() ;
                        }
                        answer.setAttachmentList(attachmentList);
                    }
                }
                // Each answer becomes ten colon-separated fields, and answers are joined by ';'.
                // For example, question 12, no 3, from 1, type 2, answer "C,A", attachments 7 and
                // 9, with no local question gives "12:3:1:2:A,C:7,9::::".
                StringBuilder stringBuilder = new StringBuilder();
                if (answers!=null&&answers.size()>0){
                    for (Answer answer : answers) {
//                        每题: questionId:no:questionFrom:questionType:答案(逗号分隔):附件id(逗号分隔):难度:概率:章节:知识点，题与题以分号分隔
                        stringBuilder.append(answer.getQuestionId());  //问题id
                        stringBuilder.append(":");
                        stringBuilder.append(answer.getNo());//序号
                        stringBuilder.append(":");
                        stringBuilder.append(answer.getQuestionFrom()); //问题来源
                        stringBuilder.append(":");
                        stringBuilder.append(answer.getQuestionType());//问题类型
                        stringBuilder.append(":");
                        if (!TextUtils.isEmpty(answer.getMyAnswer())) {  //我的答案
                            String myAnswer = answer.getMyAnswer();
                            // An answer longer than one character is split on commas and sorted,
                            // so "C,A" is written as "A,C". A single character is appended
                            // unchanged.
                            if (myAnswer.length() > 1) {
                                List<String> ans = Arrays.asList(answer.getMyAnswer().split(","));
                                Collections.sort(ans);
                                for (String s : ans) {
                                    stringBuilder.append(s);
                                    stringBuilder.append(",");
                                }
                                // Strips the comma left after the last choice. The check matters
                                // when split yields no elements, for example ",,", because the
                                // last character is then this field's ':' and it must stay.
                                if (stringBuilder.substring(stringBuilder.length() - 1).equals(",")) {
                                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                }
                            } else {
                                stringBuilder.append(answer.getMyAnswer());
                            }
                        }
                        stringBuilder.append(":");
                        List<Attachment> attachmentList = answer.getAttachmentList();
                        if (attachmentList!=null&&attachmentList.size()>0){
                            // An answer that is not handed yet still holds local image paths, so
                            // its images are renamed, compressed and uploaded. A handed answer
                            // already holds server attachments, so only their ids are written.
                            if (!answer.isHanded()){
                                for (int i = 0; i < attachmentList.size(); i++) {
                                    // This code runs on a background thread, so the dialog text is
                                    // changed on the UI thread with one post per image.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialogfinal.setLoadingText("正在上传图片 ("+ ++number +"/"+ attachmentCount + ")");
                                        }
                                    });

                                    Attachment item = attachmentList.get(i);
                                    // The display name is the 1-based index, then "_0", then the
                                    // path's extension; the second image "/x/a.png" becomes
                                    // "2_0.png". A path without a dot makes lastIndexOf return -1,
                                    // and substring then throws.
                                    item.setDisplayName((i + 1) + "_0" + attachmentList.get(i).getUrl().substring(attachmentList.get(i).getUrl().lastIndexOf(".")));
                                    // The URL is replaced by the path that compressImage returns,
                                    // and that path is what handAttachment uploads.
                                    item.setUrl(PictureUtils.compressImage(item.getUrl(), PictureUtils.default_jpegQuality, PictureUtils.maxImageHeight));
                                }
                                // All images of one answer are uploaded in one call. A null result
                                // or a code other than 1 stops the whole build with the sentinel.
                                // Answers that were processed earlier keep their saved handed
                                // state.
                                AttachmentListResult result = AttachmentTask.handAttachment(attachmentList);
                                if (result!=null&&result.code==1){
                                    List<Attachment> uploadedAttachments = result.getData();
                                    // An empty uploaded list writes no ids, leaves the attachment
                                    // field empty and does not mark the answer as handed.
                                    if (uploadedAttachments!=null&&uploadedAttachments.size()>0){
                                        java.lang.String attach = StringUtils.attachments2string(uploadedAttachments);
                                        ContentValues values = new ContentValues();
                                        // Saving the server attachment string with isHanded lets a
                                        // later submission reuse these ids instead of uploading
                                        // again.
                                        values.put("attachmentAnswer",attach);
                                        values.put("isHanded",true);
                                        answerDao.updateAnswer(values,studentId,answer.getHomeworkId(),answer.getNo());
                                        for (Attachment attachment : uploadedAttachments) {
                                            stringBuilder.append(attachment.getId());
                                            stringBuilder.append(",");
                                        }
                                        // Removes the comma that follows the last uploaded id.
                                        stringBuilder.deleteCharAt(stringBuilder.length()-1);
                                    }
                                }else{
                                    return "ERROR";
                                }
                            }else{
                                for (Attachment attachment : attachmentList) {
                                    stringBuilder.append(attachment.getId());
                                    stringBuilder.append(",");
                                }
                                stringBuilder.deleteCharAt(stringBuilder.length()-1);
                            }
                        }
                        stringBuilder.append(":");
                        // Question metadata comes from the local question table. When the question
                        // is missing, the four metadata fields stay empty but keep their
                        // separators, so every record still has ten fields.
                        Question question = questionDao.queryQuestion(answer.getQuestionId());
                        if (question == null){
                            stringBuilder.append(":");
                            stringBuilder.append(":");
                            stringBuilder.append(":");
                        }else {
                            stringBuilder.append(StringUtils.getString(question.getDifficulty())); //难度
                            stringBuilder.append(":");
                            stringBuilder.append(question.getProbability()); //概率
                            stringBuilder.append(":");
                            // A chapter id that is null or 0, and a knowledge id of 0, are written
                            // as empty fields.
                            stringBuilder.append(question.getChapterId()==null||question.getChapterId()==0?"":question.getChapterId()); //章节
                            stringBuilder.append(":");
                            stringBuilder.append(question.getKnowId()==0?"":question.getKnowId()); //知识点
                        }
                        stringBuilder.append(";");
                    }
                    // Drops the final ';'. This happens only when there are answers, so zero
                    // answers produce an empty string.
                    stringBuilder.deleteCharAt(stringBuilder.length()-1);
                }
                return stringBuilder.toString();
            }
        }).continueWith(new Continuation<String, QuestionAnswerResult2>() {
            @Override
            public QuestionAnswerResult2 then(Task<String> task) throws Exception {
                QuestionAnswerResult2 result ;
                // The sentinel from a failed upload gives a null result, and no submit request is
                // sent.
                if (task.getResult().equals("ERROR")){
                    result = null ;
                }else{
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialogfinal.setLoadingText("正在提交作业");
                        }
                    });

                    // The form carries the encoded answers under "submitParams", next to the ids
                    // and the total time.
                    Map<String, String> params = new HashMap<>();
                    params.put("classId", classId + "");
                    params.put("homeworkId", homeworkId + "");
                    params.put("submitParams", task.getResult());
                    HomeWorkDao homeWorkDao = new HomeWorkDao();
                    // The used time is read from the local homework table for this homework id.
                    long totalUsedTime = homeWorkDao.getTimeDuration(homeworkId);
                    params.put("totalUsedTime", totalUsedTime + "");
                    Log.e("handAttachment","classId:" +classId
                            +"\n"+"homeworkId:"+ homeworkId
                            +"\n"+"submitParams:"+ task.getResult()
                            +"\n"+"totalUsedTime:"+ totalUsedTime);
                    // The reply is parsed into QuestionAnswerResult2, and HTTP errors go to the
                    // default handler.
                    result = HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/homework/v2/submitHomework", params,
                            QuestionAnswerResult2.class, DefaultHttpErrorHandler.INSTANCE);
                }
                return result;
            }
        });
    }

    /**
     * Fetches a class's info by id on a background thread and returns the parsed reply.
     */
    public Task<ClassInfoResult> getClassForHomework(final String classId){
        return Task.callInBackground(new Callable<ClassInfoResult>() {
            @Override
            public ClassInfoResult call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("id",classId);
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/classinfo/get", params,
                        ClassInfoResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        });
    }

}
