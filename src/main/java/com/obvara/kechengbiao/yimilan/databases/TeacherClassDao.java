/*
 * Stores the teacher's ClassInfo records. It offers single inserts, a transactional replace of the
 * table, a full read, deletion by id and a name lookup by IM group id. Failures are printed; only
 * getClassNameByIMid also reports them through MobclickAgent.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TeacherClassDao {
	private String tag = getClass().getSimpleName();
	private Dao<ClassInfo, Integer> teacherclassDao;
	private DatabaseHelper helper;

	public TeacherClassDao() {
		try {
			helper = DatabaseHelper.getHelper();
			teacherclassDao = helper.getDao(ClassInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(ClassInfo classInfo) {
		try {
			teacherclassDao.create(classInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces instead of merging: the raw delete empties tbl_teacherclass, then each item is
	 * inserted with create. Both steps share one transaction, so on an SQLException the old rows
	 * come back and false is returned. An empty list just clears the table.
	 */
	public boolean addClassInfoList(final List<ClassInfo> lsData) {
		boolean flag = false;
		try {
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Object>() {
						public Object call() throws Exception {
							teacherclassDao
									.executeRaw(" delete from tbl_teacherclass ");
							for (ClassInfo classInfo : lsData) {
								teacherclassDao.create(classInfo);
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

	public List<ClassInfo> getClassList() {
		List<ClassInfo> lsData = null;
		try {
			// Null only when the query fails.
			lsData = teacherclassDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lsData;
	}
	/**
	 * Builds and runs a prepared delete on the id column. An id with no row deletes nothing.
	 */
	public void deleteClass(long classId) {
		DeleteBuilder<ClassInfo,Integer> deleteBuilder = teacherclassDao.deleteBuilder(); 
		try {
			deleteBuilder.where().eq("id", classId);
			teacherclassDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}
	/**
	 * Returns the name of the first ClassInfo whose imGroupId matches, or null when none matches
	 * or the query fails.
	 */
	public String getClassNameByIMid(String IMid){
		try {
			QueryBuilder<ClassInfo, Integer> queryBuilder = teacherclassDao.queryBuilder();
			queryBuilder.where().eq("imGroupId", IMid);
			 List<ClassInfo>  classInfoList = queryBuilder.query();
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
