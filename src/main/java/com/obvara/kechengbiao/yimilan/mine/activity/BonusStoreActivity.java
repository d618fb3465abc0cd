/*
 * Fetches the current user's bonus total once, on creation, and writes it into a single text view;
 * the back arrow closes the screen.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Bonus;
import com.obvara.kechengbiao.yimilan.entity.BonusResult;
import com.obvara.kechengbiao.yimilan.mine.task.InvitationTask;

/**
 * 奖励仓库: shows the user's bonus total, read from the same request as the Mine tabs. Nothing can
 * be bought here.
 */
public class BonusStoreActivity extends BaseActivity {
    private static final String TAG = "奖励仓库";
    private TextView tv_bonus;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        // Set before the base class builds the screen, so the layout is in place when onEndCreate
        // looks up its views.
        TagName = TAG;
        setContentView(R.layout.activity_bonus_store);
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        setTitle("奖励仓库");
        showPreImage();
        setPreImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_bonus = (TextView) findViewById(R.id.tv_bonus);
        getBonus();
    }

    private void getBonus() {
        // Without a user id no request is made, and the text keeps whatever the layout shows.
        if (TextUtils.isEmpty(App.getUserId_2())) {
            return;
        }
        InvitationTask.getBonusNumber(App.getUserId_2()).continueWith(new Continuation<BonusResult, Object>() {
            @Override
            public Object then(Task<BonusResult> task) throws Exception {
                BonusResult result = task.getResult();
                // Only code 1 counts as success. A null result, any other code or a blank total
                // leaves the text unchanged, and no message is shown.
                if (result != null && result.code == 1) {
                    Bonus bonus = result.getData();
                    if (bonus != null && StringUtils.isNotBlank(bonus.getBonusTotalAmount())) {
                        tv_bonus.setText(bonus.getBonusTotalAmount());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
