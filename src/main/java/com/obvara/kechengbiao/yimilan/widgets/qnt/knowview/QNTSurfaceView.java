package com.obvara.kechengbiao.yimilan.widgets.qnt.knowview;

import android.content.Context;
import android.graphics.Path;

import com.obvara.kechengbiao.yimilan.widgets.correctingpaper.SurfacePaper;

/**
 * Live-stroke surface over the note view of QNTKnowViewLayout. A finished stroke is handed to the
 * note view with this surface's paint, and the note view keeps it. Pinch and drag are the image
 * view's, which gets the same touch events from the layout.
 */
public class QNTSurfaceView extends SurfacePaper implements SurfacePaper.PathCallback {

    private QNTKnowNoteView noteView;
    private QNTZoomImageView imageView;

    public QNTSurfaceView(Context context) {
        super(context);
        // No scale listener is set here; pinch and drag reach the image view directly.
        setCallback(this);
    }

    public void setNoteView(QNTKnowNoteView noteView) {
        this.noteView = noteView;
    }

    public void setImageView(QNTZoomImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onPath(Path path) {
        // Notes belong to a picture: strokes made before it has loaded are not kept.
        if (noteView != null && imageView != null && imageView.isHaveImage()) {
            // The paint is handed over on every stroke, so a colour or width changed since the
            // last stroke is used.
            noteView.setPaint(getPaint());
            noteView.drawPath(path);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The note view sets up its canvas and matrix on its first drawPath; a null path does only
        // that, so pinch and drag on the image can move the notes before the first stroke.
        if (w > 0 && h > 0 && noteView != null) {
            // Posted, so the call runs after the current layout pass; noteView is read when it
            // runs.
            post(new Runnable() {
                @Override
                public void run() {
                    noteView.drawPath(null);
                }
            });
        }
    }
}
