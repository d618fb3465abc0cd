/*
 * Keeps the last download timestamp for each url and key pair in the KTimestamp table.
 * setTimestamp chooses between update and insert by first calling getTimestamp(url, key). The
 * clear and delete methods remove rows for fixed url paths, so the next lookup for those paths
 * returns an empty string. Every failure is printed and reported through
 * MobclickAgent.reportError, and the getters return an empty string instead of throwing.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.KTimestamp;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

/**
 * 类描述	： 时间戳数据库操作
 */
public class TimestampDao {
    private DatabaseHelper helper;
    private Dao<KTimestamp, Integer> timestampDao = null;

    public TimestampDao() {
        try {
            helper = DatabaseHelper.getHelper();
            timestampDao = helper.getDao(KTimestamp.class);
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }


    /**
     * 已有记录则更新时间戳，否则新建
     *
     * @param url            下载的URL
     * @param timestampKey   唯一标识
     * @param timestampValue 下载的时间戳
     */
    public void setTimestamp(String url, String timestampKey, String timestampValue) {
        try {
            // A row counts as present only when its stored value is non-blank, so a pair whose
            // value is blank takes the create branch.
            if (StringUtils.isNotBlank(getTimestamp(url, timestampKey))) {
                UpdateBuilder<KTimestamp, Integer> ub = timestampDao.updateBuilder();
                ub.updateColumnValue("timestampValue", timestampValue);
                // Updates every row matching both the key and the url, not only the first.
                ub.where().eq("timestampKey", timestampKey).and().eq("url", url);
                ub.update();
            } else {
                KTimestamp tp = new KTimestamp();
                tp.setUrl(url);
                tp.setTimestampKey(timestampKey);
                tp.setTimestampValue(timestampValue);
                timestampDao.create(tp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }


    public String getTimestamp(String url) {
        QueryBuilder<KTimestamp, Integer> builder = timestampDao.queryBuilder();
        String timestampValue = "";
        try {
            // Matches url alone, so when several keys share a url the value comes from the first
            // row returned.
            builder.where().eq("url", url);
            List<KTimestamp> timestampList = builder.query();
            if (timestampList.size() > 0) {
                KTimestamp kTimestamp = timestampList.get(0);
                // A null or blank stored value is returned as the empty string, the same as a
                // missing row.
                if (kTimestamp != null && StringUtils.isNotBlank(kTimestamp.getTimestampValue())) {
                    timestampValue = kTimestamp.getTimestampValue();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return timestampValue;
    }

    /**
     * @Describe : 清除错题知识点时间戳
     */
    public void clearErrorKnowTimeStamp() {
        try {
            DeleteBuilder<KTimestamp, Integer> db = timestampDao.deleteBuilder();
            // Removes every key stored under this url, so the next getTimestamp for it returns an
            // empty string.
            db.where().eq("url", "mapi/errbook/getErrorQuestionKnows");
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }

    public void clearChapterTimeStamp() {
        try {
            DeleteBuilder<KTimestamp, Integer> db = timestampDao.deleteBuilder();
            db.where().eq("url", "mapi/bookversion/getChapterList");
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }
    public void deleteClassWork(long classId) {
        try {
            DeleteBuilder<KTimestamp, Integer> db = timestampDao.deleteBuilder();
            // The key is the prefix followed by the class id; for example, classId 15 gives
            // student_homework15, so only that class's row under this url is removed.
            db.where().eq("url", "mapi/homework/getStudentHomeWorksByClassId").and().eq("timestampKey", "student_homework" + classId);
            db.delete();
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
    }
    /**
     * Looks up the exact url and key pair; an exception, a missing row or a blank value all yield
     * the empty string, which setTimestamp reads as absent.
     */
    public String getTimestamp(String url, String timestampKey) {
        try {
            QueryBuilder<KTimestamp, Integer> builder = timestampDao.queryBuilder();
            builder.where().eq("url", url).and().eq("timestampKey", timestampKey);
            List<KTimestamp> timestampList = builder.query();
            if (timestampList != null && timestampList.size() > 0) {
                KTimestamp kTimestamp = timestampList.get(0);
                if (kTimestamp != null && StringUtils.isNotBlank(kTimestamp.getTimestampValue())) {
                    return kTimestamp.getTimestampValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(App.getInstance(), e);
        }
        return "";
    }
}
