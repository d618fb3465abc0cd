/*
 * Holds one exercise summary as an ORMLite row in table tb_exercise_info, with each public field
 * stored in the column of the same name. Scores, ranking and beat percentage are kept as strings,
 * while the today and total right and wrong counts are ints, so any arithmetic on the string
 * fields needs parsing first.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_exercise_info")
public class ExerciseInfo {
    @DatabaseField(columnName = "beatPercent")
    public String beatPercent;
    @DatabaseField(columnName = "content")
    public String content;
    @DatabaseField(columnName = "maxScore")
    public String maxScore;
    @DatabaseField(columnName = "needOpen")
    public int needOpen;
    @DatabaseField(columnName = "ranking")
    public String ranking;
    @DatabaseField(columnName = "todayErrorCount")
    public int todayErrorCount;
    @DatabaseField(columnName = "todayOkCount")
    public int todayOkCount;
    @DatabaseField(columnName = "totalErrorCount")
    public int totalErrorCount;
    @DatabaseField(columnName = "totalOkCount")
    public int totalOkCount;
    @DatabaseField(columnName = "totalScore")
    public String totalScore;
    @DatabaseField(columnName = "url")
    public String url;
    @DatabaseField(columnName = "bookId")
    public String bookId;
    @DatabaseField(columnName = "bookName")
    public String bookName;
    @DatabaseField(columnName = "bookVersionId")
    public String bookVersionId;
    @DatabaseField(columnName = "bookVersionName")
    public String bookVersionName;
/**
 * sectionSubject is the primary key, so the table holds at most one row per sectionSubject value,
 * and ORMLite's id-based lookups and updates go through it.
 */
@DatabaseField(columnName = "sectionSubject",id = true)
    public String sectionSubject;

}
