/*
 * Drop-down pop-up that lists regions, fetched with the code "regions" through UserInfoTask, and
 * reports the picked region to a callback. It inflates a refresh-list layout, hides its side bar
 * and turns pull-to-refresh off, so the layout acts as a plain list. As in the paper-type pop-up,
 * items load on the first show call and are then cached for later calls. A click passes the item
 * on and dismisses the window.
 */
package com.obvara.kechengbiao.yimilan.handhomework.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.start.task.UserInfoTask;
import com.obvara.kechengbiao.yimilan.widgets.SideBar;

import java.util.ArrayList;
import java.util.List;

public class EnumItemPopWindow2 extends PopupWindow {

    /**
     * Backing list for the adapter, filled in place once the region fetch returns a non-empty
     * list.
     */
    private ArrayList<EnumItem> enumItems = new ArrayList<>();
    private CommonAdapter commonAdapter;
    PullToRefreshListView mListView;
    EnumItemCallBack listener;

    @SuppressWarnings("unchecked")
    public EnumItemPopWindow2(Context mContext, final EnumItemCallBack listener) {
        // The layout is inflated with no parent and becomes the window's content view, full width
        // and wrapping its height.
        super(View.inflate(mContext, R.layout.fragment_refresh_list_view, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.listener = listener;
        View contentView = getContentView();
        SideBar sidebar = (SideBar) contentView.findViewById(R.id.m_sidebar);
        // The layout's side bar is not used for this list, so it is hidden.
        sidebar.setVisibility(View.GONE);
        mListView = (PullToRefreshListView) contentView.findViewById(R.id.lv_teacher_list);
        // Pull-to-refresh is disabled, so this pop-up loads the region list through show only.
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        commonAdapter = new CommonAdapter<EnumItem>(mContext, enumItems, R.layout.item_text_view_left) {
            @Override
            public void convert(ViewHolder helper, EnumItem item, int position) {
                helper.setText(R.id.item_text, item.getName());
            }
        };
        mListView.setAdapter(commonAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id cast to int indexes enumItems, which holds only while the adapter's
                // ids equal list positions.
                EnumItem enumItem = enumItems.get((int) id);
                listener.onItemChecked(enumItem);
                EnumItemPopWindow2.this.dismiss();
            }
        });

    }


    /**
     * 显示
     */
    public void show(View view) {
        // An empty list means no regions yet; fetching again covers both a first show and an
        // earlier empty reply.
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
        // The continuation runs on the UI thread, since it updates the adapter and opens the
        // window.
        task.getDiscByCode("regions").continueWith(new Continuation<List<EnumItem>, Object>() {
            @Override
            public Object then(Task<List<EnumItem>> task) throws Exception {
                List<EnumItem> mList = task.getResult();
                // Unlike the paper-type pop-up, no "all" entry is added; the list is shown exactly
                // as returned.
                if (mList != null && mList.size() > 0) {
                    enumItems.clear();
                    enumItems.addAll(mList);
                    commonAdapter.notifyDataSetChanged();
                    listener.onShow();
                    EnumItemPopWindow2.this.showAsDropDown(v);
                } else {
                    // The window stays closed when there are no regions, and the next show call
                    // fetches again.
                    ToastUtil.show(App.getInstance(), "暂无地区可选");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
