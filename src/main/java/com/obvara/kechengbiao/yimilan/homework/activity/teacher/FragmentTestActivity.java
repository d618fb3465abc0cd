/*
 * Times two ways of building views and reports each result in a toast. button1 inflates a question
 * layout from XML and casts it, while button2 builds three WebViews inside a LinearLayout inside a
 * ScrollView in code. Neither view is attached to the window.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTestActivity extends FragmentActivity implements View.OnClickListener {

    ViewPager vp_body;
    FragmentStatePagerAdapter adapter;
    List<Integer> ls = new ArrayList<Integer>();

    Button button1;
    Button button2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test);

        button1 = (Button) findViewById(R.id.button1);
        button1.setOnClickListener(this);
        button2 = (Button) findViewById(R.id.button2);
        button2.setOnClickListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button1) {
            long starttime = System.currentTimeMillis();
            // Inflation from XML is timed separately from the cast, and the toast shows both in
            // milliseconds after "读取xml:" and ";转换:".
            View view = getLayoutInflater().inflate(R.layout.frag_question_info2, null);
            long time1 = System.currentTimeMillis();
            ScrollView view1 = (ScrollView) view;
            long time2 = System.currentTimeMillis();
            ToastUtil.show(FragmentTestActivity.this, "读取xml:" + (time1 - starttime) + ";转换:" + (time2 - time1));
        } else if (v.getId() == R.id.button2) {
            ScrollView scrollView = new ScrollView(this);
            LinearLayout llBody = new LinearLayout(this);
            // The clock starts after the ScrollView and LinearLayout exist, so only the three
            // WebView constructions and the addView calls are timed.
            long starttime = System.currentTimeMillis();
            WebView webView1 = new WebView(this);
            WebView webView2 = new WebView(this);
            WebView webView3 = new WebView(this);
            llBody.addView(webView1);
            llBody.addView(webView2);
            llBody.addView(webView3);
            scrollView.addView(llBody);
            long time2 = System.currentTimeMillis();
            ToastUtil.show(FragmentTestActivity.this, "构建:" + (time2 - starttime));
        }
    }

}
