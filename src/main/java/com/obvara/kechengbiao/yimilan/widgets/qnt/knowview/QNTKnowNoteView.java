/*
 * A drawing layer that keeps committed strokes on an off-screen bitmap. The first drawPath makes a
 * bitmap twice the measured size and offsets it by half a view so it spreads past every edge. Each
 * incoming path is mapped into bitmap coordinates through the inverse of the display matrix before
 * it is drawn and stacked in mPaths. undo, redo and clear move paths between mPaths and
 * backupPaths and repaint. postScale and postTranslate change the display matrix so the strokes
 * follow the background's zoom and pan. The view must be measured before the first drawPath,
 * because Bitmap.createBitmap throws on a zero width or height.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt.knowview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 用来显示要添加到知识讲解的画板内容的;
 */
public class QNTKnowNoteView extends ImageView{

    private Paint mPaint;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Matrix mMatrix;
    /**
     * The strokes now on the bitmap, in drawing order and in bitmap coordinates.
     */
    private Stack<Path> mPaths;
    /**
     * Strokes taken away by undo or clear. The top one is the next to be restored by redo.
     */
    private Stack<Path> backupPaths;
    int mWidth;
    int mHeight;
    private ExecutorService pool;
    private Matrix initMatrix;
    private final Semaphore semaphore = new Semaphore(1);

    public QNTKnowNoteView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        mPaths = new Stack<>();
        backupPaths = new Stack<>();
        pool = Executors.newSingleThreadExecutor();
    }

    /**
     * A null path only creates the bitmap, canvas and matrix; postScale and postTranslate use
     * this.
     */
    public void drawPath(Path path) {
        if(mBitmap == null){
            // For a 400x300 view this gives an 800x600 bitmap.
            mBitmap = Bitmap.createBitmap(2 * mWidth, 2 * mHeight, Bitmap.Config.ARGB_4444);
            if (mCanvas == null) {
                mCanvas = new Canvas();
                mCanvas.setBitmap(mBitmap);
            }

            if (mMatrix == null) {
                mMatrix = new Matrix();
            } else {
                mMatrix.reset();
            }
            // With 400x300, view point (0,0) shows bitmap point (200,150), so the bitmap overhangs
            // each side by half the view.
            mMatrix.postTranslate(-mWidth / 2, -mHeight / 2);
            setImageMatrix(mMatrix);
        }

        if((path!= null) && (mPaint != null)){
            Matrix m2 = new Matrix();
            // The inverse matrix takes a view point to a bitmap point. Under the first matrix,
            // view (10,10) becomes (210,160). Path.transform changes the caller's path object in
            // place.
            mMatrix.invert(m2);
            path.transform(m2);
            mCanvas.drawPath(path,mPaint);

            // A new stroke drops the redo history, so redo can only bring back strokes removed
            // since the last drawPath.
            mPaths.push(path);//添加到画笔历史数据的Stack里
            if(!backupPaths.isEmpty()){//清除备份数据
                backupPaths.clear();
            }
        }

        // Setting the same bitmap again makes the ImageView redraw after its pixels changed.
        setImageBitmap(mBitmap);
    }

    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pool.shutdown();

        setImageBitmap(null);
        if (mCanvas != null) {
            mCanvas.setBitmap(null);
            mCanvas = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (mMatrix != null) {
            mMatrix.reset();
            mMatrix = null;
        }
        System.gc();
    }

    public void clear(){
        if(!mPaths.isEmpty()){
            // The whole bitmap is erased, and all strokes move to the redo stack in drawing order,
            // so redo first restores the last one drawn.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            setImageBitmap(mBitmap);
            backupPaths.addAll(mPaths);
            mPaths.clear();
        }
    }

    public void redo(){
        if(!backupPaths.isEmpty()){
            Path path = backupPaths.pop();
            // redo draws on top of the current pixels, so no repaint is needed.
            mCanvas.drawPath(path,mPaint);
            mPaths.push(path);
            setImageBitmap(mBitmap);
        }
    }

    public void undo(){
        if (!mPaths.isEmpty()) {
            backupPaths.push(mPaths.pop());
            // One stroke can't be erased from a bitmap, so the bitmap is cleared and the remaining
            // strokes are drawn again.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            for (Path path : mPaths) {
                mCanvas.drawPath(path, mPaint);
            }
            setImageBitmap(mBitmap);
        }
    }

    public  void postScale(float scaleFactor, float focusX, float focusY) {
        // This and postTranslate need mMatrix, which exists only after the first drawPath; if it
        // is missing they set it up through drawPath first.
        if (mMatrix == null) {
            drawPath(null);
        }
        // Scaling around the same view-space focus as the background image keeps the strokes lined
        // up with it.
        mMatrix.postScale(scaleFactor,scaleFactor,focusX,focusY);
        setImageMatrix(mMatrix);
    }

    public void postTranslate(float distanceX, float distanceY) {
        if (mMatrix == null) {
            drawPath(null);
        }
        mMatrix.postTranslate(distanceX,distanceY);
        setImageMatrix(mMatrix);
    }
}
