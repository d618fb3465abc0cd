/*
 * Stores and reads homework rows in the local ORMLite database, keyed by homework id and grouped
 * by class id. Each method builds its own query, update or delete on the one Dao fetched in the
 * constructor. Most methods catch SQLException, print it and report it to MobclickAgent, then fall
 * back to a default value. addHomeWorks is the sync entry point: inside one transaction it merges
 * an incoming list with the stored rows, and for deletions it also removes answer data through
 * AnswerDao. The refresh-time and time-duration pairs each write and read one column of one stored
 * row.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HomeWorkDao {

	/**
	 * Supplies the connection source for transactions as well as the Dao.
	 */
	private DatabaseHelper helper;
	private Dao<HomeWork, Long> studentHomeWorkDao;
	private String tag = getClass().getSimpleName();
	/**
	 * If getDao throws, the stack trace is printed and studentHomeWorkDao stays null.
	 */
	public HomeWorkDao() {
		try {
			helper = DatabaseHelper.getHelper();
			studentHomeWorkDao = helper.getDao(HomeWork.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up by primary key and returns null both when no row has this id and when the query
	 * throws.
	 */
	public HomeWork getHomeworkById(long homeWorkId) {
		HomeWork work = null;
		try {
			work = studentHomeWorkDao.queryForId(homeWorkId);
		} catch (SQLException e) {
			MobclickAgent.reportError(App.getInstance(),e);
			e.printStackTrace();
		}
		return work;
	}

	public boolean addHomeWorks(final List<HomeWork> homeWorks) {
		try {
			// Runs the whole merge in one transaction, so an exception from any item rolls back
			// the earlier items of the list and the method returns false.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {

						@Override
						public Object call() throws Exception {
							for (HomeWork homeWork : homeWorks) {
								// getHomeworkById swallows its own SQLException and returns null,
								// so a failed lookup sends the item down the insert branch.
								HomeWork oldWork = getHomeworkById(homeWork
										.getHomeworkId());
								if (oldWork != null) {
									// A stored row flagged for deletion is removed, then the
									// answers kept under the same homework id are removed.
									if (homeWork.isDelete()) {
										int i = studentHomeWorkDao
												.deleteById(homeWork
														.getHomeworkId());
										if (i != -1) {
											new AnswerDao().deleteData(homeWork.getHomeworkId());
										}
									} else {
										// Only submitCount, rightRate, status and statusName are
										// refreshed. Other columns of the stored row, such as
										// refreshTime or timeDuration, keep their local values.
										UpdateBuilder<HomeWork, Long> updateBuilder = studentHomeWorkDao
												.updateBuilder();
										updateBuilder
												.where()
												.eq("homeworkId",
														homeWork.getHomeworkId());
										updateBuilder.updateColumnValue(
												"submitCount",
												homeWork.getSubmitCount());
										updateBuilder.updateColumnValue(
												"rightRate",
												homeWork.getRightRate());
										updateBuilder.updateColumnValue(
												"status", homeWork.getStatus());
										updateBuilder.updateColumnValue(
												"statusName",
												homeWork.getStatusName());
										updateBuilder.update();
									}
								} else {
									// A deletion for a row that is not stored is ignored, and any
									// other new item is inserted whole.
									if (!homeWork.isDelete()) {
										studentHomeWorkDao.create(homeWork);
									}
								}
							}
							return null;
						}
					});
		} catch (SQLException e) {
			MobclickAgent.reportError(App.getInstance(),e);
			return false;
		}
		return true;
	}

	/**
	 * Pages by ten, newest publishedTime first: page 0 gives rows 1 to 10, and page 2 uses offset
	 * 20 and gives rows 21 to 30. On a query error it returns an empty list rather than null.
	 */
	public List<HomeWork> getHomeWorkList(long classId, long page) {
		List<HomeWork> list = null;
		try {
			QueryBuilder<HomeWork, Long> homeStatusBuilder = studentHomeWorkDao
					.queryBuilder();
			homeStatusBuilder.where().eq("classId", classId);
			homeStatusBuilder.orderBy("publishedTime", false);
			// 每页 10 条
			homeStatusBuilder.limit(10L).offset(
					page * 10L);
			list = homeStatusBuilder.query();
			if (list != null) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return new ArrayList<HomeWork>();
	}

	/**
	 * Uses the same class filter as getHomeWorkList but with no paging or ordering, and returns an
	 * empty list on failure.
	 */
	public List<HomeWork> getAllHomeWorkList(long classId) {
		QueryBuilder<HomeWork, Long> homeStatusBuilder = studentHomeWorkDao
				.queryBuilder();
		List<HomeWork> list = null;
		try {
			homeStatusBuilder.where().eq("classId", classId);
			list = homeStatusBuilder.query();
			if (list != null) {
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return new ArrayList<HomeWork>();
	}

	/**
	 * Returns the number of rows the update changed, which is 0 when no row has this id, or -1
	 * when the update throws.
	 */
	public Integer updateTimeStamp(Long homeworkId, String timeStamp) {
		Integer i = -1;
		try {
			UpdateBuilder<HomeWork, Long> studentHomeWorkDaoUpdateBuilder = studentHomeWorkDao
					.updateBuilder();
			studentHomeWorkDaoUpdateBuilder.where().eq("homeworkId", homeworkId.longValue());
			studentHomeWorkDaoUpdateBuilder.updateColumnValue("refreshTime",
					timeStamp);
			i = studentHomeWorkDaoUpdateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}

		return i;

	}

	/**
	 * Reads refreshTime from the first row that matches the id, and returns an empty string when
	 * none matches or the query fails.
	 */
	public String getRefreshTime(Long homeworkId) {
		String refreshTime = "";
		try {
			QueryBuilder<HomeWork, Long> studentHomeWorksBuilder = studentHomeWorkDao
					.queryBuilder();
			studentHomeWorksBuilder.where().eq("homeworkId", homeworkId.longValue());
			List<HomeWork> list = studentHomeWorksBuilder.query();
			if (list != null && list.size() > 0) {
				refreshTime = list.get(0).getRefreshTime();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return refreshTime;
	}

	/**
	 * The result follows updateTimeStamp: the number of rows changed, or -1 on error.
	 */
	public int setTimeDuration(Long homeworkId, long timeDuration) {
		int i = -1;
		try {
			UpdateBuilder<HomeWork, Long> studentHomeWorkDaoUpdateBuilder = studentHomeWorkDao
					.updateBuilder();
			studentHomeWorkDaoUpdateBuilder.where().eq("homeworkId", homeworkId);
			studentHomeWorkDaoUpdateBuilder.updateColumnValue("timeDuration",
					timeDuration);
			i = studentHomeWorkDaoUpdateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return i;
	}

	/**
	 * Returns 0 when no row matches or the query fails, so a stored duration of 0 and a missing
	 * row look alike to the caller.
	 */
	public long getTimeDuration(Long homeworkId) {
		long timeDuration = 0;
		try {
			QueryBuilder<HomeWork, Long> studentHomeWorksBuilder = studentHomeWorkDao
					.queryBuilder();
			studentHomeWorksBuilder.where().eq("homeworkId", homeworkId.longValue());
			List<HomeWork> list = studentHomeWorksBuilder.query();
			if (list != null && list.size() > 0) {
				Log.e("timeDuration", list.get(0).getTimeDuration() + "");
				timeDuration = list.get(0).getTimeDuration();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
		}
		return timeDuration;
	}
	/**
	 * 根据班级删除数据
	 * 
	 * @param classId
	 */
	public boolean deleteData(long classId) {
		// Removes every homework of the class in one statement and returns false only when that
		// throws. Answer rows are left alone here, unlike the per-item deletion in addHomeWorks.
		DeleteBuilder<HomeWork, Long> deleteBuilder = studentHomeWorkDao
				.deleteBuilder();
		try {
			deleteBuilder.where().eq("classId", classId);
			studentHomeWorkDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(),e);
			return false;
		}
		return true;
	}
}
