/*
 * Shows a read-only answer card: count numbered circles labelled 1 to count, titled with the
 * passed name, with the submit button hidden. Tapping a circle returns its position under
 * "current" with result code 123 and closes the screen.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.widgets.CircleGroup;

import java.util.ArrayList;

public class ExerciseParseCardActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_card);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        loadingDialog.show();
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        int count = bundle.getInt("count",0);
        final ArrayList<String> mDatas = new ArrayList<>();
        // For count 3 the labels are "1", "2" and "3"; a missing or zero count leaves the card
        // empty.
        for (int i=0;i<count;i++){
            mDatas.add(i,""+(i+1));
        }
        setTitle("答题卡");
        showPreImage();
        setPreImageClick(this);
        final Button btn = (Button) findViewById(R.id.btn_submit);
        btn.setVisibility(View.GONE);

        TextView tv = (TextView)findViewById(R.id.work_title);
        tv.setText(name);
        CircleGroup mGroup = (CircleGroup) findViewById(R.id.m_circle_group);
        mGroup.setMultiList(this, mDatas, new CircleGroup.Callback() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                intent.putExtra("current",position);
                setResult(123,intent);
                finish();
            }
        }, mDatas);
        loadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The title-bar left icon closes the card without setting a result.
        if(v.getId()==R.id.iv_title_bar_left){
                finish();
        }
    }
}
