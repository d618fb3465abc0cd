/*
 * Shows one level of a knowledge-point tree in a drop-down popup. The tree arrives as a flat list
 * linked by parent ids. The horizontal RecyclerView shows the items whose parent id matches the
 * level selected in mStringLayout, a path-style layout that reports a name when tapped. Tapping a
 * title that has children adds that title to the layout, and tapping an image opens
 * KnowImageActivity for a result. Each show call refreshes the flags sent with that activity, but
 * the list, the first path entry and the adapter are set up only on the first call.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.RecyclerAdapter;
import com.obvara.kechengbiao.yimilan.adapter.RecyclerViewHolder;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.interfaces.OnCheckedCallback;
import com.obvara.kechengbiao.yimilan.qnt.activity.KnowImageActivity;
import com.obvara.kechengbiao.yimilan.widgets.PopupWindowsEX;

import java.util.ArrayList;
import java.util.List;

public class QNTKnowDialog extends PopupWindowsEX {

    private Context mContext;
    private StringLinearLayout mStringLayout;
    private RecyclerView mHorizontalListView;
    /**
     * Size of mList, cached when the list is first set. Every loop here runs up to this value.
     */
    private int num;
    private List<QNTKnow> mList;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place, never replaced, so
     * notifyDataSetChanged keeps seeing the same object.
     */
    private ArrayList<QNTKnow> currentList = new ArrayList<>();
    private RecyclerAdapter<QNTKnow> mAdapter;
    /**
     * Set again on every show and read when an image is tapped.
     */
    boolean canSave;
    boolean isParsing;
    long homeworkId;
    long doHomeworkId;

    public QNTKnowDialog(Context context) {
        super(context,R.layout.popup_qnt);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mContext = context;
        initView();
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void initView() {
        View parent = getContentView();
        mStringLayout = (StringLinearLayout) parent.findViewById(R.id.string_layout);
        mHorizontalListView = (RecyclerView) parent.findViewById(R.id.horizontal_list_view);
        mHorizontalListView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
        mStringLayout.setOnClickItemBack(new OnCheckedCallback() {
            @Override
            public void onClick(String name) {
                // "0" selects the top level, made of items with parent id 0. Any other name picks
                // the first item with that name, so among duplicate names the earliest in the list
                // wins. If no item matches, nothing changes.
                if (name.equals("0")) {
                    createCurrentList(0);
                    mAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < num; i++) {
                        QNTKnow know = mList.get(i);
                        if (know.getName().equals(name)) {
                            createCurrentList(know.getId());
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            }
        });
        mHorizontalListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The shorter overloads pass false for both flags and 0 for both ids.
     */
    public void show(List<QNTKnow> list, String name, View view){
        show(list, name, view, false, false, 0,0);
    }
    public void show(List<QNTKnow> list, String name, View view,boolean cSave){
        show(list, name, view, cSave, false, 0,0);
    }
    public void show(List<QNTKnow> list, String name, View view, boolean isParsing,long hId, long doHId){
        show(list, name, view, false, isParsing, hId, doHId);
    }
    public void show(List<QNTKnow> list, String name, View view,boolean cSave,boolean isP,long hId,long doHId) {
        canSave = cSave;
        isParsing = isP;
        homeworkId = hId;
        doHomeworkId = doHId;
        // A list passed to a later call is ignored. Only the flags are updated and the existing
        // popup content is shown again.
        if (mList == null) {
            mList = list;
            mStringLayout.addString(name);
            num = list.size();
            createCurrentList(0);
            if (mAdapter == null) {
                mAdapter = new RecyclerAdapter<QNTKnow>(currentList,R.layout.item_qnt_popup) {
                    @Override
                    protected void convert(RecyclerViewHolder helper, final QNTKnow item) {
                        helper.setText(R.id.know_title, TextUtils.isEmpty(item.getName()) ? "" : item.getName());
                        helper.setOnClick(R.id.know_title, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (int i = 0; i < num; i++) {
                                            QNTKnow know = mList.get(i);
                                            // An item has children when any item's parent id
                                            // equals its id. A tap only adds the name to
                                            // mStringLayout and does not rebuild currentList here.
                                            if (know.getParentId() == item.getId()) {// 知识点有儿子,可以跳转
                                                mStringLayout.addString(item.getName());
                                                return;
                                            }
                                        }
                                        ToastUtil.show(App.getInstance(),"没有子知识点!");
                                    }
                                });
                        helper.setImageUri(R.id.know_photo, item.getImgThumbUrl());
                        helper.setOnClick(R.id.know_photo, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dismiss();// 打开前关闭知识树
                                        Intent i = new Intent(mContext, KnowImageActivity.class);//知识图片详情
                                        i.putExtra("photo_url", item.getImgUrl());
                                        if (canSave) {
                                            i.putExtra("canSave",true);
                                        }
                                        // Needs the popup's context to be an Activity, or this
                                        // cast throws ClassCastException.
                                        Activity activity = (Activity) mContext;
                                        if (isParsing) {//逐题解析
                                            i.putExtra("isParsing",true);
                                            i.putExtra("homeworkId",homeworkId);
                                            i.putExtra("doHomeworkId",doHomeworkId);
                                            i.putExtra("knowId",item.getId());
                                            // The request code tells the caller which mode was
                                            // used: 202 for the per-question mode with the ids
                                            // added, 444 otherwise.
                                            activity.startActivityForResult(i,202);
                                        }else {
                                            activity.startActivityForResult(i,444);
                                        }
                                    }
                                });
                    }
                };
                mHorizontalListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
        showAsDropDown(view);
        Log.e("isShowing()","" + isShowing());
    }


    /**
     * Example: ids 1 and 2 with parent 0 and id 3 with parent 1. Parent 0 gives [1, 2], parent 1
     * gives [3], and parent 3 gives an empty list.
     */
    private void createCurrentList(long parent) {
        if (!currentList.isEmpty()) {
            currentList.clear();
        }
        for (int i = 0; i < num; i++) {
            QNTKnow know = mList.get(i);
            if (know.getParentId() == parent) {
                currentList.add(know);
            }
        }
    }
}
