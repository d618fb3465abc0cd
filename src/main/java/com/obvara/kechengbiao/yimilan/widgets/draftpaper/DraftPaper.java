package com.obvara.kechengbiao.yimilan.widgets.draftpaper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.obvara.kechengbiao.yimilan.qnt.activity.Callback;
import com.obvara.kechengbiao.yimilan.widgets.correctingpaper.SurfacePaper;

/**
 * Scratch paper: the touch surface laid exactly over a DraftImageView. A finished stroke is drawn
 * into the image view, which keeps it; a two-finger drag moves the paper. Undo, redo, clear and
 * save are the image view's.
 */
public class DraftPaper extends SurfacePaper implements SurfacePaper.PathCallback, SurfacePaper.OnScaleListener {

    /** True until the surface has been created once; the host then re-adds the callback on resume. */
    public boolean isFirst = true;

    private DraftImageView mImageView;

    public DraftPaper(Context context) {
        this(context, null);
    }

    public DraftPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image view draws 2.5 px strokes at twice the size, so the live stroke is 5 px.
        getPaint().setColor(Color.BLACK);
        getPaint().setStrokeWidth(5);
        // This paper receives its own finished strokes and its own scale and move events.
        setCallback(this);
        setOnScaleListener(this);
    }

    public void setImageView(DraftImageView imageView) {
        mImageView = imageView;
    }

    @Override
    public void onPath(Path path) {
        if (mImageView != null) {
            mImageView.draw(path);
        }
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
    }

    @Override
    public void onMove(float dx, float dy) {
        // The paper has no matrix before the first stroke; there is nothing to move yet.
        if (mImageView != null && mImageView.mMatrix != null) {
            mImageView.imageMove(dx, dy);
        }
    }

    /**
     * setImageView must have been called first; undo, redo, clear and save go to the image view
     * without a check.
     */
    public void undo() {
        mImageView.undo();
        // Whatever is left on the surface is wiped so that the image view's new state shows.
        clearScreen();
    }

    public void redo() {
        mImageView.redo();
        clearScreen();
    }

    public void clear() {
        mImageView.clear();
        clearScreen();
    }

    public void saveBitmap(String imgName, Callback callback) {
        mImageView.saveBitmap(imgName, callback);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isFirst = false;
        super.surfaceCreated(holder);
    }
}
