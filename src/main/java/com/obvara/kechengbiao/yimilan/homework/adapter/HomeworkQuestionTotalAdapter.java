/*
 * Binds per-question statistics of a homework to cells with one of two looks, chosen by the from
 * value given at construction. A from of 0 gives a progress ring with a percentage; any other
 * value gives a colored tile that either prompts for correcting or shows the right rate. The same
 * rounded-up right rate drives both the text and the blue-or-orange color, with 60 as the
 * threshold. Each cell's container gets a click handler. With from 1 it opens the correcting
 * screen for a result when the question has submissions; otherwise it opens the question view with
 * the ids needed to load it.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.entity.HomeworkQuestionStatistics;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.HomeworkCorrectingActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.HomeworkDetailActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ViewChoiceQuestionActivity;
import com.obvara.kechengbiao.yimilan.widgets.ProgressLayout;

import java.util.List;

public class HomeworkQuestionTotalAdapter extends BaseAdapter {

    Context context;
    List<HomeworkQuestionStatistics> lsData;

    /**
     * Selects the layout, the binding and the click behavior. It is fixed at construction, so a
     * recycled cell always matches the layout this adapter inflates.
     */
    int from = 0;
    public HomeworkQuestionTotalAdapter(Context context, List<HomeworkQuestionStatistics> lsData,int from) {
        super();
        this.context = context;
        this.lsData = lsData;
        this.from = from;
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
        final HomeworkQuestionStatistics itemValue = lsData.get(position);
        if (convertView == null) {
            item = new ViewHolder();
            // Only the views of the chosen layout are looked up. The holder fields of the other
            // layout stay null and are not touched, because binding tests the same from value.
            if (from == 0){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_question_total, null);
                item.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
                item.iv_round = (ProgressLayout) convertView.findViewById(R.id.iv_round);
            }else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_subjective, null);
                item.vBackground = convertView.findViewById(R.id.item_background);
                item.tv_rightRate = (TextView) convertView.findViewById(R.id.item_text);

            }
            item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            item.ll_container = (LinearLayout) convertView.findViewById(R.id.ll_container);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        item.tv_title.setText(""+itemValue.getNo());
        // A missing rate counts as 0; otherwise the rate is rounded up, so 59.2 becomes 60 and is
        // drawn in blue rather than orange.
        int rateValuie = itemValue.getRightRate()==null?0:(int) Math.ceil(itemValue.getRightRate());
        if (from == 0){
            item.iv_round.setRingProgress(Math.round(rateValuie));
            item.iv_round.setRingWidth(2);
            item.tv_value.setText(Math.round(rateValuie) +"%");
            if (rateValuie >= 60){
                item.iv_round.setRingColor(context.getResources().getColor(R.color.blue));
                item.tv_value.setTextColor(context.getResources().getColor(R.color.blue));
            }else {
                item.iv_round.setRingColor(context.getResources().getColor(R.color.orange));
                item.tv_value.setTextColor(context.getResources().getColor(R.color.orange));
            }
        }else{
            // Until the approval count equals the submit count, the tile shows a prompt instead of
            // a rate, whatever that rate is.
            if (itemValue.getApprovalCount()!=itemValue.getSubmitCount()){// not all submissions corrected yet
                item.vBackground.setBackgroundResource(R.drawable.shape_item_subjective2);
                item.tv_rightRate.setTextColor(context.getResources().getColor(R.color.white));
                item.tv_rightRate.setText("点击\n批改");
            } else {
                // Both branches use the same background and differ only in the text color.
                if (rateValuie >= 60){
                    item.vBackground.setBackgroundResource(R.drawable.shape_item_subjective);
                    item.tv_rightRate.setTextColor(context.getResources().getColor(R.color.blue));
                }else{
                    item.vBackground.setBackgroundResource(R.drawable.shape_item_subjective);
                    item.tv_rightRate.setTextColor(context.getResources().getColor(R.color.orange));
                }
                item.tv_rightRate.setText("正确率\n"+Math.round(rateValuie) + "%");
            }
        }
        item.ll_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The click tests for exactly 1 while the layout tests for 0. So a from value
                // other than 0 or 1 gets the subjective tile but the question-view click.
                if (from == 1){
                    // With no submissions there is nothing to correct, so a toast is shown instead
                    // of opening the screen.
                    if (itemValue.getSubmitCount()>0){
                        // The screen is started for a result with request code 54, so its result
                        // returns to the host activity's onActivityResult under that code.
                        intent.setClassName(context, HomeworkCorrectingActivity.class.getName());
                        // The whole statistics entry goes as one extra, which the putExtra
                        // overloads accept only for Serializable or Parcelable types.
                        intent.putExtra("homeworkQuestionStatistics",itemValue);
                        ((HomeworkDetailActivity)context).startActivityForResult(intent,54);
                    }else{
                        ToastUtil.show(context,"还没有待批改的作业哦～");
                    }
                }else {

                    // The position and question number are sent with the class, homework and
                    // question ids, so the opened screen knows which question was tapped.
                    intent.setClassName(context, ViewChoiceQuestionActivity.class.getName());
                    intent.putExtra("classId",itemValue.getClassId());
                    intent.putExtra("homeworkId",itemValue.getHomeworkId());
                    intent.putExtra("no",itemValue.getNo());
                    intent.putExtra("position",position);
                    intent.putExtra("questionId",itemValue.getQuestionId());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_value;
        ProgressLayout iv_round;
        TextView tv_rightRate;
        LinearLayout ll_container;
        View vBackground;
    }
}
