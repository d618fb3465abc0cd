/*
 * Opens one shared OrmLite SQLite helper whose file name is a fixed prefix plus a user id plus
 * ".db", at schema version 9. On first open, onCreate builds every entity table. On an older file,
 * onUpgrade runs ALTER and CREATE steps in fall-through order, so a version-1 file receives every
 * step through case 8. getHelper builds the instance once and returns it on every later call,
 * until destroyDBInstance clears it. getDao caches each DAO it creates, keyed by the entity's
 * simple class name.
 */
package com.obvara.kechengbiao.yimilan.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.common.TimeStampUtil;
import com.obvara.kechengbiao.yimilan.entity.Answer;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ContactClassRelationship;
import com.obvara.kechengbiao.yimilan.entity.ErrorQuestionInfo;
import com.obvara.kechengbiao.yimilan.entity.ExerciseInfo;
import com.obvara.kechengbiao.yimilan.entity.HomeWork;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;
import com.obvara.kechengbiao.yimilan.entity.HomeworkReport;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrecting;
import com.obvara.kechengbiao.yimilan.entity.KTimestamp;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.obvara.kechengbiao.yimilan.entity.QntNote;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.QuestionCollect;
import com.obvara.kechengbiao.yimilan.entity.StudentClass;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Filled lazily by getDao: an entry is added the first time a class is asked for and reused
	 * afterwards.
	 */
	private Map<String, Dao> daos = new HashMap<String, Dao>();

	/**
	 * Stays bound to the file it was opened with until destroyDBInstance sets it back to null.
	 */
	private static DatabaseHelper instance;
	/**
	 * Example: a user id of "42" gives the file "kedaibiao_42.db".
	 */
	private static final String DataBaseName = "kedaibiao_";

	/**
	 * The version 9 passed here must stay one above the highest case in onUpgrade; raising it
	 * means adding a case for old version 9.
	 */
	private DatabaseHelper(Context context) {
		super(context, DataBaseName + App.getUserId_2() + ".db", null, 9);
	}

	private DatabaseHelper(Context context, String userId) {
		super(context, DataBaseName + userId + ".db", null, 9);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		// onCreate runs only for a file that does not exist yet, so it builds the current schema
		// directly and no migration runs for it. If one createTable throws, the tables after it
		// are not created and the exception is only printed.
		try {
			TableUtils.createTable(connectionSource, Chapter.class);
			TableUtils.createTable(connectionSource, Question.class);
			TableUtils.createTable(connectionSource, StudentClass.class);
			TableUtils.createTable(connectionSource, HomeWork.class);
			TableUtils.createTable(connectionSource, ClassInfo.class);
			TableUtils.createTable(connectionSource, Answer.class);
			TableUtils.createTable(connectionSource, TeacherHomeWork.class);
			TableUtils.createTable(connectionSource,
					HomeworkQuestionStatistics.class);
			TableUtils.createTable(connectionSource, HomewrokCorrecting.class);
			TableUtils.createTable(connectionSource, HomeworkReport.class);
			TableUtils.createTable(connectionSource, QuestionCollect.class);
			TableUtils.createTable(connectionSource, Know.class);
			TableUtils.createTable(connectionSource, ArtificialQuestion.class);
			TableUtils.createTable(connectionSource, KTimestamp.class);
			TableUtils.createTable(connectionSource, ErrorQuestionInfo.class);
			TableUtils.createTable(connectionSource, Contact.class);
			TableUtils.createTable(connectionSource,
					ContactClassRelationship.class);
			TableUtils.createTable(connectionSource, ExerciseInfo.class);
			TableUtils.createTable(connectionSource, QntNote.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops only the reference, without calling close, so the next getHelper call builds a new
	 * helper with a freshly read user id.
	 */
	public static void destroyDBInstance() {
		instance = null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		Log.e("databasehelper..", "oldVersion:" + oldVersion + ";newVersion"
				+ newVersion);

		// Cases fall through so every later migration step is applied as well
		switch (oldVersion) {
		case 1:
			// sql is declared here but used by every later case. Jumping straight to a later case
			// skips this initializer, so each case must assign sql before it uses it.
			String sql = "ALTER TABLE tbl_homework_question ADD COLUMN difficultName TEXT";
			// execSQL errors are not caught, so a failing ALTER throws out of onUpgrade and stops
			// the remaining steps.
			db.execSQL(sql);
		case 2:
			TimeStampUtil.setTeacherClassListTimeStamp("");
			sql = "ALTER TABLE tbl_student_class ADD COLUMN teacherName TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_student_class ADD COLUMN imGroupId TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_student_class ADD COLUMN avatar TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE contact ADD COLUMN header TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_teacherclass ADD COLUMN imGroupId TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_teacherclass  ADD COLUMN avatar TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_homework_question ADD COLUMN knowId LONG";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_student_class ADD COLUMN isDeleted INTEGER";
			db.execSQL(sql);
			// Both calls share one try block, so if the first one throws, the Answer table step is
			// skipped.
			try {
				TableUtils.createTable(connectionSource,
						ContactClassRelationship.class);
				TableUtils.createTableIfNotExists(connectionSource,
						Answer.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 3:
			sql = "ALTER TABLE tbl_homework_question ADD COLUMN mathJaxFlag TEXT";
			db.execSQL(sql);
		case 4:
			sql = "ALTER TABLE tbl_know ADD COLUMN currentValue DOUBLE";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_know ADD COLUMN preValue DOUBLE";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_know ADD COLUMN levels LONG";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_know ADD COLUMN levelName TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_chapter ADD COLUMN currentValue DOUBLE";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_chapter ADD COLUMN preValue DOUBLE";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_chapter ADD COLUMN levels LONG";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_chapter ADD COLUMN levelName TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_homework_question ADD COLUMN probability DOUBLE";
			db.execSQL(sql);
			// Dropping tbl_chapter deletes its rows, including the four columns just added; the
			// table is rebuilt from the Chapter class at the createTable call below.
			sql = "DROP TABLE tbl_chapter";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_homework_question ADD COLUMN totalCount LONG";
			db.execSQL(sql);
			try {
				TableUtils.createTable(connectionSource, ExerciseInfo.class);
				TableUtils.createTable(connectionSource, Chapter.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Runs only after the ExerciseInfo and Chapter tables have been created.
			new TimestampDao().clearErrorKnowTimeStamp();
		case 5:
			sql = "ALTER TABLE tbl_homework_question ADD COLUMN parseAttachmentStr TEXT";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_teacher_homework_correcting ADD COLUMN rightRate DOUBLE";
			db.execSQL(sql);
		case 6:
			sql = "ALTER TABLE tbl_answer ADD COLUMN rightRate DOUBLE";
			db.execSQL(sql);
			sql = "ALTER TABLE tbl_answer ADD COLUMN noteAttachmentStr TEXT";
			db.execSQL(sql);

		case 7:
			try {
				TableUtils.createTable(connectionSource, QntNote.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		case 8:
			sql = "ALTER TABLE tbl_teacher_homework ADD COLUMN cuitime INTEGER";
			db.execSQL(sql);

		// Reached by fall-through after case 8, and directly for any oldVersion that has no case.
		default:
			break;
		}

	}

	/**
	 * The method-level lock already serializes callers, so the inner check only repeats the null
	 * test. The first call fixes the database file for every later caller.
	 */
	public static synchronized DatabaseHelper getHelper() {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null)
					instance = new DatabaseHelper(App.getInstance());
			}
		}
		return instance;
	}

	/**
	 * If an instance already exists, userId is ignored. Example: getHelper("a") followed by
	 * getHelper("b") returns the helper for kedaibiao_a.db unless destroyDBInstance runs in
	 * between.
	 */
	public static synchronized DatabaseHelper getHelper(String userId) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				if (instance == null)
					instance = new DatabaseHelper(App.getInstance(), userId);
			}
		}
		return instance;
	}

	@Override
	public Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daos.containsKey(className)) {
			dao = daos.get(className);
		}
		// Covers both a missing key and a stored null, so a null is never handed back from the
		// cache.
		if (dao == null) {
			dao = super.getDao(clazz);
			daos.put(className, dao);
		}
		return dao;
	}

	/**
	 * 释放资源
	 */
	@Override
	public void close() {
		super.close();

		for (String key : daos.keySet()) {
			Dao dao = daos.get(key);
			dao = null;
		}
	}
}
