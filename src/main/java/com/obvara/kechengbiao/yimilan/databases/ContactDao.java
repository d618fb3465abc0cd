/*
 * Stores contacts keyed by userId and grouped by roleType. Each of the three add methods first
 * derives the header field from the contact's name with Chinese2SpellUtils, and getContacts relies
 * on it to order results by header and then name. addContactsClearAfter replaces all contacts of
 * one role in a transaction, while addContact and addContacts upsert without deleting.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.common.Chinese2SpellUtils;
import com.obvara.kechengbiao.yimilan.entity.Contact;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 联系人数据库表
 */
public class ContactDao {
	private String tag = this.getClass().getSimpleName();
	
	private Dao<Contact, String> contactDao ; 
    private DatabaseHelper helper;
    
    /**
     * A getDao failure is printed and leaves contactDao null.
     */
    public ContactDao() {
    	try {
            helper = DatabaseHelper.getHelper();
            contactDao = helper.getDao(Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
	}

    /**
     * 添加
     * @param contact
     * @return
     */
	public boolean addContact(Contact contact) {
		// createOrUpdate replaces a stored contact with the same userId; a failure returns false
		// without printing.
		try {
			contact.setHeader(Chinese2SpellUtils.getHeader(contact.getName()));
			contactDao.createOrUpdate(contact);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 删除
	 * @param roleType
	 * @return
	 */
	public boolean delContacts(int roleType) {
		// Deletes every contact of the given role; contacts of other roles are untouched.
		DeleteBuilder<Contact,String> builders = contactDao.deleteBuilder();
		try {
    		builders.where().eq("roleType", roleType);
			builders.delete();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
    /**
     * 清楚数据之后插入数据
     * @param contacts
     * @param roleType
     * @return
     */
    public boolean addContactsClearAfter(final List<Contact> contacts,final int roleType) {
        try {
            // A plain create follows the delete, so two entries with the same userId in contacts,
            // or one matching a stored contact of another role, make create throw. That rolls the
            // delete back, leaving the old rows and returning false.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                	DeleteBuilder<Contact,String> builders = contactDao.deleteBuilder();
            		builders.where().eq("roleType", roleType);
                	builders.delete();
                	
                    for (Contact student : contacts) {
                    	student.setHeader(Chinese2SpellUtils.getHeader(student.getName()));
                        contactDao.create(student);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            return false;
        }
        return true;
    }
    
    /**
     * 添加contact 
     * @param contacts
     * @return
     */
    public boolean addContacts(final List<Contact> contacts) {
        try {
            // Upserts within one transaction; stored contacts absent from the list keep their
            // rows.
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    for (Contact student : contacts) {
                        student.setHeader(Chinese2SpellUtils.getHeader(student.getName()));
                        contactDao.createOrUpdate(student);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * 根据主键获取对应的联系人
     * @param userId 主键对应的userId
     */
    public Contact getContact(String userId){
    	// Null when no contact has this userId or the lookup fails.
    	Contact contact = null;
    	try {
			contact = contactDao.queryForId(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return contact;
    }

    /**
     * 获取对应的联系人列表,根据名字排序/首字母排序
     * @param roleType
     * @return
     */
    public List<Contact> getContacts(int roleType){
        // Sorted ascending by header, with ties broken by name; on failure the exception is
        // swallowed and null is returned.
        List<Contact> students = null;
        try {
            QueryBuilder<Contact,String> builders = contactDao.queryBuilder();
            builders.where().eq("roleType", roleType);
            builders.orderBy("header", true);
            builders.orderBy("name", true);
            students = builders.query();
        } catch (SQLException e) {
        }
        return students;
    }
}
