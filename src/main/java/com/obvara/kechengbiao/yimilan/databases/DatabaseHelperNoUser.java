/*
 * Opens one SQLite file that every user shares, through a single ORMLite helper created on first
 * use. When the file is first made, it creates the dictionary, advertisement and QNT knowledge
 * tables, and it hands out DAOs for them.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obvara.kechengbiao.yimilan.entity.Advertisement;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;

import java.sql.SQLException;

/**
 * 与用户无关的公共数据库: 字典 (tb_dics)、Banner 和 QNT 知识点, 登录前后所有用户共用一个文件
 */
public class DatabaseHelperNoUser extends OrmLiteSqliteOpenHelper {

	private static DatabaseHelperNoUser instance;
	private static final String DataBaseName = "kedaibiao_common.db";

	private DatabaseHelperNoUser(Context context) {
		// The schema version is 1 and onUpgrade does nothing, so raising the version would leave
		// the old tables unchanged.
		super(context, DataBaseName, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// The three creates share one try block. If one fails, its stack trace is printed and the
		// tables after it are not created.
		try {
			TableUtils.createTable(connectionSource, EnumItem.class);
			TableUtils.createTable(connectionSource, Advertisement.class);
			TableUtils.createTable(connectionSource, QNTKnow.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
	}

	public static synchronized DatabaseHelperNoUser getHelper(Context context) {
		if (instance == null) {
			// The application context is kept so the singleton holds no Activity. Any Context
			// passed on a later call is ignored.
			instance = new DatabaseHelperNoUser(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 字典表的 Dao
	 */
	public <D extends Dao<T, ?>, T> D getDicsDao(Class<T> clazz) throws SQLException {
		// Delegates to ORMLite getDao for whatever class is passed, not only the dictionary
		// entity.
		return getDao(clazz);
	}
}
