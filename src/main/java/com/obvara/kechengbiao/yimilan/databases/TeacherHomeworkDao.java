/*
 * Reads and writes the teacher-side homework table through an ORMLite Dao keyed by Long, which the
 * constructor gets once from the shared DatabaseHelper. Every method builds a fresh query, update
 * or delete builder filtered on the id or isAwaitingApproval column. A SQLException becomes a
 * printed stack trace plus a fallback value: false, null, an empty string, -1 or an empty list.
 * addHomeWorks is the bulk save path and the only method that runs in a transaction; it keeps the
 * locally stored cuitime of rows that already exist, while setNumber overwrites cuitime for a
 * single id.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 类描述	： 教师端作业表 数据库操作
 */
public class TeacherHomeworkDao {
    private String tag = this.getClass().getSimpleName();
    private DatabaseHelper helper;
    /**
     * Set once in the constructor; if getDao throws, the exception is only printed and this stays
     * null.
     */
    private Dao<TeacherHomeWork, Long> teacherHomeWorkDao = null;

    public TeacherHomeworkDao() {
        try {
            helper = DatabaseHelper.getHelper();
            teacherHomeWorkDao = helper.getDao(TeacherHomeWork.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 在一个事务中保存作业，已存在的作业保留本地的 cuitime
     *
     * @param homeWorks 作业
     * @return 是否保存成功
     */
    public boolean addHomeWorks(final List<TeacherHomeWork> homeWorks) {
        boolean flag = true;

        try {
            // All rows are written in one transaction, so a SQLException from any query or save
            // rolls back the whole batch and the method returns false; an empty list commits
            // nothing and returns true.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    for (TeacherHomeWork homeWork : homeWorks) {
                        QueryBuilder<TeacherHomeWork, Long> queryBuilder = teacherHomeWorkDao.queryBuilder();
                        queryBuilder.where().eq("id", homeWork.getId());
                        List<TeacherHomeWork> lsHomeWork = queryBuilder.query();
                        // An existing row with the same id gives its cuitime to the incoming
                        // object, so createOrUpdate overwrites every other column but keeps the
                        // local value; the caller's object is changed in place.
                        if (lsHomeWork != null && lsHomeWork.size() > 0) {
                            TeacherHomeWork w = lsHomeWork.get(0);
                            homeWork.setCuitime(w.getCuitime());
                        }
                        // createOrUpdate inserts when no row has this id and updates the row
                        // otherwise.
                        teacherHomeWorkDao.createOrUpdate(homeWork);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            flag = false;
        }
        return flag;
    }

    public boolean setNumber(long homeworkId, int number) {
        boolean flag = false;
        try {
            // Sets cuitime to number on the row with this id. The returned true means only that no
            // SQLException occurred, because the updated row count is ignored, so an id with no
            // row still yields true.
            UpdateBuilder<TeacherHomeWork, Long> ub = teacherHomeWorkDao.updateBuilder();
            ub.where().eq("id", homeworkId);
            ub.updateColumnValue("cuitime", number);
            ub.update();
            flag = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public TeacherHomeWork getById(Long homeworkId) {
        try {
            QueryBuilder<TeacherHomeWork, Long> builder = teacherHomeWorkDao.queryBuilder();
            builder.where().eq("id", homeworkId);
            List<TeacherHomeWork> lsData = builder.query();
            // Returns the first row matching the id, or null when none matches or the query fails.
            if (lsData.size() > 0) {
                return lsData.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean update(TeacherHomeWork teacherHomeWork) {
        int id = -1;
        try {
            // ORMLite's update returns the number of rows changed, matched by the object's id, so
            // id holds a count here; only a positive count reports success, and -1 remains after a
            // failure.
            id = teacherHomeWorkDao.update(teacherHomeWork);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id > 0;
    }

    /**
     * @Description 作业列表，按发布时间倒序，每页10条；offset 为 -1 时不分页
     */
    public List<TeacherHomeWork> getHomeWorkList(long offset) {
        List<TeacherHomeWork> teacherHomeWorks;
        try {
            QueryBuilder<TeacherHomeWork, Long> queryBuilder = teacherHomeWorkDao.queryBuilder();
            queryBuilder.orderBy("publishedTime", false);
            // offset is a page index, not a row offset: offset 2 skips 20 rows and returns rows 21
            // to 30 of the newest-first list, while -1 returns every row.
            if (offset != -1) {
                queryBuilder.limit(10l).offset(offset * 10);
            }
            teacherHomeWorks = queryBuilder.query();
            if (teacherHomeWorks != null) {
                return teacherHomeWorks;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Falls back to an empty list, never null, when the query throws or yields null.
        return new ArrayList<>();
    }

    public List<TeacherHomeWork> getHomeWorkListAwaiting(long offset) {
        List<TeacherHomeWork> teacherHomeWorks;
        try {
            QueryBuilder<TeacherHomeWork, Long> queryBuilder = teacherHomeWorkDao.queryBuilder();
            // Same paging as getHomeWorkList, limited to rows flagged isAwaitingApproval.
            queryBuilder.where().eq("isAwaitingApproval", true);
            queryBuilder.orderBy("publishedTime", false);
            if (offset != -1) {
                queryBuilder.limit(10l).offset(offset * 10);
            }
            teacherHomeWorks = queryBuilder.query();
            if (teacherHomeWorks != null) {
                return teacherHomeWorks;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * @Description 是否有待验收的作业
     */
    public boolean hasAwaitingApproval() {
        boolean flag = false;
        try {
            QueryBuilder<TeacherHomeWork, Long> queryBuilder = teacherHomeWorkDao.queryBuilder();
            queryBuilder.where().eq("isAwaitingApproval", true);
            // queryForFirst returns null when no row matches, so a single flagged row is enough to
            // make this true.
            TeacherHomeWork item = queryBuilder.queryForFirst();
            flag = item != null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;
    }

    public String getQuestionTimeStamp(Long homeworkId) {
        // Returned unchanged when no row has this id or the query fails.
        String timestamp = "";
        try {
            QueryBuilder<TeacherHomeWork, Long> builder = teacherHomeWorkDao.queryBuilder();
            builder.where().eq("id", (long) homeworkId);
            List<TeacherHomeWork> queryHomeWorks = builder.query();
            if (queryHomeWorks != null && queryHomeWorks.size() > 0) {
                TeacherHomeWork t = queryHomeWorks.get(0);
                timestamp = t.getQuestionLastUpdateTime();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    public Integer updateQuestionTimeStamp(Long homeWorkId, String timeStamp) {
        // Ends up as the number of rows updated: positive for a matching id, 0 when none matches,
        // and -1 only if the update throws.
        Integer result = -1;
        try {
            UpdateBuilder<TeacherHomeWork, Long> builder = teacherHomeWorkDao.updateBuilder();
            builder.where().eq("id", (long) homeWorkId);
            builder.updateColumnValue("questionLastUpdateTime", timeStamp);
            result = builder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void deleteData(long homeWorkId) {
        // Removes the row with this id; an id with no row deletes nothing and raises no error.
        DeleteBuilder<TeacherHomeWork, Long> deleteBuilder = teacherHomeWorkDao.deleteBuilder();
        try {
            deleteBuilder.where().eq("id", homeWorkId);
            teacherHomeWorkDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
