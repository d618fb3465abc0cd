/*
 * Lists the user's contacts in a pull-to-refresh list with a letter side bar, and opens a chat
 * with the contact that is tapped. It must be hosted by ContactsActivity, whose loading dialog it
 * dismisses when each load finishes. loadTeacherList fetches the contacts, then on the UI thread
 * refills mData in place and calls refreshUI. refreshUI derives the side-bar letters from the
 * rows' headers and binds or refreshes the adapter. Touching a letter jumps to the first row with
 * that header, and scrolling moves the side bar's highlighted letter.
 */
package com.obvara.kechengbiao.yimilan.message.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.message.activity.ContactsActivity;
import com.obvara.kechengbiao.yimilan.start.task.ContactsTask;
import com.obvara.kechengbiao.yimilan.widgets.SideBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表
 */

public class ContactsFragment extends Fragment implements SideBar.OnTouchingLetterChangedListener, AbsListView.OnScrollListener{

    PullToRefreshListView mListView;
    /**
     * Created lazily in refreshUI and bound to mData itself, so mData is only ever cleared and
     * refilled.
     */
    CommonAdapter<Contact> mAdapter;
    //存储联系人列表
    ArrayList<Contact> mData = new ArrayList<>();
    //快速导航的内容
    List<String> mSideString = new ArrayList<>();
    /**
     * Receives the letter list from refreshUI and reports touches through onTouchingLetterChanged.
     */
    SideBar mSideBar;

    /**
     * Host activity cached in onAttach; its loadingDialog is dismissed after every load.
     */
    ContactsActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // ContactsActivity.
        this.activity = (ContactsActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refresh_list_view, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSideBar = (SideBar) view.findViewById(R.id.m_sidebar);
        // The side bar is given the header_text view before it gets its listener and letters.
        mSideBar.setTextView((TextView) view.findViewById(R.id.header_text));
        mSideBar.setOnTouchingLetterChangedListener(ContactsFragment.this);

        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_teacher_list);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Scroll events drive the side bar's highlighted letter in onScroll.
        mListView.setOnScrollListener(this);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadTeacherList();
            }
        });

        // First load; later ones come only from a pull to refresh.
        loadTeacherList();
    }

    //拉取联系人列表
    private void loadTeacherList(){
        if(!TextUtils.isEmpty(App.getUserId_2())) {
            ContactsTask classTask = new ContactsTask();
            // continueWith runs the continuation on the UI thread for both success and failure, so
            // the dialog and spinner are closed either way.
            classTask.getContacts().continueWith(new Continuation<List<Contact>, Object>() {
                @Override
                public Object then(Task<List<Contact>> objectTask) throws Exception {
                    //取消加载动画
                    activity.loadingDialog.dismiss();
                    if (mListView.isRefreshing()) {
                        mListView.onRefreshComplete();
                    }
                    if (objectTask != null) {
                        // Bolts gives a null result for a failed task; a null list keeps the
                        // previous rows and letters.
                        List<Contact> mList = objectTask.getResult();
                        if (mList != null) {
                            if (mData.size() > 0) {
                                mData.clear();
                            }
                            // Refilled in place so the adapter, which holds this same list, sees
                            // the new rows.
                            mData.addAll(mList);
                            refreshUI();
                        }
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Rebuilds the side-bar letters as the distinct headers, in the order they first appear. For
     * example, headers A, A, B, A give [A, B]. It then creates the adapter or notifies it.
     */
    private void refreshUI() {
        int size = mData.size();
        if (mSideString.size() > 0) {
            mSideString.clear();
        }
        for (int i = 0; i < size; i++) {
            String str = mData.get(i).getHeader();
            // contains is a linear scan, which is cheap because the letter list stays short.
            if (!mSideString.contains(str)) {
                mSideString.add(str);
            }
        }
        mSideBar.setSideStr(mSideString);
        if (mAdapter == null) {
            // Built once; later loads only call notifyDataSetChanged on the same mData.
            mAdapter = new CommonAdapter<Contact>(getActivity(), mData, R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, final Contact item, final int position) {
                    helper.setAvatarImageUri(R.id.iv_name, item.getAvatar());
                    helper.setText(R.id.tv_name, item.getName());
                    helper.setVisibility(R.id.iv_class, View.INVISIBLE);
                    helper.setOnClick(R.id.rl_name, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("userId", item.getUserId());
                            // A contact chat is opened by userId with chatType 1, unlike class
                            // groups, which pass a group id with chatType 2.
                            intent.putExtra("chatType", 1);
                            mContext.startActivity(intent);
                        }
                    });
                }
            };
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    //快速导航的滑动事件的实现
    @Override
    public void onTouchingLetterChanged(String s) {
        // Linear search for the first row whose header equals the touched letter. With headers A,
        // A, B, the letter B selects row 2, and a letter with no match leaves the list where it
        // is.
        int size = mData.size();
        for (int i = 0; i < size; i++) {
            String str = mData.get(i).getHeader();
            if (s.equals(str)) {
                mListView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Letters exist only after a load has filled mData, so no header is looked up before rows
        // are present. The update also waits until SideBar.getIsRefresh() returns true.
        if (mSideString.size() > 0) {
            if (mSideBar.getIsRefresh()) {
                // firstVisibleItem is used directly as an index into mData, and that row's header
                // becomes the highlighted letter.
                mSideBar.setNowChoose(mData.get(firstVisibleItem).getHeader());
            }
        }
    }
}
