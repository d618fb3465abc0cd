/*
 * ORMLite row for one homework a teacher has published to a class. It holds the deadline, the
 * question and student counts, the submissions, the right rate, and the published and approval
 * flags. It is Serializable, so the whole object can go into an Intent or Bundle extra. Local
 * counters and timestamps are saved in the same row as the server fields.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 老师布置的作业
 *
 * cuitime (催交次数), questionLastUpdateTime 和 correctingLastUpdateTime 只在本地保存;
 * isDeleted 只来自同步接口, 不入库
 */
@DatabaseTable(tableName = "tbl_teacher_homework")
public class TeacherHomeWork implements Serializable {
    /**
     * Primary key, so saving a homework again with the same id targets the existing row, including
     * its local columns.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "classId")
    private long classId;
    @DatabaseField(columnName = "className")
    private String className;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * publishedTime and deadline are kept as the strings that were received, and no date parsing
     * happens here.
     */
    @DatabaseField(columnName = "publishedTime")
    private String publishedTime;
    @DatabaseField(columnName = "deadline")
    private String deadline;
    @DatabaseField(columnName = "questionCount")
    private int questionCount;
    @DatabaseField(columnName = "rightRate")
    private double rightRate;
    /**
     * studentCount and submitCount are separate stored ints, so a caller that computes a
     * submission ratio has to guard against a studentCount of 0.
     */
    @DatabaseField(columnName = "studentCount")
    private int studentCount;
    @DatabaseField(columnName = "submitCount")
    private int submitCount;
    @DatabaseField(columnName = "isPublished")
    private boolean isPublished;
    @DatabaseField(columnName = "isAwaitingApproval")
    private boolean isAwaitingApproval;
    /**
     * Has no DatabaseField annotation, so it reads false for every row loaded from the table.
     */
    private boolean isDeleted;
    @DatabaseField(columnName = "cuitime")
    private int cuitime;
    /**
     * Has a getter but no setter in this class, unlike correctingLastUpdateTime.
     */
    @DatabaseField(columnName = "questionLastUpdateTime")
    private String questionLastUpdateTime;
    @DatabaseField(columnName = "correctingLastUpdateTime")
    private String correctingLastUpdateTime;

    public TeacherHomeWork() {
    }

    public long getId() {
        return id;
    }

    public long getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getName() {
        return name;
    }

    public String getPublishedTime() {
        return publishedTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public double getRightRate() {
        return rightRate;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public boolean isPublished() {
        return isPublished;
    }

    public boolean isAwaitingApproval() {
        return isAwaitingApproval;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public int getCuitime() {
        return cuitime;
    }

    /**
     * Overwrites the stored count; any increment is done by the caller.
     */
    public void setCuitime(int cuitime) {
        this.cuitime = cuitime;
    }

    public String getQuestionLastUpdateTime() {
        return questionLastUpdateTime;
    }

    public String getCorrectingLastUpdateTime() {
        return correctingLastUpdateTime;
    }

    public void setCorrectingLastUpdateTime(String correctingLastUpdateTime) {
        this.correctingLastUpdateTime = correctingLastUpdateTime;
    }
}
