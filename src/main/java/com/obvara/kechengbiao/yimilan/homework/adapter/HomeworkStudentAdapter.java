/*
 * Binds students' homework submission info to rows that show an avatar and a name. When from is 1,
 * each row also shows a right-rate percentage colored in three bands. The caller's list is read
 * directly on each call, and the homework object passed in is stored with it.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.AvatarImageLoadingListener;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.entity.HomeworkStudentSubmitInfo;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.widgets.CircleImageView;

import java.util.List;

public class HomeworkStudentAdapter extends BaseAdapter {

    Context context;
    List<HomeworkStudentSubmitInfo> lsData;
    TeacherHomeWork homeWork;
    /**
     * A value of 1 turns on the rate text; any other value hides it.
     */
    int from = 0;
    public HomeworkStudentAdapter(Context context, List<HomeworkStudentSubmitInfo> lsData, int from, TeacherHomeWork homeWork) {
        super();
        this.context = context;
        this.lsData = lsData;
        this.from = from;
        this.homeWork = homeWork;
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
        final HomeworkStudentSubmitInfo itemValue = lsData.get(position);
        // Child views are inflated only for a new row; a recycled row gets its holder back from
        // the tag.
        if (convertView == null) {
            item = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_homework_studentinfo, null);
            item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            item.tv_round = (TextView) convertView.findViewById(R.id.tv_round);
            item.iv_avatar = (CircleImageView) convertView.findViewById(R.id.iv_avatar);
            item.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        item.tv_title.setText(itemValue.getStudentName());
        // Avatar loading starts on every bind, including rebinds of recycled rows, so each image
        // view requests the current student's picture.
        ImageLoaderFactory.getInstance().createImageLoader().displayImage(itemValue.getAvatar(),item.iv_avatar,new AvatarImageLoadingListener());
        if (from == 1){
            item.tv_round.setVisibility(View.VISIBLE);
            // A null rate shows as 0%; other rates are rounded up, so 79.1 becomes 80%.
            int rateValuie = itemValue.getRightRate()==null?0:(int) Math.ceil(itemValue.getRightRate());
            item.tv_round.setText(rateValuie+"%");
            // The bands are 80 and above in blue, 60 to 79 in orange, and below 60 in red. The
            // 79.1 example lands in blue because rounding happens before the test.
            if (rateValuie >= 80){
                item.tv_round.setTextColor(context.getResources().getColor(R.color.blue));
            }else if (rateValuie >= 60){
                item.tv_round.setTextColor(context.getResources().getColor(R.color.orange));
            }else{
                item.tv_round.setTextColor(context.getResources().getColor(R.color.red_l2));
            }
        }else{
            item.tv_round.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        CircleImageView iv_avatar;
        TextView tv_title;
        TextView tv_round;
        LinearLayout ll_container;
    }
}
