/*
 * Caches knowledge-point records per section-subject code, using DatabaseHelperNoUser obtained
 * with the application instance rather than DatabaseHelper. saveQNTKnows replaces a whole group,
 * and getKnows reads one group back.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class QNTKnowDao {

	private DatabaseHelperNoUser helper;
	private Dao<QNTKnow, Long> qntKnowDao;

	private String tag = getClass().getSimpleName();

	public QNTKnowDao() {
		try {
			helper = DatabaseHelperNoUser.getHelper(App.getInstance());
			qntKnowDao = helper.getDao(QNTKnow.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inside one transaction, it clears every stored row with the first item's sectionSubject and
	 * then inserts each item, so a failure leaves the old group in place and returns false. Items
	 * are expected to share that code. An empty list has no first item, so nothing is written.
	 */
	public boolean saveQNTKnows(final List<QNTKnow> mKnow) {
		boolean b = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							String sectionSubject = mKnow.get(0)
									.getSectionSubject();
							delete(sectionSubject);
							for (QNTKnow know : mKnow) {
								qntKnowDao.create(know);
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
	 * Throws instead of catching, so a failure aborts the enclosing transaction in saveQNTKnows.
	 */
	private void delete(String sectionSubject) throws SQLException {
		DeleteBuilder<QNTKnow, Long> deleteBuilder = qntKnowDao
				.deleteBuilder();
		deleteBuilder.where().eq("sectionSubject", sectionSubject);
		deleteBuilder.delete();
	}

	/**
	 * Returns null when the query throws; with no orderBy, rows come back in no set order.
	 */
	public List<QNTKnow> getKnows(String code) {
		List<QNTKnow> list = null;
		try {
			QueryBuilder<QNTKnow, Long> builder = qntKnowDao.queryBuilder();
			builder.where().eq("sectionSubject", code);
			list = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
