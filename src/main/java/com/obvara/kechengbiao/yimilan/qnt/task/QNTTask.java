/*
 * Fetches knowledge points and student notes from the server in the background, stores them
 * locally, then answers from the local store. Each public method builds a three-step Bolts chain.
 * The first step is a background form POST that carries a stored timestamp as lastUpdatedTime. The
 * second step saves the returned data through a DAO and moves that timestamp forward only after a
 * save reports success. The third step reads from the database. Because continueWith runs even
 * when the previous step failed, callers receive locally stored data whether or not the network
 * call worked.
 */
package com.obvara.kechengbiao.yimilan.qnt.task;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.common.HttpClientUtils;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.common.YMLURL;
import com.obvara.kechengbiao.yimilan.databases.QNTKnowDao;
import com.obvara.kechengbiao.yimilan.databases.QntNoteDao;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.entity.QNTKnowResult;
import com.obvara.kechengbiao.yimilan.entity.QntNote;
import com.obvara.kechengbiao.yimilan.entity.QntNoteListResult;
import com.obvara.kechengbiao.yimilan.handlers.DefaultHttpErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * QNT知识点及笔记相关数据获取
 */
public class QNTTask {

    public Task<List<QNTKnow>> getQNTKnowForNet(final String sectionSubject) {
        return Task.callInBackground(new Callable<QNTKnowResult>() {
            @Override
            public QNTKnowResult call() throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("sectionSubject", sectionSubject);
                // The timestamp sent here is advanced only by the next step, and only after a
                // successful save, so a failed save makes the next call send the same value again.
                params.put("lastUpdatedTime", TimeStampUtil.getQNTTimestamp());
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML, "mapi/qnt/getQNTKnowList",
                        params, QNTKnowResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QNTKnowResult, Void>() {
            @Override
            public Void then(Task<QNTKnowResult> task) throws Exception {
                QNTKnowResult result = task.getResult();
                // A null result (failed or unparsed request) or any code other than 1 skips
                // saving, and the final step still runs.
                if (result != null && result.code == 1) {
                    List<QNTKnow> list = result.getData();
                    if (list != null && list.size() > 0) {
                        QNTKnowDao dao = new QNTKnowDao();
                        boolean isSaveSuccess = dao.saveQNTKnows(list);
                        // Saving the server timestamp only when saveQNTKnows returns true keeps
                        // the local store and the timestamp in step.
                        if (isSaveSuccess) {
                            TimeStampUtil.saveQNTTimestamp(result.timestamp);
                        }
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<Void, List<QNTKnow>>() {
            @Override
            public List<QNTKnow> then(Task<Void> task) throws Exception {
                // This read ignores what happened upstream, so with no network it returns whatever
                // was stored earlier for sectionSubject.
                QNTKnowDao dao = new QNTKnowDao();
                return dao.getKnows(sectionSubject);
            }
        });
    }

    /**
     * knowIds is not sent to the server; the request pulls all of the student's notes, and knowIds
     * only selects which stored notes are returned at the end.
     */
    public Task<List<QntNote>> getQNTNoteList(final String studentId, final List<Long> knowIds) {
        return Task.callInBackground(new Callable<QntNoteListResult>() {
            @Override
            public QntNoteListResult call() throws Exception {
                HashMap<String, String> params = new HashMap<>();
                params.put("studentId", studentId);
                params.put("lastUpdatedTime", TimeStampUtil.getQNTNoteTimestamp());
                return HttpClientUtils.postForm(YMLURL.URLTYPE.YML,
                        "mapi/studentNote/getListByUser", params, QntNoteListResult.class, DefaultHttpErrorHandler.INSTANCE);
            }
        }).continueWith(new Continuation<QntNoteListResult, List<QntNote>>() {
            @Override
            public List<QntNote> then(Task<QntNoteListResult> task) throws Exception {
                if (task == null) {
                    return null;
                }
                QntNoteListResult result = task.getResult();
                if (result != null && result.code == 1) {
                    List<QntNoteListResult.QntNoteList> qntNoteList = result.getData();
                    if (qntNoteList != null && qntNoteList.size() > 0) {
                        boolean isChange = false;
                        // Each knowledge-point group is saved on its own, and isChange latches to
                        // true once any save succeeds. For example, saves returning false, true,
                        // false still advance the note timestamp.
                        for (QntNoteListResult.QntNoteList qntNoteList1 : qntNoteList) {
                            long knowId = qntNoteList1.knowId;
                            QntNoteDao dao = new QntNoteDao();
                            boolean b = dao.saveNotes(knowId, qntNoteList1.attachmentList);
                            if (!isChange) {
                                isChange = b;
                            }
                        }
                        if (isChange) {
                            TimeStampUtil.setQNTNoteTimestamp(result.timestamp);
                        }
                    }
                }
                // This value is never used, because the last step rebuilds the list from the
                // database.
                return null;
            }
        }).continueWith(new Continuation<List<QntNote>, List<QntNote>>() {
            @Override
            public List<QntNote> then(Task<List<QntNote>> task) throws Exception {
                List<QntNote> qntNotes = new ArrayList<QntNote>();
                QntNoteDao dao = new QntNoteDao();
                // knowIds must not be null. Results follow its order, and a repeated id adds that
                // point's notes twice.
                for (long id : knowIds) {
                    List<QntNote> list = dao.getQntNotesByKnowId(id);
                    if (list != null && list.size() > 0) {
                        qntNotes.addAll(list);
                    }
                }
                return qntNotes;
            }
        });
    }

}
