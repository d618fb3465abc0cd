/*
 * ORMLite row for one QNT knowledge point in a tree. It is linked to its parent through parentId
 * and carries a level, image URLs and sectionSubject.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * QNT 知识点, 按 sectionSubject 存放; parentId 为 0 的是根节点
 */
@DatabaseTable(tableName = "tbl_qnt_know")
public class QNTKnow {
    /**
     * id is the primary key, so a knowledge point whose id matches a stored one maps to that same
     * row.
     */
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "parentId")
    private long parentId;
    @DatabaseField(columnName = "level")
    private int level;
    /**
     * isLeaf has no DatabaseField annotation, so it is never saved, and rows loaded from the table
     * read 0 until setIsLeaf is called.
     */
    private int isLeaf;
    @DatabaseField(columnName = "imgUrl")
    private String imgUrl;
    @DatabaseField(columnName = "imgThumbUrl")
    private String imgThumbUrl;
    @DatabaseField(columnName = "sectionSubject")
    private String sectionSubject;

    public QNTKnow() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public int getIsLeaf() {
        return isLeaf;
    }

    public void setIsLeaf(int isLeaf) {
        this.isLeaf = isLeaf;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getImgThumbUrl() {
        return imgThumbUrl;
    }

    public String getSectionSubject() {
        return sectionSubject;
    }
}
