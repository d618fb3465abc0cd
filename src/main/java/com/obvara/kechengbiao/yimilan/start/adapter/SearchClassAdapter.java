/*
 * Renders SearchClassInfo search results into item_enterclass_teacherinfo rows. Each row shows the
 * class, school and teacher names and an avatar loaded through the shared image loader, and an
 * identify icon appears only for entries whose isAudit value is 1. The list is fixed at
 * construction, with no method here to replace it, and rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.obvara.kechengbiao.yimilan.start.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.entity.SearchClassInfo;
import com.obvara.kechengbiao.yimilan.widgets.CircleImageView;

import java.util.List;

public class SearchClassAdapter extends BaseAdapter {
    private List<SearchClassInfo> list;
    private Context context;
    public SearchClassAdapter(List<SearchClassInfo> list, Context context){
        this.list = list;
        this.context = context;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty, so the list view shows no rows instead of failing.
        return list == null ? 0 : list.size();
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
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_enterclass_teacherinfo, null);
            viewHolder.className_tv = (TextView) convertView
                    .findViewById(R.id.item_classname_tv);
            viewHolder.schoolName_tv = (TextView) convertView
                    .findViewById(R.id.item_schoolname_tv);
            viewHolder.teacherName_tv = (TextView) convertView
                    .findViewById(R.id.item_teachername_tv);
            viewHolder.circleImageView = (CircleImageView) convertView.findViewById(R.id.profile_image);
            viewHolder.iv_indentify = (ImageView) convertView.findViewById(R.id.iv_identify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every text field is rewritten on each bind, so a recycled row never keeps the previous
        // entry's names.
        viewHolder.className_tv.setText(list.get(position).getClassName());
        viewHolder.schoolName_tv.setText(list.get(position).getSchoolName());
        viewHolder.teacherName_tv.setText(list.get(position).getTeacherName());
        // The avatar is requested again on every bind, so a recycled row's image view is pointed
        // at the current entry's avatar.
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(list.get(position).getAvatar(),viewHolder.circleImageView,
                new AvatarImageLoadingListener());
        // Both branches set visibility because a recycled row keeps whatever state its previous
        // entry left. For example, an entry with isAudit 0 shown after one with isAudit 1 must
        // hide the icon again.
        if(list.get(position).getIsAudit() != 1){
            viewHolder.iv_indentify.setVisibility(View.GONE);
        }else {
            viewHolder.iv_indentify.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
    /**
     * Caches the five child views that are looked up once per inflated row.
     */
    static final class ViewHolder {
        TextView className_tv;
        TextView schoolName_tv;
        TextView teacherName_tv;
        CircleImageView circleImageView;
        ImageView iv_indentify;
    }
}
