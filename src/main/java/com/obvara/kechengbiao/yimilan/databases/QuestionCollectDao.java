/*
 * Keeps the local table of QuestionCollect entries: single inserts and updates, a batch sync in
 * one transaction, and a full read. Each method catches SQLException itself. Callers see a failure
 * only as addList's false result or getList's null.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class QuestionCollectDao {
	private String tag = getClass().getSimpleName();
	private Dao<QuestionCollect, Integer> questionCollectDao;
	private DatabaseHelper helper;
	public QuestionCollectDao() {
		try {
			helper = DatabaseHelper.getHelper();
			questionCollectDao = helper.getDao(QuestionCollect.class);
		} catch (SQLException e) {
			e.printStackTrace();

		}
	}
	public void add(QuestionCollect t) {
		try {
			questionCollectDao.create(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	public void getStorage() {
		
	}
	public void update(QuestionCollect t){
		try {
			questionCollectDao.update(t);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entries flagged deleted are removed by their id and the rest are upserted, so a list that
	 * carries deletions can be mirrored locally. Any SQLException rolls back every change in the
	 * batch and returns false.
	 */
	public boolean addList(final List<QuestionCollect> lsData) {
		boolean flag = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),new Callable<Object>() {
						public Object call() throws Exception {
							for (QuestionCollect t : lsData) {
								if(t.isDeleted()){
									questionCollectDao.delete(t);
								}else{
									questionCollectDao.createOrUpdate(t);
								}
							}
							
							return true;
						}
					});
			flag = true;
		} catch (SQLException e) {
			flag = false;
		}
		return flag;
	}
	
	public List<QuestionCollect> getList(){
		List<QuestionCollect> lsData = null;
		try {
			// Null only on failure; an empty table gives an empty list.
			lsData = questionCollectDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lsData;
	}
}
