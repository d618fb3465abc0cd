/*
 * Runs short view animations. One counts a TextView's number from one value to another over
 * NUM_DURATION ms. The other pops a group of score buttons in one after another and shrinks them
 * out again, hiding them at the end.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.TextView;

/**
 * 界面动画：数字滚动，打分按钮的弹出与收起
 */
public class AnimationUtils {
    private static final long NUM_DURATION = 1000;
    private static final long SCORE_DURATION = 200;
    private static final long SCORE_STEP = 40;

    /**
     * 数字从 0 滚动到 to
     */
    public static void showNum(TextView textView, int to) {
        showNum(textView, 0, to);
    }

    /**
     * 数字从 from 滚动到 to，结束时显示 to
     */
    public static void showNum(final TextView textView, int from, int to) {
        // ofInt yields whole-number steps, and the final frame lands on to, so the text ends on
        // the exact target.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(NUM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        animator.start();
    }

    /**
     * 依次弹出各打分按钮
     */
    public static void showScores(View... views) {
        for (int i = 0; i < views.length; i++) {
            View view = views[i];
            // Cancelling stops a pending hide; its end action does not run on cancel, so the view
            // is not set to GONE right after being shown.
            view.animate().cancel();
            view.setVisibility(View.VISIBLE);
            // The start state is reset every time, so each show animates from transparent half
            // size even if the view was mid-animation.
            view.setAlpha(0f);
            view.setScaleX(0.5f);
            view.setScaleY(0.5f);
            // Each button starts SCORE_STEP ms after the previous one: the third (i = 2) starts at
            // 80 ms and finishes at 280 ms.
            view.animate().alpha(1f).scaleX(1f).scaleY(1f)
                    .setStartDelay(i * SCORE_STEP).setDuration(SCORE_DURATION).start();
        }
    }

    /**
     * 收起各打分按钮，结束后隐藏
     */
    public static void hideScores(View... views) {
        for (final View view : views) {
            // Views not currently visible are left alone, so hiding twice does not replay the
            // shrink.
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.animate().cancel();
            // The start delay must be reset to 0, since the view's animator keeps the delay set by
            // showScores and the hide would otherwise wait.
            view.animate().alpha(0f).scaleX(0.5f).scaleY(0.5f).setStartDelay(0).setDuration(SCORE_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            view.setVisibility(View.GONE);
                        }
                    }).start();
        }
    }
}
