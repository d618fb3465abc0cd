/*
 * A horizontally scrolling row of text labels, built up one string at a time. addString makes or
 * reuses a TextView through getView, appends it and passes the string to the callback. Tapping a
 * label removes every label after it and parks them in viewStack so that later getView calls reuse
 * them. It then reports the tapped label to the callback. addString calls mCallback without a null
 * check, so setOnClickItemBack must run before the first addString.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.interfaces.OnCheckedCallback;

import java.util.Stack;

/**
 * 显示类似标签的控件
 */
public class StringLinearLayout extends HorizontalScrollView implements View.OnClickListener {

    private LinearLayout parentLayout;

    /**
     * One params object serves both the inner row and every label: width wraps the content and
     * height fills the row.
     */
    private ViewGroup.LayoutParams mLayoutParams;

    /**
     * Holds labels that a tap removed. getView pops them for reuse before it creates any new
     * TextView.
     */
    private Stack<View> viewStack;

    private OnCheckedCallback mCallback;

    //白色
    private int white;
    private int margin;
    /**
     * Used as the left and right padding of each label, 5dp in pixels.
     */
    private int textMargin;
    private Context mContext;

    public StringLinearLayout(Context context) {
        this(context, null);
    }

    public StringLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parentLayout = new LinearLayout(context);
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(parentLayout, mLayoutParams);
        viewStack = new Stack<>();

        white = getResources().getColor(R.color.white);
        textMargin = DensityUtil.dip2px(App.getInstance(),5);
        margin = DensityUtil.dip2px(App.getInstance(),10);
        mContext =context;
    }

    /**
     * 添加字符串
     */
    public void addString(String str) {
        // getView runs before addView, so the child count it reads is the index the new label will
        // take.
        View view = getView(str);
        parentLayout.addView(view, mLayoutParams);
        mCallback.onClick(str);
    }

    /**
     * 检测点击的字符串的角标是否正确.从选择的地方删除后边的所有内容
     */
    private boolean checkStringIndex(int index) {
        // isRemoving is true only when the tapped label is not the last one. With 4 labels (0..3),
        // a tap on 1 removes 3 and then 2 and returns true. A tap on 3 removes nothing and returns
        // false, so onClick does not call the callback.
        int sum = parentLayout.getChildCount();
        boolean isRemoving = (index < sum - 1);
        if (isRemoving) {
            // Removal runs from the end so the lower indices stay valid. Pushing the highest index
            // first leaves the lowest removed label on top, which is the first one reused.
            for (int i = sum - 1; i > index; i--) {
                TextView child = (TextView) (parentLayout.getChildAt(i));
                parentLayout.removeView(child);
                viewStack.push(child);
            }
        }
        return isRemoving;
    }

    private View getView(String str) {
        TextView tv;
        // Only index 0 is ever created here, with background3. Removal only affects indices above
        // the tapped one, so label 0 is never parked, and every reused view carries a background2
        // background.
        if (parentLayout.getChildCount() == 0) {
            tv = new TextView(mContext);
            tv.setText(str);
            tv.setTextColor(white);
            tv.setTextSize(15);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            // The tag stores the label's index, which onClick reads back to decide how far to
            // truncate.
            tv.setTag(parentLayout.getChildCount());
            tv.setOnClickListener(this);
            tv.setPadding(textMargin,0,textMargin,0);
            tv.setBackgroundResource(R.drawable.quannaitong_top_background3);
        } else if (viewStack.empty()) {
            tv = new TextView(mContext);
            tv.setText(str);
            tv.setTextColor(white);
            tv.setTextSize(15);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            tv.setTag(parentLayout.getChildCount());
            tv.setOnClickListener(this);
            tv.setPadding(textMargin,0,textMargin,0);
            tv.setBackgroundResource(R.drawable.quannaitong_top_background2);
        } else {
            // A reused view keeps its earlier styling and background, so only its position tag and
            // text are updated.
            tv = (TextView) viewStack.pop();
            tv.setTag(parentLayout.getChildCount());
            tv.setText(str);
        }
        return tv;
    }

    public void setOnClickItemBack(OnCheckedCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer index that getView set, unboxed here.
        int position = (int) v.getTag();
        if (checkStringIndex(position)){
            // The first label reports the string "0" rather than its own text.
            if (position == 0){
                mCallback.onClick("0");
            }else{
                mCallback.onClick(((TextView)v).getText().toString());
            }
        }
    }
}
