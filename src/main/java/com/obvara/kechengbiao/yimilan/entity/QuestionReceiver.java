/*
 * Holds one question as received, with a subset of Question's fields, and converts it into a
 * Question plus an Answer through cloneQuestion. QuestionReceiverResult carries a list of these as
 * its data.
 */
package com.obvara.kechengbiao.yimilan.entity;

import java.util.List;

public class QuestionReceiver {
    private long id;
    private long chapterId;
    private int questionFrom;
    private List<Attachment> attachmentList;
    private String sectionSubject;
    private String difficulty;
    private String content;
    private String questionType;
    private int no;
    /**
     * Protected rather than private, and cloneQuestion reads it directly from the receiver
     * argument instead of through getOptionCount().
     */
    protected int optionCount;

    public void setQuestionFrom(int questionFrom) {
        this.questionFrom = questionFrom;
    }
    public int getOptionCount() {
        return optionCount;
    }

    public void setOptionCount(int optionCount) {
        this.optionCount = optionCount;
    }

    /** 题目id*/
    public Long getId() {
        return id;
    }


    public void setId(Long id) {
        this.id = id;
    }

    /** 题号*/
    public Integer getNo() {
        return no;
    }

    public void setNo(Integer no) {
        this.no = no;
    }

    /** 来源*/
    public Integer getQuestionFrom() {
        return questionFrom;
    }

    /**
     * The Integer overload unboxes, so a null argument throws NullPointerException; the same
     * unboxing applies to setId(Long), setNo(Integer) and setChapterId(Long).
     */
    public void setQuestionFrom(Integer questionFrom) {
        this.questionFrom = questionFrom;
    }


    /** 题目中带的附件*/
    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    /** 所在章节*/
    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    /** 题型*/
    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /** 难易程度*/
    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /** 学科*/
    public String getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(String sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    /** 题目内容*/
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Builds the pair from the receiver argument, not from this object. The Question gets id,
     * questionFrom, chapterId, questionType, difficulty, sectionSubject, content and optionCount,
     * and the Answer gets no and id. attachmentList is copied into neither.
     */
    public QuestionReceiver.Union cloneQuestion(QuestionReceiver receiver){
        Question question = new Question();
        question.setId(receiver.getId());
        question.setQuestionFrom(receiver.getQuestionFrom());
        question.setChapterId(receiver.getChapterId());
        question.setQuestionType(receiver.getQuestionType());
        question.setDifficulty(receiver.getDifficulty());
        question.setSectionSubject(receiver.getSectionSubject());
        question.setContent(receiver.getContent());
        question.setOptionCount(receiver.optionCount);
        Answer answer = new Answer();
        answer.setNo(receiver.getNo());
        answer.setQuestionId(receiver.getId());

        // Union is an inner class, so this construction binds it to the current QuestionReceiver;
        // code outside this class needs an outer instance to create one.
        QuestionReceiver.Union union = new QuestionReceiver.Union();
        union.answer = answer;
        union.question = question;
        return union;
    }

    /**
     * Plain holder for the two results of cloneQuestion; both fields are public and set directly.
     */
    public class Union{
        public Question question;
        public Answer answer;
    }
}
