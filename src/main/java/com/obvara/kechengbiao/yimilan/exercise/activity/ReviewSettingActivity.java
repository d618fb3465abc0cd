/*
 * Runs the review-reminder settings screen: four rows, each with a checkbox, behave like a radio
 * group in which checking one box clears the other three. On open, getTip asks ExerciseTask for
 * the user's stored reminder type and checks the matching box. Leaving through the title-bar back
 * icon or the back key calls saveTip, which sends the checked position, and then finishes without
 * waiting for the reply. Both server calls return bolts Tasks whose continuations run on
 * Task.UI_THREAD_EXECUTOR, so they can change the checkboxes directly. The order of checkBoxs maps
 * position to type, so index i is type i+1.
 */
package com.obvara.kechengbiao.yimilan.exercise.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.LogUtils;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.exercise.task.ExerciseTask;

//复习提醒设置界面
public class ReviewSettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    private RelativeLayout rl_four;
    private RelativeLayout rl_three;
    private RelativeLayout rl_two;
    private RelativeLayout rl_one;
    private CheckBox checkBox_one,checkBox_two,checkBox_three,checkBox_four;
    private CheckBox[] checkBoxs;
    /**
     * The reminder type as the server keeps it, 1-based (1 to 4), both after loading and saving.
     */
    private int type=1;
    @Override
    public void onEndCreate(Bundle arg0) {
        // The layout is set before anything else, because initToolBar and init both look up views
        // in it.
        setContentView(R.layout.activity_review_setting);
        super.onEndCreate(arg0);
        initToolBar();
        init();
    }

    /**
     * Binds the rows and boxes, then builds checkBoxs before calling getTip, because getTip's
     * result handler indexes that array.
     */
    private void init(){
        rl_four= (RelativeLayout) findViewById(R.id.rl_four);
        rl_three= (RelativeLayout) findViewById(R.id.rl_three);
        rl_two= (RelativeLayout) findViewById(R.id.rl_two);
        rl_one= (RelativeLayout) findViewById(R.id.rl_one);
        rl_one.setOnClickListener(this);
        rl_two.setOnClickListener(this);
        rl_three.setOnClickListener(this);
        rl_four.setOnClickListener(this);

        checkBox_one= (CheckBox) findViewById(R.id.check_one);
        checkBox_two= (CheckBox) findViewById(R.id.check_two);
        checkBox_three= (CheckBox) findViewById(R.id.check_three);

        checkBox_one.setOnCheckedChangeListener(this);
        checkBox_two.setOnCheckedChangeListener(this);
        checkBox_three.setOnCheckedChangeListener(this);

        checkBox_four= (CheckBox) findViewById(R.id.check_four);
        checkBox_four.setOnCheckedChangeListener(this);
        // This order is the type mapping used by getTip and saveTip: index 0 is type 1 and index 3
        // is type 4.
        checkBoxs=new CheckBox[]{checkBox_one,checkBox_two,checkBox_three,checkBox_four};

        getTip();




    }

    private void initToolBar() {
        setPreImage(R.drawable.back);
        // The activity handles the toolbar's back icon itself, and onClick matches it by
        // R.id.iv_title_bar_left.
        setPreImageClick(this);
        setTitle("复习提醒设置");
    }

    @Override
    public void onClick(View v) {
        // A tap on a row toggles that row's box, so the whole row acts as the box's touch target;
        // checking a box then goes through onCheckedChanged, which clears the others.
        int id = v.getId();
        if (id == R.id.iv_title_bar_left) {
            saveTip();
            finish();
        }
        else if(R.id.rl_one==id)
        {
            // For example, tapping rl_two while box two is unchecked sets it to true, and
            // onCheckedChanged clears boxes one, three and four. Tapping a checked row unchecks it
            // and can leave all four boxes empty.
            checkBox_one.setChecked(checkBox_one.isChecked()?false:true);

        }
        else if(R.id.rl_two==id)
        {
           checkBox_two.setChecked(checkBox_two.isChecked()?false:true);
        }
        else if(R.id.rl_three==id)
        {
            checkBox_three.setChecked(checkBox_three.isChecked()?false:true);
        }
        else if(R.id.rl_four==id)
        {

            checkBox_four.setChecked(checkBox_four.isChecked()?false:true);

        }
    }

    @Override
    public void MyBackKey() {
        // The back key takes the same save-then-finish path as the title-bar icon.
        saveTip();
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // Only a box becoming checked is handled. Each setChecked(false) below calls this
              // listener again with isChecked false, which matches no branch, so the calls don't
              // recurse.
              if(buttonView == checkBox_one && isChecked)
              {
                  checkBox_three.setChecked(false);
                  checkBox_two.setChecked(false);
                  checkBox_four.setChecked(false);

              }
            else if(buttonView == checkBox_two && isChecked)
            {
                checkBox_three.setChecked(false);
                checkBox_one.setChecked(false);
                checkBox_four.setChecked(false);


            }
            else if(buttonView == checkBox_three && isChecked)
            {
                checkBox_one.setChecked(false);
                checkBox_four.setChecked(false);
                checkBox_two.setChecked(false);


            }
            else if(buttonView == checkBox_four && isChecked)
            {
                checkBox_one.setChecked(false);
                checkBox_two.setChecked(false);
                checkBox_three.setChecked(false);

            }

    }


    private void getTip(){
        ExerciseTask exerciseTask=new ExerciseTask();
        // On code 1 with non-null data, the data is parsed as the type and box type-1 is checked
        // while all other boxes are cleared. For example, "3" checks checkBoxs[2]. A parsed value
        // outside 1 to 4 leaves every box unchecked.
        exerciseTask.getTipType(App.getUserId_2()).continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(Task<StringResult> task) throws Exception {
                if (task.getResult().getData()!= null && task.getResult().code==1) {
                     type=Integer.parseInt(task.getResult().getData());
                    for(int i=0;i<checkBoxs.length;i++)
                    {
                        if(type == i+1)
                        {
                            checkBoxs[i].setChecked(true);
                        }
                        else
                        {
                            checkBoxs[i].setChecked(false);
                        }
                    }
                }
                else
                {
                  // If the call fails or returns no data, the first box is checked and type keeps
                  // its default of 1.
                  checkBoxs[0].setChecked(true);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void saveTip(){
        ExerciseTask exerciseTask=new ExerciseTask();
        // The first checked box wins. If none is checked, type keeps its previous value, so the
        // saved type stays as it was.
        for(int i=0;i<checkBoxs.length;i++)
        {
            if(checkBoxs[i].isChecked())
            {
                // For example, if box three is the checked one, i is 2 and "3" is sent.
                type=i+1;
                break;
            }
        }
        exerciseTask.saveTipType(App.getUserId_2(),String.valueOf(type)).continueWith(new Continuation<ResultUtils, Object>() {
            @Override
            public Object then(Task<ResultUtils> task) throws Exception {
                // A failed save is only logged with the server's message. The activity has already
                // finished, so the user gets no feedback.
                if (task.getResult().code!=1) {
                    LogUtils.e("ReviewSettingActivity  saveTipType--->",task.getResult().msg);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


}
