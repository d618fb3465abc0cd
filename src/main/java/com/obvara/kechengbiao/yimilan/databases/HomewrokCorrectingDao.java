/*
 * Stores teacher correction records for homework questions. Attachments travel as a list on the
 * entity but are kept in a string field. addList turns the list into that string before each
 * upsert, and getListByQuestionNo turns the string back into a list after reading. getPreNo and
 * getNextNo step between question numbers that have records, while update and deletedData change
 * or clear stored records. SQL errors are printed and turned into false, -1 or an empty list.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrecting;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HomewrokCorrectingDao {

	private DatabaseHelper helper;
	private Dao<HomewrokCorrecting, Long> homewrokCorrectingDao;
	private String tag = getClass().getSimpleName();
	public HomewrokCorrectingDao() {
		try {
			helper = DatabaseHelper.getHelper();
			homewrokCorrectingDao = helper.getDao(HomewrokCorrecting.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * All items are written in one transaction. A null list writes nothing and still returns true.
	 */
	public boolean addList(final List<HomewrokCorrecting> homewrokCorrectingList) {
		boolean result = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							if (null != homewrokCorrectingList) {
								for (HomewrokCorrecting item : homewrokCorrectingList) {
									// Fills the attachments string from the attachment list so the
									// string written by createOrUpdate matches the list;
									// getListByQuestionNo reverses this.
									item.setAttachments(StringUtils
											.attachments2string(item
													.getAttachmentList()));
									homewrokCorrectingDao
											.createOrUpdate(item);
								}
							}
							return true;
						}
					});
			result = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<HomewrokCorrecting> getListByQuestionNo(Long homeworkid, int no) {
		List<HomewrokCorrecting> list = null;
		try {
			QueryBuilder<HomewrokCorrecting, Long> queryBuilder = homewrokCorrectingDao
					.queryBuilder();
			// The question number is compared as a long, and rows come back in ascending
			// submitOrder.
			queryBuilder.where().eq("no", (long) no).and()
					.eq("homeworkId", homeworkid.longValue());
			queryBuilder.orderBy("submitOrder", true);
			list = queryBuilder.query();
			if (null != list) {
				// 将字符串的图片链接转化为list
				for (HomewrokCorrecting item : list) {
					item.setAttachmentList(StringUtils.string2attachments(item
							.getAttachments()));
				}
				return list;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return new ArrayList<HomewrokCorrecting>();
	}

	/**
	 * Finds the nearest lower question number that has records: with numbers 1, 3 and 5 stored and
	 * no set to 3, the query yields 1. The raw value is cast to int, and -1 is returned only when
	 * the query throws.
	 */
	public int getPreNo(Long homeworkid, int no) {
		int preNo = -1;
		try {
			String query = "select distinct no from tbl_teacher_homework_correcting where homeworkId="
					+ homeworkid
					+ " and no <"
					+ no
					+ " order by no desc limit 1";
			preNo = (int) homewrokCorrectingDao.queryRawValue(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return preNo;
	}

	/**
	 * Mirrors getPreNo for the nearest higher number: with 1, 3 and 5 stored and no set to 3, the
	 * result is 5.
	 */
	public int getNextNo(Long homeworkid, int no) {
		int nextNo = -1;
		try {
			String query = "select distinct no from tbl_teacher_homework_correcting where homeworkId="
					+ homeworkid
					+ " and no >" + no + " order by no asc limit 1";
			nextNo = (int) homewrokCorrectingDao.queryRawValue(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return nextNo;
	}

	/**
	 * Updates by the item's id and returns true only when at least one row changed; it returns
	 * false when none matched or the update threw.
	 */
	public boolean update(final HomewrokCorrecting item) {
		boolean result = false;
		try {
			int ret = homewrokCorrectingDao.update(item);
			if (ret > 0) {
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Removes all correction records of one homework; errors are only printed.
	 */
	public void deletedData(long homeworkId) {
		DeleteBuilder<HomewrokCorrecting, Long> deleteBuilder = homewrokCorrectingDao
				.deleteBuilder();
		try {
			deleteBuilder.where().eq("homeworkId", homeworkId);
			homewrokCorrectingDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
