/*
 * Holds a finished exercise report, made of per-question results plus one totals record, in a form
 * Android can pass through a Parcel. The outer writeToParcel writes the ResultDetail list with
 * writeTypedList and then TotalInfo with writeParcelable. The Parcel constructor reads them back
 * in that same order, using ResultDetail.CREATOR and TotalInfo's class loader. Each nested class
 * flattens its own fields in a fixed order that its Parcel constructor mirrors exactly, so adding
 * or reordering a field means changing both methods together.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ExerciseReportResultDetail implements Parcelable {

    public ArrayList<ResultDetail> resultDetail;
    public TotalInfo totalInfo;

    protected ExerciseReportResultDetail(Parcel in) {
        // createTypedArrayList is the reading counterpart of writeTypedList and needs
        // ResultDetail.CREATOR to rebuild each element.
        this.resultDetail = in.createTypedArrayList(ResultDetail.CREATOR);
        // This must come after the list is read, because writeToParcel writes the list first;
        // reading in another order would misread the stream.
        this.totalInfo = in.readParcelable(TotalInfo.class.getClassLoader());
    }

    /**
     * CREATOR is the static field Android looks up to rebuild instances; newArray only allocates
     * an array of nulls.
     */
    public static final Creator<ExerciseReportResultDetail> CREATOR = new Creator<ExerciseReportResultDetail>() {
        @Override
        public ExerciseReportResultDetail createFromParcel(Parcel in) {
            return new ExerciseReportResultDetail(in);
        }

        @Override
        public ExerciseReportResultDetail[] newArray(int size) {
            return new ExerciseReportResultDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(resultDetail);
        dest.writeParcelable(totalInfo,flags);
    }

    public static class ResultDetail implements Parcelable{

        public long questionId;
        public int questionFrom;
        public int questionType;
        public int no;
        public String rightAnswer;
        public String myAnswer;
        public int doQuestionResult;
        public String sectionSubject;
        /**
         * attachmentList is a single String, not a list, and is parcelled with writeString.
         */
        public String attachmentList;


        /**
         * Reads in exactly the order writeToParcel writes: long, int, int, int, String, String,
         * int, String, String. For example, swapping questionFrom and questionType in only one of
         * the two methods would give each field the other's value.
         */
        protected ResultDetail(Parcel in) {
            questionId = in.readLong();
            questionFrom = in.readInt();
            questionType = in.readInt();
            no = in.readInt();
            rightAnswer = in.readString();
            myAnswer = in.readString();
            doQuestionResult = in.readInt();
            sectionSubject = in.readString();
            attachmentList = in.readString();
        }

        public static final Creator<ResultDetail> CREATOR = new Creator<ResultDetail>() {
            @Override
            public ResultDetail createFromParcel(Parcel in) {
                return new ResultDetail(in);
            }

            @Override
            public ResultDetail[] newArray(int size) {
                return new ResultDetail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(questionId);
            dest.writeInt(questionFrom);
            dest.writeInt(questionType);
            dest.writeInt(no);
            dest.writeString(rightAnswer);
            dest.writeString(myAnswer);
            dest.writeInt(doQuestionResult);
            dest.writeString(sectionSubject);
            dest.writeString(attachmentList);

        }
    }
    public static class TotalInfo implements Parcelable{
        public long exerciseId;
        public int rightCount;
        public int totalCount;
        public double rightRate;
        public int totalUsedTime;
        public String submitTime;
        public String tipTitle;
        public String tipContent;

        /**
         * Mirrors writeToParcel: long, int, int, double, int, then three Strings. rightRate must
         * be read with readDouble because it is written with writeDouble; anything else shifts
         * every field read after it.
         */
        protected TotalInfo(Parcel in) {
            exerciseId = in.readLong();
            rightCount = in.readInt();
            totalCount = in.readInt();
            rightRate = in.readDouble();
            totalUsedTime = in.readInt();
            submitTime = in.readString();
            tipTitle = in.readString();
            tipContent = in.readString();
        }

        public static final Creator<TotalInfo> CREATOR = new Creator<TotalInfo>() {
            @Override
            public TotalInfo createFromParcel(Parcel in) {
                return new TotalInfo(in);
            }

            @Override
            public TotalInfo[] newArray(int size) {
                return new TotalInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(exerciseId);
            dest.writeInt(rightCount);
            dest.writeInt(totalCount);
            dest.writeDouble(rightRate);
            dest.writeInt(totalUsedTime);
            dest.writeString(submitTime);
            dest.writeString(tipTitle);
            dest.writeString(tipContent);
        }
    }
}
