/*
 * Backs a drawing pad. Strokes arrive as Paths in view coordinates and are mapped through the
 * inverse of the image matrix onto a bitmap the size of the view. They are kept on a done stack
 * for undo, and undone strokes move to a second stack for redo. The bitmap is shown at double size
 * and imageMove pans it within its edges. draw also grows a bounding box over all strokes, and
 * saveBitmap uses that box to crop, enlarge and write the strokes as a PNG on a background thread.
 * The bitmap is created on the first draw, so the view must be measured before then.
 */
package com.obvara.kechengbiao.yimilan.widgets.draftpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.SDCardUtils;
import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Stack;

public class DraftImageView extends ImageView {

    /**
     * Bounding box of every drawn stroke, in bitmap coordinates. It only grows: undo and clear
     * leave it unchanged.
     */
    float left = 0.0f, top = 0.0f, right = 0.0f, bottom = 0.0f;
    /**
     * Makes the first stroke set the box outright instead of comparing against the zero start
     * values.
     */
    boolean isFirst = true;

    /**
     * Scratch buffer for Matrix.getValues. Indices 2 and 5 hold the x and y translation.
     */
    float[] translate = new float[9];

    int mWidth, mHeight;
    Bitmap mBitmap;
    Canvas mCanvas;
    Matrix mMatrix;
    /**
     * Strokes currently on the bitmap, in bitmap coordinates, with the newest on top.
     */
    Stack<Path> done;
    /**
     * Strokes taken off by undo or clear, waiting for redo.
     */
    Stack<Path> dont;
    Paint mPaint;

    public DraftImageView(Context context) {
        this(context, null);
    }

    public DraftImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        done = new Stack<Path>();
        dont = new Stack<Path>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.SQUARE);
        mPaint.setStrokeWidth(2.5f);
    }

    private void initImage() {
        // Uses the measured size. A size of zero before layout would make createBitmap throw
        // IllegalArgumentException.
        mBitmap = Bitmap
                .createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);
        if (mCanvas == null) {
            mCanvas = new Canvas();
        }
        mCanvas.setBitmap(mBitmap);
        setImageBitmap(mBitmap);
        initMatrix();
    }

    private void initMatrix() {
        if (mMatrix == null){
            mMatrix = new Matrix();
        }else {
            mMatrix.reset();
        }
        // Shows the bitmap at twice its size and shifts it by half the view size, so the middle of
        // the bitmap is shown. Example: at width 400 the bitmap is drawn 800 wide and shifted by
        // -200, so the view shows bitmap x 100 to 300.
        mMatrix.postScale(2.0f, 2.0f);
        mMatrix.postTranslate(-mWidth / 2, -mHeight / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored for the lazily created bitmap and for the pan limits in imageMove.
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void draw(Path p) {
        // After onDetachedFromWindow the paint is null, so later strokes are ignored here.
        if (p == null || mPaint == null)
            return;
        if (mBitmap == null) {
            initImage();
        }
        Matrix m = new Matrix();
        // The inverse matrix maps view coordinates back to bitmap coordinates. The path is changed
        // in place, so the stored Path is the bitmap-space version that undo and redo redraw.
        mMatrix.invert(m);
        p.transform(m);
        mCanvas.drawPath(p, mPaint);
        setImageBitmap(mBitmap);
        RectF rect = new RectF();
        p.computeBounds(rect,false);
        // Merges the new stroke's bounds into the running box. For example, a box of 10,10,50,50
        // and a stroke with bounds 40,5,80,30 give 10,5,80,50.
        if (isFirst){
            isFirst = false;
            left = rect.left;
            top = rect.top;
            right = rect.right;
            bottom = rect.bottom;
        }else {
            if (rect.left < left) {
                left = rect.left;
            }
            if (rect.top < top) {
                top = rect.top;
            }
            if (rect.right > right) {
                right = rect.right;
            }
            if (rect.bottom > bottom) {
                bottom = rect.bottom;
            }
        }
        Log.e("","left:" + left + ",top:" + top + ",right:" + right + ",bottom:" + bottom);
        // The redo stack is not emptied here, so after a new stroke redo can still bring back
        // strokes that were undone earlier.
        done.push(p);
    }


    public void imageMove(float dx, float dy){
        mMatrix.getValues(translate);

        float x = translate[2];
        float y = translate[5];

        // Clamps the pan so the x and y translation stays between minus the view size and 0.
        // Because the bitmap is shown at double size, -mWidth puts its right edge at the view's
        // right edge and 0 puts its left edge at the view's left edge. Example: width 400, x -300,
        // dx -200 gives dx -100, ending at -400.
        if (x + dx < -mWidth){
            dx = -mWidth - x;
        }
        if (x + dx > 0){
            dx = 0 - x;
        }
        if (y + dy < -mHeight){
            dy = -mHeight - y;
        }
        if (y + dy > 0){
            dy = 0 - y;
        }
        mMatrix.postTranslate(dx,dy);
        setImageMatrix(mMatrix);
    }

    /**
     * 保存图片
     */
    public void saveBitmap(final String imgName,final Callback mCallback) {
        // Reports through the callback on the calling thread when there are no strokes. The later
        // error and success calls run on the worker thread.
        if (done.size() == 0) {
            mCallback.error("没有笔迹！");
            return;
        }
        final String path = SDCardUtils.getImagePath();
        final String filePath = path + "/kedaibiao_" + imgName;
        // Snapshot taken on the calling thread, so further drawing does not change what the worker
        // saves.
        final Bitmap source = mBitmap.copy(Bitmap.Config.ARGB_4444, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The box region of the snapshot is drawn scaled by 2 into a target with a 10
                // pixel margin on every side. Example: a box 100 to 150 wide gives a 120 wide
                // bitmap with the strokes at x 10 to 110.
                Rect src = new Rect(10, 10, (int) (right - left)*2 + 10, (int) (bottom - top)*2 + 10);
                Rect dst = new Rect((int) left, (int) top, (int) right, (int) bottom);
                try {
                    Bitmap bitmap = Bitmap.createBitmap((int) (right - left)*2 + 20, (int) (bottom - top)*2 + 20,
                            Bitmap.Config.RGB_565);
                    Canvas mCanvas = new Canvas();
                    mCanvas.setBitmap(bitmap);
                    // RGB_565 has no alpha, so the transparent background is filled with a solid
                    // colour first.
                    mCanvas.drawColor(getResources().getColor(R.color.white_2));
                    mCanvas.drawBitmap(source, dst, src, null);
                    File same = new File(filePath);
                    // mkdirs creates every level of filePath, parents included, as directories.
                    // The exists and delete step then removes that last level, or an older file
                    // with the same name, so the stream can create the file.
                    same.mkdirs();
                    if (same.exists()){
                        same.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(same);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    bitmap.recycle();
                    source.recycle();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mCallback.error(e.getMessage());
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    mCallback.error(e.getMessage());
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    mCallback.error(e.getMessage());
                    return;
                }
                mCallback.success(imgName);
            }
        }).start();
    }

    /**
     * 撤销操作,撤销栈从Done中弹出并压入Don't中
     */
    public boolean undo() {
        if (done.size() == 0) {
            return false;
        }
        if (done.size() > 0) { // 如果堆栈中还有,恢复一次
            // Wipes the whole bitmap and redraws the remaining strokes from oldest to newest.
            // Stroke order is the only state kept, so this is how one stroke gets removed.
            mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            dont.push(done.pop());
            Iterator<Path> it = done.iterator();
            while (it.hasNext()) {
                Path p = it.next();
                mCanvas.drawPath(p, mPaint);
            }
        }
        setImageBitmap(mBitmap);
        return true;
    }

    /**
     * 重做操作,重做栈从Don't中弹出并压入Done中
     */
    public boolean redo() {
        if (dont.size() == 0) {
            return false;
        }
        if (dont.size() > 0) {
            Path p = dont.pop();
            // Draws only the restored stroke on top of the current bitmap, with no full redraw.
            mCanvas.drawPath(p, mPaint);
            done.push(p);
        }
        setImageBitmap(mBitmap);
        return true;
    }

    public void clear() {
        if (done.size() == 0) {
            return;
        }
        // Pops one stroke at a time, so the redo stack ends up in reverse. Example: done A,B,C
        // becomes dont C,B,A with A on top, so redo brings strokes back as A, then B, then C.
        while (true) {
            if (done.isEmpty())
                break;
            dont.push(done.pop());
        }
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        setImageBitmap(mBitmap);
    }

    /**
     * 回收资源
     */
    @Override
    protected void onDetachedFromWindow() {
        // The image is detached before recycle so the view no longer draws the recycled bitmap.
        setImageBitmap(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        setImageMatrix(null);
        if (mMatrix != null) {
            mMatrix = null;
        }
        if (mPaint != null) {
            mPaint = null;
        }
        if (!done.isEmpty()) {
            done.clear();
        }
        if (!dont.isEmpty()) {
            dont.clear();
        }
        System.gc();
        super.onDetachedFromWindow();
    }

    private void showSign(float left,float top, float width, float height){
        Rect rect = new Rect((int)left,(int)top,(int)width,(int)height);
        mCanvas.drawRect(rect,mPaint);
        setImageBitmap(mBitmap);
    }
}
