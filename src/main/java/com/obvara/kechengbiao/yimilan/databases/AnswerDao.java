/*
 * Keeps each student's per-question homework answers in the Answer table, keyed by a composite id
 * that setId builds from student id, homework id and question number. addAnswers seeds placeholder
 * rows with status -1, createOrUpdateAnswers and updateAnswer overwrite them, and isHaveAnswer and
 * getMyAnswer rebuild the same key string to find one row. updateQntNote instead matches rows by
 * doHomeworkId to attach annotation data, which getAnswersBy parses back when App.ISQNT() is true.
 * Every SQLException is printed and reported through MobclickAgent, and nothing is rethrown.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.content.ContentValues;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.QNTNoteResult;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AnswerDao {

    private String tag = this.getClass().getSimpleName();
    private Dao<Answer, Integer> answerDao;
    private DatabaseHelper helper;

    /**
     * On SQLException the error is reported and answerDao stays null.
     */
    public AnswerDao() {
        try {
            helper = DatabaseHelper.getHelper();
            answerDao = helper.getDao(Answer.class);
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }

    /**
     * Builds the key as studentId_homeworkId_no: student "s1", homework 42 and question 3 give
     * "s1_42_3". Any lookup by id must join the same three parts in this order.
     */
    public Answer setId(Answer answer) {
        answer.setId(answer.getStudentId() + "_" + answer.getHomeworkId() + "_" + answer.getNo());
        return answer;
    }

    /**
     * 作业是否已存在
     *
     * @param studentId
     * @param homeworkId
     */
    public boolean isExit(String studentId, Long homeworkId) {
        // True as soon as one row matches both homework and student; an empty result and a query
        // failure both give false.
        try {
            QueryBuilder<Answer, Integer> builders = answerDao.queryBuilder();
            builders.where().eq("homeworkId", homeworkId).and().eq("studentId", studentId);
            List<Answer> anrList = builders.query();
            if (anrList != null && anrList.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return false;
    }

    /**
     * 添加作业信息
     *
     * @param lsData
     * @param studentId
     * @param homeworkId
     */
    public boolean addAnswers(final List<Question> lsData, final String studentId, final long homeworkId) {
        // Writes one placeholder answer per question, copying number, id, type, origin and
        // subject, with homeworkStatus -1. Because it uses createOrUpdate, rerunning for the same
        // homework overwrites rows instead of duplicating them. All rows commit together or none
        // do.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (Question question : lsData) {
                        Answer answer = new Answer();
                        answer.setStudentId(studentId);
                        answer.setNo(question.getNo());
                        answer.setHomeworkId(homeworkId);
                        answer.setQuestionId(question.getId());
                        answer.setQuestionType(question.getQuestionType());
                        answer.setQuestionFrom(question.getQuestionFrom());
                        answer.setSectionSubject(question.getSectionSubject());
                        answer.setHomeworkStatus(-1);
                        answerDao.createOrUpdate(setId(answer));
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure the report lists every id the loop tried: questions 1 and 2 for "s1" and
            // homework 42 give "id_s1_42_1_s1_42_2".
            StringBuffer str = new StringBuffer("id");
            for (Question question : lsData) {
                str.append("_" + studentId + "_" + homeworkId + "_" + question.getNo());
            }
            MobclickAgent.reportError(App.getInstance(), e.getMessage() + "\naddAnswers:studentId_" + studentId + "homeworkId_" + homeworkId + str.toString());
            return false;
        }
        return true;
    }

    /**
     * 获取我的作业信息
     *
     * @param studentId
     * @param homeworkId
     * @return
     */
    public ArrayList<Answer> getAnswersBy(String studentId, Long homeworkId) {
        // Returns an empty list when nothing matches and null when the query fails, so callers
        // must handle both.
        ArrayList<Answer> ansList = new ArrayList<>();
        try {
            QueryBuilder<Answer, Integer> builders = answerDao.queryBuilder();
            builders.where().eq("homeworkId", homeworkId).and().eq("studentId", studentId);
            builders.orderBy("no", true);

            ansList.addAll(builders.query());
            // Only in this mode is noteAttachmentStr parsed into the answer's note attachment
            // list; rows with a blank string are skipped.
            if (App.ISQNT()) {//含批注信息
                for (Answer answer : ansList) {
                    if (StringUtils.isNotBlank(answer.getNoteAttachmentStr()))
                        answer.setNoteAttachmentList(StringUtils.string2attachments(answer.getNoteAttachmentStr()));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
            return null;
        }
        return ansList;
    }

    /**
     * 更新作业信息
     *
     * @param value
     * @param studentId
     * @param homeworkId
     * @param no
     * @return
     */
    public int updateAnswer(ContentValues value, String studentId, Long homeworkId, Integer no) {
        Log.e("updateAnswer", "" + no);
        // Stays -1 when the update throws; otherwise it holds the number of rows changed, which is
        // 0 when no row has that id.
        int effectNum = -1;
        try {
            UpdateBuilder<Answer, Integer> builder = answerDao.updateBuilder();
            builder.where().eq("id", studentId + "_" + homeworkId + "_" + no);
            // Each ContentValues key is taken directly as a column name and its value is written
            // unchanged, so keys must match Answer's columns.
            for (String key : value.keySet()) {
                builder.updateColumnValue(key, value.get(key));
                Log.e("key", String.valueOf(value.get(key)));
            }
            effectNum = builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return effectNum;
    }

    /**
     * 该题作业记录是否存在且状态为0
     *
     * @param studentId
     * @param homeworkId
     * @param no
     */
    public boolean isHaveAnswer(String studentId, Long homeworkId, Integer no) {
        // True only when the row exists and its homeworkStatus is 0; placeholders seeded by
        // addAnswers carry -1 and so count as false.
        try {
            QueryBuilder<Answer, Integer> builders = answerDao.queryBuilder();
            builders.where().eq("id", studentId + "_" + homeworkId + "_" + no);
            List<Answer> anrList = builders.query();
            if (anrList != null && anrList.size() > 0) {
                if (anrList.get(0).getHomeworkStatus() == 0)
                    return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return false;
    }


    /**
     * 获取单个作业信息
     *
     * @param studentId
     * @param homeworkId
     * @return
     */
    public Answer getMyAnswer(String studentId, Long homeworkId, int mPosition) {
        // mPosition fills the question-number part of the composite id. Returns null when no row
        // has that id or the query fails.
        Answer answer = null;
        try {
            QueryBuilder<Answer, Integer> builders = answerDao.queryBuilder();
            builders.where().eq("id", studentId + "_" + homeworkId + "_" + mPosition);
            List<Answer> ansList = builders.query();
            if (ansList != null && ansList.size() > 0) {
                answer = ansList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return answer;
    }

    /**
     * 创建和更新
     *
     * @param mAnswers
     * @param studentId
     */
    public boolean createOrUpdateAnswers(final List<Answer> mAnswers, final String studentId) {
        // Before saving, each answer's studentId is overwritten with the given one, its attachment
        // list is serialised into attachmentAnswer, and its id is recomputed. An existing row for
        // the same student, homework and number is therefore replaced, and these fields are set on
        // the caller's objects.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (Answer answer : mAnswers) {
                        answer.setStudentId(studentId);
                        answer.setAttachmentAnswer(StringUtils.attachments2string(answer.getAttachmentList()));
                        answerDao.createOrUpdate(setId(answer));
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
            return false;
        }
        return true;
    }

    /**
     * 更新作业的批注信息
     *
     * @param mAnswers
     * @return
     */
    public boolean updateQntNote(final List<QNTNoteResult.QNTNote> mAnswers) {
        // Rows are matched by doHomeworkId rather than the composite id, and only
        // noteAttachmentStr is changed. A note with no matching row updates nothing and raises no
        // error.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (QNTNoteResult.QNTNote note : mAnswers) {
                        UpdateBuilder<Answer, Integer> builder = answerDao.updateBuilder();
                        builder.where().eq("doHomeworkId", note.getDohomeworkId());
                        builder.updateColumnValue("noteAttachmentStr", StringUtils.attachments2string(note.getNoteAttachmentList()));
                        builder.update();
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
            return false;
        }
        return true;
    }

    /**
     * Removes the answers of every student for this homework id, not just one student's.
     */
    public void deleteData(long id) {
        DeleteBuilder<Answer, Integer> builders = answerDao.deleteBuilder();
        try {
            builders.where().eq("homeworkId", id);
            builders.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }
}
