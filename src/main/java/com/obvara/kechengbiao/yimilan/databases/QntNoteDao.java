/*
 * Saves attachments as QntNote rows keyed by the attachment id and tagged with a knowId. It reads
 * back the rows for one knowId that are not marked deleted. saveNotes fills the knowId and
 * isDeleted columns that getQntNotesByKnowId filters on.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.QntNote;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class QntNoteDao {
	private String tag = getClass().getSimpleName();
	 private Dao<QntNote,Long> qntNoteDao;
	    private DatabaseHelper helper;
	    public QntNoteDao() {
	        try {
	            helper = DatabaseHelper.getHelper();
	            qntNoteDao = helper.getDao(QntNote.class);
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
	    }
	    
	    
	/**
	 * A null or empty list returns false without touching the database. Otherwise each attachment
	 * is upserted by its id, so saving it again overwrites the row instead of adding one. An
	 * SQLException rolls back the whole batch and returns false.
	 */
	public boolean saveNotes(final long knowId,final List<Attachment> data) {
		boolean flag = false;
		if (data!=null && data.size()>0) {
			try {
				TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						for (Attachment a : data) {
							QntNote qntNote = new QntNote();
							qntNote.setKnowId(knowId);
							qntNote.setId(a.getId());
							qntNote.setIsDeleted(a.isDeleted());
							qntNote.setThumbnailUrl(a.getThumbnailUrl());
							qntNote.setUrl(a.getUrl());
							qntNoteDao.createOrUpdate(qntNote);
						}
						return null;
					}
				});
				flag = true;
			} catch (SQLException e) {
			}
		}
		return flag;
	}
	
	
	public  List<QntNote> getQntNotesByKnowId(long knowId) {
		List<QntNote> lList=null;
		try {
			QueryBuilder<QntNote, Long> qb = qntNoteDao.queryBuilder();
			// Deleted notes stay stored, because saveNotes copies the flag, but this filter leaves
			// them out.
			qb.where().eq("knowId", knowId).and().eq("isDeleted", false);
			lList = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Null only when the query throws; a knowId with no rows gives an empty list.
		return lList;
	}
	
}
