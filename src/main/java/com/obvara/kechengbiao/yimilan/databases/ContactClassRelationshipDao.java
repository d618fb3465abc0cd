/*
 * Records which users belong to which class as ContactClassRelationship rows keyed by classId.
 * addRelationshipDao rebuilds a class's rows inside a transaction and getRelationship reads them
 * back. deleteRelationship lets its SQLException propagate, so a failure inside the transaction
 * rolls the whole rebuild back.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ContactClassRelationship;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactClassRelationshipDao {
	private String tag = this.getClass().getSimpleName();
	
	private Dao<ContactClassRelationship, Integer> cotactClassRelationshipDao ; 
    private DatabaseHelper helper;
    
    /**
     * A getDao failure is printed and leaves the dao field null.
     */
    public ContactClassRelationshipDao() {
        try {
            helper = DatabaseHelper.getHelper();
            cotactClassRelationshipDao = helper.getDao(ContactClassRelationship.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加联系人对应班级
     * @param classId
     * @param mList
     * @param teacherId
     */
    public boolean addRelationshipDao(final long classId,final List<Contact> mList,final String teacherId) {
        // Deletes the class's existing rows first, then adds the teacher's own row followed by one
        // row per contact, so the teacher is listed even when mList is empty. Any failure rolls
        // back to the previous set and returns false.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                	deleteRelationship(classId);
                	ContactClassRelationship crs = new ContactClassRelationship(teacherId, classId);
                	cotactClassRelationshipDao.create(crs);
                	
                    for (Contact s: mList){
                    	ContactClassRelationship rs = new ContactClassRelationship(s.getUserId(), classId);
                    	cotactClassRelationshipDao.create(rs);
                    }
                    
                    return null;
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
        return true;
	}
    
    /**
     * 删除对应关系
     * @param classId
     * @throws java.sql.SQLException
     */
    public void deleteRelationship(long classId) throws SQLException{
    	// Removes every row for the class, whoever the user; the SQLException is thrown to the
    	// caller rather than caught.
    	DeleteBuilder<ContactClassRelationship,Integer> builders = cotactClassRelationshipDao.deleteBuilder();
    	builders.where().eq("classId", classId);
    	builders.delete();
    }
    
    /**
     * 获取对应关联
     */
    public List<ContactClassRelationship> getRelationship(long classId){
    	// Null when the query fails, an empty list when the class has no rows.
    	List<ContactClassRelationship> list = null;
		try {
			list = cotactClassRelationshipDao.queryBuilder().where().eq("classId", classId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
    }

}
