/*
 * Represents one practice question that ORMLite stores in tbl_homework_question and that can be
 * handed between Android components as a Parcelable. The attachment lists have string forms,
 * attachments and parseAttachmentStr, and those strings are the persisted columns. writeToParcel
 * turns a non-empty list into its string form, and the parcel constructor turns the string back
 * into a list through StringUtils. mathJaxFlag holds three comma-separated flags that
 * hasContentFormula, hasRightAnswerFormula and hasParseFormula read by position.
 */
package com.obvara.kechengbiao.yimilan.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obvara.kechengbiao.yimilan.common.StringUtils;

import java.util.List;

/**
 * 
 * 说明：练习题目
 * 
 */
@DatabaseTable(tableName = "tbl_homework_question")
public class Question implements Parcelable {
	@DatabaseField(columnName = "id", id = true)
	private long id;
	@DatabaseField(columnName = "questionType")
	private String questionType;//题型编号
	@DatabaseField(columnName = "difficulty")
	private String difficulty;
	/**
	 * Stored in the table but not written to the parcel, so a parceled copy returns null here.
	 */
	@DatabaseField(columnName = "difficultName")
	private String difficultName;//难度名称
	@DatabaseField(columnName = "rightRate")
	private double rightRate;
	@DatabaseField(columnName = "isCollect")
	private int isCollect;
	@DatabaseField(columnName = "isOut")
	private int isOut;
	@DatabaseField(columnName = "groupInfo")
	private String groupInfo;
	@DatabaseField(columnName = "hot")
	private String hot;
	@DatabaseField(columnName = "sectionSubject")
	private String sectionSubject;
	@DatabaseField(columnName = "content")
	private String content;
	@DatabaseField(columnName = "rightAnswer")
	private String rightAnswer;
	@DatabaseField(columnName = "parse")
	private String parse;
	@DatabaseField(columnName = "chapterId")
	private long chapterId;
	@DatabaseField(columnName = "questionFrom")
	private int questionFrom;
	/**
	 * String form of attachmentList as stored in the table; writeToParcel falls back to it when
	 * the list is null or empty.
	 */
	@DatabaseField(columnName = "attachments")
	private String attachments;
	@DatabaseField(columnName = "optionCount")
	private int optionCount;
	@DatabaseField(columnName = "no")
	private int no;
	@DatabaseField(columnName = "usedTimes")
	int usedTimes;
	/**
	 * No column and not written to the parcel, so myAnswer is lost both when storing and when
	 * parceling; the same holds for doQuestionResult, isChecked and answerAttachments.
	 */
	String myAnswer;//我的答案
	@DatabaseField(columnName = "myAttachemtns")
	private String myAttachemtns;
	/**
	 * Not a column; it travels through the attachments string and is rebuilt from that string in
	 * the parcel constructor.
	 */
	private List<Attachment> attachmentList;// 题目中包含的附件
	int doQuestionResult;//正误
	private boolean isChecked;
	List<Attachment> answerAttachments;
	@DatabaseField(columnName = "knowId")
	private long knowId;

	@DatabaseField(columnName = "mathJaxFlag")
	private String mathJaxFlag;//1,0,1
	@DatabaseField(columnName = "probability")// 出现概率
	private double probability;
	@DatabaseField(columnName = "totalCount")
	private long totalCount;
	@DatabaseField(columnName = "parseAttachmentStr")
	private String parseAttachmentStr;
	List<Attachment> parseAttachmentList;

	public List<Attachment> getParseAttachmentList() {
		return parseAttachmentList;
	}

	public void setParseAttachmentList(List<Attachment> parseAttachmentList) {
		this.parseAttachmentList = parseAttachmentList;
	}

	public String getParseAttachmentStr() {
		return parseAttachmentStr;
	}

	public void setParseAttachmentStr(String parseAttachmentStr) {
		this.parseAttachmentStr = parseAttachmentStr;
	}

	/**
	 * Static accessor for the CREATOR field, which Android's Parcelable machinery itself looks up
	 * by the name CREATOR.
	 */
	public static Creator<Question> getCREATOR() {
		return CREATOR;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public double getProbability() {
		return probability;
	}

	public void setProbability(double probability) {
		this.probability = probability;
	}

	public String getMyAttachemtns() {
		return myAttachemtns;
	}

	public void setMyAttachemtns(String myAttachemtns) {
		this.myAttachemtns = myAttachemtns;
	}

	public String getMyAnswer() {
		return myAnswer;
	}

	public void setMyAnswer(String myAnswer) {
		this.myAnswer = myAnswer;
	}

	public String getDifficultName() {
		return difficultName;
	}

	public void setDifficultName(String difficultName) {
		this.difficultName = difficultName;
	}

	public int getDoQuestionResult() {
		return doQuestionResult;
	}

	public void setDoQuestionResult(int doQuestionResult) {
		this.doQuestionResult = doQuestionResult;
	}

	public List<Attachment> getAnswerAttachments() {
		return answerAttachments;
	}

	public void setAnswerAttachments(List<Attachment> answerAttachments) {
		this.answerAttachments = answerAttachments;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public List<Attachment> getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(List<Attachment> attachmentList) {
		this.attachmentList = attachmentList;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setChapterId(long chapterId) {
		this.chapterId = chapterId;
	}

	public int getOptionCount() {
		return optionCount;
	}

	public void setOptionCount(int optionCount) {
		this.optionCount = optionCount;
	}

	public String getAttachments() {
		return attachments;
	}

	public void setAttachments(String attachments) {
		this.attachments = attachments;
	}

	/** 问题id*/
	public Long getId() {
		// Boxes the primitive id, so this never returns null; comparing two results with ==
		// compares references, not values.
		return id;
	}

	/**
	 * Unboxes into the primitive field, so a null argument throws NullPointerException; a
	 * primitive long argument goes to setId(long) instead.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/** 题目类型 */
	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/** 难度*/
	public String getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	/** 正确率统计*/
	public double getRightRate() {
		return rightRate;
	}

	public void setRightRate(double rightRate) {
		this.rightRate = rightRate;
	}

	/**是否收藏*/
	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getIsOut() {
		return isOut;
	}

	public void setIsOut(int isOut) {
		this.isOut = isOut;
	}

	public String getGroupInfo() {
		return groupInfo;
	}

	public void setGroupInfo(String groupInfo) {
		this.groupInfo = groupInfo;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}


	/** 版块分类*/
	public String getSectionSubject() {
		return sectionSubject;
	}

	public void setSectionSubject(String sectionSubject) {
		this.sectionSubject = sectionSubject;
	}

	/** 题目*/
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** 答案*/
	public String getRightAnswer() {
		return rightAnswer;
	}

	public void setRightAnswer(String rightAnswer) {
		this.rightAnswer = rightAnswer;
	}

	/** 解析*/
	public String getParse() {
		return parse;
	}

	public void setParse(String parse) {
		this.parse = parse;
	}

	/** 书的目录章节的id*/
	public Long getChapterId() {
		return chapterId;
	}

	/**
	 * Same unboxing as setId(Long): a null argument throws NullPointerException.
	 */
	public void setChapterId(Long chapterId) {
		this.chapterId = chapterId;
	}

	/** 来源*/
	public int getQuestionFrom() {
		return questionFrom;
	}

	public void setQuestionFrom(int questionFrom) {
		this.questionFrom = questionFrom;
	}

	/** 序号*/
	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	/** 使用次数*/
	public int getUsedTimes() {
		return usedTimes;
	}

	public void setUsedTimes(int usedTimes) {
		this.usedTimes = usedTimes;
	}

	/** 知识点id*/
	public long getKnowId() {
		return knowId;
	}

	public void setKnowId(long knowId) {
		this.knowId = knowId;
	}

	/**
	 * ORMLite builds rows through this no-argument constructor. Because the private Parcel
	 * constructor is declared, Java would otherwise supply none.
	 */
	public Question() {
	}

	/**
	 * Writes each parceled field in a fixed order that the Question(Parcel) constructor reads back
	 * one for one. Adding, removing or reordering a write without the matching read shifts every
	 * later value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeLong(id);
		out.writeString(questionType);
		out.writeString(difficulty);
		out.writeDouble(rightRate);
		out.writeInt(isCollect);   //是否已收藏
		out.writeInt(isOut);
		out.writeString(groupInfo);
		out.writeString(hot);
		out.writeString(sectionSubject);
		out.writeString(content);
		out.writeString(rightAnswer);
		out.writeString(parse);
		out.writeLong(chapterId);
		out.writeInt(questionFrom);
		// First of two attachment slots, holding the raw column string. The reader overwrites it
		// with the second slot, so after a round trip attachments holds
		// attachments2string(attachmentList) whenever that list was non-empty.
		out.writeString(attachments);
		out.writeInt(optionCount);
		out.writeInt(no);
		out.writeInt(usedTimes);
		// A null or empty list is written as the stored attachments string, or "" so the slot is
		// always present. The reader treats a blank string as no list.
		if (attachmentList != null
				&& attachmentList.size() > 0) {
			out.writeString(StringUtils.attachments2string(attachmentList));
		} else {
			out.writeString(attachments != null ? attachments : "");
		}
		out.writeString(myAttachemtns);
		out.writeLong(knowId);

		out.writeString(mathJaxFlag);
		out.writeDouble(probability);
		out.writeLong(totalCount);
		// As above, the stored string or "" keeps the slot for the parse attachments.
		if (parseAttachmentList != null &&
				parseAttachmentList.size() > 0) {
			out.writeString(StringUtils.attachments2string(parseAttachmentList));
		} else {
            out.writeString(parseAttachmentStr != null ? parseAttachmentStr : "");
        }
	}

	/**
	 * Android finds this field by the name CREATOR to rebuild Question objects and arrays from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Question> CREATOR = new Creator<Question>() {
		@Override
		public Question createFromParcel(Parcel source) {
			return new Question(source);
		}

		@Override
		public Question[] newArray(int size) {
			return new Question[size];
		}
	};

	/**
	 * Reads fields in the exact order writeToParcel wrote them. Fields it never reads, such as
	 * difficultName, myAnswer, isChecked and answerAttachments, stay at their Java defaults.
	 */
	private Question(Parcel in) {
		id = in.readLong();
		questionType = in.readString();
		difficulty = in.readString();
		rightRate = in.readDouble();
		isCollect = in.readInt(); //是否已收藏
		isOut = in.readInt();
		groupInfo = in.readString();
		hot = in.readString();
		sectionSubject = in.readString();
		content = in.readString();
		rightAnswer = in.readString();
		parse = in.readString();
		chapterId = in.readLong();
		questionFrom = in.readInt();
		attachments = in.readString();
		optionCount = in.readInt();
		no = in.readInt();
		usedTimes = in.readInt();
		// Replaces the value just read with the second slot, so attachments and attachmentList end
		// up describing the same data.
		attachments = in.readString();
		if (StringUtils.isNotBlank(attachments)) {
			attachmentList = StringUtils.string2attachments(attachments);
		}
		myAttachemtns = in.readString();
		knowId = in.readLong();
		mathJaxFlag = in.readString();
		probability = in.readDouble();
		totalCount = in.readLong();
		parseAttachmentStr = in.readString();
		// A blank string leaves parseAttachmentList null rather than an empty list.
		if (StringUtils.isNotBlank(parseAttachmentStr)) {
			parseAttachmentList = StringUtils.string2attachments(parseAttachmentStr);
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMathJaxFlag() {
        return mathJaxFlag;
    }

    public void setMathJaxFlag(String mathJaxFlag) {
        this.mathJaxFlag = mathJaxFlag;
    }

    /**
     * Reads position 0 of mathJaxFlag; hasRightAnswerFormula reads position 1 and hasParseFormula
     * reads position 2.
     */
    public boolean hasContentFormula() {

			return hasFormula(0);

    }

    public boolean hasRightAnswerFormula() {

			return hasFormula(1);
    }

    public boolean hasParseFormula() {
			return hasFormula(2);
    }

	/**
	 * With mathJaxFlag "1,0,1", index 0 and 2 give true and index 1 gives false. String.split
	 * drops trailing empty parts, so "1,0," yields two parts and every index gives false. "1,,0"
	 * keeps three parts, and index 1, being empty rather than "0", gives true. Any part count
	 * other than three, or a flag that fails isNotBlank, gives false.
	 */
	private boolean hasFormula(int index) {
		// mathJaxFlag 为逗号分隔的三段标记，非 "0" 表示含公式
		if (StringUtils.isNotBlank(mathJaxFlag)) {
			String[] arr = mathJaxFlag.split(",");
			if (arr.length == 3 && !arr[index].equals("0"))
				return true;
		}
		return false;
	}
}
