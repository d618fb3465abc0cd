/*
 * Ability level of one chapter, holding a level name, a level number, and current and previous
 * values.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 章节能力值
 */
public class ChapterAbilitynfo {
    private String chapterId;
    private String levelName;
    private int levels;
    /**
     * currentValue and preValue are boxed Double and may be null; unboxing either into a double
     * then throws NullPointerException.
     */
    private Double currentValue;
    private Double preValue;

    public ChapterAbilitynfo() {
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getLevelName() {
        return levelName;
    }

    public int getLevels() {
        return levels;
    }

    public Double getCurrentValue() {
        return currentValue;
    }

    public Double getPreValue() {
        return preValue;
    }
}
