/*
 * ORMLite row for one note image under a knowledge point. It is built through setters and holds
 * image and thumbnail URLs.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * QNT 笔记图片, 按知识点存放
 */
@DatabaseTable(tableName = "tbl_qnt_note")
public class QntNote {
    @DatabaseField(columnName = "id", id = true)
    private long id;
    @DatabaseField(columnName = "knowId")
    private long knowId;
    @DatabaseField(columnName = "url")
    private String url;
    @DatabaseField(columnName = "thumbnailUrl")
    private String thumbnailUrl;
    /**
     * Deletion is recorded in this saved flag. setIsDeleted changes only the object until that
     * object is saved again.
     */
    @DatabaseField(columnName = "isDeleted")
    private boolean isDeleted;

    public QntNote() {
    }

    /**
     * id, knowId and isDeleted have setters but no getters here, so their values are read back
     * only through the columns.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setKnowId(long knowId) {
        this.knowId = knowId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
