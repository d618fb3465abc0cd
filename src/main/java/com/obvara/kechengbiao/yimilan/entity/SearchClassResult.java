/*
 * Response wrapper carrying a list of SearchClassInfo entries.
 */
package com.obvara.kechengbiao.yimilan.entity;

import com.obvara.kechengbiao.yimilan.common.ResultUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchClassResult extends ResultUtils {
    public List<SearchClassInfo> getData() {
        return data;
    }

    public void setData(List<SearchClassInfo> data) {
        this.data = data;
    }

    /**
     * Public and unannotated, so Gson matches it to the key data by its own name; it starts as an
     * empty list.
     */
    public List<SearchClassInfo> data = new ArrayList<>();

}
