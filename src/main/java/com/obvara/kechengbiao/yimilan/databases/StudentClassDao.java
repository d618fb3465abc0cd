/*
 * Manages the local list of a student's classes. It offers a transactional batch upsert that skips
 * deleted entries, a sorted read, a check for any class with unsubmitted items, deletion by
 * classId or of every row, and a name lookup by IM group id. Every SQLException is printed and
 * reported through MobclickAgent with App.getInstance() as context. Methods then fall back to
 * false, null or an empty list.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StudentClassDao {
	private String tag = getClass().getSimpleName();
	private Dao<StudentClass, Long> studentClassDao;
	private DatabaseHelper helper;

	public StudentClassDao() {
		try {
			helper = DatabaseHelper.getHelper();
			studentClassDao = helper.getDao(StudentClass.class);
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
	}

	/**
	 * Classes flagged deleted are skipped, not removed, so a stored row stays until deleteData or
	 * clearClassInfo removes it. The whole batch runs in one transaction, and any SQLException
	 * returns false.
	 */
	public boolean addClasses(final List<StudentClass> studentClasses) {
		boolean flag = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						public Object call() throws Exception {
							for (StudentClass studentClass : studentClasses) {
								if (!studentClass.getIsDeleted()) {
									studentClassDao
											.createOrUpdate(studentClass);
								}
							}
							return true;
						}
					});
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
		return flag;
	}

	public List<StudentClass> getStudentClassAll() {
		List<StudentClass> classes = null;
		try {
			QueryBuilder<StudentClass, Long> qb = studentClassDao
					.queryBuilder();
			// Highest unsubmitCount comes first, and ties are sorted by name ascending. For
			// example, rows (B,0), (C,3), (A,0) come back as C, A, B.
			qb.orderBy("unsubmitCount", false);
			qb.orderBy("name", true);
			classes = qb.query();
			
			if(classes != null){
				return classes;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
		// Never returns null: a failure, or a null query result, gives a new empty list.
		return new ArrayList<StudentClass>();
	}

	public boolean queryUndo() {
		boolean flag = false;
		try {
			QueryBuilder<StudentClass, Long> qb = studentClassDao
					.queryBuilder();
				// True as soon as any row has an unsubmitCount other than "0".
				qb.where().not().eq("unsubmitCount", "0");
				List<StudentClass> sClasses =qb.query();
				if(sClasses != null && sClasses.size()>0){
					flag = true;
				}
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
		return flag;
	}
	
	public void deleteData(long classId) {
		DeleteBuilder<StudentClass,Long> deleteBuilder = studentClassDao.deleteBuilder(); 
		try {
			deleteBuilder.where().eq("classId", classId);
			studentClassDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		} 
	}
	
	/**
	 * The delete builder has no where clause, so every row in the table is removed.
	 */
	public boolean clearClassInfo() {
		boolean flag = false;
		 try {
			studentClassDao.deleteBuilder().delete();
			flag = true;
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
		 return flag;
	}
	/**
	 * Returns the name of the first class whose imGroupId matches, or null when none matches or
	 * the query fails.
	 */
	public String getClassNameByIMid(String IMid){
		try {
			QueryBuilder<StudentClass, Long> studentClassQueryBuilder = studentClassDao.queryBuilder();
			studentClassQueryBuilder.where().eq("imGroupId", IMid);
			List<StudentClass>  classInfoList = studentClassQueryBuilder.query();
			if(classInfoList==null || classInfoList.size()==0){
				return null;
			}
			return classInfoList.get(0).getName();
		} catch (SQLException e) {
			e.printStackTrace();
			MobclickAgent.reportError(App.getInstance(), e);
		}
		
		return null;
	}
	
}
