/*
 * Holds a bonus total amount as a String, so any numeric use needs parsing by the caller.
 */
package com.obvara.kechengbiao.yimilan.entity;

/**
 * 实体类
 */

public class Bonus {
    private String bonusTotalAmount;

    public String getBonusTotalAmount() {
        return bonusTotalAmount;
    }

    public void setBonusTotalAmount(String bonusTotalAmount) {
        this.bonusTotalAmount = bonusTotalAmount;
    }
}
