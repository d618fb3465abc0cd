/*
 * ORMLite row for one student's answer to one question that is waiting to be corrected. It holds
 * the student, class, homework, question number, answer result, right rate and praise state.
 * attachmentList lives only in memory, so it has to be written into the attachments string before
 * saving and rebuilt from that string after loading.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 待批改的学生答题 (一个学生的一道题)
 *
 * attachmentList 来自接口, 入库时以 JSON 字符串存进 attachments 列
 */
@DatabaseTable(tableName = "tbl_teacher_homework_correcting")
public class HomewrokCorrecting {
    /**
     * The primary key is a primitive long, so an unset id is 0, and objects saved without an id
     * share that one key.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    /**
     * studentId, classId and homeworkId are boxed Long and may be null; unboxing any of them into
     * a long then throws NullPointerException.
     */
    @DatabaseField(columnName = "studentId")
    private Long studentId;
    @DatabaseField(columnName = "studentName")
    private String studentName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    @DatabaseField(columnName = "classId")
    private Long classId;
    @DatabaseField(columnName = "homeworkId")
    private Long homeworkId;
    @DatabaseField(columnName = "doHomeworkId")
    private long doHomeworkId;
    @DatabaseField(columnName = "questionId")
    private long questionId;
    @DatabaseField(columnName = "no")
    private int no;
    @DatabaseField(columnName = "submitOrder")
    private int submitOrder;
    @DatabaseField(columnName = "doQuestionResult")
    private String doQuestionResult;
    @DatabaseField(columnName = "rightRate")
    private double rightRate;
    /**
     * Changed locally through setIsPraised, and saved together with the rest of the row.
     */
    @DatabaseField(columnName = "isPraised")
    private boolean isPraised;
    @DatabaseField(columnName = "attachments")
    private String attachments;
    /**
     * Has no DatabaseField annotation, so a row read back from the table leaves it null until
     * setAttachmentList is called.
     */
    private List<Attachment> attachmentList;

    public HomewrokCorrecting() {
    }

    public Long getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getClassId() {
        return classId;
    }

    public Long getHomeworkId() {
        return homeworkId;
    }

    public long getDoHomeworkId() {
        return doHomeworkId;
    }

    public long getQuestionId() {
        return questionId;
    }

    public int getNo() {
        return no;
    }

    public String getDoQuestionResult() {
        return doQuestionResult;
    }

    public double getRightRate() {
        return rightRate;
    }

    public boolean getIsPraised() {
        return isPraised;
    }

    public void setIsPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }
}
