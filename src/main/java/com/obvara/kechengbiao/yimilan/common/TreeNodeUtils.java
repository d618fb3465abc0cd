/*
 * Saves which nodes of a tree view are expanded as a semicolon-separated id string, and turns a
 * saved string back into a list of Long ids. The two getExpand methods walk a TreeNode's children
 * depth-first and descend only into expanded nodes. The two getSaved methods read the stored
 * string from BookUtils or KnowledgeUtils and split it on ";".
 */
package com.obvara.kechengbiao.yimilan.common;

import com.obvara.kechengbiao.yimilan.entity.Chapter;
import com.obvara.kechengbiao.yimilan.entity.Know;
import com.unnamed.b.atv.model.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeUtils {

    /**
     * 保存展开的章节树
     *
     * @param child
     */
    public static String getExpandChapterNodeIds(TreeNode child) {
        String res = "";
        List<TreeNode> lsTreeNode = child.getChildren();
        // Only expanded children are visited, so a collapsed node hides its whole subtree.
        // Example: an expanded child 5 holding an expanded child 7 and a collapsed child 9 gives
        // "5;7;".
        for (TreeNode item : lsTreeNode) {
            if (item.isExpanded()) {
                // Every expanded node's value must be a Chapter, or the cast throws
                // ClassCastException.
                Chapter c = (Chapter) item.getValue();
                res += c.getId() + ";" + getExpandChapterNodeIds(item);
            }
        }
        return res;
    }

    /**
     * 保存展开的知识点树
     *
     * @param child
     */
    public static String getExpandKnowledgeNodeIds(TreeNode child) {
        String res = "";
        List<TreeNode> lsTreeNode = child.getChildren();
        for (TreeNode item : lsTreeNode) {
            if (item.isExpanded()) {
                // Same walk as the chapter version, but every expanded node's value must be a
                // Know.
                Know c = (Know) item.getValue();
                res += c.getId() + ";" + getExpandKnowledgeNodeIds(item);
            }
        }
        return res;
    }

    /**
     * 获取展开的章节节点
     */
    public static List<Long> getSavedExpandChapter() {
        List<Long> lsSelectedChapter = new ArrayList<>();
        String selectedChapter = BookUtils.getKeyBookSelectedchapter();
        if (StringUtils.isNotBlank(selectedChapter)) {
            // String.split drops trailing empty strings, so "5;7;" yields ["5","7"]. An empty
            // middle part, as in "5;;7", reaches Long.parseLong and throws NumberFormatException.
            String[] chapterIds = selectedChapter.split(";");
            for (String idStr : chapterIds) {
                lsSelectedChapter.add(Long.parseLong(idStr));
            }
        }
        return lsSelectedChapter;
    }

    /**
     * 获取展开的知识点节点
     */
    public static List<Long> getSavedExpandKnowledge() {
        // Mirrors getSavedExpandChapter, but reads the knowledge-tree string.
        List<Long> lsSelectedChapter = new ArrayList<>();
        String selectedChapter = KnowledgeUtils.getKEY_SelectedKnowledge();
        if (StringUtils.isNotBlank(selectedChapter)) {
            String[] chapterIds = selectedChapter.split(";");
            for (String idStr : chapterIds) {
                lsSelectedChapter.add(Long.parseLong(idStr));
            }

        }
        return lsSelectedChapter;
    }
}
