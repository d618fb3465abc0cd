/*
 * One student in a homework ranking, with their name, avatar, submit time, right rate, praise
 * count and praise state.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 作业排行榜中的学生
 */
public class RankingPeople {
    private long userId;
    private String studentName;
    private String avatar;
    private String submitTime;
    private double rightRate;
    private int praiseCount;
    private boolean isPraised;

    public RankingPeople() {
    }

    public long getUserId() {
        return userId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public double getRightRate() {
        return rightRate;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public boolean isPraised() {
        return isPraised;
    }

    /**
     * Changes only the flag and leaves praiseCount as it was, so a count shown beside the flag
     * does not change with it.
     */
    public void setIsPraised(boolean isPraised) {
        this.isPraised = isPraised;
    }
}
