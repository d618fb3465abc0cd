/*
 * Binds a list of student correcting entries to rows that show an avatar, the student's name and a
 * small result icon, and highlights one selected row. The adapter keeps the caller's list by
 * reference and reads it on every getCount and getView call, so changes to that list show only
 * after the adapter is told to refresh. setSelectItem stores the highlighted position and triggers
 * a redraw, and getView compares each position with it while binding.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.entity.HomewrokCorrecting;

import java.util.List;

public class HomeworkCorrectingAdapter extends BaseAdapter {

    Context context;
    List<HomewrokCorrecting> lsData;
    /**
     * Position of the highlighted row. As an int field it starts at 0, so the first row shows as
     * selected until setSelectItem is called with another position.
     */
    private int selectItem;
    public HomeworkCorrectingAdapter(Context context, List<HomewrokCorrecting> lsData) {
        super();
        this.context = context;
        this.lsData = lsData;
    }

    public void setSelectItem(int position) {
        // Redraws only when the position actually changes, so repeated calls with the current
        // selection do nothing.
        if (this.selectItem != position) {
            this.selectItem = position;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return lsData.size();
    }

    @Override
    public Object getItem(int position) {
        return lsData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        final HomewrokCorrecting itemValue = lsData.get(position);
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            item = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_homework_correcting, null);
            item.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            item.iv_questionResult = (ImageView) convertView.findViewById(R.id.iv_questionResult);
            item.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // A recycled row may come from a "-1" entry whose icon was hidden, so the icon is made
        // visible again before the result code decides.
        item.iv_questionResult.setVisibility(View.VISIBLE);
        // Result codes are strings: "-1" hides the icon, while "1", "0" and "2" pick the right,
        // wrong and half-right drawables.
        switch (itemValue.getDoQuestionResult()){
            case "-1":
                item.iv_questionResult.setVisibility(View.GONE);
                break;
            case "1":
                item.iv_questionResult.setImageResource(R.drawable.homework_judge_right_small);
                break;
            case "0":
                item.iv_questionResult.setImageResource(R.drawable.homework_judge_wrong_small);
                break;
            case "2":
                item.iv_questionResult.setImageResource(R.drawable.homework_judge_halfright_samll);
                break;
        }
        item.tv_title.setText(itemValue.getStudentName());
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(itemValue.getAvatar(),item.iv_avatar,new AvatarImageLoadingListener());
        // Both branches set a color because a recycled row keeps the title color of the row it
        // last showed.
        if (selectItem == position){
            item.tv_title.setTextColor(context.getResources().getColor(R.color.blue));
        }else {
            item.tv_title.setTextColor(context.getResources().getColor(R.color.gray_words));
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView iv_avatar;
        TextView tv_title;
        ImageView iv_questionResult;
        LinearLayout ll_container;
    }
}
