/*
 * Embeddable screen where a teacher picks how to build homework, with one tile for random
 * generation and one for picking questions by hand. It inflates the same layout as
 * TeacherHomeWorkTypeSelectActivity, routes both tiles to this fragment's onClick, and stores its
 * page name in the inherited TagName when attached. The random path needs a teaching material
 * first: if BookUtils returns a blank book name, the material picker opens instead.
 */
package com.obvara.kechengbiao.yimilan.handhomework.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseFragment;
import com.obvara.kechengbiao.yimilan.common.BookUtils;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.SelectTeachingMaterialsActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherAddHomeWorkByRandomActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.TeacherHomeworkByArtificialActivity;

public class HandHomeworkFragment extends BaseFragment implements View.OnClickListener {

    RelativeLayout ll_add_home_work_style1;
    RelativeLayout ll_add_home_work_style2;
    private String TAG = "选择出题方式页";//当前页面的名字

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set on attach, the earliest callback here, so the name is already in place when the view
        // is built.
        TagName = TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_teacher_homeworktype_select, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() already returns the inflated layout once onViewCreated runs, which is why the
        // view lookups happen here and not inside onCreateView.
        initControl();
    }

    private void initControl() {
        setTitle("选择出题方式");
        ll_add_home_work_style1 = (RelativeLayout) getView().findViewById(R.id.ll_add_home_work_style1);
        ll_add_home_work_style2 = (RelativeLayout) getView().findViewById(R.id.ll_add_home_work_style2);

        ll_add_home_work_style1.setOnClickListener(this);
        ll_add_home_work_style2.setOnClickListener(this);
        // Adjusts the shared layout for the embedded case: view_txt is hidden and view_space
        // shown, which the activity version of this screen leaves untouched.
        getView().findViewById(R.id.view_txt).setVisibility(View.GONE);
        getView().findViewById(R.id.view_space).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_add_home_work_style1) {
            //先判断是否有教材
            if (StringUtils.isNotBlank(BookUtils.getBookName(""))) {
                Intent intent = new Intent(getActivity(), TeacherAddHomeWorkByRandomActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), SelectTeachingMaterialsActivity.class);
                // In this branch the picker is opened with a "from" extra of 75, and the random
                // screen is not opened directly.
                intent.putExtra("from", 75);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.ll_add_home_work_style2) {
            Intent intent = new Intent(getActivity(), TeacherHomeworkByArtificialActivity.class);
            // isOutQuestion is set to true on every launch from this tile.
            intent.putExtra("isOutQuestion", true);
            startActivity(intent);
        }

    }
}
