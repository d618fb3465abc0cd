/*
 * ORMLite row for one student's result on one homework. It holds the right and total answer
 * counts, the right rate for the student and for the class, the submit order and time, and the
 * total time used.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 学生的作业报告
 *
 * 主键列 id 存 homeworkId + "_" + studentId (HomeworkReportDao.setId 写入 studentId)
 */
@DatabaseTable(tableName = "tbl_homework_report")
public class HomeworkReport {
    /**
     * This field is the primary key, so two reports that carry the same value cannot both be
     * stored. Saving one targets the row that already holds that value.
     */
    @DatabaseField(columnName = "id", id = true)
    private String studentId;
    @DatabaseField(columnName = "homeworkId")
    private long homeworkId;
    @DatabaseField(columnName = "classId")
    private long classId;
    /**
     * rightCount and totalCount are stored as given, and nothing in this class derives rightRate
     * from them.
     */
    @DatabaseField(columnName = "rightCount")
    private int rightCount;
    @DatabaseField(columnName = "totalCount")
    private int totalCount;
    @DatabaseField(columnName = "rightRate")
    private double rightRate;
    @DatabaseField(columnName = "rightRateOfClass")
    private double rightRateOfClass;
    @DatabaseField(columnName = "submitOrder")
    private int submitOrder;
    /**
     * submitTime and totalUsedTime are kept as the strings that were received; this class parses
     * neither.
     */
    @DatabaseField(columnName = "submitTime")
    private String submitTime;
    @DatabaseField(columnName = "totalUsedTime")
    private String totalUsedTime;

    public HomeworkReport() {
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public long getHomeworkId() {
        return homeworkId;
    }

    public int getRightCount() {
        return rightCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public double getRightRate() {
        return rightRate;
    }

    public double getRightRateOfClass() {
        return rightRateOfClass;
    }

    public int getSubmitOrder() {
        return submitOrder;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public String getTotalUsedTime() {
        return totalUsedTime;
    }
}
