/*
 * Draws a vertical column of index labels and turns touches on it into label selections. The
 * labels live in the static sideStr list, so all SideBar instances share them; setSideStr replaces
 * them and resets last to the first label. onDraw places at most sideNumber labels in equal-height
 * slots, centred vertically, and highlights the index held in choose. dispatchTouchEvent maps the
 * touch y to a slot, notifies the listener and shows the optional popup TextView while the finger
 * moves, and on release restores choose from last.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SideBar extends View {
    /**
     * Static, so it is shared by every instance and kept after a view is gone.
     */
    public static List<String> sideStr = new ArrayList<>();
    private TextView mTextDialog;

    /**
     * Number of equal slots the height is split into; when there are fewer labels, they are
     * centred among the slots.
     */
    private int sideNumber = 27;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getLast() {
        return last;

    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * Index of the highlighted label.
     */
    private int choose = 0;
    /**
     * False while a touch is in progress and true after release; exposed through getIsRefresh.
     */
    private boolean isRefresh = true;
    private Paint paint = new Paint();
    private Paint backPaint = new Paint();
    private boolean isLast = false;
    String lastItem = "A";
    /**
     * Label last reported to the listener; it becomes the highlight again when the finger lifts.
     */
    String last = "A";
    /**
     * White selects dark label text in onDraw; any other colour selects white text.
     */
    int textColor = Color.WHITE;

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int lineWidth;

    private Context mContext;

    public Boolean getIsRefresh() {
        return isRefresh;
    }

    public void setSideNumber(int number) {
        this.sideNumber = number;
        invalidate();
    }

    public void setSideStr(List<String> strlist) {
        if (strlist != null) {
            // A null list is ignored; otherwise the shared list is replaced in place.
            sideStr.clear();
            sideStr.addAll(strlist);
            if (!sideStr.isEmpty() && sideStr.get(0) != null) {
                lastItem = strlist.get(0);
                last = lastItem;
            }
            invalidate();
        }
    }

    public Boolean getIsLast() {
        return isLast;
    }

    public void setIsLast(Boolean flag) {
        isLast = flag;
    }

    /**
     * Highlights the first label equal to str; with no match, choose is unchanged.
     */
    public void setNowChoose(String str) {
        int size = sideStr.size();
        for (int i = 0; i < size; i++) {
            if (sideStr.get(i).equals(str)) {
                choose = i;
                invalidate();
                break;
            }
        }
    }

    /**
     * Moves choose to the last label equal to str and returns 0; dispatchTouchEvent calls it for
     * the change to choose.
     */
    public int getNowChoose(String str) {
        int size = sideStr.size();
        for (int i = 0; i < size; i++) {
            if (sideStr.get(i).equals(str)) {
                choose = i;
            }
        }
        return 0;
    }

    public void setLastItem(String lastItem) {
        this.lastItem = lastItem;
    }

    /**
     * 为SideBar声明监听
     *
     * @param onTouchingLetterChangedListener
     */
    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public SideBar(Context context) {
        super(context);
        mContext = context;
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        backPaint.setAntiAlias(true);
        backPaint.setStyle(Paint.Style.FILL);
        lineWidth = DensityUtil.px2dip(context, 3.0F) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Example: a height of 540 and sideNumber 27 give 20 px slots; with 10 labels the offset
        // is (27 - 10) / 2 = 8 slots in integer division, so label 0 has its baseline at 20 * 8 +
        // 20 = 180.
        int singleHeight = height / sideNumber;
        int size = sideNumber;
        if (sideStr.size() < sideNumber) {
            size = sideStr.size();
        } else {
            size = sideNumber;
        }
        for (int i = 0; i < size; i++) {
            if (textColor == Color.WHITE) {
                paint.setColor(mContext.getResources().getColor(
                        R.color.black_l1));
            } else {
                paint.setColor(mContext.getResources().getColor(R.color.white));
            }
            paint.setAntiAlias(true);
            paint.setTextSize(mContext.getResources().getDimension(
                    R.dimen.font_size_24));
            if (i == choose) {
                paint.setColor(mContext.getResources().getColor(R.color.blue));
                paint.setFakeBoldText(true);
            }
            float xPos = width / 2 - paint.measureText(sideStr.get(i)) / 2;
            // 字母列在控件中垂直居中
            float yPos = singleHeight
                    * ((sideNumber - size) / 2 + i)
                    + singleHeight;
            canvas.drawText(sideStr.get(i), xPos, yPos, paint);
            // Reset clears the colour and fake bold so the highlight does not carry over to the
            // next label.
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        // Example: a height of 540, sideNumber 27 and 10 labels give a 20 px slot and h = 200, so
        // the band starts at (540 - 200) / 2 = 170; a touch at y = 205 gives (205 - 170) / 20 =
        // 1.75, truncated to 1.
        int singleHeight = getHeight() / sideNumber;
        int h = singleHeight * sideStr.size();
        final int c = (int) ((y - (getHeight() - h) / 2) / singleHeight);

        switch (action) {
            // On release the highlight goes back to the label in last, which changes only while a
            // listener is set.
            case MotionEvent.ACTION_UP:
                isRefresh = true;
                getNowChoose(last);
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;

            default:
                isRefresh = false;
                // Down, move and every other action land here; nothing happens unless the slot has
                // changed and lies inside the label list.
                if (oldChoose != c) {
                    if (c >= 0 && c < sideStr.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(sideStr.get(c));
                            // last changes only when a listener is present.
                            last = sideStr.get(c);
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(sideStr.get(c));
                            mTextDialog.setVisibility(View.VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }

                break;
        }
        // Every event is reported as handled, so the bar keeps receiving the whole gesture.
        return true;
    }

    /**
     * 向外公开的方法
     *
     */
    public interface OnTouchingLetterChangedListener {
        /**
         * Receives the label whose slot the finger has just entered.
         */
        void onTouchingLetterChanged(String s);

    }

}
