/*
 * ORMLite link row in which each row ties one contact userId to one class id.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人与班级的对应关系
 */
@DatabaseTable(tableName = "tbl_contact_class")
public class ContactClassRelationship {
    /**
     * generatedId lets the database assign the key on insert, so the same userId and classId pair
     * can appear in several rows.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "userId")
    private String userId;
    @DatabaseField(columnName = "classId")
    private long classId;

    public ContactClassRelationship() {
    }

    public ContactClassRelationship(String userId, long classId) {
        this.userId = userId;
        this.classId = classId;
    }

    public String getUserId() {
        return userId;
    }
}
