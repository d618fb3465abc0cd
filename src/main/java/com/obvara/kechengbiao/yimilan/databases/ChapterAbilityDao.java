/*
 * Only obtains the DAO for ChapterAbilitynfo from the shared DatabaseHelper at construction. The
 * class has no query or write methods, and a getDao failure is printed and leaves dao null.
 */
package com.obvara.kechengbiao.yimilan.databases;

import com.j256.ormlite.dao.Dao;
import com.obvara.kechengbiao.yimilan.entity.ChapterAbilitynfo;

import java.sql.SQLException;

/**
 * 学生全部作业能力模型
 */

public class ChapterAbilityDao {

    private String tag = this.getClass().getSimpleName();
    private Dao<ChapterAbilitynfo, Integer> dao;
    private DatabaseHelper helper;

    public ChapterAbilityDao() {
        try {
            helper = DatabaseHelper.getHelper();
            dao = helper.getDao(ChapterAbilitynfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
