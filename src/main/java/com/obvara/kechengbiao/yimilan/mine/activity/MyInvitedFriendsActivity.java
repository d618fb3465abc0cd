/*
 * Shows the current user's invited contacts as a paged pull-to-refresh list. init wires the pull
 * listeners and calls setRefreshing to start the first load through them. Each load calls
 * getInvitationFriends, which asks InvitationTask for page pageIndex of 10 contacts and appends
 * any result to mContact. The continuation then runs on the UI thread, dismisses the loading
 * dialog and calls refreshListData to redraw. mContact and pageIndex are state shared by the pull
 * handlers and the continuation.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import bolts.Continuation;
import bolts.Task;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.adapter.CommonAdapter;
import com.obvara.kechengbiao.yimilan.adapter.ViewHolder;
import com.obvara.kechengbiao.yimilan.entity.Contact;
import com.obvara.kechengbiao.yimilan.entity.ContactListResult;
import com.obvara.kechengbiao.yimilan.mine.task.InvitationTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 受邀好友
 */

public class MyInvitedFriendsActivity extends BaseActivity {
    private static final String TAG="受邀好友";

    PullToRefreshListView lv_student_list;
    private ArrayList<Contact> mContact=new ArrayList<>();
    CommonAdapter<Contact> mAdapter;
    private LinearLayout ll_empty;
    private LinearLayout ll_empty2;
    /**
     * Zero-based page number sent with each request; it only advances when a page returns at least
     * one contact, so after an empty page the next pull asks for the same page again.
     */
    private int pageIndex=0;

    @Override
    public void onEndCreate(Bundle saveInstanceState) {
        setContentView(R.layout.activity_student_list);
        TagName=TAG;
        super.onEndCreate(saveInstanceState);
        init();
        setData();
    }

    public void init(){
        setTitle(TAG);
        showPreImage();
        lv_student_list= (PullToRefreshListView) findViewById(R.id.lv_student_list);
        // With pulls allowed only from the end, pulling up is the load-more path; the pull-down
        // handler resets paging.
        lv_student_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ll_empty= (LinearLayout) findViewById(R.id.ll_empty);
        ll_empty.setVisibility(View.GONE);
        ll_empty2= (LinearLayout) findViewById(R.id.ll_empty2);
        ll_empty2.setVisibility(View.GONE);
        lv_student_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list and the page counter are reset together; resetting only one would
                // either duplicate entries or skip pages.
                mContact.clear();
                pageIndex=0;
                getInvitationFriends();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getInvitationFriends();
            }
        });

        lv_student_list.setRefreshing();
    }

    private void refreshListData(){
        // Runs after every load, whether it succeeded or not, so the refresh indicator always
        // stops.
        lv_student_list.onRefreshComplete();
        if (mContact.size()>0){
            ll_empty2.setVisibility(View.GONE);
        }else{
            ll_empty2.setVisibility(View.VISIBLE);
        }
        // The adapter is built once over mContact itself, so later appends to mContact only need
        // notifyDataSetChanged.
        if (mAdapter==null){
            mAdapter=new CommonAdapter<Contact>(MyInvitedFriendsActivity.this, mContact, R.layout.item_student_list) {
                @Override
                public void convert(ViewHolder helper, int position) {
                }

                @Override
                public void convert(ViewHolder helper, Contact item, int position) {
                    helper.setVisibility(R.id.iv_class, View.GONE);
                    helper.setAvatarImageUri(R.id.iv_name,item.getAvatar());
                    helper.setText(R.id.tv_name,mContact.get(position).getName());
                }
            };
            lv_student_list.setAdapter(mAdapter);
        }else{
            mAdapter.notifyDataSetChanged();
        }


    }
    public void setData(){

    }

    public void getInvitationFriends(){
        loadingDialog.show();
        InvitationTask invitationTask=new InvitationTask();
        // Example: after two non-empty pages pageIndex is 2, so this requests the third page of 10
        // contacts.
        Task<ContactListResult> task=invitationTask.getInvitedFriends(pageIndex,10);
        task.continueWith(new Continuation<ContactListResult, Object>() {
            @Override
            public Object then(Task<ContactListResult> task) throws Exception {
                if (task!=null){
                    ContactListResult result=task.getResult();
                    // Only code 1 counts as success; any other code, or a null result or contact
                    // list, leaves mContact and pageIndex unchanged but still dismisses the dialog
                    // and refreshes.
                    if (result!=null&&result.code==1){
                        List<Contact> data=result.getContacts();
                        if (data!=null&&data.size()>0){
                            mContact.addAll(data);
                            pageIndex++;
                        }
                    }
                }
                loadingDialog.dismiss();
                refreshListData();
                return null;
            }
        },Task.UI_THREAD_EXECUTOR);
    }
}
