/*
 * Shows an about screen with the app version, feature lines and an icon chosen by App.AppType, and
 * a contact phone number. After init binds the views, getPhone asks MobilePhoneTask for the
 * number. A successful non-null reply is shown and written to the "phone" preferences file. Any
 * other reply falls back to the last saved value, or an empty string if nothing was ever saved.
 * The layout is set in onBeforeCreate so that init can find views in onEndCreate.
 */
package com.obvara.kechengbiao.yimilan.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.activities.BaseActivity;
import com.obvara.kechengbiao.yimilan.common.VersionUtils;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.mine.task.MobilePhoneTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**此活动用来显示app平台的信息*/
public class ProductInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "关于我们页";
    private TextView tv_version, text_one, text_three, text_two,phoneNumber;
    private TextView title;
    private ImageView next;

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        super.onBeforeCreate(savedInstanceState);
        setContentView(R.layout.activity_product_info);
        TagName = TAG;
    }

    @Override
    public void onEndCreate(Bundle savedInstanceState) {
        super.onEndCreate(savedInstanceState);
        init();
        findPhoneCache();
    }

    private void init() {
        tv_version = (TextView) findViewById(R.id.tv_version);
        text_one = (TextView) findViewById(R.id.text_one);
        text_three = (TextView) findViewById(R.id.text_three);
        text_two = (TextView) findViewById(R.id.text_two);
        phoneNumber = (TextView) findViewById(R.id.phonenumber);
        tv_version.setText("版本号：" + VersionUtils.getVersionName(this));
        showPreImage();
        setPreImageClick(this);

        setTitle("关于科代表");
        ImageView appIcon = (ImageView) findViewById(R.id.app_icon);
        // Only AppType 1 replaces the three feature texts and uses the teacher icon. Every other
        // value keeps the layout's texts and uses the student icon.
        if (App.AppType == 1) {
            text_one.setText("突破传统方式,轻轻松松一键布置作业;");
            text_two.setText("碎片化时间工作,随时随地批改作业;");
            text_three.setText("实时作业报告,及时了解每位学生学习情况;");
            appIcon.setImageResource(R.drawable.app_icon_teacher);
        } else {
            appIcon.setImageResource(R.drawable.app_icon_student);
        }
        // This must run after phoneNumber is bound, because the continuation writes to that view.
        getPhone();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_title_bar_left) {
            finish();
        }
    }
    private void getPhone(){
        MobilePhoneTask mobilePhoneTask=new MobilePhoneTask();
        // The continuation runs on Task.UI_THREAD_EXECUTOR because it updates a TextView.
        mobilePhoneTask.getPhone().continueWith(new Continuation<StringResult, Object>() {
            @Override
            public Object then(Task<StringResult> task) throws Exception {
                // Code 1 with data shows and caches the number. Code 1 with null data, or any
                // other code, shows the cached value instead.
                if (task.getResult().code==1){
                    if (task.getResult().getData()!=null){
                        String phone=task.getResult().getData();
                        phoneNumber.setText(phone);
                        savePhone(task.getResult().getData());
                    }else {
                        phoneNumber.setText(findPhoneCache());
                    }

                }
                else {
                    phoneNumber.setText(findPhoneCache());
                }
            return null;
        }
    },Task.UI_THREAD_EXECUTOR);
}
    /**
     * Returns "" when nothing was ever saved, so the view is blanked rather than left unchanged.
     */
    private String findPhoneCache(){
        SharedPreferences sharedPreferences=getSharedPreferences("phone",MODE_PRIVATE);
        return sharedPreferences.getString("phone","");
    }
    /**
     * commit writes synchronously, so a later failed fetch reads this value back through
     * findPhoneCache.
     */
    private void savePhone(String phone){
        SharedPreferences sharedPreferences=getSharedPreferences("phone",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("phone",phone);
        editor.commit();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its font settings to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
