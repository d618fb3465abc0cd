/*
 * Backs an AdapterView with the caller's EnumItem list, shown in the one-line
 * android.R.layout.simple_list_item_1 row. The list is held by reference, so the caller's later
 * edits show after notifyDataSetChanged.
 */
package com.obvara.kechengbiao.yimilan.start.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.entity.EnumItem;

import java.util.List;

/**
 * 学校列表：每行显示学校名称。行id就是位置，选择学校时按行id取学校。
 */
public class SchoolAdapter extends BaseAdapter {
    private Context mContext;
    private List<EnumItem> list;

    public SchoolAdapter(Context mContext, List<EnumItem> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, and the AdapterView asks getItem and getView only for
        // positions below this count.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because ids are positions, they shift when items are inserted or removed ahead of them.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to reuse, and attachToRoot is false
            // because the AdapterView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(android.R.id.text1);
        tv_name.setText(list.get(position).getName());
        return convertView;
    }
}
