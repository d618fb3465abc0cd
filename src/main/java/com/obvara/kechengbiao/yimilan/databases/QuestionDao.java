/*
 * Stores Question rows and converts their attachment lists to and from text columns around each
 * write and read. add, update and addOrUpdateQuestions encode non-empty attachment and
 * parse-attachment lists with StringUtils.attachments2string before ORMLite saves the row. The
 * read methods decode those two strings with string2attachments after querying, so callers get
 * filled lists. addAnswerParse skips this and touches only the parse and rightAnswer columns. SQL
 * failures are caught inside each method and show up only as a false or null result, or not at all
 * for add.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.ErrorQuestionInfo;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionAnswer;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class QuestionDao implements Serializable{
	private String tag = getClass().getSimpleName();
	private Dao<Question, Long> questionsDao;
	private DatabaseHelper helper;
	/**
	 * If the Dao lookup fails, the exception is only printed and questionsDao stays null.
	 */
	public QuestionDao() {
		try {
			helper = DatabaseHelper.getHelper();
			questionsDao = helper.getDao(Question.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * create inserts a new row, so an id that already exists fails, and the exception is only
	 * printed.
	 */
	public void add(Question question){
		
		try {
			List<Attachment> mList = question
					.getAttachmentList();
			if(mList != null && mList.size() >0){
				// A null or empty list leaves the attachments field as the caller set it, so an
				// older encoded string is not cleared.
				question.setAttachments(StringUtils.attachments2string(mList));
			}
			
			List<Attachment> mList2 = question
					.getParseAttachmentList();
			if(mList2 != null && mList2.size() >0){
				question.setParseAttachmentStr(StringUtils.attachments2string(mList2));
			}
			questionsDao.create(question);
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Queries by id through a query builder instead of queryForId. Every matched row is decoded,
	 * but only the first is returned; null comes back when nothing matches or the query fails.
	 */
	public Question queryQuestion(Long id){
		Question question = null;
		try {
			List<Question> list =  questionsDao.queryBuilder().where().eq("id", id).query();
			if(list != null && list.size() != 0){
				for(Question q:list){
					if(StringUtils.isNotBlank(q.getAttachments())){
						q.setAttachmentList(StringUtils.string2attachments(q.getAttachments()));	
					}
					
					
					if(StringUtils.isNotBlank(q.getParseAttachmentStr())){
						q.setParseAttachmentList(StringUtils.string2attachments(q.getParseAttachmentStr()));
					}
				}
				question = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return question;
	}
	
	 /**
	  * Unlike add and update, this also encodes getAnswerAttachments into the myAttachemtns
	  * column. All questions are upserted in one transaction, so a single SQLException rolls back
	  * the batch and returns false.
	  */
	 public boolean addOrUpdateQuestions(final List<Question> questions) {
	        boolean flag = false;
	        try {
	            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
	                @Override
	                public Object call() throws Exception {
	                    for (Question question : questions) {
	                    	List<Attachment> mList = question
	        						.getAttachmentList();
	        				if(mList != null && mList.size() >0){
	        					question.setAttachments(StringUtils.attachments2string(mList));
	        				}
	        				
	        				List<Attachment> mList1 = question
	        						.getAnswerAttachments();
	        				if(mList1 != null && mList1.size() >0){
	        					question.setMyAttachemtns(StringUtils.attachments2string(mList1));
	        				}
	        				
	        				List<Attachment> mList2 = question
	        						.getParseAttachmentList();
	        				if(mList2 != null && mList2.size() >0){
	        					question.setParseAttachmentStr(StringUtils.attachments2string(mList2));
	        				}
	                        questionsDao.createOrUpdate(question);
	                    }
	                    return null;
	                }
	            });
	            flag = true;
	        } catch (SQLException e) {
	        }
	        return flag;
	    }
	 
	 /**
	  * Encodes the same two lists as add, with the same rule that empty lists leave the stored
	  * string alone. The affected-row count is ignored, so true means the statement ran, not that
	  * a row with this id existed.
	  */
	 public boolean update(Question question){
			boolean flag = false;
			try {
				List<Attachment> mList = question
						.getAttachmentList();
				if(mList != null && mList.size() >0){
					question.setAttachments(StringUtils.attachments2string(mList));
				}
				
				List<Attachment> mList2 = question
						.getParseAttachmentList();
				if(mList2 != null && mList2.size() >0){
					question.setParseAttachmentStr(StringUtils.attachments2string(mList2));
				}
				
				// update writes every column of the row, including the encoded
				// attachment strings above.
				questionsDao.update(question);
				flag = true;
			} catch (SQLException e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}
	 
	 
	    /**
	     * Finds the question an Answer points to through getQuestionId. Returns the first decoded
	     * match, or null when none matches or the query fails.
	     */
	    public Question getQbyA (Answer answer) {
	    	try {
	            QueryBuilder<Question, Long> qb = questionsDao.queryBuilder();
	            qb.where().eq("id", answer.getQuestionId());
				List<Question> questions = qb.query();
				for(Question q:questions){
					if(StringUtils.isNotBlank(q.getAttachments())){
						q.setAttachmentList(StringUtils.string2attachments(q.getAttachments()));	
					}
					
					
					if(StringUtils.isNotBlank(q.getParseAttachmentStr())){
						q.setParseAttachmentList(StringUtils.string2attachments(q.getParseAttachmentStr()));
					}
				}
	            if (questions != null && questions.size() > 0) {
	                return questions.get(0);
	            }
	        } catch (SQLException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
	    /**
	     * Runs one query per answer and appends the matches in answer order, so two answers to the
	     * same question return it twice. After each query the decoding loop walks the whole list
	     * built so far, so earlier questions are decoded again from their stored strings. A
	     * failure discards any partial results and returns null.
	     */
	    public List<Question> getQuestionsByAnswer (List<Answer> answers) {
	        List<Question> questions = new ArrayList<Question>();
	        try {
	            for (Answer answer : answers) {
	                QueryBuilder<Question, Long> qb = questionsDao.queryBuilder();
	                qb.where().eq("id", answer.getQuestionId());
					questions.addAll(qb.query());
					
	                for(Question q : questions){
						if(StringUtils.isNotBlank(q.getAttachments())){
							q.setAttachmentList(StringUtils.string2attachments(q.getAttachments()));	
						}
						
						
						if(StringUtils.isNotBlank(q.getParseAttachmentStr())){
							q.setParseAttachmentList(StringUtils.string2attachments(q.getParseAttachmentStr()));
						}
	                }
	            }
	        } catch (SQLException e) {
	            e.printStackTrace();
	            questions = null;
	        }
	        return questions;
	    }
	    
	    /**
	     * A single IN query. Result order follows the database, not the order of ls, and ids with
	     * no row are simply missing. On failure the error is printed and logged under tag, and
	     * null is returned.
	     */
	    public List<Question> getQuestionsByIds (List<Long> ls) {
			List<Question> questions = null;
			try {
				QueryBuilder<Question, Long> qb = questionsDao.queryBuilder();
	            qb.where().in("id", ls);
	            questions = qb.query();
	            
	            for(Question q : questions){
	            	if(StringUtils.isNotBlank(q.getAttachments())){
						q.setAttachmentList(StringUtils.string2attachments(q.getAttachments()));	
					}
					
	            	if(StringUtils.isNotBlank(q.getParseAttachmentStr())){
						q.setParseAttachmentList(StringUtils.string2attachments(q.getParseAttachmentStr()));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.e(tag, e.getMessage());
				questions = null;
			}
			return questions;
		}
	    
	    /**
	     * Writes only the parse and rightAnswer columns for each QuestionAnswer id and leaves
	     * attachments and all other columns as they were. An id with no row updates nothing. All
	     * updates share one transaction and roll back together on an SQLException.
	     */
	    public boolean addAnswerParse(final List<QuestionAnswer> mList) {
	        boolean flag = false;
	        try {
	                TransactionManager.callInTransaction(
	                        helper.getConnectionSource(),
	                        new Callable<Object>() {
	                            public Object call() throws Exception {
	                                for (QuestionAnswer q : mList) {
	                                	// A new UpdateBuilder for each item keeps that item's
	                                	// where clause and column values separate from the others.
	                                	UpdateBuilder<Question, Long> qb = questionsDao.updateBuilder();
			                            qb.where().eq("id", q.getId());
			                            qb.updateColumnValue("parse", q.getParse());
			                            qb.updateColumnValue("rightAnswer", q.getRightAnswer());
			                            qb.update();
	                                }
	                                return null;
	                            }
	                        });
	                flag = true;
	            
	        } catch (SQLException e) {
	            flag = false;
	            e.printStackTrace();
	        }
	        return flag;
	    }
	    
	    /**
	     * Primary-key lookup. queryForId gives null for an unknown id, and the null checks stop
	     * decoding from running on it.
	     */
	    public Question getById(Long id){
	    	Question question =  null;
	    	try {
	    	question = questionsDao.queryForId(id);
	    	if(question != null && StringUtils.isNotBlank(question.getAttachments())){
				question.setAttachmentList(StringUtils.string2attachments(question.getAttachments()));	
			}
	    	
	    	if(question != null &&StringUtils.isNotBlank(question.getParseAttachmentStr())){
				question.setParseAttachmentList(StringUtils.string2attachments(question.getParseAttachmentStr()));
			}
	    	} catch (SQLException e) {
	            e.printStackTrace();
	            question = null;
	        }
	    	return question;
	    }
	    
	    /**
	     * Uses the same per-id query as getQuestionsByAnswer but decodes once, after all queries
	     * have run. Returns null instead of a partial list if any query fails.
	     */
	    public ArrayList<Question> getQuestionsByError(List<ErrorQuestionInfo> mErrors){
	    	ArrayList<Question> mQuestion = new ArrayList<Question>();
	    	
	    	try {
            for (ErrorQuestionInfo e : mErrors) {
                QueryBuilder<Question, Long> qb = questionsDao.queryBuilder();
                qb.where().eq("id", e.getQuestionId());
                mQuestion.addAll(qb.query());
            }
            
            for(Question q : mQuestion){
				if(StringUtils.isNotBlank(q.getAttachments())){
					q.setAttachmentList(StringUtils.string2attachments(q.getAttachments()));	
				}
				
				
				if(StringUtils.isNotBlank(q.getParseAttachmentStr())){
					q.setParseAttachmentList(StringUtils.string2attachments(q.getParseAttachmentStr()));
				}
            }
        } catch (SQLException e) {
            e.printStackTrace();
            mQuestion = null;
        }
        return mQuestion;
	    	
	    }
}
