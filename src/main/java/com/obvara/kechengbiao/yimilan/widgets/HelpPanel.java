/*
 * A feedback panel for a Question. Tapping the toggle button, the indicator or the label slides a
 * row of yes and no options open or closed, and choosing an option posts a like or a dislike
 * through PraiseTask. isLoading blocks new toggles and sends while a slide animation runs, and
 * each slide's end listener clears it; isHide records which way the next toggle goes. Separately,
 * showAnim and hideAnim fade the whole panel in or out. setQuestion must be called first, because
 * sendPraise returns silently when there is no question or no logged-in user.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ResultUtils;
import com.obvara.kechengbiao.yimilan.common.ToastUtil;
import com.obvara.kechengbiao.yimilan.common.UserUtils;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.task.PraiseTask;

/**
 * @Description:点赞或否
 */

public class HelpPanel extends FrameLayout implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {
    TextView tv_ok;
    TextView tv_no;
    private View imageButton;
    ObjectAnimator toShow, toHide;
    AnimatorSet showPanel, hidePanel;
    TextView tv_eval;
    FrameLayout fl_op;
    ImageView iv_indicator;
    LinearLayout ll_op;
    Question question = null;
    /**
     * True from the start of a toggle until its slide animation ends.
     */
    boolean isLoading = false;
    /**
     * Starts true to match ll_op being GONE after construction, so the first toggle opens the row.
     */
    boolean isHide = true;
    public Context context;

    public HelpPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_help_layout, this);
        this.context = context;
        ll_op = (LinearLayout) findViewById(R.id.ll_op);
        ll_op.setVisibility(GONE);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        tv_no = (TextView) findViewById(R.id.tv_no);
        tv_no.setOnClickListener(this);
        imageButton = findViewById(R.id.btn_like_or_dislike);
        imageButton.setOnClickListener(this);
        iv_indicator = (ImageView) findViewById(R.id.iv_indicator);
        iv_indicator.setOnClickListener(this);
        tv_eval = (TextView) findViewById(R.id.tv_eval);
        tv_eval.setOnClickListener(this);
        fl_op = (FrameLayout) findViewById(R.id.fl_op);
        // Runs after the lookups above because the rotation animators target iv_indicator, and the
        // listeners work on ll_op and tv_eval.
        initAnim();
    }

    public void setQuestion(Question question) {
        this.question = question;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_like_or_dislike | v.getId() == R.id.iv_indicator | v.getId() == R.id.tv_eval) {
            showButton();
        } else if (v.getId() == R.id.tv_ok) {
            // tv_ok sends "1" and tv_no sends "0"; both are ignored while a slide animation runs.
            if (!isLoading)
                sendPraise("1");
        } else if (v.getId() == R.id.tv_no) {
            if (!isLoading)
                sendPraise("0");
        }
    }

    private void sendPraise(final String msg) {
        if (question == null || UserUtils.getLoginInfo() == null)
            return;
        // Toggles the panel, normally closing the open option row, before the request is sent.
        showButton();
        PraiseTask praiseTask = new PraiseTask();
        praiseTask.sendPraise(String.valueOf(question.getId()), App.getUserId_2(), question.getSectionSubject(), msg)
                .continueWith(new Continuation<ResultUtils, Object>() {
                    @Override
                    public Object then(Task<ResultUtils> task) throws Exception {
                        // Only a result code of 1 shows the tip_praise toast; other codes give no
                        // feedback.
                        if (task.getResult().code == 1) {
                            ToastUtil.show(context, context.getString(R.string.tip_praise));
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
    }

    private void showButton() {
        if (isLoading)
            return;
        isLoading = true;
        showOrHide();
    }

    private void showOrHide() {
        // Flips the direction before starting, so successive toggles alternate between showPanel
        // and hidePanel.
        isHide = !isHide;
        if (isHide)
            hidePanel.start();
        else
            showPanel.start();
    }

    public void showAnim() {
        // Cancelling toHide runs its end listener, which sets the panel GONE. toShow's start
        // listener then makes the panel visible again before it fades from 0.3 to 1.
        if (toHide.isRunning())
            toHide.cancel();
        toShow.start();
    }

    public void hideAnim() {
        if (toShow.isRunning())
            toShow.cancel();
        toHide.start();
    }

    private void initAnim() {
        toShow = ObjectAnimator.ofFloat(this, "alpha", 0.3f, 1f);
        toShow.setDuration(300);
        toShow.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        // Fades from 0.8 rather than from the current alpha, and leaves the panel GONE at the end
        // so it takes no layout space.
        toHide = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 0.0f);
        toHide.setDuration(200);
        toHide.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
        /**
         * 展示面板的动画。
         */
        showPanel = new AnimatorSet();
        // Slide distance: fl_op's left padding moves from value_200 to 0 while opening and back
        // while closing, while the indicator turns between 0 and -45 degrees.
        int l = (int) getResources().getDimension(R.dimen.value_200);
        ValueAnimator showTranslate = ValueAnimator.ofInt(l, 0);
        showTranslate.addUpdateListener(this);
        ObjectAnimator showRotation = ObjectAnimator.ofFloat(iv_indicator, "rotation", 0, -45);
        showPanel.playTogether(showTranslate, showRotation);
        showPanel.setDuration(300);
        showPanel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ll_op.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The label text changes once the row is open; hidePanel's end listener restores
                // it.
                tv_eval.setText("取消");
                isLoading = false;
            }
        });
        /**
         * 隐藏面板的动画。
         */
        hidePanel = new AnimatorSet();
        ValueAnimator hideTranslate = ValueAnimator.ofInt(0, l);
        hideTranslate.addUpdateListener(this);
        ObjectAnimator hideRotation = ObjectAnimator.ofFloat(iv_indicator, "rotation", -45, 0);
        hidePanel.playTogether(hideTranslate, hideRotation);
        hidePanel.setDuration(200);
        hidePanel.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // ll_op stays visible during the closing slide and is hidden only when the slide
                // ends.
                ll_op.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ll_op.setVisibility(GONE);
                tv_eval.setText("评价");
                isLoading = false;
            }
        });
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Shared by both slide animators, which are built with ofInt, so the value is an Integer.
        // If value_200 resolves to 200 px, the left padding is 100 halfway through.
        int value = (int) animation.getAnimatedValue();
        fl_op.setPadding(value, 0, 0, 0);
    }
}
