/*
 * A RecyclerView of text options that the user selects singly or several at a time. The ori
 * attribute decides the form: 0 gives a horizontal row whose items hold both a RadioButton and a
 * CheckBox, and any other value gives a five-column grid whose items are colored by selection.
 * setSingleList and setMultiList set the mode, selection and callback, then setList either builds
 * the adapter through once or refills and notifies it. The single choice is kept as a position in
 * selectedSingle, the multiple choice as labels in selectedMulti, and every click reports a
 * position to Callback.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.adapter.RecyclerAdapter;
import com.obvara.kechengbiao.yimilan.adapter.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CircleGroup extends RecyclerView {

    public static final int SELECT_SINGLE = 0;//单选
    public static final int SELECT_MULTI = 1;//多选

    public static final String[] str = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"
    };

    //选择方向
    private int ori = 0;
    /**
     * Text colors for grid items, white when selected and gray otherwise, read once in the
     * constructor.
     */
    private int white;
    private int gray;

    //多选或单选
    private int select_mode = SELECT_SINGLE;
    /**
     * Position of the single choice, or -1 for none; it is used only in SELECT_SINGLE mode.
     */
    private int selectedSingle = -1;
    /**
     * Holds labels, not positions, so equal labels share one state; e.g. if A appears twice,
     * checking one shows both as checked.
     */
    private List<String> selectedMulti = new ArrayList<>();

    private ArrayList<String> mList;
    private ArrayList<Object> cardList;

    private Callback mCallback;

    public CircleGroup(Context context) {
        this(context, null);
    }

    public CircleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleGroup);
        // Any value other than 0 selects the grid layout in once.
        ori = typedArray.getInt(R.styleable.CircleGroup_ori, 0);//默认横向滚动
        typedArray.recycle();

        Resources r = getResources();
        gray = r.getColor(R.color.gray_words);
        white = r.getColor(R.color.white);
    }

    /**
     * setList and setObject call this when no adapter exists yet. It picks the layout manager and
     * item layout from ori and binds a new adapter to mList.
     */
    public void once(final Context context) {
        int layoutID = R.layout.item_circle_group;
        if (ori == 0) {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            setLayoutManager(mLayoutManager);
            layoutID = R.layout.item_circle_line_group;
        } else {
            GridLayoutManager mLayoutManager = new GridLayoutManager(context, 5); //Gridview每行5个
            setLayoutManager(mLayoutManager);
        }

        if(mList==null) mList  = new ArrayList<>();

        mAdapter = new RecyclerAdapter<String>(mList,layoutID) {
            @Override
            protected void convert(RecyclerViewHolder viewHolder, final int position) {
                final RadioButton tv = (RadioButton) viewHolder.getView(R.id.item_circle);
                final CheckBox cb = (CheckBox) viewHolder.getView(R.id.item_circle_1);
                final ViewGroup viewGroup = ((ViewGroup)viewHolder.getView(R.id.view));
                if (ori == 0) {
                    final String str = mList.get(position);
                    tv.setText(str);
                    cb.setText(str);

                    // Each item holds both views. The mode decides which one is visible, and its
                    // checked state is restored from the stored selection on every bind, since
                    // recycled views keep their old state.
                    if (select_mode == SELECT_SINGLE) {
                        tv.setVisibility(View.VISIBLE);
                        cb.setVisibility(View.GONE);
                        if (selectedSingle == position) tv.setChecked(true);
                        else tv.setChecked(false);
                    } else {
                        tv.setVisibility(View.GONE);
                        cb.setVisibility(View.VISIBLE);
                        if (selectedMulti.contains(str)) cb.setChecked(true);
                        else cb.setChecked(false);
                    }

                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The RadioButton checks itself on click, so only the previous row has
                            // to be redrawn to clear its check before the new position is stored.
                            if (select_mode == SELECT_SINGLE && selectedSingle!=position) {
                                notifyItemChanged(selectedSingle);
                                selectedSingle = position;
                            }
                            if (mCallback != null) mCallback.onItemClick(position);
                        }
                    });
                    viewGroup.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A click on the container does not toggle the buttons, so the new
                            // state is set by hand; a click on the already selected row changes
                            // nothing but still reports.
                            if (select_mode == SELECT_SINGLE) {
                                if(selectedSingle!=position) {
                                    notifyItemChanged(selectedSingle);
                                    selectedSingle = position;
                                    tv.setChecked(true);
                                }
                            } else {
                                if (selectedMulti.contains(str)) {
                                    selectedMulti.remove(str);
                                    cb.setChecked(false);
                                } else {
                                    selectedMulti.add(str);
                                    cb.setChecked(true);
                                }
                            }
                            if (mCallback != null) mCallback.onItemClick(position);
                        }
                    });
                    cb.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The CheckBox has already toggled itself; this only mirrors the
                            // change into selectedMulti.
                            if (select_mode == SELECT_MULTI) {
                                if (selectedMulti.contains(str)) {
                                    selectedMulti.remove(str);
                                } else {
                                    selectedMulti.add(str);
                                }
                            }
                            if (mCallback != null) mCallback.onItemClick(position);
                        }
                    });
                } else {
                    final String str = mList.get(position);
                    tv.setText(str);
                    // Grid items show selection through color and background only.
                    if (selectedMulti.contains(str)) {
                        tv.setTextColor(white);
                        tv.setBackgroundResource(R.drawable.selector_circle_done_background);

                    } else {
                        tv.setTextColor(gray);
                        tv.setBackgroundResource(R.drawable.selector_circle_not_do_background);
                    }

                    tv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mCallback is called directly here, so it must be set before grid
                            // items are clicked. This click does not change the selection.
                            mCallback.onItemClick(position);
                        }
                    });
                }
            }
        };

        setAdapter(mAdapter);
    }

    /**
     * Returns the live label list; in single mode it is empty because setSingleList passes an
     * empty selection.
     */
    public List<String> getSelected() {
        return selectedMulti;
    }

    private RecyclerAdapter mAdapter;

    private void setOnItemClick(Callback callback) {
        this.mCallback = callback;

    }

    public void setSingleList(Context context, ArrayList<String> list, Callback callback, int selectPosition) {
        select_mode = SELECT_SINGLE;
        // selectPosition indexes list; -1 leaves nothing checked.
        selectedSingle = selectPosition;
        setOnItemClick(callback);
        setList(context, list,new ArrayList<String>());
    }

    public void setMultiList(Context context, ArrayList<String> list, Callback callback, List<String> selectedList) {
        select_mode = SELECT_MULTI;
        selectedSingle = -1;
        setOnItemClick(callback);
        setList(context, list,selectedList);
    }

    private void setList(Context context, ArrayList<String> list, List<String> selectedList) {
        // The first call copies list and the selection into new lists and builds the adapter;
        // later calls refill the existing lists in place and notify. A null selectedList counts as
        // no selection.
        if (mList == null || mAdapter == null) {
            mList = new ArrayList<>();
            mList.addAll(list);
            selectedMulti = new ArrayList<>();
            if(selectedList!=null) selectedMulti.addAll(selectedList);
            once(context);
        } else {
            selectedMulti.clear();
            if(selectedList!=null && selectedList.size()>0) selectedMulti.addAll(selectedList);
            if (mList.size() != 0) mList.clear();
            mList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fills cardList and, when an adapter exists, clears both selections and refreshes. The
     * adapter from once still draws its rows from mList.
     */
    public void setObject(Context context, ArrayList<Object> list) {
        if (list == null || mAdapter == null) {
            cardList = new ArrayList<>();
            cardList.addAll(list);
            once(context);
        } else {
            selectedSingle = -1;
            selectedMulti.clear();
            if (cardList.size() != 0) cardList.clear();
            cardList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * onItemClick receives the adapter position of the clicked item.
     */
    public interface Callback {
        void onItemClick(int pos);
    }
}
