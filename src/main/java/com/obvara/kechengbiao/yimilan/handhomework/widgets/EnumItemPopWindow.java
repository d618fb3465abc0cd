/*
 * Drop-down pop-up that lists paper types for the logged-in user's section and reports the picked
 * one to a callback. Items load lazily. The first show call fetches them through UserInfoTask,
 * prepends an "all types" entry with an empty code, fills the list behind the adapter and then
 * opens the window on the UI thread. Later show calls reuse the cached list. A click hands the
 * item to the callback and closes the window.
 */
package com.obvara.kechengbiao.yimilan.handhomework.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;

import java.util.ArrayList;
import java.util.List;

public class EnumItemPopWindow extends PopupWindow {

    private EnumItemCallBack listener;
    /**
     * Backing list shared with the adapter; it is filled in place, so the adapter picks up changes
     * after notifyDataSetChanged.
     */
    private ArrayList<EnumItem> enumItems = new ArrayList<>();
    private CommonAdapter commonAdapter;

    public EnumItemPopWindow(Context mContext, final ListView listView, final EnumItemCallBack listener) {
        // The supplied ListView becomes the content view, full width and as tall as its rows.
        super(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        listView.setVerticalScrollBarEnabled(false);
        this.listener = listener;
        commonAdapter = new CommonAdapter<EnumItem>(mContext, enumItems, R.layout.item_text_view_left) {
            @Override
            public void convert(ViewHolder helper, EnumItem item, int position) {
                helper.setText(R.id.item_text, item.getName());
            }
        };
        listView.setAdapter(commonAdapter);
        listView.setDivider(null);
        // Focusable and outside-touchable, together with a background drawable, let a tap outside
        // the window dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id cast to int is used as the index into enumItems, so this relies on
                // the adapter's ids matching list positions.
                EnumItem enumItem = enumItems.get((int) id);
                listener.onItemChecked(enumItem);
                EnumItemPopWindow.this.dismiss();
            }
        });
    }

    /**
     * 显示
     */
    public void show(View view) {
        // An empty list means nothing has loaded yet, or an earlier load returned nothing. The
        // fetch is retried, and the window opens only after it succeeds.
        if (enumItems.isEmpty()) {
            getData(view);
        } else {
            listener.onShow();
            this.showAsDropDown(view);
        }
    }

    /**
     * 获取数据
     */
    private void getData(final View v) {
        UserInfoTask task = new UserInfoTask();
        // The continuation runs on the UI thread because it updates the adapter and shows the
        // window.
        task.getPaperType(UserUtils.getLoginInfo().getSectionId()).continueWith(new Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(Task<List<EnumItem>> task) throws Exception {
                List<EnumItem> mList = task.getResult();
                if (mList == null || mList.size() == 0) {
                    // With nothing to choose, only a toast is shown and the window stays closed,
                    // so the next show call fetches again.
                    ToastUtil.show(App.getInstance(), "类型选择暂无");
                } else {
                    EnumItem enumItem = new EnumItem();
                    enumItem.setCodeValue("");
                    enumItem.setName("所有类型");
                    // The extra entry goes to the top, so a reply of 3 types shows 4 rows.
                    mList.add(0, enumItem);
                    enumItems.clear();
                    enumItems.addAll(mList);
                    commonAdapter.notifyDataSetChanged();
                    // onShow fires just before the window opens, matching the cached path in show.
                    listener.onShow();
                    EnumItemPopWindow.this.showAsDropDown(v);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

}
