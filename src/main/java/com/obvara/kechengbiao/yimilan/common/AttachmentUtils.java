/*
 * Helps screens show question images. The browser helpers put every URL and thumbnail URL of a
 * question's attachments, or of its analysis attachments, into an Intent for
 * ZoomImageViewActivity, starting at a chosen image. getCurrentAttachmentList reduces several
 * uploaded versions of each sub-question's image to the highest one, ordered by sub-question
 * number. getNo and getVersion read the number and version from the display name.
 */
package com.obvara.kechengbiao.yimilan.common;

import android.content.Context;
import android.content.Intent;

import com.obvara.kechengbiao.yimilan.entity.Attachment;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.widgets.ZoomImageViewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 附件工具
 */
public class AttachmentUtils {

    /**
     * 浏览题目图片，从第 position 张开始
     */
    public static void showImageBrowser(Context context, Question question, int position) {
        showImageBrowser(context, question.getAttachmentList(), position);
    }

    /**
     * 浏览解析图片，从第 position 张开始
     */
    public static void showImageBrowser2(Context context, Question question, int position) {
        showImageBrowser(context, question.getParseAttachmentList(), position);
    }

    private static void showImageBrowser(Context context, List<Attachment> list, int position) {
        // A null list or an out-of-range position opens nothing.
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        String[] imageUrl = new String[list.size()];
        String[] thumbUrl = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            imageUrl[i] = list.get(i).getUrl();
            thumbUrl[i] = list.get(i).getThumbnailUrl();
        }
        Intent intent = new Intent(context, ZoomImageViewActivity.class);
        intent.putExtra("showGallery", 1);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("thumbUrl", thumbUrl);
        // The browser receives all URLs plus the one to open first, taken from the entry at
        // position.
        intent.putExtra("defaultImageUrl", list.get(position).getUrl());
        context.startActivity(intent);
    }

    /**
     * 每个小题的图片名为 "n_v.ext"（n 为小题序号，v 为版本，老师批改后的版本更高），
     * 每个 n 只保留版本最高的一张，按 n 排序
     */
    public static ArrayList<Attachment> getCurrentAttachmentList(List<Attachment> list) {
        // LinkedHashMap keeps one entry per number. The strict greater-than keeps the earlier item
        // when versions tie. For example, "3_1.jpg", "3_2.png" and "1_0.jpg" leave 3 -> "3_2.png"
        // and 1 -> "1_0.jpg". Sorting then gives "1_0.jpg", "3_2.png".
        Map<String, Attachment> current = new LinkedHashMap<String, Attachment>();
        if (list != null) {
            for (Attachment item : list) {
                String no = getNo(item);
                Attachment old = current.get(no);
                if (old == null || getVersion(item) > getVersion(old)) {
                    current.put(no, item);
                }
            }
        }
        ArrayList<Attachment> result = new ArrayList<Attachment>(current.values());
        Collections.sort(result, new Comparator<Attachment>() {
            @Override
            public int compare(Attachment a, Attachment b) {
                String na = getNo(a);
                String nb = getNo(b);
                try {
                    // Numbers are compared as numbers, so "10" sorts after "9". If either is not
                    // numeric, it falls back to plain string order.
                    return Long.valueOf(na).compareTo(Long.valueOf(nb));
                } catch (NumberFormatException e) {
                    return na.compareTo(nb);
                }
            }
        });
        return result;
    }

    private static String getNo(Attachment item) {
        String name = item.getDisplayName() == null ? "" : item.getDisplayName();
        // The text before the first "_". A name with no "_" is its own number, for example
        // "cover.jpg", and a null name gives "".
        return name.split("_")[0];
    }

    private static int getVersion(Attachment item) {
        String name = item.getDisplayName() == null ? "" : item.getDisplayName();
        int index = name.indexOf("_");
        if (index < 0) {
            return 0;
        }
        // The version is the text after the first "_" up to its first ".". "3_12.jpg" gives 12.
        // "3_a.jpg" or "3_2_1.jpg" fail to parse and count as 0.
        String version = name.substring(index + 1);
        int dot = version.indexOf(".");
        if (dot >= 0) {
            version = version.substring(0, dot);
        }
        try {
            return Integer.parseInt(version);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
