/*
 * ORMLite row for one question in a teacher's selection, keyed by the question id and holding a
 * creation time.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 老师选题篮中的题目
 */
@DatabaseTable(tableName = "tbl_teacher_artificialquestion")
public class ArtificialQuestion {
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    /**
     * Set through setCreateTime. There is no getter, so the value is read back only through its
     * column.
     */
    @DatabaseField(columnName = "createTime")
    private long createTime;

    public ArtificialQuestion() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
