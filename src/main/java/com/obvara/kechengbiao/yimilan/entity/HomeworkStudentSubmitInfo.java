/*
 * Describes one student's submission state for a homework and lets it travel between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor handle six fields
 * in the same order. They use writeValue and readValue for the boxed fields and plain string and
 * int calls for the rest.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeworkStudentSubmitInfo  implements Parcelable
{
    /**
     * studentId, rightRate and isSubmit are boxed, and writeToParcel writes them as values, so a
     * null in any of them is kept when the object is parcelled.
     */
    Long    studentId;
    String  studentName;
    Double  rightRate;
    Boolean isSubmit;
    String  avatar;
    /**
     * submitOrder is a primitive int, so it stays 0 when the source JSON omits it.
     */
    int submitOrder;//作业完成排名

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public Double getRightRate() {
        return rightRate;
    }

    public void setRightRate(Double rightRate) {
        this.rightRate = rightRate;
    }

    /**
     * Returns the Boolean itself, which may be null, so unboxing it directly in a condition throws
     * NullPointerException.
     */
    public Boolean getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(Boolean submit) {
        isSubmit = submit;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSubmitOrder() {
        return submitOrder;
    }

    public void setSubmitOrder(int submitOrder) {
        this.submitOrder = submitOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order studentId, studentName, rightRate, isSubmit, avatar, submitOrder must
        // match the constructor's reads one for one.
        out.writeValue(studentId);
        out.writeString(studentName);
        out.writeValue(rightRate);
        // The Boolean is stored as a value, so true, false and null are all kept.
        out.writeValue(isSubmit);
        out.writeString(avatar);
        out.writeInt(submitOrder);
    }

    public static final Creator<HomeworkStudentSubmitInfo> CREATOR
            = new Creator<HomeworkStudentSubmitInfo>() {
        @Override
        public HomeworkStudentSubmitInfo createFromParcel(Parcel in) {
            return new HomeworkStudentSubmitInfo(in);
        }

        @Override
        public HomeworkStudentSubmitInfo[] newArray(int size) {
            return new HomeworkStudentSubmitInfo[size];
        }
    };

    private HomeworkStudentSubmitInfo(Parcel in) {
        // Each readValue result is cast to the type that writeValue stored; reading in another
        // order would misread the stream and could make a cast throw ClassCastException.
        studentId = (Long) in.readValue(Long.class.getClassLoader());
        studentName = in.readString();
        rightRate = (Double) in.readValue(Double.class.getClassLoader());
        isSubmit = (Boolean) in.readValue(Boolean.class.getClassLoader());
        avatar = in.readString();
        submitOrder = in.readInt();
    }

}
