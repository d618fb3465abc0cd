/*
 * Shows StudentList entries as rows in a SwipeListView, each with a fixed avatar image and the
 * student's name. Tapping a row opens ChatActivity for that student, and the delete button removes
 * the entry. Deletion edits the backing list in place, refreshes the adapter and closes any open
 * swipe rows, so the caller's list shrinks too.
 */
package com.obvara.kechengbiao.yimilan.start.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.StudentList;
import com.obvara.kechengbiao.yimilan.message.activity.ChatActivity;
import com.obvara.kechengbiao.yimilan.widgets.CircleImageView;
import com.swipelistview.SwipeListView;

import java.util.List;

public class StudentListAdapter extends BaseAdapter {
    private Context mContext;
    private List<StudentList> list = null;
    /**
     * Held only so that a delete can close any open swipe rows after the data changes.
     */
    private SwipeListView lv_student_list;

    public StudentListAdapter(Context mContext, List<StudentList> list, SwipeListView lv_student_list) {
        this.mContext = mContext;
        this.list = list;
        this.lv_student_list = lv_student_list;

    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updataInfo(List<StudentList> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is no null check, so the list given to the constructor or to updataInfo must be
        // non-null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_student_list, null);
            viewHolder.profile_image = (CircleImageView) convertView
                    .findViewById(R.id.iv_name);
            viewHolder.tv_name = (TextView) convertView
                    .findViewById(R.id.tv_name);
            viewHolder.rl_name = (RelativeLayout) convertView.findViewById(R.id.rl_name);
            viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The position is captured at bind time. notifyDataSetChanged after a removal rebinds the
        // visible rows, which gives each listener its new position. For example, deleting row 2 of
        // 5 leaves 4 rows, and the old row 3 now binds as 2.
        viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(int) removes by index and needs a modifiable list.
                list.remove(position);
                notifyDataSetChanged();
                lv_student_list.closeOpenedItems();
            }
        });
        // Every row shows the same drawable; no per-student image is loaded.
        viewHolder.profile_image.setImageResource(R.drawable.text);
        viewHolder.tv_name.setText(list.get(position).getName());
        viewHolder.rl_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId",list.get(position).getUserId());
                // chatType is fixed at 1 for chats opened from this list.
                intent.putExtra("chatType",1);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    static final class ViewHolder {
        RelativeLayout rl_name;
        TextView tv_name;
        TextView tv_delete;
        CircleImageView profile_image;
    }
}
