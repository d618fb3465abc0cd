/*
 * Groups the lookup lists that UserBaseInfoResult carries under data: subjects, sections, grades,
 * error types, regions and paper types, each a list of EnumItem mapped by Gson from its own key.
 * Every list starts empty, so a key left out of the JSON yields an empty list instead of null.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserBaseInfo {


    @SerializedName("subjects")
    List<EnumItem> subjects = new ArrayList<EnumItem>();

    @SerializedName("sections")
    List<EnumItem> sections = new ArrayList<EnumItem>();

    @SerializedName("grades")
    List<EnumItem> grades = new ArrayList<EnumItem>();

    @SerializedName("errorTypes")
    List<EnumItem> errorTypes = new ArrayList<EnumItem>();

    @SerializedName("regions")
    List<EnumItem> regions = new ArrayList<EnumItem>();

    /**
     * The JSON key is the singular paperType, matching the field name rather than the plural
     * pattern of the other keys.
     */
    @SerializedName("paperType")
    List<EnumItem> paperType = new ArrayList<EnumItem>();


    /**
     * The setters replace the list reference outright, so passing null makes the matching getter
     * return null.
     */
    public void setSubjects(List<EnumItem> subjects) {
        this.subjects = subjects;
    }

    public void setSections(List<EnumItem> sections) {
        this.sections = sections;
    }

    public void setGrades(List<EnumItem> grades) {
        this.grades = grades;
    }

    public List<EnumItem> getSubjects() {
        return subjects;
    }

    public List<EnumItem> getSections() {
        return sections;
    }

    public List<EnumItem> getGrades() {
        return grades;
    }

    public List<EnumItem> getErrorTypes() {
        return errorTypes;
    }

    public void setErrorTypes(List<EnumItem> errorTypes) {
        this.errorTypes = errorTypes;
    }

    public List<EnumItem> getRegions() {
        return regions;
    }

    public List<EnumItem> getPaperType() {
        return paperType;
    }

    public void setPaperType(List<EnumItem> paperType) {
        this.paperType = paperType;
    }

    public void setRegions(List<EnumItem> regions) {
        this.regions = regions;
    }
}
