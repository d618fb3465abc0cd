/*
 * A test paper's id, name and count, read-only with no setters.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 试卷
 */
public class TestPaper {
    private long id;
    private String name;
    private int count;

    public TestPaper() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
