package com.obvara.kechengbiao.yimilan.mine.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.homework.fragment.teacher.MyClassListFragment;

/**
 * 我的班级 as a screen of its own (from the teacher's Mine tab): it hosts the class tab's
 * MyClassListFragment. ClassInformationForTeacherActivity comes back here with
 * "return_from_where" 49 and "isChange" / "isExitClass"; the list is reloaded when either is set.
 */
public class MyClassActivity extends BaseActivity {
    private MyClassListFragment myClassListFragment;

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        // Create the fragment here, because onNewIntent calls GetClassList on it. Replacing
        // android.R.id.content makes it the whole screen, with no layout of this activity's own.
        myClassListFragment = new MyClassListFragment();
        Bundle bundle = new Bundle();
        // The fragment pads its own title bar below the status bar, as in MainActivity.
        bundle.putInt("statusHeight", tintManager != null ? tintManager.getConfig().getStatusBarHeight() : 0);
        myClassListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, myClassListFragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fragment's view (and its toolbar) exists once super.onStart has run.
        myClassListFragment.showPreImage();
        myClassListFragment.setPreImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent() calls see these return extras instead of the launch intent.
        setIntent(intent);
        // Only a return from the class screen (49) that changed or left a class reloads. Any other
        // new intent just replaces the intent.
        if (intent.getIntExtra("return_from_where", 0) == 49
                && (intent.getBooleanExtra("isChange", false) || intent.getBooleanExtra("isExitClass", false))) {
            myClassListFragment.GetClassList();
        }
    }
}
