/*
 * Callback for a pop-up list, reporting the picked item and when it shows.
 */
package com.obvara.kechengbiao.yimilan.handhomework.widgets;

import com.obvara.kechengbiao.yimilan.entity.EnumItem;

public interface EnumItemCallBack {
    void onItemChecked(EnumItem info);

    void onShow();//显示的时候回调
}
