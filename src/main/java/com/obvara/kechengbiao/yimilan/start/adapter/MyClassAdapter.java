/*
 * Binds a list of ClassInfo entries to rows of the item_class layout, showing each entry's name
 * and code, and opens ClassInformationForTeacherActivity with the tapped entry. Views are reused
 * through a ViewHolder stored in each row's tag. updataInfo swaps in a whole new backing list and
 * triggers a redraw.
 */
package com.obvara.kechengbiao.yimilan.start.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.desktop.MainActivity;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.ClassInformationForTeacherActivity;

import java.io.Serializable;
import java.util.List;

public class MyClassAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Must be non-null before the list view asks for a count, because getCount reads its size
     * without a check.
     */
    private List<ClassInfo> list = null;

    public MyClassAdapter(Context mContext, List<ClassInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updataInfo(List<ClassInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when the list is replaced or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in its tag, so inflation and the view
        // lookups happen only for newly created rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_class, null);
            viewHolder.tv_class_content = (TextView) convertView
                    .findViewById(R.id.tv_class_content);
            viewHolder.tv_class = (TextView) convertView
                    .findViewById(R.id.tv_class);
            viewHolder.rl_class = (RelativeLayout) convertView.findViewById(R.id.rl_class);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_class.setText(list.get(position).getName());
        viewHolder.tv_class_content.setText(list.get(position).getCode());
        // The listener is reattached on every bind so that a recycled row opens the entry at its
        // current position, not the entry it first showed.
        viewHolder.rl_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ClassInformationForTeacherActivity.class);
                Bundle bundle = new Bundle();
                // The cast requires ClassInfo to be Serializable; otherwise it throws when the row
                // is tapped.
                bundle.putSerializable("classInfo", (Serializable) list.get(position));
                intent.putExtra("fromClassList", true);
                // The extra "from" = 100 is added only when the adapter was built with a
                // MainActivity context, while "fromClassList" is always true.
                if (mContext instanceof MainActivity) {
                    intent.putExtra("from", 100);
                }
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }


    static final class ViewHolder {
        TextView tv_class;
        TextView tv_class_content;
        RelativeLayout rl_class;
    }
}
