/*
 * Builds an expandable AndroidTreeView from a flat list of knowledge points linked by parent id
 * and shows it as the layout's only child. setQNTKnow copies the list, rebuilds the whole tree and
 * swaps the old tree view for the new one. The width is fixed to two fifths of the screen. The
 * context must be a MyQNTNoteActivity.
 */
package com.obvara.kechengbiao.yimilan.widgets.qnt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.QNTKnow;
import com.obvara.kechengbiao.yimilan.mine.activity.student.MyQNTNoteActivity;
import com.obvara.kechengbiao.yimilan.mine.holder.QntKnowHolder;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;
import java.util.List;

public class QNTKnowList extends FrameLayout{
    /**
     * The layout's own copy of the data. getList returns this live list, not a copy.
     */
    private ArrayList<QNTKnow> mData = new ArrayList<>();
    TreeNode root;
    AndroidTreeView tView;
    private MyQNTNoteActivity activity;

    private int windowWidth;

    public QNTKnowList(Context context) {
        this(context, null);
    }

    public QNTKnowList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Throws ClassCastException when inflated in any other activity.
        activity = (MyQNTNoteActivity) context;
        windowWidth = App.getScreenWidth();
    }

    public List<QNTKnow> getList() {
        return mData;
    }

    public void setQNTKnow(List<QNTKnow> list){
        if (!mData.isEmpty()) {
            mData.clear();
        }
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        initTree(mData);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer division happens first: 1080 gives 216 * 2 = 432, and 1082 also gives 432.
        int width =  windowWidth / 5 * 2;
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initTree(List<QNTKnow> mKnows){
        root = TreeNode.root();
        for (QNTKnow item : mKnows) {
            // Top-level points are the ones with parent id 0. Null entries are skipped at this
            // level.
            if (item != null && item.getParentId() == 0) {// 一级知识点
                TreeNode treeNode = new TreeNode(item);
                // Marked 1 until a child is found, when initSubStree sets it to 0. So 1 means no
                // children.
                item.setIsLeaf(1);
                initSubStree(mKnows, treeNode,item);
                root.addChild(treeNode);
            }
        }

        tView = new AndroidTreeView(activity, root);
        tView.setDefaultAnimation(true);
        tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        tView.setDefaultViewHolder(QntKnowHolder.class);

        // Drops the previous tree so each rebuild leaves exactly one tree view.
        if (QNTKnowList.this.getChildCount() > 0) {
            QNTKnowList.this.removeViewAt(0);
        }

        QNTKnowList.this.addView(tView.getView());
    }

    /**
     * Depth-first and scans the whole list once per node. Parent ids must not form a cycle,
     * including an item that is its own parent, or the recursion never ends.
     */
    private void initSubStree(List<QNTKnow> mKnows,TreeNode parentNode, QNTKnow item) {
        for (QNTKnow child : mKnows) {
            if (child.getParentId() == item.getId()){// 有儿子
                TreeNode treeNode = new TreeNode(child);
                item.setIsLeaf(0);
                child.setIsLeaf(1);
                initSubStree(mKnows, treeNode,child);
                parentNode.addChild(treeNode);
            }
        }
    }
}
