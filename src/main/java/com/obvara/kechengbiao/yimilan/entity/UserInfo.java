/*
 * Holds the profile and session fields of one user: ids, tokens, names, contact details, and the
 * school, section, subject and grade ids and names. Most fields have both a getter and a setter. A
 * few have only one of the two, so they can be changed, or read, only through mapping. Nothing is
 * validated, and every setter stores its argument as given.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 实体类
 *
 * @description : 用户信息 (登录、注册和个人资料接口的 data)
 */
public class UserInfo {
    /**
     * userid and id are separate fields with no link between them here, so setting one does not
     * change the other.
     */
    private String userid;
    private String id;
    /**
     * dtoken has only a getter, while token and impd have both a getter and a setter.
     */
    private String dtoken;
    private String token;
    private String impd;
    private String nickName;
    /**
     * status and sourceType are boxed Integer and may be null; unboxing either into an int then
     * throws NullPointerException.
     */
    private Integer status;
    private Integer sourceType;
    private String loginName;
    private String randomName;
    /**
     * orderCount and wallet are strings with getters only, so numeric use needs parsing, and this
     * class cannot change them.
     */
    private String orderCount;
    private String wallet;
    /**
     * gender and roleType are primitive ints, so they read 0 when the mapped data leaves them out.
     */
    private int gender;
    /**
     * roleType has a setter but no getter in this class.
     */
    private int roleType;
    private String name;
    private String mobile;
    private String avatar;
    /**
     * The school, section, subject and grade ids are strings, each paired with a name field that
     * is set on its own; changing an id does not refresh its name.
     */
    private String schoolId;
    private String sectionId;
    private String subjectId;
    private String gradeId;
    private String schoolName;
    private String sectionName;
    private String subjectName;
    private String gradeName;
    /**
     * sectionSubject is a separate string and is not derived here from sectionId and subjectId.
     */
    private String sectionSubject;
    /**
     * isupdated is a string, so compare it with equals.
     */
    private String isupdated;

    public UserInfo() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public String getDtoken() {
        return dtoken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getImpd() {
        return impd;
    }

    public void setImpd(String impd) {
        this.impd = impd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getRandomName() {
        return randomName;
    }

    public void setRandomName(String randomName) {
        this.randomName = randomName;
    }

    public String getOrderCount() {
        return orderCount;
    }

    public String getWallet() {
        return wallet;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getSectionSubject() {
        return sectionSubject;
    }

    public void setSectionSubject(String sectionSubject) {
        this.sectionSubject = sectionSubject;
    }

    public String getIsupdated() {
        return isupdated;
    }

    public void setIsupdated(String isupdated) {
        this.isupdated = isupdated;
    }
}
