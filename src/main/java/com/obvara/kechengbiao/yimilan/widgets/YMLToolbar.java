package com.obvara.kechengbiao.yimilan.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;

import java.io.File;

/**
 * Title bar of every screen (R.id.toolbar). It brings its own children: the left image
 * iv_title_bar_left, the left text tv_title_bar_left, the title with an optional school logo, the
 * right text tv_title_bar_right and the right image iv_title_bar_right.
 */
public class YMLToolbar extends LinearLayout {

    private View vBlank;
    private ImageView ivLeft;
    private TextView tvLeft;
    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvRight;
    private ImageView ivRight;

    /**
     * The logo file shown now and its modification time, so a new file under the same path also
     * counts as a change.
     */
    private String logoPath;
    private long logoModified;

    public YMLToolbar(Context context) {
        this(context, null);
    }

    public YMLToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Blue under the status bar too, where BaseActivity pads the toolbar down.
        if (getBackground() == null) {
            setBackgroundResource(R.color.blue);
        }
        LayoutInflater.from(context).inflate(R.layout.view_yml_toolbar, this);
        vBlank = findViewById(R.id.v_title_bar_blank);
        ivLeft = (ImageView) findViewById(R.id.iv_title_bar_left);
        tvLeft = (TextView) findViewById(R.id.tv_title_bar_left);
        ivLogo = (ImageView) findViewById(R.id.iv_title_bar_logo);
        tvTitle = (TextView) findViewById(R.id.tv_title_bar_title);
        tvRight = (TextView) findViewById(R.id.tv_title_bar_right);
        ivRight = (ImageView) findViewById(R.id.iv_title_bar_right);
        // The back image and the left text are one back button: until a screen gives the image its
        // own listener, tapping it runs the left button's listener (setPreButtonClick), or, when the
        // screen set neither, goes back as the back key does.
        ivLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick runs tvLeft's listener even while tvLeft is GONE, and it returns
                // false when tvLeft has none.
                if (!tvLeft.performClick() && getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public String getTitle() {
        // This never returns null: it is empty while no title is set.
        return tvTitle.getText() == null ? "" : tvTitle.getText().toString();
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
        // A null or empty text hides the left text entirely, leaving only the image.
        tvLeft.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public View getLeftButton() {
        return tvLeft;
    }

    public ImageView getLeftImage() {
        return ivLeft;
    }

    public void setLeftImage(int resId) {
        ivLeft.setImageResource(resId);
        // Setting an image also makes it visible.
        ivLeft.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public TextView getRightButton() {
        return tvRight;
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public ImageView getRightImage() {
        return ivRight;
    }

    public void setBlankViewVisible(boolean visible) {
        vBlank.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the logo file beside the title; null, or a file that can't be read, hides it.
     */
    public void showLogo(String path) {
        Bitmap logo = null;
        if (!TextUtils.isEmpty(path)) {
            // decodeFile gives null for a missing file or one that is not an image, which leads to
            // the hide branch.
            logo = BitmapFactory.decodeFile(path);
        }
        if (logo == null) {
            logoPath = null;
            // After this reset, logoIsNeedChange(null) returns false and any non-null path counts
            // as a change.
            logoModified = 0;
            ivLogo.setImageDrawable(null);
            ivLogo.setVisibility(GONE);
        } else {
            logoPath = path;
            // lastModified is 0 if the file is gone by now.
            logoModified = new File(path).lastModified();
            ivLogo.setImageBitmap(logo);
            ivLogo.setVisibility(VISIBLE);
        }
    }

    /**
     * True when the given logo differs from the one shown: another path, or the same path
     * rewritten since it was shown.
     */
    public boolean logoIsNeedChange(String path) {
        if (!TextUtils.equals(path, logoPath)) {
            return true;
        }
        // For the same path the modification times are compared, so a logo rewritten after
        // showLogo returns true. A missing file reads as 0.
        return path != null && new File(path).lastModified() != logoModified;
    }
}
