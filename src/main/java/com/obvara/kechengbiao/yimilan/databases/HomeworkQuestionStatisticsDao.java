/*
 * Caches per-question statistics of homework in the local database. add upserts a list in one
 * transaction after giving each row a composite id. The two getList overloads read the rows of one
 * homework, optionally narrowed to one question type, and deleteData clears a homework's rows.
 * Errors are printed or silently dropped, and reads fall back to an empty list.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HomeworkQuestionStatisticsDao {

	private DatabaseHelper helper;
	private Dao<HomeworkQuestionStatistics, Long> homeworkquestionstatisticsdao;
	private String tag = getClass().getSimpleName();
	public HomeworkQuestionStatisticsDao() {
		try {
			helper = DatabaseHelper.getHelper();
			homeworkquestionstatisticsdao = helper
					.getDao(HomeworkQuestionStatistics.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only if the transaction committed; any SQLException is dropped without logging
	 * and gives false.
	 */
	public boolean add(final List<HomeworkQuestionStatistics> homeWorks) {
		boolean b = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							for (HomeworkQuestionStatistics homeWork : homeWorks) {
								// The id joins homework id and question number: homework 42,
								// question 3 gives "42_3". createOrUpdate therefore replaces an
								// earlier row for the same question instead of adding a second
								// one.
								homeWork.setId(homeWork.getHomeworkId() + "_"
										+ homeWork.getNo());
								homeworkquestionstatisticsdao
										.createOrUpdate(homeWork);
							}
							return null;
						}
					});
			b = true;
		} catch (SQLException e) {
		}
		return b;
	}

	public List<HomeworkQuestionStatistics> getList(String homeworkid) {
		List<HomeworkQuestionStatistics> list = null;
		try {
			QueryBuilder<HomeworkQuestionStatistics, Long> builder = homeworkquestionstatisticsdao
					.queryBuilder();
			// Long.valueOf throws NumberFormatException for a non-numeric id; that exception is
			// not caught here and reaches the caller.
			builder.where().eq("homeworkid", Long.valueOf(homeworkid));
			list = builder.query();

			if (list != null) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<HomeworkQuestionStatistics>();
	}

	public List<HomeworkQuestionStatistics> getList(String homeworkid,
			int questonType) {
		List<HomeworkQuestionStatistics> list = null;
		try {
			QueryBuilder<HomeworkQuestionStatistics, Long> builder = homeworkquestionstatisticsdao
					.queryBuilder();
			// Both conditions must hold: the homework id matches and the question type matches.
			builder.where().eq("homeworkid", Long.valueOf(homeworkid)).and()
					.eq("questionType", questonType);
			list = builder.query();
			if (list != null) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<HomeworkQuestionStatistics>();
	}

	/**
	 * 根据作业删除数据
	 * 
	 * @param homeworkId
	 */
	public void deleteData(long homeworkId) {
		DeleteBuilder<HomeworkQuestionStatistics, Long> deleteBuilder = homeworkquestionstatisticsdao
				.deleteBuilder();
		try {
			// Removes all statistics rows of the homework; a failure is only printed.
			deleteBuilder.where().eq("homeworkId", homeworkId);
			homeworkquestionstatisticsdao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
