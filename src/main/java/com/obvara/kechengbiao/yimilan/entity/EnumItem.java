/*
 * Maps one dictionary entry, keyed by a string id, to the ORMLite table tb_dics and to JSON
 * through Gson annotations. toString returns the name, and clone makes a shallow copy of id, code
 * and name only.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_dics")
public class EnumItem implements Serializable {
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    String id;
    /**
     * The names cross over: the JSON key codeType fills this field, which is stored in column
     * code, while the JSON key code fills codeValue.
     */
    @SerializedName("codeType")
    @DatabaseField(columnName = "code")
    String code;
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;
    /**
     * Without SerializedName, Gson uses the field name isDeleted, while the database column is
     * spelled isDelete.
     */
    @DatabaseField(columnName = "isDelete")
    boolean isDeleted;
    @SerializedName("sectionId")
    @DatabaseField(columnName = "sectionId")
    String sectionId;
    @SerializedName("code")
    @DatabaseField(columnName = "codeValue")
    String codeValue;

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the name as it is, so the result is null when no name has been set.
     */
    public String toString() {
        return getName();
    }

    public EnumItem() {
    }

    /**
     * Overrides Object.clone without calling super.clone, so no Cloneable is needed. The copy gets
     * only id, code and name.
     */
    public EnumItem clone() {
        EnumItem item = new EnumItem();
        item.setId(getId());
        item.setCode(getCode());
        item.setName(getName());
        return item;
    }


    public boolean isDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
