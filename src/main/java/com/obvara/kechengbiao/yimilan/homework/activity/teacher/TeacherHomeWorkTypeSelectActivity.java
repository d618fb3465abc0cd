/*
 * Standalone activity version of the homework-type choice, built on BaseActivity's
 * onBeforeCreate/onEndCreate hooks. The content view is set during onBeforeCreate, and the tiles
 * are wired in onEndCreate. Click routing matches HandHomeworkFragment: the random tile needs a
 * non-blank book name from BookUtils or falls back to the material picker, and the manual tile
 * opens the artificial-question screen with isOutQuestion set.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;

public class TeacherHomeWorkTypeSelectActivity extends BaseActivity implements View.OnClickListener {

    RelativeLayout ll_add_home_work_style1;
    RelativeLayout ll_add_home_work_style2;
    private String TAG = "选择出题方式页";//当前页面的名字

    @Override
    public void onBeforeCreate(Bundle arg0) {
        // Assigned before the super call, so the base onBeforeCreate already sees this page's
        // name.
        TagName = TAG;
        super.onBeforeCreate(arg0);
        setContentView(R.layout.activity_teacher_homeworktype_select);
    }

    @Override
    public void onEndCreate(Bundle arg0) {
        super.onEndCreate(arg0);
        // Runs after onBeforeCreate has set the content view, so the findViewById calls in
        // initControl resolve against the inflated layout.
        initControl();
        showPreImage();
    }

    private void initControl() {
        // The title comes from a string resource here, while the fragment sets a literal title.
        setTitle(getString(R.string.btn_addhomework));
        ll_add_home_work_style1 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style1);
        ll_add_home_work_style2 = (RelativeLayout) findViewById(R.id.ll_add_home_work_style2);

        ll_add_home_work_style1.setOnClickListener(this);
        ll_add_home_work_style2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_home_work_style1) {
            //先判断是否有教材
            if (StringUtils.isNotBlank(BookUtils.getBookName(""))) {
                Intent intent = new Intent(this, TeacherAddHomeWorkByRandomActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, SelectTeachingMaterialsActivity.class);
                intent.putExtra("from", 75);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.ll_add_home_work_style2) {
            Intent intent = new Intent(this, TeacherHomeworkByArtificialActivity.class);
            intent.putExtra("isOutQuestion", true);
            startActivity(intent);
        }

    }
}
