/*
 * Represents one student homework record that is filled from JSON, stored by ORMLite in
 * tbl_student_homework and passed between Android components as a Parcelable. The JSON key id
 * lands in homeworkId, which is also the table's primary key, so the table holds at most one row
 * per homework id. writeToParcel and the private Parcel constructor copy the same fourteen
 * persisted fields in the same order. isDeleted takes part in neither the table nor the parcel.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tbl_student_homework")
public class HomeWork implements Parcelable {
    @SerializedName("id")
    @DatabaseField(columnName = "homeworkId",id = true)
    private long homeworkId;
    @DatabaseField(columnName = "classId")
    private long classId;
    @DatabaseField(columnName = "teacherId")
    private long teacherId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "questionCount")
    private int questionCount;
    @DatabaseField(columnName = "submitCount")
    private int submitCount;
    @DatabaseField(columnName = "rightRate")
    private double rightRate;
    @DatabaseField(columnName = "publishedTime")
    private String publishedTime;
    @DatabaseField(columnName = "deadline")
    private String deadline;
    @DatabaseField(columnName = "status")
    private int status;
    @DatabaseField(columnName = "statusName")
    private String statusName;
    /**
     * refreshTime declares a column default in the table definition ORMLite builds.
     */
    @DatabaseField(columnName = "refreshTime",defaultValue = "")
    private String refreshTime;
    @DatabaseField(columnName = "timeDuration")
    private long timeDuration;
    @DatabaseField(columnName = "sectionSubject")
    private String sectionSubject;
    private  boolean isDeleted;

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public void setRightRate(double rightRate) {
        this.rightRate = rightRate;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public  boolean isDelete() {
        return isDeleted;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDeleted = isDelete;
    }

    /**
     * Returns the same static CREATOR that Android uses to rebuild a HomeWork from a Parcel.
     */
    public static Parcelable.Creator<HomeWork> getCREATOR() {
        return CREATOR;
    }

    public String getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(String sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public String getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(String refreshTime) {
        this.refreshTime = refreshTime;
    }


    /**
     * The public no-argument constructor is what ORMLite uses to create an object before it fills
     * the fields from a row.
     */
    public HomeWork() {

    }
    public long  getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(long homeworkId) {
        this.homeworkId = homeworkId;
    }

    public long getClassId() {
        return classId;
    }

    /**
     * This boxed overload unboxes on assignment, so passing a null Long throws
     * NullPointerException; the long overload takes a primitive directly.
     */
    public void setClassId(Long classId) {
        this.classId = classId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public double getRightRate() {
        return rightRate;
    }

    /**
     * Unboxes like the Long setter above, so a null Double throws NullPointerException.
     */
    public void setRightRate(Double rightRate) {
        this.rightRate = rightRate;
    }
    public String getPublishedTime() {
        return publishedTime;
    }

    public void setPublishedTime(String publishedTime) {
        this.publishedTime = publishedTime;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Unboxes on assignment, so a null Integer throws NullPointerException.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }


    public static final Parcelable.Creator<HomeWork> CREATOR = new Creator<HomeWork>() {
        @Override
        public HomeWork createFromParcel(Parcel source) {
            return new HomeWork(source);
        }

        @Override
        public HomeWork[] newArray(int size) {
            return new HomeWork[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Fields are written in this exact order, and the private constructor reads them back one
        // for one. homeworkId, classId and teacherId are three longs in a row, so reordering them
        // in only one method would silently swap the ids.
        dest.writeLong(homeworkId);
        dest.writeLong(classId);
        dest.writeLong(teacherId);
        dest.writeString(name);
        dest.writeInt(questionCount);
        dest.writeInt(submitCount);
        dest.writeDouble(rightRate);
        dest.writeString(publishedTime);
        dest.writeString(deadline);
        dest.writeInt(status);
        dest.writeString(statusName);
        dest.writeString(refreshTime);
        dest.writeLong(timeDuration);
        dest.writeString(sectionSubject);

    }
    /**
     * Private, so outside code builds parcelled copies only through CREATOR.
     */
    private HomeWork(Parcel in) {
        this.homeworkId = in.readLong();
        this.classId = in.readLong();
        this.teacherId = in.readLong();
        this.name = in.readString();
        this.questionCount = in.readInt();
        this.submitCount = in.readInt();
        this.rightRate = in.readDouble();
        this.publishedTime = in.readString();
        this.deadline = in.readString();
        this.status = in.readInt();
        this.statusName = in.readString();
        this.refreshTime = in.readString();
        // timeDuration and sectionSubject come last here and in writeToParcel; new fields keep the
        // two methods aligned when appended at the end of both.
        this.timeDuration=in.readLong();
        this.sectionSubject=in.readString();
    }

}
