/*
 * Event object carrying a single long selectId, fixed at construction and read through
 * getSelectId.
 */
package com.obvara.kechengbiao.yimilan.homework.event;

public class NewClassEvent {

    private long selectId;

    public NewClassEvent(long selectId) {
        this.selectId = selectId;
    }

    public long getSelectId() {
        return selectId;
    }

}
