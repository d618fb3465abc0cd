/*
 * Holds one course section node: its id, level, name, order string, question counts, parent and
 * assist ids, a subject level and a leaf flag. It carries no persistence or JSON annotations and
 * offers only plain accessors.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * CourseSection
 */
public class CourseSection {
    private Long coursesectionid;
    private Integer level;
    private String sectionname;
    private String ordernum;
    private Integer questionnum;
    private Long parentid;
    private Long teachingassistid;
    private Integer sectionSubject;
    /**
     * Primitive, so it reads 0 until set and, unlike the boxed fields, is never null.
     */
    private int isLeaf;
    private Integer willquestionnum;//可出题数

    public Long getCoursesectionid() {
        return coursesectionid;
    }

    public void setCoursesectionid(Long coursesectionid) {
        this.coursesectionid = coursesectionid;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getSectionname() {
        return sectionname;
    }

    public void setSectionname(String sectionname) {
        this.sectionname = sectionname;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    /**
     * Replaces a missing count with zero: a null questionnum yields 0 and 12 yields 12, so callers
     * can unbox the result without a null check.
     */
    public Integer getQuestionnum() {
        return questionnum == null ? 0 : questionnum;
    }

    public void setQuestionnum(Integer questionnum) {
        this.questionnum = questionnum;
    }

    public Long getParentid() {
        return parentid;
    }

    public void setParentid(Long parentid) {
        this.parentid = parentid;
    }

    public Long getTeachingassistid() {
        return teachingassistid;
    }

    public void setTeachingassistid(Long teachingassistid) {
        this.teachingassistid = teachingassistid;
    }

    public Integer getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(Integer sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    /**
     * Unlike getQuestionnum, this returns the stored null when the value is unset, so check it
     * before unboxing.
     */
    public Integer getWillquestionnum() {
        return willquestionnum;
    }

    public void setWillquestionnum(Integer willquestionnum) {
        this.willquestionnum = willquestionnum;
    }
}
