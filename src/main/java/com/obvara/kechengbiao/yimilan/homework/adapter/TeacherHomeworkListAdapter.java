/*
 * Binds a list of TeacherHomeWork entries to timeline-style rows for a teacher. getView reuses
 * rows through a ViewHolder stored as the view tag, so each bind resets every field it touches:
 * separator visibility, status text, text colours, counts and ring colour. A row shows the publish
 * time, class, name with question count, a status label, the deadline (greyed once past),
 * submission progress and a correct-rate ring. The ring is blue from 60% up and orange below.
 * Tapping the right-hand area opens HomeworkDetailActivity with the bound entry.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DateUtils;
import com.obvara.kechengbiao.yimilan.entity.TeacherHomeWork;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.HomeworkDetailActivity;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;

import java.util.List;

/**
 * 教师作业列表
 */
public class TeacherHomeworkListAdapter extends BaseAdapter {
    /**
     * Used both to inflate rows and to start the detail activity.
     */
    Context context;
    /**
     * Held by reference, not copied, so changes the caller makes appear after
     * notifyDataSetChanged. It must not be null, since getCount calls size() on it.
     */
    List<TeacherHomeWork> lsData;

    public TeacherHomeworkListAdapter(Context mContext,List<TeacherHomeWork> list) {
        this.context=mContext;
        this.lsData=list;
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
        // The position doubles as the id, so ids do not follow an entry when lsData is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TeacherHomeWork itemValue=lsData.get(position);
        ViewHolder item;
        // A fresh row inflates the layout once and caches every child lookup in a ViewHolder;
        // recycled rows read the holder back from the tag.
        if (convertView == null) {
            item = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_homeworklist, null);
            item.iv_round= (ProgressLayout) convertView.findViewById(R.id.iv_round);
            item.view_splite_line=convertView.findViewById(R.id.view_splite_line);
            item.rl_left_top_line=convertView.findViewById(R.id.rl_left_top_line);
            item.tv_deadline=(TextView)convertView.findViewById(R.id.tv_deadline);
            item.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
            item.tv_class_name=(TextView)convertView.findViewById(R.id.tv_class_name);
            item.tv_submitCount=(TextView)convertView.findViewById(R.id.tv_submitCount);
            item.tv_question_info=(TextView)convertView.findViewById(R.id.tv_question_info);
            item.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
            item.complete_people_number=(TextView)convertView.findViewById(R.id.complete_people_number);
            item.rl_right=(RelativeLayout) convertView.findViewById(R.id.rl_right);
            item.tv_round_text=(TextView)convertView.findViewById(R.id.tv_round_text);
            item.tv_round_value=(TextView)convertView.findViewById(R.id.tv_round_value);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }

        // The first row has no separator or top line above it. The else branch restores them,
        // because a view recycled from the first row may be shown at another position.
        if(position==0)
        {
            item.view_splite_line.setVisibility(View.GONE);
            item.rl_left_top_line.setVisibility(View.GONE);
        }
        else
        {
            item.view_splite_line.setVisibility(View.VISIBLE);
            item.rl_left_top_line.setVisibility(View.VISIBLE);
        }

        //左面布局部分
        item.tv_deadline.setText(DateUtils.getCreateTimeStr(itemValue.getPublishedTime()));
        item.tv_class_name.setText(itemValue.getClassName());
        item.tv_question_info.setText(itemValue.getName()+",共"+itemValue.getQuestionCount()+"题");
        //右面布局

        item.tv_status.setText("");//先清空状态，下面再重新显示
        // Colours are reset to their active defaults because a recycled row may still carry the
        // grey from an expired homework.
        item.tv_date.setTextColor(context.getResources().getColor(R.color.blue));
        item.tv_submitCount.setTextColor(context.getResources().getColor(R.color.blue));
        item.complete_people_number.setTextColor(context.getResources().getColor(R.color.black));
        //作业为定时，但非发布状态 为定时状态
        if (!itemValue.isPublished()) {//定时发布，未发布
            item.tv_status.setText("定时");
        } else if (itemValue.isAwaitingApproval()) {//待批改
            item.tv_status.setText("待批改");
        }

        item.tv_date.setText("截至："+getEndTimeStr(itemValue.getDeadline()));
        // Only the colours depend on the deadline; the deadline text set just above is shown
        // either way.
        if (DateUtils.getString2Date(itemValue.getDeadline()).before(DateUtils.getCurrentDate())) {//作业已经截止
            item.tv_date.setTextColor(context.getResources().getColor(R.color.gray_words));
            item.tv_submitCount.setTextColor(context.getResources().getColor(R.color.gray_words));
            item.complete_people_number.setTextColor(context.getResources().getColor(R.color.gray_words));
        }
        // Order matters here. With 0 of 0 students the first test already holds, so an empty class
        // shows all submitted. With 0 of 30 the row shows all unsubmitted, and with 12 of 30 it
        // shows 12 and /30.
        if (itemValue.getSubmitCount() >= itemValue.getStudentCount()) {//作业已经提交完毕
            item.tv_submitCount.setText("全部已交");
            item.complete_people_number.setText("");
        } else if (itemValue.getSubmitCount() <= 0) {
            item.tv_submitCount.setText("全部未交");
            item.complete_people_number.setText("");
        } else {
            item.tv_submitCount.setText(itemValue.getSubmitCount() + "");
            item.complete_people_number.setText("/" + itemValue.getStudentCount());
        }

        // The rate is rounded up before the threshold test, so 59.2 becomes 60, displays as 60%
        // and is coloured blue.
        int rateValuie = (int) Math.ceil(itemValue.getRightRate());
        item.iv_round.setRingProgress(rateValuie);
        item.tv_round_value.setText(rateValuie+"%");
        item.tv_round_text.setText("正确率");
        item.iv_round.setRingWidth(2);
        if(rateValuie>=60)
        {
            item.iv_round.setRingColor(context.getResources().getColor(R.color.blue));
            item.tv_round_text.setTextColor(context.getResources().getColor(R.color.blue));
            item.tv_round_value.setTextColor(context.getResources().getColor(R.color.blue));
        }
        else
        {
            item.iv_round.setRingColor(context.getResources().getColor(R.color.orange));
            item.tv_round_text.setTextColor(context.getResources().getColor(R.color.orange));
            item.tv_round_value.setTextColor(context.getResources().getColor(R.color.orange));
        }

        //跳转到详情页面
        item.rl_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeworkDetailActivity.class);
                // This putExtra overload requires TeacherHomeWork to be Serializable or
                // Parcelable.
                intent.putExtra("homework", itemValue);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        private ProgressLayout iv_round;
        private TextView tv_deadline;
        private TextView tv_status;
        private TextView tv_class_name;
        private TextView tv_question_info;
        private TextView tv_submitCount;
        private TextView tv_date;
        private TextView complete_people_number;
        private RelativeLayout rl_right;
        private TextView tv_round_text;
        private TextView tv_round_value;
        private View rl_left_top_line;
        private View view_splite_line;
    }

    /**
     * Parses the deadline string and reformats it as month/day hour:minute for the row.
     */
    private String getEndTimeStr(String time) {
        return DateUtils.Date2String(DateUtils.getString2Date(time), "MM/dd HH:mm");
    }
}
