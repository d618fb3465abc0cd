/*
 * Splash page, logo and about-us text for one school, keyed by schoolId, with a getter and a
 * setter for each field.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 学校的启动页、logo 和关于我们
 */
public class SplashInfo {
    private String schoolId;
    private String logo;
    private String aboutMe;
    /**
     * Every value is a plain string that is stored as given and not checked.
     */
    private String splashPage;

    public SplashInfo() {
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public String getSplashPage() {
        return splashPage;
    }

    public void setSplashPage(String splashPage) {
        this.splashPage = splashPage;
    }
}
