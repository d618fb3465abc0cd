/*
 * A textbook version with its id, its name and the books under it. bookList stays null unless it
 * is filled, so check it before iterating.
 */
package com.obvara.kechengbiao.yimilan.entity;

import java.util.List;

/**
 * 教材版本及其下的教材
 */
public class BookVersion {
    private long versionId;
    private String versionName;
    private List<Book> bookList;

    public BookVersion() {
    }

    public long getVersionId() {
        return versionId;
    }

    public String getVersionName() {
        return versionName;
    }

    public List<Book> getBookList() {
        return bookList;
    }
}
