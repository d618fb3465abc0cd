/*
 * Ability level of one knowledge point, keyed by knowId, holding a level name, a level number, and
 * current and previous values.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 知识点能力值
 */
public class KnowAbilityInfo {
    private String knowId;
    private String levelName;
    private int levels;
    /**
     * currentValue and preValue are boxed Double and may be null; unboxing either one throws
     * NullPointerException.
     */
    private Double currentValue;
    private Double preValue;

    public KnowAbilityInfo() {
    }

    public String getKnowId() {
        return knowId;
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
