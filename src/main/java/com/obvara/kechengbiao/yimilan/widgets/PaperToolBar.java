package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvara.kechengbiao.yimilan.R;

/**
 * Menu strip of the answering screens. With app:menuType="exercise" (the default): item_menu_0
 * close, item_menu_1 scratch paper, item_menu_2 answer card, item_know / item_menu_know knowledge
 * points and menu_error_correction. With app:menuType="draft" (scratch paper): item_menu_0 close,
 * item_menu_1 undo, item_menu_2 redo, item_menu_3 clear and item_menu_4 save.
 */
public class PaperToolBar extends LinearLayout {

    /**
     * Both menu types give every id here the same listener, so each id must exist in
     * view_paper_toolbar; otherwise setMenusClick calls setOnClickListener on null and throws.
     */
    private static final int[] MENUS = {R.id.item_menu_0, R.id.item_menu_1, R.id.item_menu_2,
            R.id.item_menu_3, R.id.item_menu_4, R.id.item_menu_know, R.id.menu_error_correction};

    private final boolean draft;

    public PaperToolBar(Context context) {
        this(context, null);
    }

    public PaperToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The menu icons are light; the strip is dark unless the layout gives it a background.
        if (getBackground() == null) {
            setBackgroundResource(R.color.black);
        }
        LayoutInflater.from(context).inflate(R.layout.view_paper_toolbar, this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PaperToolBar);
        // Only menuType value 1 selects the scratch-paper menus. Any other value, or no attribute
        // or attrs at all, gives the exercise menus.
        draft = ta.getInt(R.styleable.PaperToolBar_menuType, 0) == 1;
        ta.recycle();
        // Scratch-paper mode reuses slots 1 and 2 as undo and redo by swapping their icons, and
        // shows the two extra slots.
        if (draft) {
            ((ImageView) findViewById(R.id.item_menu_1)).setImageResource(android.R.drawable.ic_menu_revert);
            ((ImageView) findViewById(R.id.item_menu_2)).setImageResource(android.R.drawable.ic_menu_rotate);
            findViewById(R.id.item_menu_3).setVisibility(VISIBLE);
            findViewById(R.id.item_menu_4).setVisibility(VISIBLE);
            findViewById(R.id.item_know).setVisibility(GONE);
            findViewById(R.id.menu_error_correction).setVisibility(GONE);
        }
    }

    public void setMenusClick(View.OnClickListener listener) {
        for (int id : MENUS) {
            findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * On a question page: the answer card, knowledge point and error report menus are shown.
     */
    public void setCardStatus() {
        setQuestionMenus(VISIBLE);
    }

    /**
     * On the answer card page there is no question: its menus are hidden.
     */
    public void setNotCardStatus() {
        setQuestionMenus(GONE);
    }

    private void setQuestionMenus(int visibility) {
        // In scratch-paper mode slot 2 is redo and the question menus are already gone, so nothing
        // changes here.
        if (!draft) {
            findViewById(R.id.item_menu_2).setVisibility(visibility);
            findViewById(R.id.item_know).setVisibility(visibility);
            findViewById(R.id.menu_error_correction).setVisibility(visibility);
        }
    }

    public void goneMenu4() {
        findViewById(R.id.item_menu_4).setVisibility(GONE);
    }
}
