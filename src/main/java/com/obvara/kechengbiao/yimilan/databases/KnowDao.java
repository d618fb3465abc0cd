/*
 * Keeps knowledge-point records grouped by a section-subject code. deleteKnows removes whole
 * groups and saveAllKnows writes them by upsert. updateKnows and updateQuestionCount rewrite
 * chosen columns of rows found by id, and getKnows reads a group in display order. Each write
 * method returns true only when its batch completed, and most of them drop the exception without
 * logging it.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.entity.Know;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class KnowDao {

	private DatabaseHelper helper;
	private Dao<Know, Long> knowDao;
	private String tag = getClass().getSimpleName();
	/**
	 * If getDao throws, knowDao stays null.
	 */
	public KnowDao() {
		try {
			helper = DatabaseHelper.getHelper();
			knowDao = helper.getDao(Know.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除知识点数据
	 * 
	 * @param sectionSubject
	 * @return
	 */
	public boolean deleteKnows(final String sectionSubject) {
		boolean b = false;
		try {
			// The delete runs inside a transaction; a failure gives false and is not printed.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							DeleteBuilder<Know, Long> deleteBuilder = knowDao
									.deleteBuilder();
							deleteBuilder.where().eq("sectionSubject",
									sectionSubject);
							deleteBuilder.delete();
							return null;
						}
					});
			b = true;
		} catch (SQLException e) {
		}
		return b;
	}

	/**
	 * 保存知识点数据
	 * 
	 * @param mKnow
	 * @return
	 */
	public boolean saveAllKnows(final List<Know> mKnow) {
		boolean b = false;
		try {
			// Upserts each item, so an item whose id is already stored replaces that row. All
			// items commit together or none do.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							for (Know know : mKnow) {
								knowDao.createOrUpdate(know);
							}
							return null;
						}
					});
			b = true;
		} catch (SQLException e) {
		}
		return b;
	}

	/**
	 * 批量更新以下字段 currentValue,preValue,levels,levelName
	 * 
	 * @param knows
	 * @return
	 */
	public boolean updateKnows(final List<Know> knows) {
		boolean b = false;
		try {
			// Uses callBatchTasks rather than a transaction. Any Exception, not only SQLException,
			// is printed and gives false.
			knowDao.callBatchTasks(new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					for (Know know : knows) {
						UpdateBuilder<Know, Long> updateBuilder = knowDao
								.updateBuilder();
						// Each know is matched by id and has four columns rewritten; an id with no
						// stored row changes nothing.
						updateBuilder.where().eq("id", know.getId());
						updateBuilder.updateColumnValue("currentValue",
								know.getCurrentValue());
						updateBuilder.updateColumnValue("preValue",
								know.getPreValue());
						updateBuilder.updateColumnValue("levels",
								know.getLevels());
						updateBuilder.updateColumnValue("levelName",
								know.getLevelName());
						updateBuilder.update();
					}
					return null;
				}
			});
			b = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 批量更新试题数
	 * @param list
	 * @param isOk 0：更新 questionCountError，其他：更新 questionCountOk
	 * @return
	 */
	public boolean updateQuestionCount(final List<Know> list, final int isOk) {
		boolean b = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							for (Know know : list) {
								UpdateBuilder<Know, Long> updateBuilder = knowDao
										.updateBuilder();
								updateBuilder.where().eq("id", know.getId());
								// Only an isOk of 0 takes this branch: 1, 2 and -1 all update
								// questionCountOk instead, so one call never changes both counts.
								if (isOk == 0) {
									updateBuilder.updateColumnValue(
											"questionCountError",
											know.getQuestionCountError());
								} else {
									updateBuilder.updateColumnValue(
											"questionCountOk",
											know.getQuestionCountOk());
								}
								updateBuilder.update();
							}
							return null;
						}
					});
			b = true;
		} catch (SQLException e) {
		}
		return b;
	}

	/**
	 * 获取知识点状态列表
	 */
	public List<Know> getKnows(String code) {
		List<Know> list = null;
		try {
			// Orders by orderNo, with id breaking ties. Returns null, not an empty list, when the
			// query throws.
			QueryBuilder<Know, Long> builder = knowDao.queryBuilder();
			builder.where().eq("sectionSubject", code);
			builder.orderBy("orderNo", true);
			builder.orderBy("id", true);
			list = builder.query();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
