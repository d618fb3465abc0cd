/*
 * Inserts UserInfo rows through an ORMLite Dao taken from the shared DatabaseHelper; SQLExceptions
 * from setup or insert are printed, not rethrown, so callers get no failure signal.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.obvara.kechengbiao.yimilan.entity.UserInfo;

import java.sql.SQLException;

public class UserDao {
    private DatabaseHelper helper;
    private Dao<UserInfo, Integer> userDaoOpe;
    private Context context;

    public UserDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper();
            userDaoOpe = helper.getDao(UserInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(UserInfo user) {
        try {
            // create issues an insert, so a key that already exists makes it throw, and that is
            // only printed.
            userDaoOpe.create(user);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
