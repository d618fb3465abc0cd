/*
 * Persists Chapter rows through the shared DatabaseHelper. addBookChapter replaces a book's
 * chapters wholesale and saveAllChapters upserts a list. upDataChapters writes just the progress
 * and level columns of chapters already stored, matched by id, and getChapterList reads a book's
 * chapters back. The bulk writers report failure by returning false.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.obvara.kechengbiao.yimilan.entity.Chapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ChapterDao {

    private String tag = this.getClass().getSimpleName();

    private Dao<Chapter, Integer> chapterDao;
    private DatabaseHelper helper;

    public ChapterDao() {
        try {
            helper = DatabaseHelper.getHelper();
            chapterDao = helper.getDao(Chapter.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain create, so a chapter whose id already exists fails; the error is only printed.
     */
    public void add(Chapter chapter) {
        try {
            chapterDao.create(chapter);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * 用返回的章节覆盖数据库
     *
     * @param lsData
     */
    public boolean addBookChapter(final Long bookId, final List<Chapter> lsData) {
        // In one transaction, deletes every chapter with this bookid, then inserts each given
        // chapter after stamping it with bookId. If any insert throws, the delete rolls back and
        // the old chapters remain; the exception is not printed.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                public Object call() throws Exception {
                    int rown = chapterDao.executeRaw(" delete from tbl_chapter where bookid= " + String.valueOf(bookId));
                    Log.i(tag, " delete chapter " + rown + " by bookid=" + String.valueOf(bookId));
                    for (Chapter item : lsData) {
                        item.setBookId(bookId);
                        chapterDao.create(item);
                    }
                    return true;
                }
            });
        } catch (SQLException e) {
            return false;
        }
        return true;
    }

    /**
     * 根据书本Id获取
     *
     * @param bookId
     * @return
     */
    public List<Chapter> getChapterList(Long bookId) {
        // Starts as an empty list, so a failed query still returns an empty list rather than null.
        List<Chapter> lsData = new ArrayList<Chapter>();
        try {
            Map<String, Object> fieldValues = new HashMap<String, Object>();
            fieldValues.put("bookId", bookId);
            lsData = chapterDao.queryForFieldValuesArgs(fieldValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return lsData;
    }

    /**
     * 更新章节信息
     */
    public boolean upDataChapters(final List<Chapter> chapters) {
        try {
            // Each chapter gets its own update by id that touches only currentValue, preValue,
            // levels and levelName; chapters with no stored row are not created. Any exception,
            // not only SQLException, returns false.
            chapterDao.callBatchTasks(new Callable() {

                @Override
                public Object call() throws Exception {
                    for (Chapter chapter : chapters) {
                        UpdateBuilder<Chapter, Integer> builder = chapterDao
                                .updateBuilder();
                        builder.where().eq("id", chapter.getId());
                        builder.updateColumnValue("currentValue",
                                chapter.getCurrentValue());
                        builder.updateColumnValue("preValue",
                                chapter.getPreValue());
                        builder.updateColumnValue("levels", chapter.getLevels());
                        builder.updateColumnValue("levelName", chapter.getLevelName());
                        builder.update();
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 保存所有的数据
     */
    public boolean saveAllChapters(final List<Chapter> chapters) {
        // createOrUpdate inserts new chapters and replaces stored ones by id within one
        // transaction; unlike addBookChapter, nothing is deleted first.
        try {
            TransactionManager.callInTransaction(helper.getConnectionSource(), new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (Chapter chapter : chapters) {
                        chapterDao.createOrUpdate(chapter);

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

}
