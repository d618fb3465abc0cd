/*
 * Dialog that lets the user pick one of three difficulty levels and one of five proportion levels
 * by dragging or tapping two slider indicators, then reports the choice. Show displays the window,
 * sets the layout and calls Setting to bind views; the first onWindowFocusChanged after that, once
 * views have screen positions, restores the last saved choice and attaches the touch listeners.
 * The current choice is held only in Integer tags on the dot ImageViews (1 selected, 0 not), which
 * the touch listeners and the ProcessStatus methods write and getIndate/getIndate2 read.
 * Confirming stores both values in SharedPreferences and passes them to the positive listener.
 */
package com.obvara.kechengbiao.yimilan.homework.activity.teacher;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;
import com.obvara.kechengbiao.yimilan.widgets.AfinalLinearLayout;

import java.math.BigDecimal;

/**
 * 选题时其他信息页面
 */
public class SelectQuestionOtherInfoDialog extends AlertDialog {

    private Animation animFadein;
    //关闭事件
    private OnNegativeButtonListener mOnNegativeButtonListener = null;
    //确认事件
    private OnPositiveButtonListener mOnPositiveButtonListener = null;
    private SelectQuestionOtherInfoDialog dialog;
    private Context context;
    //标题
    private String title = "";
    private TextView tv_title;
    //确认
    private String sure = "";
    private TextView tv_sure;
    //关闭
    private String cancel = "";
    private TextView tv_cancel;
    /**
     * Window animation style resource; 0 makes Show fall back to R.style.customstyle.
     */
    private int style_2 = 0;
    //显示位置
    boolean isCenter = true;
    private View v_v;
    private TextView tv_3;//难度数字
    private ImageView tv_31;//难度点
    private ImageView tv_101;//难度点
    private TextView tv_10;//难度数字
    private TextView tv_25;//难度数字
    private ImageView tv_251;//难度点
    private ImageView tv_311;//难度指向位置
    private ImageView tv_1011;//难度指向位置
    private ImageView tv_2511;//难度指向位置
    private ImageView tv_bmove, tv_move;
    private TextView tv_b3;//分量数字
    private ImageView tv_b31;//分量点
    private TextView tv_b5;//分量数字
    private ImageView tv_b51;//分量点
    private ImageView tv_b101;//分量点
    private TextView tv_b10;//分量数字
    private TextView tv_b20;//分量数字
    private ImageView tv_b201;//分量点
    private TextView tv_b25;//分量数字
    private ImageView tv_b251;//分量点
    private ImageView tv_b311;//分量指向位置
    private ImageView tv_b511;//分量指向位置
    private ImageView tv_b1011;//分量指向位置
    private ImageView tv_b2011;//分量指向位置
    private ImageView tv_b2511;//分量指向位置
    private ImageView[] difficultyArray;//难度点
    private ImageView[] difficultBalls;//分量点
    private int indate = 10;
    /**
     * Screen X of the difficulty indicator, captured once in onWindowFocusChanged before any
     * translation; ProcessStatus and ProcessStatus2 subtract it to turn a marker's screen X into a
     * translationX offset.
     */
    private int finalX = 0;
    /**
     * Limits placement to the first focus change after Setting, which resets it to false; without
     * it every later focus change would reapply the saved choice over the user's current one.
     */
    private boolean indicatorsPlaced = false;
    private AfinalLinearLayout ll_move;
    private AfinalLinearLayout ll_bmove;
    /**
     * Raw screen X where the current touch went down, written by both touch listeners on
     * ACTION_DOWN and compared at ACTION_UP to tell a tap from a drag.
     */
    private int finalx = 0;
    /**
     * Tap threshold in pixels, set in Setting from DensityUtil.dip2px(context, 20); an up event
     * closer than this to the down point counts as a tap.
     */
    private int longss = 0;
    /**
     * Ratios used by intiDifficult to split a total into the proportion labels.
     */
    private float one = 0.7f;
    private float two = 0.5f;
    private float three = 0.3f;

    /**
     * Keeps the context for resources, preferences and Scroller creation; no view is bound yet,
     * that happens in Setting once Show has set the content view.
     */
    public SelectQuestionOtherInfoDialog(Context context) {
        super(context);
        this.context = context;
        animFadein = AnimationUtils.loadAnimation(context, R.anim.fade_in);
    }

    /**
     * @Description: 设置界面数据
     */
    public void Setting() {
        // Cleared so the next onWindowFocusChanged places the indicators again for the newly set
        // layout. Setting must run after the content view is set, because every findViewById here
        // reads from that layout.
        indicatorsPlaced = false;
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        // Cancel notifies the negative listener if there is one, then dismisses in every case.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnNegativeButtonListener != null) {
                    mOnNegativeButtonListener.OnClickCancel();
                }
                dismiss();
            }
        });
        tv_sure = (TextView) this.findViewById(R.id.tv_sure);
        // Confirm reads both selections from the dot tags, stores them and reports them; with no
        // positive listener nothing is saved and the dialog just closes. The reads expect
        // onWindowFocusChanged to have tagged every dot, since an untagged dot makes the Integer
        // unboxing throw.
        tv_sure.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPositiveButtonListener != null) {
                    int diff = getIndate();
                    int proportion = getIndate2();
                    saveSharePrefs(diff, proportion);
                    mOnPositiveButtonListener.onClickOK(diff, proportion);
                }
                dismiss();
            }
        });
        // An empty title hides the title view entirely, while empty button texts fall back to the
        // btn_ok and btn_cancle string resources.
        if (!"".equals(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
        if (!"".equals(sure)) {
            tv_sure.setText(sure);
        } else {
            tv_sure.setText(context.getResources().getString(R.string.btn_ok));
        }
        if (!"".equals(cancel)) {
            tv_cancel.setText(cancel);
        } else {
            tv_cancel.setText(context.getResources().getString(R.string.btn_cancle));
        }
        //竖线，当没有两个按钮时，需要隐藏
        v_v = this.findViewById(R.id.v_v);

        longss = DensityUtil.dip2px(context, 20);
        // Difficulty row: three number labels, three dots carrying the selection tag, three marker
        // images whose screen X values are the snap targets, the indicator image and the layout
        // scrolled by dragging.
        tv_3 = (TextView) this.findViewById(R.id.tv_3);
        tv_31 = (ImageView) this.findViewById(R.id.iv_31);
        tv_101 = (ImageView) this.findViewById(R.id.tv_101);
        tv_10 = (TextView) this.findViewById(R.id.tv_10);
        tv_25 = (TextView) this.findViewById(R.id.tv_25);
        tv_251 = (ImageView) this.findViewById(R.id.iv_251);
        tv_311 = (ImageView) this.findViewById(R.id.iv_311);
        tv_1011 = (ImageView) this.findViewById(R.id.iv_1011);
        tv_2511 = (ImageView) this.findViewById(R.id.iv_2511);
        tv_move = (ImageView) this.findViewById(R.id.iv_move);
        ll_move = (AfinalLinearLayout) this.findViewById(R.id.ll_move);


        // Proportion row with the same arrangement for five positions; the labels tv_b5, tv_b10
        // and tv_b20 get their text from intiDifficult.
        tv_b3 = (TextView) this.findViewById(R.id.tv_b3);
        tv_b31 = (ImageView) this.findViewById(R.id.iv_b31);
        tv_b5 = (TextView) this.findViewById(R.id.tv_b5);
        tv_b51 = (ImageView) this.findViewById(R.id.iv_b51);
        tv_b101 = (ImageView) this.findViewById(R.id.tv_b101);
        tv_b10 = (TextView) this.findViewById(R.id.tv_b10);
        tv_b20 = (TextView) this.findViewById(R.id.tv_b20);
        tv_b201 = (ImageView) this.findViewById(R.id.iv_b201);
        tv_b25 = (TextView) this.findViewById(R.id.tv_b25);
        tv_b251 = (ImageView) this.findViewById(R.id.iv_b251);
        tv_b311 = (ImageView) this.findViewById(R.id.iv_b311);
        tv_b511 = (ImageView) this.findViewById(R.id.iv_b511);
        tv_b1011 = (ImageView) this.findViewById(R.id.iv_b1011);
        tv_b2011 = (ImageView) this.findViewById(R.id.iv_b2011);
        tv_b2511 = (ImageView) this.findViewById(R.id.iv_b2511);
        tv_bmove = (ImageView) this.findViewById(R.id.iv_bmove);
        ll_bmove = (AfinalLinearLayout) this.findViewById(R.id.ll_bmove);
    }

    /**
     * Placement waits for the first focus change after Setting because only then has layout
     * finished and getLocationOnScreen returns final positions. A saved difficulty of 1 or 3
     * selects the first or third position, and anything else, including the -1 default, the middle
     * one; a saved proportion of 2 to 5 selects that position and anything else the first.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (indicatorsPlaced) {
            return;
        }
        indicatorsPlaced = true;
        finalX = GetLocationOnScreenX(tv_move);
        // The proportion indicator is hidden while ProcessStatus2 sets its translation and made
        // visible again once it is placed.
        tv_bmove.setVisibility(View.GONE);
        int[] result = getSharePrefs();
        if(result[0] == 1){
            ProcessStatus(tv_31, tv_3);
        }else if(result[0] == 3){
            ProcessStatus(tv_251, tv_25);
        }else{
            ProcessStatus(tv_101, tv_10);
        }
        if(result[1] == 2){
            ProcessStatus2(tv_b51, tv_b5);
        }else if(result[1] == 3){
            ProcessStatus2(tv_b101, tv_b10);
        }else if(result[1] == 4){
            ProcessStatus2(tv_b201, tv_b20);
        }else if(result[1] == 5){
            ProcessStatus2(tv_b251, tv_b25);
        }else{
            ProcessStatus2(tv_b31, tv_b3);
        }
        tv_bmove.setVisibility(View.VISIBLE);
        // Touch handling is attached only now, after every dot has a tag, so getIndate and
        // getIndate2 find an Integer on each one.
        ll_move.setOnTouchListener(movingEventListener);
        ll_bmove.setOnTouchListener(bmovingEventListener);
    }

    /**
     * 设置dialog的动画样式
     *
     * @param style 动画样式
     */
    public void SetAnimations(int style) {
        // Only stored; Show copies it into the window attributes, so it has to be called before
        // Show.
        this.style_2 = style;
    }

    /**
     * @Title: Show
     * @Description:
     */
    public void Show(SelectQuestionOtherInfoDialog dialog) {
        // show() has to come first so the window exists for setContentView; Setting then binds
        // views from the new layout, and only after that can the button visibility below be
        // changed. Setting looks views up on this object, so the dialog passed in must be this one
        // for the bound fields to be the ones on screen.
        this.dialog = dialog;
        this.dialog.show();
        Window window = this.dialog.getWindow();
        // Attributes are read here but written back only at the end, after windowAnimations has
        // been chosen.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setContentView(R.layout.afinal_dialog_question_info);
        Setting();
        if (style_2 == 0) {
            lp.windowAnimations = R.style.customstyle;
        } else {
            lp.windowAnimations = style_2;
        }
        // A missing listener hides its button and the separator and gives the remaining button the
        // single-button background; with neither listener set both buttons end up hidden.
        if (mOnNegativeButtonListener == null) {
            v_v.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
            tv_sure.setBackgroundResource(R.drawable.afinal_simple);
        }
        if (mOnPositiveButtonListener == null) {
            v_v.setVisibility(View.GONE);
            tv_sure.setVisibility(View.GONE);
            tv_cancel.setBackgroundResource(R.drawable.afinal_simple);
        }
        window.setAttributes(lp);
    }

    /**
     * Fills three proportion labels from a total count and needs Setting to have bound them. The
     * 0.7 share is rounded half-up and the rest goes to the other side; tv_b5 shows share:rest and
     * tv_b20 the mirror rest:share. If both sides come out equal the share gets one more so the
     * two labels differ. Example: total 10 gives 7 and 3, labels 7:3 and 3:7; total 2 gives 1 and
     * 1, which are equal, so 2:0 and 0:2. tv_b10 shows the half-up rounded half against the rest,
     * 5:5 for 10 and 1:1 for 2.
     */
    public void intiDifficult(long total) {
        long difficultSum = total;

        long difficultySize1 = new BigDecimal(difficultSum * one).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        long difficultySize1_1 = difficultSum - difficultySize1;
        if(difficultySize1_1 == difficultySize1){
            difficultySize1 = difficultySize1 + 1;
        }
        tv_b5.setText(difficultySize1 + ":" + (difficultSum - difficultySize1));
        tv_b20.setText((difficultSum - difficultySize1) + ":" + difficultySize1);

        long difficultySize2 = new BigDecimal(difficultSum * two).setScale(0, BigDecimal.ROUND_HALF_UP).longValue();
        tv_b10.setText(difficultySize2 + ":" + (difficultSum - difficultySize2));
    }

    //左滑或者右滑到指定位置
    private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
        // Last raw pointer position, refreshed on every move so each ACTION_MOVE scrolls only by
        // the step since the previous event.
        int lastX;
        int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging scrolls ll_move with the finger, lifting snaps to the nearest position, and
            // a short tap on a marker selects it. Returning true consumes the whole gesture, which
            // is what makes ACTION_MOVE and ACTION_UP arrive after ACTION_DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    finalx = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // The step is applied only if the indicator would stay between the first and
                    // last marker; scrollBy with -dx shifts the content by +dx, so the indicator
                    // follows the finger. A step that would leave the range is dropped, not
                    // clamped.
                    if (GetLocationOnScreenX(tv_move) + dx >= GetLocationOnScreenX(tv_311) && GetLocationOnScreenX(tv_move) + dx <= GetLocationOnScreenX(tv_2511)) {
                        ll_move.scrollBy(-dx, 0);
                    }
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Snap zones split at midpoints between neighbouring positions: the first runs
                    // to the midpoint of the first two, the second to the midpoint of the second
                    // and third, the third to the last marker. If dots and markers sit at X 100,
                    // 300 and 500, an indicator at 180 snaps to 100 and one at 420 to 500. Each
                    // branch moves tag 1 to the chosen dot, sets its label to 16sp and the others
                    // to 14sp, and passes the current and target screen X to ll_move.Start with a
                    // new Scroller.
                    if (GetLocationOnScreenX(tv_move) >= GetLocationOnScreenX(tv_311) && GetLocationOnScreenX(tv_move) <= (GetLocationOnScreenX(tv_101) + GetLocationOnScreenX(tv_31)) / 2) {
                        tv_31.setTag(1);
                        tv_101.setTag(0);
                        tv_251.setTag(0);
                        tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_311));
                    } else if (GetLocationOnScreenX(tv_move) > (GetLocationOnScreenX(tv_311) + GetLocationOnScreenX(tv_1011)) / 2 && GetLocationOnScreenX(tv_move) <= (GetLocationOnScreenX(tv_251) + GetLocationOnScreenX(tv_1011)) / 2) {
                        tv_31.setTag(0);
                        tv_101.setTag(1);
                        tv_251.setTag(0);
                        tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_1011));
                    } else if (GetLocationOnScreenX(tv_move) > (GetLocationOnScreenX(tv_2511) + GetLocationOnScreenX(tv_1011)) / 2 && GetLocationOnScreenX(tv_move) <= GetLocationOnScreenX(tv_2511)) {
                        tv_31.setTag(0);
                        tv_101.setTag(0);
                        tv_251.setTag(1);
                        tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_2511));
                    }
                    //点击的
                    if (Math.abs(finalx - (int) event.getRawX()) < longss) {
                        if (finalx > GetLocationOnScreenX(tv_311) && finalx < GetLocationOnScreenX(tv_311) + tv_311.getWidth() + DensityUtil.dip2px(context, 10)) {
                            tv_31.setTag(1);
                            tv_101.setTag(0);
                            tv_251.setTag(0);
                            tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_311));
                        } else if (finalx > GetLocationOnScreenX(tv_1011) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_1011) + tv_1011.getWidth() + DensityUtil.dip2px(context, 10)) {
                            tv_31.setTag(0);
                            tv_101.setTag(1);
                            tv_251.setTag(0);
                            tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_1011));
                        } else if (finalx > GetLocationOnScreenX(tv_2511) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_2511) + tv_2511.getWidth()) {
                            tv_31.setTag(0);
                            tv_101.setTag(0);
                            tv_251.setTag(1);
                            tv_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            ll_move.Start(new Scroller(context), ll_move, GetLocationOnScreenX(tv_move), GetLocationOnScreenX(tv_2511));
                        }
                    }
                    break;
            }
            return true;
        }
    };

    //左滑或者右滑到指定位置
    private View.OnTouchListener bmovingEventListener = new View.OnTouchListener() {
        // Same role as in the difficulty listener: last raw position, so each move scrolls by the
        // step since the previous event.
        int lastX;
        int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same drag, snap and tap handling as the difficulty listener, applied to ll_bmove and
            // the five proportion positions; it writes the same finalx field as that listener.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    finalx = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    // Range check against the first and last proportion markers, as in the
                    // difficulty row; steps outside it are dropped.
                    if (GetLocationOnScreenX(tv_bmove) + dx >= GetLocationOnScreenX(tv_b311) && GetLocationOnScreenX(tv_bmove) + dx <= GetLocationOnScreenX(tv_b2511)) {
                        ll_bmove.scrollBy(-dx, 0);
                    }
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Five snap zones bounded by midpoints between neighbouring markers. With
                    // markers at 0, 100, 200, 300 and 400 the cut points are 50, 150, 250 and 350,
                    // so an indicator at 260 snaps to 300, the fourth position. Each branch sets
                    // the other four tags to 0 and their labels to 14sp.
                    if (GetLocationOnScreenX(tv_bmove) >= GetLocationOnScreenX(tv_b311) && GetLocationOnScreenX(tv_bmove) <= (GetLocationOnScreenX(tv_b511) + GetLocationOnScreenX(tv_b311)) / 2) {
                        tv_b31.setTag(1);
                        tv_b51.setTag(0);
                        tv_b101.setTag(0);
                        tv_b201.setTag(0);
                        tv_b251.setTag(0);
                        tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b311));
                    } else if (GetLocationOnScreenX(tv_bmove) > (GetLocationOnScreenX(tv_b511) + GetLocationOnScreenX(tv_b311)) / 2 && GetLocationOnScreenX(tv_bmove) <= (GetLocationOnScreenX(tv_b511) + GetLocationOnScreenX(tv_b1011)) / 2) {
                        tv_b31.setTag(0);
                        tv_b51.setTag(1);
                        tv_b101.setTag(0);
                        tv_b201.setTag(0);
                        tv_b251.setTag(0);
                        tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b511));
                    } else if (GetLocationOnScreenX(tv_bmove) > (GetLocationOnScreenX(tv_b511) + GetLocationOnScreenX(tv_b1011)) / 2 && GetLocationOnScreenX(tv_bmove) <= (GetLocationOnScreenX(tv_b1011) + GetLocationOnScreenX(tv_b2011)) / 2) {
                        tv_b31.setTag(0);
                        tv_b51.setTag(0);
                        tv_b101.setTag(1);
                        tv_b201.setTag(0);
                        tv_b251.setTag(0);
                        tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b1011));
                    } else if (GetLocationOnScreenX(tv_bmove) > (GetLocationOnScreenX(tv_b1011) + GetLocationOnScreenX(tv_b2011)) / 2 && GetLocationOnScreenX(tv_bmove) <= (GetLocationOnScreenX(tv_b2011) + GetLocationOnScreenX(tv_b2511)) / 2) {
                        tv_b31.setTag(0);
                        tv_b51.setTag(0);
                        tv_b101.setTag(0);
                        tv_b201.setTag(1);
                        tv_b251.setTag(0);
                        tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b2011));
                    } else if (GetLocationOnScreenX(tv_bmove) > (GetLocationOnScreenX(tv_b2011) + GetLocationOnScreenX(tv_b2511)) / 2 && GetLocationOnScreenX(tv_bmove) <= GetLocationOnScreenX(tv_b2511)) {
                        tv_b31.setTag(0);
                        tv_b51.setTag(0);
                        tv_b101.setTag(0);
                        tv_b201.setTag(0);
                        tv_b251.setTag(1);
                        tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b2511));
                    }
                    //点击的
                    if (Math.abs(finalx - (int) event.getRawX()) < longss) {
                        if (finalx > GetLocationOnScreenX(tv_b311) && finalx < GetLocationOnScreenX(tv_b311) + tv_b311.getWidth() + DensityUtil.dip2px(context, 10)) {
                            tv_b31.setTag(1);
                            tv_b51.setTag(0);
                            tv_b101.setTag(0);
                            tv_b201.setTag(0);
                            tv_b251.setTag(0);
                            tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b311));
                        } else if (finalx > GetLocationOnScreenX(tv_b511) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_b511) + tv_b511.getWidth() + DensityUtil.dip2px(context, 10)) {
                            tv_b31.setTag(0);
                            tv_b51.setTag(1);
                            tv_b101.setTag(0);
                            tv_b201.setTag(0);
                            tv_b251.setTag(0);
                            tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b511));
                        } else if (finalx > GetLocationOnScreenX(tv_b1011) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_b1011) + tv_b1011.getWidth() + DensityUtil.dip2px(context, 10)) {
                            tv_b31.setTag(0);
                            tv_b51.setTag(0);
                            tv_b101.setTag(1);
                            tv_b201.setTag(0);
                            tv_b251.setTag(0);
                            tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b1011));
                        } else if (finalx > GetLocationOnScreenX(tv_b2011) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_b2011) + tv_b2011.getWidth()) {
                            tv_b31.setTag(0);
                            tv_b51.setTag(0);
                            tv_b101.setTag(0);
                            tv_b201.setTag(1);
                            tv_b251.setTag(0);
                            tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b2011));
                        } else if (finalx > GetLocationOnScreenX(tv_b2511) - DensityUtil.dip2px(context, 10) && finalx < GetLocationOnScreenX(tv_b2511) + tv_b2511.getWidth()) {
                            tv_b31.setTag(0);
                            tv_b51.setTag(0);
                            tv_b101.setTag(0);
                            tv_b201.setTag(0);
                            tv_b251.setTag(1);
                            tv_b3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b20.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                            tv_b25.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            ll_bmove.Start(new Scroller(context), ll_bmove, GetLocationOnScreenX(tv_bmove), GetLocationOnScreenX(tv_b2511));
                        }
                    }

                    break;
            }
            return true;
        }
    };

    // -------------------------------------------------公用方法----------------------------------------------------

    /**
     * @param callBack 取消按钮的监听器
     */
    public void SetOnNegativeButtonClickListener(OnNegativeButtonListener callBack) {
        // Must be set before Show, which hides the cancel button and the separator if this is
        // still null at that point.
        mOnNegativeButtonListener = callBack;
    }

    /**
     * @param callBack 确认按钮的监听器
     */
    public void SetOnPositiveButtonClickListener(OnPositiveButtonListener callBack) {
        // Must be set before Show for the confirm button to appear; with none set, confirm neither
        // saves nor reports.
        mOnPositiveButtonListener = callBack;
    }

    public void SetIndate(int indate) {
        this.indate = indate;
    }

    /**
     * @Title: SetTitle
     * @Description: 设置标题
     */
    public void SetTitle(String title) {
        // Read in Setting during Show, so it has to be set before Show; an empty title hides the
        // title view.
        this.title = title;
    }

    /**
     * @Title: SetSure
     * @Description: 设置确认键的字符
     */
    public void SetSure(String sure) {
        // An empty value falls back to R.string.btn_ok when Setting runs.
        this.sure = sure;
    }

    /**
     * @Title: SetCancel
     * @Description: 设置取消键的字符
     */
    public void SetCancel(String cancel) {
        // An empty value falls back to R.string.btn_cancle when Setting runs.
        this.cancel = cancel;
    }

    /**
     * @Description: 设置显示位置
     */
    public void SetCenter(boolean isCenter) {
        this.isCenter = isCenter;
    }

    // ------------------------------------------------自定义方法-----------------------------------------------------

    /**
     * 设置选中的难度并移动指示
     */
    public void ProcessStatus(ImageView t1, TextView t2) {
        // Marks t1 as the selected difficulty dot (tag 1, the others 0) and sets t2 to 16sp; the
        // other labels keep their sizes. For the first and third dots the indicator gets a
        // translationX that reduces to targetX - finalX, e.g. finalX 300 and target 100 give -200;
        // the first dot targets its marker tv_311, the third the dot tv_251 itself. The middle dot
        // sets no translation. Duration 0 makes the change take effect at once.
        difficultyArray = new ImageView[]{tv_31, tv_101, tv_251};
        for (int i = 0; i < difficultyArray.length; i++) {
            if (t1 != difficultyArray[i]) {
                difficultyArray[i].setTag(0);
            }
        }
        t1.setTag(1);

        t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (t1 == tv_31) {
            ObjectAnimator.ofFloat(tv_move, "translationX", GetLocationOnScreenX(tv_311) - GetLocationOnScreenX(tv_move) - (finalX - GetLocationOnScreenX(tv_move))).setDuration(0).start();
        }
        if (tv_251 == t1) {
            ObjectAnimator.ofFloat(tv_move, "translationX", GetLocationOnScreenX(tv_251) - GetLocationOnScreenX(tv_move) - (finalX - GetLocationOnScreenX(tv_move))).setDuration(0).start();
        }
    }

    /**
     * Like ProcessStatus for the five proportion dots, but it also resets every other label to
     * 14sp and sets a translation for each of the five choices. The offset reduces to marker X
     * minus finalX, the X recorded from tv_move in onWindowFocusChanged; the tv_bmove terms cancel
     * out.
     */
    public void ProcessStatus2(ImageView t1, TextView t2) {
        ImageView[] difficultyArray = {tv_b31, tv_b51, tv_b101, tv_b201, tv_b251};
        TextView[] textViews = {tv_b3, tv_b5, tv_b10, tv_b20, tv_b25};
        for (int i = 0; i < difficultyArray.length; i++) {
            if (difficultyArray[i] != t1) {
                difficultyArray[i].setTag(0);
                textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
        }
        t1.setTag(1);
        t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        if (t1 == tv_b31) {
            ObjectAnimator.ofFloat(tv_bmove, "translationX", GetLocationOnScreenX(tv_b311) - GetLocationOnScreenX(tv_bmove) - (finalX - GetLocationOnScreenX(tv_bmove))).setDuration(0).start();
        } else if (t1 == tv_b51) {
            ObjectAnimator.ofFloat(tv_bmove, "translationX", GetLocationOnScreenX(tv_b511) - GetLocationOnScreenX(tv_bmove) - (finalX - GetLocationOnScreenX(tv_bmove))).setDuration(0).start();
        } else if (t1 == tv_b101) {
            ObjectAnimator.ofFloat(tv_bmove, "translationX", GetLocationOnScreenX(tv_b1011) - GetLocationOnScreenX(tv_bmove) - (finalX - GetLocationOnScreenX(tv_bmove))).setDuration(0).start();
        } else if (t1 == tv_b201) {
            ObjectAnimator.ofFloat(tv_bmove, "translationX", GetLocationOnScreenX(tv_b2011) - GetLocationOnScreenX(tv_bmove) - (finalX - GetLocationOnScreenX(tv_bmove))).setDuration(0).start();
        } else if (t1 == tv_b251) {
            ObjectAnimator.ofFloat(tv_bmove, "translationX", GetLocationOnScreenX(tv_b2511) - GetLocationOnScreenX(tv_bmove) - (finalX - GetLocationOnScreenX(tv_bmove))).setDuration(0).start();
        }

    }

    /**
     * @return int 选中的难度，未选中时为 -1
     * @Title: getIndate
     * @Description: 获取选中的难度
     */
    private int getIndate() {
        // Maps the tagged difficulty dot to 1, 2 or 3, checking first, middle and third in that
        // order, or -1 if none is tagged. A null view is skipped, but a bound view whose tag was
        // never set throws on the Integer unboxing.
        return tv_31 != null && (Integer) tv_31.getTag() == 1 ? 1 : tv_101 != null && (Integer) tv_101.getTag() == 1 ?
                2 : tv_251 != null && (Integer) tv_251.getTag() == 1 ? 3 : -1;
    }

    /**
     * Same mapping for proportion, 1 to 5 by position, or -1; there are no null checks here, so
     * all five dots must be bound and tagged.
     */
    private int getIndate2() {
        return (Integer) tv_b31.getTag() == 1 ? 1 : (Integer) tv_b51.getTag() == 1 ?
                2 : (Integer) tv_b101.getTag() == 1 ? 3 : (Integer) tv_b201.getTag() == 1 ? 4 :
                (Integer) tv_b251.getTag() == 1 ? 5 : -1;
    }

    /**
     * 封装回调事件
     */
    public interface OnNegativeButtonListener {
        /**
         * Called on cancel, before the dialog dismisses.
         */
        void OnClickCancel();
    }

    /**
     * 封装回调事件
     */
    public interface OnPositiveButtonListener {
        /**
         * Receives the getIndate and getIndate2 results after they are saved; either can be -1 if
         * no dot in its row was tagged.
         */
        void onClickOK(int diff,int proportion);
    }

    /**
     * @return int View在屏幕上的X坐标
     * @Title: GetLocationOnScreenX
     * @Description: 获取View的位置
     */
    private int GetLocationOnScreenX(ImageView textView) {
        // Left X in screen coordinates, the same frame as MotionEvent.getRawX, so touch points and
        // view positions can be compared directly; the values are only final after layout, which
        // is why placement waits for onWindowFocusChanged.
        int location[] = new int[2];
        textView.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Both values go to the file that getSharePrefs reads; commit writes before returning, so they
     * are stored before onClickOK runs.
     */
    private void saveSharePrefs(int difficulty, int proportion){
        SharedPreferences sharedPref = context.getSharedPreferences("saveChooseMemory", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("difficulty", difficulty);
        editor.putInt("proportion", proportion);
        editor.commit();
    }

    /**
     * Returns {difficulty, proportion} from the file written by saveSharePrefs, with -1 for a key
     * never saved, which onWindowFocusChanged turns into the middle difficulty and the first
     * proportion.
     */
    private int[] getSharePrefs(){
        SharedPreferences sharedPref = context.getSharedPreferences("saveChooseMemory", Context.MODE_PRIVATE);
        int difficulty = sharedPref.getInt("difficulty", -1);
        int proportion = sharedPref.getInt("proportion", -1);
        return new int[]{difficulty, proportion};
    }
}
