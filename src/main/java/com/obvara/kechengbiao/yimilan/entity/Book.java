/*
 * Read-only id and name of one textbook. There are no setters, so the values can come only from
 * reflective mapping.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 教材
 */
public class Book {
    private long id;
    private String name;

    public Book() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
