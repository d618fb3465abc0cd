/*
 * Wraps the table of ArtificialQuestion records with add, delete, clear and list operations. Every
 * SQLException is printed and swallowed, so the void writers give their callers no sign of
 * failure.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;

import java.sql.SQLException;
import java.util.List;

/**
 *人工批改记录
 */
public class ArtificialQuestionDao {
    private String tag = this.getClass().getSimpleName();

    private Dao<ArtificialQuestion, Integer> artificialquestiondao;

    private DatabaseHelper helper;

    /**
     * If getDao throws, the trace is printed and the dao field stays null.
     */
    public ArtificialQuestionDao() {
        try {
            helper = DatabaseHelper.getHelper();
            artificialquestiondao = helper.getDao(ArtificialQuestion.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加
     */
    public void add(ArtificialQuestion item) {
        // createOrUpdate replaces an existing record with the same id instead of inserting a
        // second one.
        try {
            artificialquestiondao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    public void delte(ArtificialQuestion item) {
        try {
            artificialquestiondao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空
     */
    public void clear() {
        try {
            // Removes all rows with raw SQL against tbl_teacher_artificialquestion, so that name
            // must match the table the entity maps to.
            artificialquestiondao.executeRaw(" delete from tbl_teacher_artificialquestion ");
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取列表
     *
     * @return
     */
    public List<ArtificialQuestion> getList() {
        // Null when the query fails, otherwise every stored record.
        List<ArtificialQuestion> list = null;
        try {
            list = artificialquestiondao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
}
