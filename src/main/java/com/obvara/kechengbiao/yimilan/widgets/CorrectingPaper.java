/*
 * Lets the user draw red strokes over a loaded image on a translucent surface placed above the
 * window's content, with pinch zoom, two-finger panning, undo, redo, clear and saving to a PNG
 * file. The image and all committed strokes live in the offscreen bitmap mBitmap, which is drawn
 * through mMatrix onto the surface. A stroke in progress stays in screen coordinates and is only
 * mapped into bitmap coordinates, by the inverse of mMatrix, when it is committed. Committed
 * strokes go on pathStack and undone ones on pathSave, and undo or redo rebuild the bitmap from
 * the image plus every stroke still on pathStack. Loading, undo, redo, clear and saving run one at
 * a time on a single background thread, while touch handling runs on the UI thread.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CorrectingPaper extends SurfaceView implements SurfaceHolder.Callback, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Offscreen image plus committed strokes, in image coordinates; replaced whenever setMBitmap
     * runs, and mCanvas is pointed at each new one.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Stroke in progress, in screen coordinates; null when no stroke is active, which is how the
     * touch handlers decide whether to start or commit one.
     */
    private Path mPath;
    private Paint mPaint;
    private Paint mBitmapPaint;
    private SurfaceHolder mHolder;
    /**
     * Maps bitmap coordinates to the screen: translation from centring and panning, scale from
     * initMatrix and pinching.
     */
    private Matrix mMatrix = new Matrix();
    /**
     * Scratch matrix that receives the inverse of mMatrix in touch_start.
     */
    private Matrix paintMatrix = new Matrix();
    /**
     * Last accepted point of the stroke in progress, in screen coordinates.
     */
    private float mX, mY;
    /**
     * Minimum move in pixels, on either axis, before touch_move adds a segment.
     */
    private int TOUCH_TOLERANCE = 4;
    /**
     * Size of mBitmap: the display size at first, then the decoded image size once convertToBitmap
     * succeeds.
     */
    private int viewWidth, viewHeight;
    public boolean isFirst = true;
    /**
     * Scratch array for Matrix.getValues, shared by onScale and touch_start.
     */
    float[] values = new float[9];
    /**
     * Painted under the bitmap on every frame; the constructor replaces white with the
     * translucent_half colour resource.
     */
    private int backgroundColor = Color.WHITE;

    /**
     * One committed stroke: its path, already mapped into bitmap coordinates by touch_up, and the
     * width to draw it with. paint is always the shared mPaint, so drawPath sets mPaint's width
     * before each replay.
     */
    private class DrawPath {
        public Path path; //路径
        public int paintStrokeWidth; // 笔触
        public Paint paint; //画笔
    }

    /**
     * Runs loading, undo, redo, clear, save and the first full redraw one after another, in
     * submission order, off the UI thread.
     */
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Each instance keeps its own stacks, created in its initialize().
     */
    private Stack<DrawPath> pathStack;
    /**
     * Strokes removed by undo, newest on top, waiting for redo; emptied whenever a new stroke is
     * committed or clear runs.
     */
    private Stack<DrawPath> pathSave;
    /**
     * Stroke being built; pushed onto pathStack by touch_up.
     */
    private DrawPath dp;

    /**
     * 上一次触摸的x
     */
    private float mLastX;
    /**
     * 上一次触摸的y
     */
    private float mLastY;
    /**
     * Zoom bounds for onScale in mMatrix scale units; set by initMatrix, with the maximum four
     * times the fitting scale.
     */
    private float mMaxScale;
    private float mInitScale;

    /**
     * Pointer count of the previous event; a change re-anchors mLastX and mLastY so the pan does
     * not jump when a finger is added or lifted.
     */
    int mLastPointerCount;
    /**
     * True once the current two-finger gesture has moved past the touch slop; reset whenever the
     * pointer count changes.
     */
    boolean mIsCanDrag;

    /**
     * Set by screen_move and read by checkBorderWhenTranslate; false on an axis where the image is
     * smaller than the view, so that axis is not clamped.
     */
    private boolean mIsCheckTopAndBottom;
    private boolean mIsCheckLeftAndRight;

    /**
     * 缩放的监听器
     */
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Decoded image from setBackground; its size defines the image's rectangle on screen.
     */
    private Bitmap answerBitmap;
    /**
     * System touch slop in pixels; two-finger moves shorter than this do not start a pan.
     */
    private int mTouchSlop;


    public CorrectingPaper(Context context) {
        this(context, null);
    }

    public CorrectingPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // context must be an Activity, since the cast below reads the display size from its window
        // manager; mBitmap starts at that size until an image is loaded.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        viewWidth = dm.widthPixels;
        viewHeight = dm.heightPixels;
        backgroundColor = getResources().getColor(R.color.translucent_half);
        initialize();
        addCallback();
    }

    /**
     * Puts the surface above the window's content with a translucent format, so transparent pixels
     * show what lies beneath, and registers for the surface lifecycle callbacks.
     */
    public void addCallback() {
        mHolder = this.getHolder();
        setZOrderOnTop(true);
        mHolder.setFormat(PixelFormat.TRANSLUCENT);
        mHolder.addCallback(this);
    }


    /**
     * Creates empty stacks, a display-sized mBitmap with mCanvas drawing into it, and the red
     * 5-pixel paint used for both live and committed strokes.
     */
    private void initialize() {
        pathStack = new Stack<>();
        pathSave = new Stack<>();

        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);

        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(5);
    }


    /**
     * Every event goes to the scale detector first, then is routed by pointer count: one finger
     * draws, two fingers pan, and pinching is handled in onScale. Three or more fingers only
     * update the re-anchoring state. Always returns true, so the view keeps receiving the whole
     * gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        mScaleGestureDetector.onTouchEvent(event);

        float x = 0, y = 0;
        // 拿到触摸点的个数
        final int pointerCount = event.getPointerCount();
        // 得到多个触摸点的x与y均值  
        for (int i = 0; i < pointerCount; i++) {
            // The pan follows the centroid of all fingers; e.g. fingers at (100,200) and (300,400)
            // give (200,300).
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;

        /**
         * 每当触摸点发生变化时，重置mLasX , mLastY
         */
        if (mLastPointerCount != pointerCount) {
            mIsCanDrag = false;
            mLastX = x;
            mLastY = y;
        }
        mLastPointerCount = pointerCount;

        if (pointerCount == 1) {
            handle = onSingleTouchEvent(event);
        } else if (pointerCount == 2) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A second finger ends the stroke begun by the first, committing it before the
                    // view moves.
                    if (null != mPath) {
                        touch_up();
                    }
                    float dx = x - mLastX;
                    float dy = y - mLastY;
                    screen_move(dx, dy);
                    // The anchor only moves once dragging has started, so small moves add up from
                    // the original anchor until they pass the slop.
                    if (mIsCanDrag) {
                        mLastX = x;
                        mLastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Forces a re-anchor on the next event.
                    mLastPointerCount = 0;
                    break;
            }
        }
        return handle;
    }

    /**
     * Applies the pinch factor around the focus point only when it moves toward an allowed bound,
     * clipping it so the scale ends inside mInitScale..mMaxScale. Example with bounds 0.5 and 2:
     * at scale 1.6 a factor of 1.5 would give 2.4, so it is cut to 2 / 1.6 = 1.25. The image is
     * then pulled back to the edges or centred, and the surface is redrawn without the live
     * stroke.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mMatrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // 缩放范围控制  
        if ((scale < mMaxScale && detector.getScaleFactor() > 1.0f) || (scale > mInitScale && detector.getScaleFactor() < 1.0f)) {
            float scaleFactor = detector.getScaleFactor();
            if (scale * scaleFactor < mInitScale) {
                scaleFactor = mInitScale / scale;
            }
            if (scale * scaleFactor > mMaxScale) {
                scaleFactor = mMaxScale / scale;
            }
            mMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            //检查  
            checkBorderAndCenterWhenScale();
            reDrawAll();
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


    /***
     * 移动画面
     * @param dx
     * @param dy
     */
    private void screen_move(float dx, float dy) {
        // Pans the bitmap by (dx, dy) once the accumulated move exceeds the touch slop. An axis on
        // which the image is smaller than the view gets no movement and no border clamp; the other
        // axes are clamped so no gap opens at an edge.
        if (!mIsCanDrag) {
            mIsCanDrag = isMoveAction(dx, dy);
        }

        if (mIsCanDrag) {
            /**
             * 某一个方向上面的值到达边界时，不让继续往那边移动
             */
            if (!mIsCanDrag) {
                mIsCanDrag = isMoveAction(dx, dy);
            }
            if (mIsCanDrag) {
                RectF rectF = getMatrixRectF();
                mIsCheckTopAndBottom = true;
                mIsCheckLeftAndRight = true;
                //如果宽度小于屏幕宽度，则禁止左右移动  
                if (rectF.width() < getWidth()) {
                    mIsCheckLeftAndRight = false;
                    dx = 0;
                }
                //如果高度小于屏幕高度，则禁止上下移动  
                if (rectF.height() < getHeight()) {
                    mIsCheckTopAndBottom = false;
                    dy = 0;
                }
                mMatrix.postTranslate(dx, dy);
                checkBorderWhenTranslate();
                reDrawAll();
            }
        }
    }

    /**
     * Commits the live stroke: ends it at the last accepted point, maps it from screen to bitmap
     * coordinates with the inverse of mMatrix, draws it into mBitmap at the width fixed in
     * touch_start and pushes it for undo. The stored DrawPath holds this same Path, so drawPath
     * later replays the mapped coordinates. Synchronized with drawPath, which redraws mBitmap on
     * the executor thread; callers check mPath for null first. A new stroke empties the redo
     * stack.
     */
    private synchronized void touch_up() {
        mPath.lineTo(mX, mY);

        Matrix matrix = new Matrix();
        mMatrix.invert(matrix);
        mPath.transform(matrix);

        mPaint.setStrokeWidth(dp.paintStrokeWidth);
        mCanvas.drawPath(mPath, mPaint);
        mPaint.setStrokeWidth(5); // 恢复正常的值
        pathStack.add(dp);
        mPath = null;    // 把当前的路径清空
        if (!pathSave.empty()) {
            pathSave.clear();
        }
    }

    /**
     * Smooths the stroke with a quadratic curve that uses the previous point as control and ends
     * halfway to the new one; moves under TOUCH_TOLERANCE on both axes are dropped, e.g. (10,10)
     * to (12,13) adds nothing while (10,10) to (14,10) adds a segment.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(mY - y);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
            mX = x;
            mY = y;
        }
    }

    /**
     * Starts a stroke at a screen point and fixes its committed width so it looks 5 pixels wide at
     * the current zoom: the width is 5 times the inverse scale, e.g. at zoom 2 the inverse scale
     * is 0.5 and Math.round(2.5) gives 3 bitmap pixels.
     */
    private void touch_start(float x, float y) {
        mPath = new Path();
        dp = new DrawPath();
        dp.path = mPath;
        dp.paint = mPaint;

        // 将实时的笔触转换为正常状态下的实时笔触
        mMatrix.invert(paintMatrix);
        paintMatrix.getValues(values);
        float mScale = values[Matrix.MSCALE_X];

        dp.paintStrokeWidth = Math.round(5 * mScale);
        mPath.moveTo(x, y);
        mX = x;
        mY = y;
    }


    /**
     * 是否时触摸移动
     *
     * @param dx
     * @param dy
     * @return
     */
    private boolean isMoveAction(float dx, float dy) {
        // Straight-line distance against the slop; e.g. a move of (3,4) has length 5.
        return Math.sqrt(dx * dx + dy * dy) > mTouchSlop;
    }


    /***
     * 单点触摸
     * @param event
     * @return
     */
    private boolean onSingleTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                reDraw();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move without an active stroke, as after a two-finger pan has committed one,
                // starts a new stroke at the current point.
                if (null == mPath) {
                    touch_start(x, y);
                } else {
                    touch_move(x, y);
                }

                reDraw();
                break;
            case MotionEvent.ACTION_UP:
                // The stroke may already be committed if a second finger touched down during it.
                if (null != mPath) {
                    touch_up();
                }
                reDraw();
                break;
        }
        return true;
    }

    /***
     * 重绘线-当前线
     */
    private void reDraw() {
        // Shows one frame: clears the surface, paints the background colour, draws mBitmap through
        // mMatrix, then overlays the live stroke, which is still in screen coordinates and so is
        // drawn without the matrix. Returns without drawing when no canvas is available, such as
        // before the surface exists.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        // CLEAR wipes the previous frame to fully transparent; without it the translucent
        // background would blend over itself frame after frame.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        if (null != mPath) {
            canvas.drawPath(mPath, mPaint);
        }
        mHolder.unlockCanvasAndPost(canvas);
    }

    /***
     * 重绘所有线-完整绘制
     */
    private void reDrawAll() {
        // Same frame as reDraw without the live stroke; used after zooming, panning and the
        // background work.
        Canvas canvas = mHolder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
        mHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.isFirst = false;
        // The first frame is painted on the executor, after any image load queued earlier has
        // finished.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                reDrawAll();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /***
     * 资源回收 * 需要在activity退出的时候调用
     */
    public void destroy() {
        // Interrupts the executor and drops queued tasks, then recycles both bitmaps and empties
        // the stacks; the stacks and bitmaps are null afterwards, so call it last.
        singleThreadExecutor.shutdownNow();
        mHolder.removeCallback(this);

        if (null != mBitmap) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (null != answerBitmap) {
            answerBitmap.recycle();
            answerBitmap = null;
        }
        if (null != pathStack) {
            pathStack.clear();
            pathStack = null;
        }
        if (null != pathSave) {
            pathSave.clear();
            pathSave = null;
        }
    }

    /**
     * @param path 本地图片路径，解码为Bitmap
     */
    public Bitmap convertToBitmap(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        //使用RGB_565解码
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        // 获取到这个图片的原始宽度和高度
        if (bitmap != null) {
            // Side effect: viewWidth and viewHeight take the image's size, so the next setMBitmap
            // and initMatrix work at image resolution. On a failed decode they keep their old
            // values and null is returned.
            viewWidth = opts.outWidth;
            viewHeight = opts.outHeight;
        }
        return bitmap;
    }


    /**
     * Empties the undo stack at once, then on the executor decodes the image at answerPath and, if
     * the file exists and decodes, resizes mBitmap to it, draws it in, fits it to the view and
     * redraws. A missing or undecodable file leaves the previous bitmap and matrix in place. The
     * order convertToBitmap, setMBitmap, initMatrix matters because the last two read the image
     * size the first stores.
     */
    public void setBackground(final String answerPath) {
        pathStack.clear();
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File answer = new File(answerPath);
                if (answer.exists()) {
                    answerBitmap = convertToBitmap(answerPath);
                    if (answerBitmap != null) {
                        setMBitmap();
                        initMatrix();
                        reDrawAll();
                    }
                }
            }
        });
    }


    /**
     * Replaces mBitmap with a blank transparent bitmap of viewWidth by viewHeight, points mCanvas
     * at it and draws the image at its origin, giving drawPath and clear a stroke-free base.
     */
    private void setMBitmap() {
        mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        mCanvas.setBitmap(mBitmap);
        if (answerBitmap != null) {
            mCanvas.drawBitmap(answerBitmap, 0, 0, mBitmapPaint);
        }
    }


    /**
     * Fits the image to the view and centres it. The fitting scale follows the dimension that
     * overflows; if neither or both do, the smaller ratio is used, which can enlarge a small
     * image. Example: a 2160x1000 image in a 1080x1920 view gives 1080 / 2160 = 0.5, and a maximum
     * zoom of 2.
     */
    public void initMatrix() {
        mInitScale = 1.0f;
        int width = getWidth();
        int height = getHeight();
        if (viewWidth > width && viewHeight < height) {
            mInitScale = width * 1.0f / viewWidth;
        } else if (viewHeight > height && viewWidth < width) {
            mInitScale = height * 1.0f / viewHeight;
        } else {
            mInitScale = Math.min(width * 1.0f / viewWidth, height * 1.0f / viewHeight);
        }
        mMaxScale = mInitScale * 4;
        width = getWidth();
        height = getHeight();
        // Centre first, then scale about the view centre so the image stays centred; e.g. width
        // 1080 and viewWidth 2160 give dx = 540 - 1080 = -540.
        int dx = (width / 2) - (viewWidth / 2);
        int dy = (height / 2) - (viewHeight / 2);
        mMatrix.setTranslate(dx, dy); // 初始化图片位置到中间  
        mMatrix.postScale(mInitScale, mInitScale, width / 2, height / 2); // 初始化图片缩放值  

    }


    /**
     * Returns false at once when there is nothing to undo; otherwise queues the work and returns
     * true before it runs. The stack is checked again on the executor because earlier queued work
     * can empty it first. The undone stroke moves to pathSave and the bitmap is rebuilt from the
     * image plus the remaining strokes.
     */
    public boolean undo() {
        if (pathStack.size() == 0) {
            return false;
        } else {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (pathStack.size() > 0) {
                        DrawPath undo = pathStack.pop(); //删除当前页面。保存在另一个栈中
                        pathSave.push(undo);
                        drawPath();
                    }
                    reDrawAll();
                }
            });
            return true;
        }
    }

    /**
     * Moves the most recently undone stroke back onto pathStack and rebuilds the bitmap; returns
     * false when nothing was undone, true once the work is queued.
     */
    public boolean redo() {
        if (pathSave.size() == 0) {
            return false;
        } else {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (pathSave.size() > 0) {
                        DrawPath redo = pathSave.pop(); // 删除另一个栈中数据
                        pathStack.push(redo);
                        drawPath();
                    }
                    reDrawAll();
                }
            });
            return true;
        }
    }


    /**
     * 绘图
     */
    private synchronized void drawPath() {
        // new 一个新的bitmap是为了重新new一个画布，不影响之前的背景，使后退功能正常进行下去
        setMBitmap();
        // Replays committed strokes oldest first, each at its own width; the paths are already in
        // bitmap coordinates, so no matrix is applied.
        Iterator<DrawPath> iter = pathStack.iterator();
        while (iter.hasNext()) {
            DrawPath drawPath = iter.next();
            mPaint.setStrokeWidth(drawPath.paintStrokeWidth);
            mCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        mPaint.setStrokeWidth(5); // 重新设置成正常的画笔大小
    }

    /**
     * With no committed strokes, reports error("nochange") on the calling thread and writes
     * nothing. Otherwise, on the executor, calls before(), replaces any file at filePath with
     * mBitmap as a PNG, then reports error with the exception message on failure or success(null)
     * after the stream is closed; those three callbacks run on the executor thread, not the UI
     * thread.
     */
    public void saveBitmap(final String filePath, final Callback mCallback) {
        if (pathStack.size() == 0) {  //说明未作出任何更改
            mCallback.error("nochange");
        } else {
            singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mCallback.before();
                    File f = new File(filePath);
                    if (f.exists()) {
                        f.delete();
                    }
                    FileOutputStream fos;
                    try {
                        fos = new FileOutputStream(f);
                        // PNG is lossless, so the quality argument has no effect.
                        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        mCallback.error(e.getMessage());
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        mCallback.error(e.getMessage());
                        return;
                    }
                    mCallback.success(null);
                }
            });
        }
    }


    /**
     * 缩放时进行边界控制以及位置控制
     */
    private void checkBorderAndCenterWhenScale() {
        // After a zoom, shifts the image so that on an axis where it is at least as large as the
        // view no gap shows at either edge, and on an axis where it is smaller it is centred.
        RectF rect = getMatrixRectF();

        float deltaX = 0;
        float deltaY = 0;

        int width = getWidth();
        int height = getHeight();

        // 缩放时进行边界检测，防止出现白边
        if (rect.width() >= width) {
            if (rect.left > 0) {
                deltaX = -rect.left;
            }
            //表示右边有白色空间
            if (rect.right < width) {
                deltaX = width - rect.right;
            }
        }
        if (rect.height() >= height) {
            if (rect.top > 0) {
                deltaY = -rect.top;
            }
            //表示下边有白色空间
            if (rect.bottom < height) {
                deltaY = height - rect.bottom;
            }
        }

        // 如果宽度小于屏幕宽度，则让其居中
        if (rect.width() < width) {
            // Half the view minus the image centre; e.g. view width 1000 with the image spanning
            // 100 to 500 gives 500 - 500 + 200 = 200, moving it to 300..700.
            deltaX = width * 1.0f / 2 - rect.right + rect.width() * 1.0f / 2;
        }
        if (rect.height() < height) {
            deltaY = height * 1.0f / 2 - rect.bottom + rect.height() * 1.0f / 2;
        }
        mMatrix.postTranslate(deltaX, deltaY);

    }


    /***
     * 根据当前图片的matrix获得图片的范围
     * @return
     */
    private RectF getMatrixRectF() {
        // The answer image's rectangle mapped by mMatrix. With no image loaded it stays empty, so
        // screen_move treats both axes as smaller than the view and does not pan.
        Matrix matrix = mMatrix;
        RectF rect = new RectF();
        if (null != answerBitmap) {
            rect.set(0, 0, answerBitmap.getWidth(), answerBitmap.getHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * 在滑动时进行边界控制
     */
    private void checkBorderWhenTranslate() {
        // After a pan, pushes back any edge that has come inside the view, only on the axes
        // screen_move left enabled.
        RectF rect = getMatrixRectF();
        float deltaX = 0;
        float deltaY = 0;
        int width = getWidth();
        int height = getHeight();

        // 如果图片的顶部大于屏幕顶部，且滑动允许的时候，进行边界控制
        if (rect.top > 0 && mIsCheckTopAndBottom) {
            //控制回到顶部
            deltaY = -rect.top;
        }
        // 如果图片的底部小于屏幕底部，且滑动允许的时候，进行边界控制
        if (rect.bottom < height && mIsCheckTopAndBottom) {
            //控制回到底部
            deltaY = height - rect.bottom;
        }

        // 如果图片的左部大于屏幕左部，且滑动允许的时候，进行边滑动控制
        if (rect.left > 0 && mIsCheckLeftAndRight) {
            deltaX = -rect.left;
        }
        // 如果图片的右部 小于屏幕右部，且滑动允许的时候，进行边界控制
        if (rect.right < width && mIsCheckLeftAndRight) {
            deltaX = width - rect.right;
        }

        mMatrix.postTranslate(deltaX, deltaY);
    }

    public void clear() {
        // On the executor, does nothing if no stroke is committed; otherwise empties both stacks,
        // so nothing can be redone, and rebuilds mBitmap from the image alone.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (pathStack.size() == 0) {
                    return;
                } else {
                    pathStack.clear();
                    if (pathSave.size() != 0) {
                        pathSave.clear();
                    }
                    mBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                    mCanvas.setBitmap(mBitmap);
                    setMBitmap();
                    reDrawAll();
                }
            }
        });
    }
}
