/*
 * Keeps one ExerciseInfo row per sectionSubject value in the per-user database from
 * DatabaseHelper. Both write methods first test whether that id exists. For an existing row they
 * update only their own columns; for a new row they insert every field. addExerciseInfo updates
 * score, book, content and url columns, while addConsolidateErrorCount updates only the four
 * counters, so each method leaves the other's columns as stored. getExerciseInfo reads the row
 * back by sectionSubject.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfo;

import java.sql.SQLException;
import java.util.List;

public class ExerciseInfoDao {
	private Dao<ExerciseInfo, String> exerciseInfoDao;
	private DatabaseHelper helper;
	private String tag = getClass().getSimpleName();

	public ExerciseInfoDao() {
		try {
			helper = DatabaseHelper.getHelper();
			exerciseInfoDao = helper.getDao(ExerciseInfo.class);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean addExerciseInfo(ExerciseInfo exerciseInfo) {
		boolean result = true;
		try {
			
			// idExists looks up the primary key, so sectionSubject acts as the id. The where
			// clause below then matches exactly that row.
			if (exerciseInfoDao.idExists(exerciseInfo.sectionSubject)) {
				// The existence check and the update are separate statements and not wrapped in a
				// transaction.
				UpdateBuilder<ExerciseInfo,String> updateBuilder = exerciseInfoDao.updateBuilder();
				updateBuilder.where().eq("sectionSubject", exerciseInfo.sectionSubject);
				updateBuilder.updateColumnValue("beatPercent", StringUtils.getString(exerciseInfo.beatPercent));
				updateBuilder.updateColumnValue("maxScore", StringUtils.getString(exerciseInfo.maxScore));
				updateBuilder.updateColumnValue("ranking", StringUtils.getString(exerciseInfo.ranking));
				updateBuilder.updateColumnValue("totalScore", StringUtils.getString(exerciseInfo.totalScore));
				updateBuilder.updateColumnValue("bookId", StringUtils.getString(exerciseInfo.bookId));
				updateBuilder.updateColumnValue("bookName", StringUtils.getString(exerciseInfo.bookName));
				updateBuilder.updateColumnValue("bookVersionId", StringUtils.getString(exerciseInfo.bookVersionId));
				updateBuilder.updateColumnValue("bookVersionName", StringUtils.getString(exerciseInfo.bookVersionName));
				updateBuilder.updateColumnValue("content", StringUtils.getString(exerciseInfo.content));
				updateBuilder.updateColumnValue("url", StringUtils.getString(exerciseInfo.url));
				updateBuilder.updateColumnValue("needOpen", exerciseInfo.needOpen);
				updateBuilder.update();
			} else {
				// A new row takes every field of exerciseInfo, including the counters that this
				// method never updates on an existing row.
				exerciseInfoDao.create(exerciseInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public boolean addConsolidateErrorCount(ExerciseInfo exerciseInfo) {
		boolean result = true;
		try {
			
			if (exerciseInfoDao.idExists(exerciseInfo.sectionSubject)) {
				UpdateBuilder<ExerciseInfo,String> updateBuilder = exerciseInfoDao.updateBuilder();
				updateBuilder.where().eq("sectionSubject", exerciseInfo.sectionSubject);
				// Only these four counters change on an existing row; book, score, content and url
				// stay as they were.
				updateBuilder.updateColumnValue("todayErrorCount", exerciseInfo.todayErrorCount);
				updateBuilder.updateColumnValue("todayOkCount", exerciseInfo.todayOkCount);
				updateBuilder.updateColumnValue("totalErrorCount", exerciseInfo.totalErrorCount);
				updateBuilder.updateColumnValue("totalOkCount", exerciseInfo.totalOkCount);
				updateBuilder.update();
			} else {
				// A first call for a sectionSubject stores every field of exerciseInfo, not just
				// the counters.
				exerciseInfoDao.create(exerciseInfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public ExerciseInfo getExerciseInfo(String sectionSubject) {
		ExerciseInfo response = null;
		QueryBuilder<ExerciseInfo, String> queryBuilder = exerciseInfoDao
				.queryBuilder();
		try {
			queryBuilder.where().eq("sectionSubject", sectionSubject);
			List<ExerciseInfo> responses = queryBuilder.query();
			// Returns the first matching row, or null when there is none or an SQL error was
			// caught.
			if (exerciseInfoDao != null && responses.size() > 0)
				response = responses.get(0);
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return response;
	}
}
