/*
 * ORMLite row in table contact for one person, keyed by the string userId and holding a name, an
 * avatar, a sort header and a role type.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人 (老师或学生), 主键 userId; header 为姓名首字母, 排序用
 */
@DatabaseTable(tableName = "contact")
public class Contact {
    @DatabaseField(columnName = "userId", id = true)
    private String userId;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    /**
     * header is filled through setHeader and not by the constructor, so it is null until that
     * call.
     */
    @DatabaseField(columnName = "header")
    private String header;
    /**
     * roleType is written through setRoleType, but this class has no getter for it.
     */
    @DatabaseField(columnName = "roleType")
    private int roleType;

    public Contact() {
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }
}
