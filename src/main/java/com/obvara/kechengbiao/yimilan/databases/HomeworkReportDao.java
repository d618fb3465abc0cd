/*
 * Keeps homework reports in the local database, one per homework and student, and deletes them per
 * class. createHomeworkReport upserts a report after rewriting its student id into a composite
 * key. queryHomeWorkReport looks one report up by the matching composite id, and
 * queryHomeWorkReportByClassId lists a class's reports. Errors are printed and reported to
 * MobclickAgent.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.HomeworkReport;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;

public class HomeworkReportDao {

	private DatabaseHelper helper;

	private Dao<HomeworkReport, Long> reportDao;
	private String tag = getClass().getSimpleName();

	public HomeworkReportDao() {

		try {
			helper = DatabaseHelper.getHelper();
			reportDao = helper.getDao(HomeworkReport.class);

		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
	}

	/**
	 * Returns true whether or not createOrUpdate threw; a failure is only printed and reported.
	 */
	public boolean createHomeworkReport(HomeworkReport report) {
		try {
			reportDao.createOrUpdate(setId(report));
		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return true;
	}

	/**
	 * Changes the passed report in place: studentId becomes the homework id, an underscore and the
	 * old student id, so 42 and "7" give "42_7". A second call on the same object adds the prefix
	 * again.
	 */
	private HomeworkReport setId(HomeworkReport report) {
		report.setStudentId(report.getHomeworkId() + "_"
				+ report.getStudentId());
		return report;
	}

	public HomeworkReport queryHomeWorkReport(long homeworkId,
			String studentId) {

		try {
			QueryBuilder<HomeworkReport, Long> queryBuilder = reportDao
					.queryBuilder();
			// Builds the same homeworkId_studentId string as setId, so 42 and "7" give "42_7".
			// Returns null when no report matches or the query fails.
			queryBuilder.where().eq("id", homeworkId + "_" + studentId);
			List<HomeworkReport> mList = queryBuilder.query();
			if (mList != null && mList.size() > 0) {
				return mList.get(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return null;

	}
	/**
	 * Filters by classId; returns null if the query fails.
	 */
	public List<HomeworkReport> queryHomeWorkReportByClassId(
			long classId) {
		List<HomeworkReport> mList = null;
		try {
			QueryBuilder<HomeworkReport, Long> queryBuilder = reportDao
					.queryBuilder();
			// When no report belongs to the class, the query gives an empty list, not null.
			queryBuilder.where().eq("classId", classId);
			mList = queryBuilder.query();

		} catch (Exception e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return mList;
	}
	/**
	 * 根据班级进行删除数据
	 * 
	 * @param classId
	 */
	public void deleteData(long classId) {
		// A failure is printed and reported, and the caller gets no result.
		try {
			DeleteBuilder<HomeworkReport, Long> deleteBuilder = reportDao
					.deleteBuilder();
			deleteBuilder.where().eq("classId", classId);
			reportDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
	}

}
