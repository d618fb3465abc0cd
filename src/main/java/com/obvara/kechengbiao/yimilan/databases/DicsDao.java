/*
 * Stores dictionary entries (EnumItem, keyed by a string id) in a database opened through
 * DatabaseHelperNoUser instead of the per-user DatabaseHelper. Entries are grouped by their code
 * column, such as "subjects", "grades" or "paperType", and each query filters by code together
 * with name, sectionId or codeValue. updateDataBaseInfo writes every list of a UserBaseInfo in one
 * transaction through addEnumItem, which deletes entries flagged deleted and upserts the rest.
 * Most methods catch and print SQLException, then return an empty list or null; updateDataBaseInfo
 * returns false instead.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.UserBaseInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class DicsDao {
  /**
   * Remains null if the constructor catches an exception, in which case every later call on it
   * throws NullPointerException.
   */
  private Dao<EnumItem, String> dicsDaoOpe;
  /**
   * Kept for its connection source, which the transaction in updateDataBaseInfo needs.
   */
  private DatabaseHelperNoUser helper;

  public DicsDao() {
    try {
      helper = DatabaseHelperNoUser.getHelper(App.getInstance());
      dicsDaoOpe = helper.getDicsDao(EnumItem.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 添加
   * 
   * @param item
   */
  public void add(EnumItem item) {
    try {
      dicsDaoOpe.createOrUpdate(item);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * 删除
   * 
   * @param item
   */
  public void delete(EnumItem item) {
    try {
      // Only the id of item is used; its other fields are ignored.
      dicsDaoOpe.deleteById(item.getId());
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public List<EnumItem> query(String code) {
    List<EnumItem> en = new ArrayList<EnumItem>();
    try {
      // On an SQL error, the empty list created above is returned instead of null.
      en = dicsDaoOpe.queryBuilder().where().eq("code", code).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return en;
  }

  public EnumItem queryById(String Id) {
    try {
      List<EnumItem> en = new ArrayList<EnumItem>();
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("id", Id);
      // queryForFieldValuesArgs binds each value as a SelectArg. The first match is returned, or
      // null when nothing matches.
      en = dicsDaoOpe.queryForFieldValuesArgs(fieldValues);
      if (en != null && en.size() > 0)
        return en.get(0);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public List<EnumItem> query2(String code, String sectionId) {
    List<EnumItem> en = new ArrayList<EnumItem>();
    try {
      Map<String, Object> fieldValues = new HashMap<String, Object>();
      fieldValues.put("code", code);
      fieldValues.put("sectionId", sectionId);
      // Unlike queryById, this call does not wrap the values in SelectArg. A row must match both
      // code and sectionId.
      en = dicsDaoOpe.queryForFieldValues(fieldValues);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return en;
  }

  public List<EnumItem> query3(String code, String name) {
    // Returns null, not an empty list, on an SQL error, so callers must check for it.
    List<EnumItem> qList = null;
    try {
      QueryBuilder<EnumItem, String> queryBuilder = dicsDaoOpe.queryBuilder();
      Where<EnumItem, String> where = queryBuilder.where();
      where.eq("code", code).and().eq("name", name);
      qList = queryBuilder.query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return qList;
  }

  /**
   * Each item is copied into a new EnumItem whose code is forced to the given group, leaving the
   * caller's list unchanged. Example: an item flagged deleted with id "7" is removed by id, and
   * any other item is inserted or updated. SQLException is passed on to the caller, so inside a
   * transaction a failure rolls back the whole update.
   */
  public void addEnumItem(String code, List<EnumItem> queryList) throws SQLException {
    for (int i = 0; i < queryList.size(); i++) {
      EnumItem item = queryList.get(i);
      EnumItem us = new EnumItem();
      us.setId(item.getId());
      us.setName(item.getName());
      us.setCode(code);
      us.setIsDeleted(item.isDeleted());
      us.setCodeValue(item.getCodeValue());
      us.setSectionId(item.getSectionId());
      if (us.isDeleted()) {
        dicsDaoOpe.deleteById(us.getId());
      } else {
        dicsDaoOpe.createOrUpdate(us);
      }
    }
  }

  /**
   * 更新字典表
   */
  public boolean updateDataBaseInfo(final UserBaseInfo userBaseInfo) {

    boolean result = true;
    try {
      // callInTransaction commits only if call returns normally. Any exception rolls back every
      // list written so far, and a non-SQL exception is rethrown wrapped as SQLException, so it
      // also ends with result set to false.
      TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
        @Override
        public Object call() throws Exception {
          // For subjects, deleted entries are removed here with delete(item), which matches on the
          // item's id, and only the remaining entries are passed to addEnumItem.
          List<EnumItem> queryList = userBaseInfo.getSubjects();
          if (queryList != null && queryList.size() > 0) {
            List<EnumItem> subjects = new ArrayList<EnumItem>();
            for (int i = 0; i < queryList.size(); i++) {
              if (!queryList.get(i).isDeleted()) {
                subjects.add(queryList.get(i));
              } else {
                dicsDaoOpe.delete(queryList.get(i));
              }

            }
            addEnumItem("subjects", subjects);
          }
          // The other lists are passed whole because addEnumItem handles their deleted flags. A
          // null or empty list is skipped, leaving that group's stored entries untouched.
          queryList = userBaseInfo.getSections();
          if (queryList != null && queryList.size() > 0) {
            addEnumItem("sections", queryList);
          }
          queryList = userBaseInfo.getGrades();
          if (queryList != null && queryList.size() > 0) {
            addEnumItem("grades", queryList);
          }
          queryList = userBaseInfo.getErrorTypes();
          if (queryList != null && queryList.size() > 0) {
            addEnumItem("errorTypes", queryList);
          }
          queryList = userBaseInfo.getRegions();
          if (queryList != null && queryList.size() > 0) {
            addEnumItem("regions", queryList);
          }

          queryList = userBaseInfo.getPaperType();
          if (queryList != null && queryList.size() > 0) {
            addEnumItem("paperType", queryList);
          }

          return null;
        }
      });
    } catch (SQLException e1) {
      e1.printStackTrace();
      result = false;
    }
    return result;

  }

  /**
   * Matches on sectionId only, across every code group.
   */
  public List<EnumItem> getSectionId(String id) {
    List<EnumItem> qList = null;
    try {
      QueryBuilder<EnumItem, String> queryBuilder = dicsDaoOpe.queryBuilder();
      Where<EnumItem, String> where = queryBuilder.where();
      where.eq("sectionId", id);
      qList = queryBuilder.query();
    } catch (SQLException e2) {
      e2.printStackTrace();
    }
    return qList;
  }

  /**
   * The parameter is compared with the codeValue column of "subjects" entries, not with the code
   * column.
   */
  public List<EnumItem> getSubjectName(String code) {
    List<EnumItem> qList = null;
    try {
      QueryBuilder<EnumItem, String> queryBuilder = dicsDaoOpe.queryBuilder();
      Where<EnumItem, String> where = queryBuilder.where();
      where.eq("code", "subjects").and().eq("codeValue", code);
      qList = queryBuilder.query();
    } catch (SQLException e2) {
      e2.printStackTrace();
    }
    return qList;
  }

  public List<EnumItem> queryPaperType(String sectionId) {
    List<EnumItem> qList = null;
    try {
      QueryBuilder<EnumItem, String> queryBuilder = dicsDaoOpe.queryBuilder();
      Where<EnumItem, String> where = queryBuilder.where();
      where.eq("code", "paperType").and().eq("sectionId", sectionId);
      qList = queryBuilder.query();
    } catch (SQLException e2) {
      e2.printStackTrace();
    }
    return qList;
  }

}
