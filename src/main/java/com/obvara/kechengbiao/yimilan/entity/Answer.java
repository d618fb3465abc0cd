/*
 * Holds an answer record with its question, homework and student ids, its result and its
 * attachment data, stored by ORMLite in the tbl_answer table and passable through Android as a
 * Parcelable. Each annotated field is a column; the two attachment lists are neither columns nor
 * written to the parcel. writeToParcel and the private Parcel constructor must handle the same
 * fields in the same order. On reading, the note attachment list is rebuilt from its stored
 * string, while attachmentList comes back null.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obvara.kechengbiao.yimilan.common.StringUtils;

import java.util.ArrayList;

/**
 * 类描述	： 答案实体
 */
@DatabaseTable(tableName = "tbl_answer")
public class Answer implements Parcelable {


    /**
     * id = true makes this String the primary key; it is not generated, so it must be set before
     * the row is created.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;      //答案表ID
    @DatabaseField(columnName = "no")
    private int no;    //题目排序
    @DatabaseField(columnName = "questionId")
    private long questionId;
    @DatabaseField(columnName = "homeworkId")
    private long homeworkId;    //作业ID
    @DatabaseField(columnName = "attachmentAnswer")
    private String attachmentAnswer;   //答案 附件list
    @DatabaseField(columnName = "isHanded")
    private boolean isHanded; //是否已提交
    @DatabaseField(columnName = "myAnswer")
    private String myAnswer;  //我的答案
    @DatabaseField(columnName = "AnswerResult")
    private int  AnswerResult;   //答案结果
    @DatabaseField(columnName = "longtime")
    private long longtime; //　用户做题用时
    @DatabaseField(columnName = "questionFrom")
    private int  questionFrom;   //做题来源
    @DatabaseField(columnName = "questionType")
    private String questionType;   //题型
    @DatabaseField(columnName = "homeworkStatus")
    private int homeworkStatus;   //作业状态
    @DatabaseField(columnName = "doHomeworkId")
    private long doHomeworkId;   //做作业表id
    @DatabaseField(columnName = "rightAnswer")
    private String rightAnswer;   //正确答案
    @DatabaseField(columnName = "doQuestionResult")
    private int doQuestionResult;   //该题作答结果
    @DatabaseField(columnName = "sectionSubject")
    private String sectionSubject;   //所属版块
    @DatabaseField(columnName = "studentId")
    private String studentId;    //学生ID
    @DatabaseField(columnName = "rightRate")
    private double rightRate;   //正确率
    /**
     * Note attachments are persisted only as this string, and noteAttachmentList is derived from
     * it when the object is read from a Parcel.
     */
    @DatabaseField(columnName = "noteAttachmentStr")
    private String noteAttachmentStr;  // 笔记 附件

    /**
     * Not a column; it is filled from noteAttachmentStr in the Parcel constructor and otherwise
     * only by its setter.
     */
    private ArrayList<Attachment> noteAttachmentList;
    /**
     * Neither a column nor part of the parcel, so a copy built from a Parcel has this null.
     */
    private ArrayList<Attachment> attachmentList;   // 附件列表


    /**
     * ORMLite needs this no-argument constructor to build objects from query rows.
     */
    public Answer() {
        super();

    }

    // ======================== 取值开始 ===============================//
    public String getNoteAttachmentStr() {
        return noteAttachmentStr;
    }

    public void setNoteAttachmentStr(String noteAttachmentStr) {
        this.noteAttachmentStr = noteAttachmentStr;
    }

    public ArrayList<Attachment> getNoteAttachmentList() {

        return noteAttachmentList;
    }

    public void setNoteAttachmentList(ArrayList<Attachment> noteAttachmentList) {
        this.noteAttachmentList = noteAttachmentList;
    }

    public double getRightRate() {
        return rightRate;
    }

    public void setRightRate(double rightRate) {
        this.rightRate = rightRate;
    }

    public static Creator<Answer> getCREATOR() {
        return CREATOR;
    }


    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDoHomeworkId() {
        return doHomeworkId;
    }

    public void setDoHomeworkId(long doHomeworkId) {
        this.doHomeworkId = doHomeworkId;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public int getDoQuestionResult() {
        return doQuestionResult;
    }

    public void setDoQuestionResult(int doQuestionResult) {
        this.doQuestionResult = doQuestionResult;
    }

    public String getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(String sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public ArrayList<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(ArrayList<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public boolean isHanded() {
        return isHanded;
    }

    public void setIsHanded(boolean isHanded) {
        this.isHanded = isHanded;
    }

    public int getQuestionFrom() {
        return questionFrom;
    }

    public void setQuestionFrom(int questionFrom) {
        this.questionFrom = questionFrom;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public long getLongtime() {
        return longtime;
    }

    public void setLongtime(long longtime) {
        this.longtime = longtime;
    }

    public int getHomeworkStatus() {
        return homeworkStatus;
    }

    public void setHomeworkStatus(int homeworkStatus) {
        this.homeworkStatus = homeworkStatus;
    }

    public long getQuestionId() {

        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }

    public long getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(long homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getAttachmentAnswer() {
        return attachmentAnswer;
    }

    public void setAttachmentAnswer(String attachmentAnswer) {
        this.attachmentAnswer = attachmentAnswer;
    }

    public String getMyAnswer() {
        return myAnswer;
    }

    public void setMyAnswer(String choiceAnswer) {
        this.myAnswer = choiceAnswer;
    }

    public int getAnswerResult() {
        return AnswerResult;
    }

    public void setAnswerResult(int answerResult) {
        this.AnswerResult = answerResult;
    }
    // ======================== 取值结束 ===============================//


    // ========================== 实现 Parcelable 开始 ========================================//

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order here is the read order in Answer(Parcel); adding, removing or moving a
        // field on one side without the other shifts every later value.
        out.writeString(id);
        out.writeInt(no);
        out.writeLong(questionId);
        out.writeLong(homeworkId);
        out.writeString(attachmentAnswer);
        // The boolean goes out as 1 or 0, and the reader turns only 1 back into true.
        if (isHanded) {
            out.writeInt(1);
        } else {
            out.writeInt(0);
        }
        out.writeString(myAnswer);
        out.writeInt(AnswerResult);
        out.writeLong(longtime);
        out.writeInt(questionFrom);
        out.writeString(questionType);
        out.writeInt(homeworkStatus);
        out.writeLong(doHomeworkId);
        out.writeString(rightAnswer);
        out.writeInt(doQuestionResult);
        out.writeString(sectionSubject);
        out.writeString(studentId);
        out.writeDouble(rightRate);
        // Only the string form of the note attachments is written; the receiving side rebuilds the
        // list from it.
        out.writeString(noteAttachmentStr);

    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Answer objects from
     * a Parcel.
     */
    public static final Parcelable.Creator<Answer> CREATOR = new Parcelable.Creator<Answer>() {

        @Override
        public Answer createFromParcel(Parcel source) {
            return new Answer(source);
        }

        @Override
        public Answer[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new Answer[size];
        }
    };

    /**
     * Private so that only CREATOR builds an Answer from a Parcel; fields must be read in exactly
     * the order writeToParcel wrote them.
     */
    private Answer(Parcel in) {
        id = in.readString();
        no = in.readInt();
        questionId = in.readLong();
        homeworkId = in.readLong();
        attachmentAnswer = in.readString();
        // Any value other than 1 becomes false.
        if (in.readInt() == 1) {
            isHanded = true;
        } else {
            isHanded = false;
        }
        myAnswer = in.readString();
        AnswerResult = in.readInt();
        longtime = in.readLong();
        questionFrom = in.readInt();
        questionType = in.readString();
        homeworkStatus = in.readInt();
        doHomeworkId = in.readLong();
        rightAnswer = in.readString();
        doQuestionResult = in.readInt();
        sectionSubject = in.readString();
        studentId = in.readString();
        rightRate = in.readDouble();
        noteAttachmentStr = in.readString();
        // 笔记附件列表由字符串还原
        if (StringUtils.isNotBlank(noteAttachmentStr)) {
            // When noteAttachmentStr is null or blank, the list is left null rather than empty.
            noteAttachmentList = StringUtils.string2attachments(noteAttachmentStr);
        }
    }

    // ========================== 实现 Parcelable 结束 ========================================//


}
