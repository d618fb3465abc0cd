/*
 * ORMLite row for one banner in tbl_advertisement, with its role type, image URL, link and title.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Banner 广告, 按角色 (roletype) 存放
 */
@DatabaseTable(tableName = "tbl_advertisement")
public class Advertisement {
    /**
     * id is the primary key, so there is one row for each banner id.
     */
    @DatabaseField(columnName = "id", id = true)
    private Long id;
    /**
     * roletype has no getter or setter in this class, so it can be read only through its column.
     */
    @DatabaseField(columnName = "roletype")
    private int roletype;
    @DatabaseField(columnName = "picurl")
    private String picurl;
    @DatabaseField(columnName = "href")
    private String href;
    @DatabaseField(columnName = "title")
    private String title;

    public Advertisement() {
    }

    public Long getId() {
        return id;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }
}
