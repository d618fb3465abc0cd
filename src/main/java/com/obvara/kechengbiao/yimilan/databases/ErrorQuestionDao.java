/*
 * Writes and reads ErrorQuestionInfo rows in the per-user database obtained from
 * DatabaseHelper.getHelper. addErrorQuestions inserts or updates a whole list inside one
 * transaction, so either every row is stored or none is. getErrorQuestion returns the rows whose
 * knowId matches.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obvara.kechengbiao.yimilan.entity.ErrorQuestionInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ErrorQuestionDao {

	private Dao<ErrorQuestionInfo, String> errorQuestionDao;
	private String tag = getClass().getSimpleName();
	private DatabaseHelper helper;

	public ErrorQuestionDao() {
		try {
			helper = DatabaseHelper.getHelper();

			errorQuestionDao = helper.getDao(ErrorQuestionInfo.class);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}
  
	public boolean addErrorQuestions(final List<ErrorQuestionInfo> mData){
		boolean result=true;
		try {
			 // An empty list commits nothing and returns true. A null list throws inside call,
			 // which is rethrown as SQLException, so the method returns false without printing.
			 TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					for (ErrorQuestionInfo error : mData) {
						errorQuestionDao.createOrUpdate(error);
					}
					return null;
				}
			});
		} catch (SQLException e) {
          result=false;
		}
		return result;
	}
	public List<ErrorQuestionInfo> getErrorQuestion(long knowId){
		
		// Stays null on an SQL error; otherwise the query returns a list, which may be empty.
		List<ErrorQuestionInfo> errorQuestions = null;
		try {
			QueryBuilder<ErrorQuestionInfo, String> queryBuilder = errorQuestionDao
					.queryBuilder();
			Where<ErrorQuestionInfo, String> where =queryBuilder.where();
			where.eq("knowId", knowId);
			errorQuestions = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return errorQuestions;
	}

}
