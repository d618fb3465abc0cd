/*
 * Shows the background image fitted and centred, and turns pinch and two-finger drag into changes
 * to two matrices. mImgMatrix places the image. mCanvasMatrix starts at identity on each load and
 * builds up the same gesture changes to track the drawing area. Every change is also sent to the
 * note view so committed strokes stay aligned, and the live surface is cleared. After each change
 * checkBorderWhenTranslateOrScale moves everything back so the drawing area leaves no gap at the
 * view edges. The matrices exist only if setImageBitmap received a bitmap after measurement.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt.knowview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 选择卷的背景图片显示
 */
public class QNTZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * The fit scale. setImageBitmap sets it equal to mMinScale.
     */
    private float mImgScale; //适应控件大小时的缩放比例
    private int mWidth;
    private int mHeight;
    private int mImgWidth;
    private int mImgHeight;

    private float mMinScale;    //处理后的最小缩放比例
    /**
     * Assigned only when the image had to shrink, as the inverse of the fit scale capped at 4. A
     * fit of 0.5 gives 2, and a fit of 0.2 gives 4.
     */
    private float mMaxScale;     //处理后的最大缩放比例

    private Matrix mImgMatrix;    //进行缩放的手势的时候会修改；主要负责画布上图片对定点的缩放处理与展示图像的操作，与画笔的偏移无关
    private Matrix mCanvasMatrix;    //缩放和滑动时都会修改；用于计算画布的边界

    ScaleGestureDetector mScaleGestureDetector;

    /**
     * True only after a non-null bitmap. haveImg below becomes true after any setImageBitmap call,
     * including a null one.
     */
    private boolean isHaveImage = false;

    QNTKnowNoteView noteView;
    QNTSurfaceView surfaceView;

    public QNTZoomImageView(Context context) {
        this(context, null);
    }

    public QNTZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        //让ImageView能做到放大缩小；
        setScaleType(ScaleType.MATRIX);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    float mLastX;
    float mLastY;
    int lastPointerCount;
    boolean mIsCanDrag;

    private boolean haveImg = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches are ignored until setImageBitmap has been called at least once.
        if (!haveImg) {
            return false;
        }

        if (isHaveImage()) {
            mScaleGestureDetector.onTouchEvent(event);
        }

        move(event);

        return true;
    }

    public boolean isHaveImage() {
        return isHaveImage;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        haveImg = true;
        if (bm != null) {
            isHaveImage = true;

            mImgWidth = bm.getWidth();
            mImgHeight = bm.getHeight();

            // Before measurement only the bitmap size is stored, and no matrix is built.
            if (mWidth == 0 || mHeight == 0) {
                return; // 宽度或者高度为0，不处理图片
            } else {
                int dw = mImgWidth;
                int dh = mImgHeight;

                float scaleX = 1.f;
                float scaleY = 1.f;

                if (dw > mWidth) {
                    scaleX = mWidth * 1.0f / dw;
                }

                if (dh > mHeight) {
                    scaleY = mHeight * 1.0f / dh;
                }

                // Example: a 2000x1000 image in a 500x800 view gives scaleX 0.25 and scaleY 1, so
                // both the fit and minimum are 0.25 and the maximum is 4.
                mMinScale = mImgScale = Math.min(scaleX, scaleY);
                if (mMinScale < 1.0f) {
                    mMaxScale = 1.0f / mMinScale;
                }

                if (mMaxScale > 4.0f) {
                    mMaxScale = 4.0f;
                }

                if (mImgMatrix == null) {
                    mImgMatrix = new Matrix();
                } else {
                    mImgMatrix.reset();
                }

                mImgMatrix.postScale(mImgScale, mImgScale);// 根据缩放比例，设置图片matrix

                // Centring: in that example the image shows as 500x250, so dx is 0 and dy is
                // (800-250)/2 = 275.
                dx = (mWidth - mImgWidth * mMinScale) / 2;
                dy = (mHeight - mImgHeight * mMinScale) / 2;
                mImgMatrix.postTranslate(dx, dy);// 图片居中
                setImageMatrix(mImgMatrix);

                // The canvas matrix is reset rather than scaled to fit, because
                // getCanvasMatrixRectF builds the base area from the fit scale itself.
                if (mCanvasMatrix == null) {
                    mCanvasMatrix = new Matrix();
                } else {
                    mCanvasMatrix.reset();
                }
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    private float[] values = new float[9];
    private float dx = 0;
    private float dy = 0;

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Equal limits leave no zoom range, so the gesture is consumed without change.
        if (mMinScale == mMaxScale) {
            return true;
        }

        mImgMatrix.getValues(values);// 获取矩阵中的九个值
        // values[0] is the x scale. This matrix is only ever scaled evenly and translated, so it
        // is the current zoom.
        float currentScale = values[0];// 矩阵中的缩放值
        float scaleFactor = detector.getScaleFactor();// 缩放比例

        //缩小就是去图片最小的比例
        if ((currentScale < mMaxScale && scaleFactor > 1.0f) || (currentScale > mMinScale && scaleFactor < 1.0f)) {

            // Only zooming in below the maximum or out above the minimum passes the check above.
            // The factor is then clamped: at 3.5 with max 4, a factor of 1.5 becomes 4/3.5 ≈
            // 1.143.
            if (currentScale * scaleFactor < mMinScale) {
                scaleFactor = mMinScale / currentScale;
            }

            if (currentScale * scaleFactor > mMaxScale) {
                scaleFactor = mMaxScale / currentScale;
            }

            mImgMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // The same factor and focus go to the canvas matrix so the border check measures the
            // zoomed area.
            mCanvasMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());//后续操作会都延传到画板上的操作

            //画板操作也跟着进行改变;
            postScale(scaleFactor, detector.getFocusX(), detector.getFocusY());

            // Zooming out near an edge could open a gap, so the border check runs before the
            // matrix is applied.
            checkBorderWhenTranslateOrScale();
            setImageMatrix(mImgMatrix);
        }

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    private void move(MotionEvent event) {
        // Only exactly two pointers pan here, but lastPointerCount is updated for every event.
        int pointerCount = event.getPointerCount();
        // 这里我们使用两个手指移动的时候进行画布的移动
        if (pointerCount == 2) {

            // The pan follows the midpoint of the two fingers.
            float x = 0;
            float y = 0;

            for (int i = 0; i < pointerCount; i++) {
                x += event.getX(i);
                y += event.getY(i);
            }

            x = x / pointerCount;
            y = y / pointerCount;

            /**
             * 每当触摸点发生变化时，重置mLastX , mLastY
             */
            if (lastPointerCount != pointerCount) {
                // When the finger count changes, the last point resets to the new midpoint so the
                // first move does not jump.
                mIsCanDrag = false;
                mLastX = x;
                mLastY = y;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastX;
                    float dy = y - mLastY;

                    // Unless mIsCanDrag is true, screen_move drops any step of 4 pixels or less.
                    // The last point still advances, so small steps are lost rather than added up.
                    screen_move(dx, dy, mIsCanDrag);
                    mLastX = x;
                    mLastY = y;

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    lastPointerCount = 0;
                    break;
            }
        }
        lastPointerCount = pointerCount;

    }

    protected void screen_move(float dx, float dy, boolean isCanmove) {
        if (!isCanmove) {
            isCanmove = isMoveAction(dx, dy);
        }

        if (!isCanmove) {
            return;
        }

        if (isCanmove) {
            mImgMatrix.postTranslate(dx, dy);
            mCanvasMatrix.postTranslate(dx, dy);
            postTranslate(dx, dy);
            checkBorderWhenTranslateOrScale();
            setImageMatrix(mImgMatrix);
        }

    }

    /**
     * 是否是推动行为
     */
    protected boolean isMoveAction(float dx, float dy) {
        // Example: a step of (3,3) has length about 4.24 and counts as a move, while (2,3) at
        // about 3.61 does not.
        return Math.sqrt((dx * dx) + (dy * dy)) > 4;
    }

    /**
     * 缩放和移动时进行边界判断
     */
    protected void checkBorderWhenTranslateOrScale() {
        // The drawing area in view coordinates, after every gesture so far.
        RectF rect_f = getCanvasMatrixRectF();

        float deltaX = 0;
        float deltaY = 0;

        //画布的原点还是0,0 图片的中心点是1/2;

        //以屏幕中点为中心点，向左向上为负值；向右小于为正值。纵向小于0是正，大于是负值；
        //计算图片进行缩放或者平移之后，左上右下的坐标;// 情景一/情景二
        //判断横向上图片的左边界，如果大于最大值，则让图片归位到最左边，如果右边界小于宽度的最小值，则让图片归位到最右边
        if (rect_f.top > 0) {
            // When both top and bottom leave a gap, the bottom rule assigned below wins. The left
            // and right rules work the same way.
            deltaY = -rect_f.top;
        }
        if (rect_f.bottom < mHeight) {
            deltaY = mHeight - rect_f.bottom;
        }
        if (rect_f.left > 0) {
            deltaX = -rect_f.left;
        }
        if (rect_f.right < mWidth) {
            deltaX = mWidth - rect_f.right;
        }

        // 按照实际的偏移量进行偏移
        mImgMatrix.postTranslate(deltaX, deltaY);
        // The correction goes to the image, the canvas matrix and, through postTranslate, the note
        // view, so all three stay together.
        mCanvasMatrix.postTranslate(deltaX, deltaY);
        postTranslate(deltaX, deltaY);
    }

    /**
     * 根据当前图片的Matrix获得图片的范围
     */
    private RectF getCanvasMatrixRectF() {
        Matrix matrix = mCanvasMatrix;
        RectF rect_f = new RectF();

        if (isHaveImage() && mImgMatrix != null) {
            // The base area is the fitted image plus one view size, centred on the view. For a
            // 500x250 fit in a 500x800 view it is 1000x1050 at (-250,-125)-(750,925), which passes
            // every edge check at identity.
            float scaleWidth = mImgWidth * mMinScale + mWidth;
            float scaleHeight = mImgHeight * mMinScale + mHeight;   //最开始宽带就是比例的关系；不会因为中心的点不同就会出现差异； left会出现负值；

            //两边都是有画布到高的大小的一部分不一；
            float left = -(scaleWidth - mWidth) / 2f;
            float top = -(scaleHeight - mHeight) / 2f;
            float right = scaleWidth + left;
            float bottom = scaleHeight + top;

            rect_f.set(left, top, right, bottom);
            matrix.mapRect(rect_f);
        }
        return rect_f;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        setImageBitmap(null);
        setImageMatrix(null);
        System.gc();
    }

    public void setNoteView(QNTKnowNoteView noView) {
        noteView = noView;
    }

    public void setSurfaceView(QNTSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    /**
     * Receives the step factor from onScale, not a total zoom.
     */
    private void postScale(float currentScale, float focusX, float focusY) {
        if (noteView != null) {
            noteView.postScale(currentScale, focusX, focusY);
        }

        if (surfaceView != null) {
            // Live strokes are in the old coordinates, so they are wiped rather than transformed.
            surfaceView.clearScreen();
        }

    }

    private void postTranslate(float dx, float dy) {
        if (noteView != null) {
            noteView.postTranslate(dx, dy);
        }

        if (surfaceView != null) {
            surfaceView.clearScreen();
        }
    }

}
