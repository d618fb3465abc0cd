/*
 * Binds a list of questions to rows of a teacher's question-picking screen and keeps each row's
 * checkbox in step with a shared list of picked questions. The context passed in must be an
 * ArtificialQuestionListActivity, because its flags and filters are read on every bind and on
 * every click. Taps on a row, its content or its overlay open QuestionInfoActivity for a result.
 * Collect taps are handed to the activity. Check toggles go through setChecked, which writes to
 * ArtificialQuestionDao and QuestionDao, changes the shared list and rewrites the tv_box counter.
 * Questions whose questionFrom is 1 show as text plus an attachment image, and all others render
 * their content as HTML in a MathWebView.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.DBUtils;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.databases.ArtificialQuestionDao;
import com.obvara.kechengbiao.yimilan.databases.QuestionDao;
import com.obvara.kechengbiao.yimilan.entity.ArtificialQuestion;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.activity.QuestionInfoActivity;
import com.obvara.kechengbiao.yimilan.homework.activity.teacher.ArtificialQuestionListActivity;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.util.ArrayList;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {
    /**
     * Backs getCount and getItem, so a row's position is its index in this list.
     */
    List<Question> lsData;
    ArtificialQuestionListActivity context;
    /**
     * Picked questions, matched to rows by id; the caller's list reference is kept and changed in
     * place by setChecked, so the caller sees every addition and removal.
     */
    List<ArtificialQuestion> artificialQuestionList;
    /**
     * Counter label that refreshCount rewrites after each check change.
     */
    TextView tv_box;
    /**
     * Passed unchanged to the detail screen as the "title" extra.
     */
    String title;

    /**
     * Optional listener; when it is set, showDialog hands it the tapped row's collect icon and
     * checkbox just before starting the detail screen, and when it is null nothing is told.
     */
    getChooseView getChooseView;

    public void setgetChooseViewListener(getChooseView getChooseView) {
        this.getChooseView = getChooseView;
    }

    public interface getChooseView {
        void setCallBack(ImageView imageView, CheckBox checkBox);
    }

    /**
     * Throws ClassCastException unless mContext is an ArtificialQuestionListActivity.
     */
    public QuestionListAdapter(Context mContext, List<Question> list, List<ArtificialQuestion> artificialQuestionList, TextView tv_box, String title) {
        this.context = (ArtificialQuestionListActivity) mContext;
        this.lsData = list;
        this.artificialQuestionList = artificialQuestionList;
        this.tv_box = tv_box;
        this.title = title;
    }

    public int getCount() {
        return lsData.size();
    }

    public Object getItem(int position) {
        return lsData.get(position);
    }

    /**
     * Uses the position as the id, so ids follow the row's place and not the question.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder item;
        final Question itemValue = lsData.get(position);
        if (convertView == null) {
            item = new ViewHolder();
            // Inflating with a null parent means the item layout's root layout params are not
            // applied from a parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_list, null);
            item.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
            item.tv_questiontype = (TextView) convertView.findViewById(R.id.tv_questiontype);
            item.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
            item.tv_rightRate = (TextView) convertView.findViewById(R.id.tv_rightRate);
            item.tv_diffic = (TextView) convertView.findViewById(R.id.tv_diffic);
            item.wv_content = (MathWebView) convertView.findViewById(R.id.wv_content);
            item.wv_float = convertView.findViewById(R.id.wv_float);
            item.iv_isCollect = (ImageView) convertView.findViewById(R.id.iv_isCollect);
            item.cb_isChecked = (CheckBox) convertView.findViewById(R.id.cb_isChecked);
            item.rl_item = (LinearLayout) convertView.findViewById(R.id.rl_item);
            item.ll_isCollect = (LinearLayout) convertView.findViewById(R.id.ll_isCollect);
            item.ll_checked = (LinearLayout) convertView.findViewById(R.id.ll_checked);
            item.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
            item.iv_question = (ImageView) convertView.findViewById(R.id.iv_question);
            item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            item.iv_count = (TextView) convertView.findViewById(R.id.iv_count);
            convertView.setTag(item);
        } else {
            item = (ViewHolder) convertView.getTag();
        }
        // Both flags are read from the activity on each bind; this code only hides these sections
        // and never makes them visible again.
        if (context.isCollection)
            item.ll_checked.setVisibility(View.GONE);
        if (context.isOutQuestion)
            item.ll_isCollect.setVisibility(View.GONE);
        // Numbering is one-based: position 0 shows "1".
        item.tv_no.setText((position + 1) + "");

        // The checkbox must be set in both directions, because a recycled row still holds the
        // previous row's checked state; the scan is linear in the number of picked questions for
        // every bound row.
        boolean flag = false;//判断有没有选中这一个
        for (ArtificialQuestion item1 : artificialQuestionList) {
            if (item1.getId().equals(itemValue.getId())) {
                item.cb_isChecked.setChecked(true);
                flag = true;
            }
        }
        if (!flag) {
            item.cb_isChecked.setChecked(false);
        }

        // Final copy so the anonymous listeners below can capture this row's views.
        final ViewHolder holder = item;
        //重复查看该题解
        item.rl_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checked state is read when the tap happens, not when the row was bound.
                showDialog(itemValue, holder.cb_isChecked.isChecked(), holder.iv_isCollect, holder.cb_isChecked);
            }
        });
        // Listeners are recreated on each bind so they capture the question now shown in a
        // recycled row.
        item.ll_content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(itemValue, holder.cb_isChecked.isChecked(), holder.iv_isCollect, holder.cb_isChecked);
            }
        });
        // Type "0" shows the single-choice label and "1" the multi-choice label; any other code
        // falls to the free-answer label, and a null type would throw NullPointerException in this
        // string switch.
        switch (itemValue.getQuestionType()) {
            case "0":
                item.tv_questiontype.setText("单选题｜");
                break;
            case "1":
                item.tv_questiontype.setText("多选题｜");
                break;
            default:
                item.tv_questiontype.setText("解答题｜");
                break;
        }
        item.tv_times.setText(itemValue.getUsedTimes() + "");
        // A rate above zero is formatted by DBUtils.FormatOne with "%" appended; zero or a
        // negative rate shows "0%".
        if (itemValue.getRightRate() > 0) {
            item.tv_rightRate.setText(DBUtils.FormatOne(itemValue.getRightRate()) + "%");
        } else {
            item.tv_rightRate.setText("0%");
        }
        // A missing difficulty name shows the "unknown" label instead of "null".
        if (itemValue.getDifficultName() == null) {
            item.tv_diffic.setText("难度：未知");
        } else {
            item.tv_diffic.setText("难度：" + itemValue.getDifficultName());
        }
        item.cb_isChecked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs, so isChecked here is already the
                // new state.
                setChecked(holder.cb_isChecked.isChecked(), itemValue);
            }
        });
        item.ll_checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on the surrounding container does not toggle the box, so it is flipped by
                // hand before the same setChecked call.
                holder.cb_isChecked.setChecked(!holder.cb_isChecked.isChecked());
                setChecked(holder.cb_isChecked.isChecked(), itemValue);
            }
        });
        // Only the value 1 shows the collected icon; every other value shows the uncollected one.
        if (itemValue.getIsCollect() == 1) {
            item.iv_isCollect.setImageResource(R.drawable.homework_set_collect);
        } else {
            item.iv_isCollect.setImageResource(R.drawable.homework_set_uncollet);
        }
        //收藏
        item.iv_isCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectDialog(itemValue, holder.iv_isCollect);
            }
        });
        item.ll_isCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCollectDialog(itemValue, holder.iv_isCollect);
            }
        });

        // Photo questions hide the overlay and clear its listener, because a recycled row may
        // still carry the handler set by the web-view branch.
        if (itemValue.getQuestionFrom() == 1) {
            holder.wv_float.setVisibility(View.GONE);
            holder.wv_float.setOnClickListener(null);
            showPhoto(item, itemValue);
        } else {
            holder.wv_float.setVisibility(View.VISIBLE);
            // In the web-view branch the overlay opens the same detail screen as a row tap.
            holder.wv_float.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDialog(itemValue, holder.cb_isChecked.isChecked(), holder.iv_isCollect, holder.cb_isChecked);
                }
            });
            showWebView(item, itemValue);
        }

        return convertView;
    }

    /**
     * Switches the row to HTML mode: the photo views are hidden, the formula flag is set before
     * loading, and the content is loaded with a null base URL; a background color of 0 makes the
     * view transparent.
     */
    private void showWebView(ViewHolder item, Question itemValue) {
        item.tv_title.setVisibility(View.GONE);
        item.iv_question.setVisibility(View.GONE);
        item.iv_count.setVisibility(View.GONE);
        item.wv_content.setVisibility(View.VISIBLE);
        item.wv_content.setHasFormula(itemValue.hasContentFormula());
        item.wv_content.loadDataWithBaseURL(null, itemValue.getContent(), "text/html",
                "utf-8", "");
        item.wv_content.setVerticalScrollBarEnabled(false);
        item.wv_content.setHorizontalScrollBarEnabled(false);
        item.wv_content.setBackgroundColor(0);
    }

    /**
     * Switches the row to photo mode: text shows the content or a placeholder, and the image shows
     * the first attachment or a default drawable.
     */
    private void showPhoto(ViewHolder item, Question itemValue) {
        item.wv_content.setVisibility(View.GONE);
        item.iv_count.setVisibility(View.GONE);
        item.tv_title.setVisibility(View.VISIBLE);
        item.iv_question.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(itemValue.getContent())) {
            item.tv_title.setVisibility(View.VISIBLE);
            item.tv_title.setText(itemValue.getContent());
        } else {
            item.tv_title.setText("没有题目描述..");
        }
        if (itemValue.getAttachmentList() != null && itemValue.getAttachmentList().size() > 0) {
            item.iv_question.setVisibility(View.VISIBLE);
            // Only the first attachment is displayed, whatever the list size.
            ImageLoaderFactory.getInstance().createImageLoader().displayImage(itemValue.getAttachmentList().get(0).getUrl(),
                    item.iv_question, ImageLoaderFactory.getDefaultImageOption());
            // The count label appears only for more than one image; for example, three attachments
            // show "(3)张".
            if (itemValue.getAttachmentList().size() > 1) {
                item.iv_count.setVisibility(View.VISIBLE);
                item.iv_count.setText("(" + itemValue.getAttachmentList().size() + ")张");
            } else {
                item.iv_count.setText("");
            }
        } else {
            ImageLoaderFactory.getInstance().createImageLoader().displayImage("drawable://" + R.drawable.img_load_default, item.iv_question,
                    ImageLoaderFactory.getDefaultImageOption());
        }

    }

    /**
     * Collect state 0 asks the activity to show its collect dialog; any other value asks it to
     * clear the collection. This differs from the icon choice in getView, which tests for 1.
     */
    private void showCollectDialog(Question itemValue, ImageView itemImagView) {
        if (itemValue.getIsCollect() == 0) {
            context.showCollectDialog(itemValue, itemImagView);
        } else {
            context.clearCollectQuestions(itemValue, itemImagView);
        }
    }

    /**
     * Builds the detail-screen intent. The question is a Parcelable nested in a Bundle stored
     * under the "question" extra, next to the screen flags, the title and the current checked
     * state.
     */
    private void showDialog(Question itemValue, boolean isCheck, ImageView imageView, CheckBox checkBox) {
        Intent intent = new Intent(context, QuestionInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("question", itemValue);
        intent.putExtra("isCollection", context.isCollection);
        intent.putExtra("isOutQuestion", context.isOutQuestion);
        intent.putExtra("question", bundle);
        intent.putExtra("title", title);
        intent.putExtra("hasChecked", isCheck);
        intent.putExtra("needTwoButton", true);
        if (getChooseView != null) {
            getChooseView.setCallBack(imageView, checkBox);
        }
        ArtificialQuestionListActivity activity = context;
        // Only when App.ISRD() is true are the activity's current filter values forwarded to the
        // detail screen.
        if (App.ISRD()) {
            intent.putExtra("questionType", activity.questionType);
            intent.putExtra("difficulty", activity.difficulty);
            intent.putExtra("isCollect", activity.isCollect);
            intent.putExtra("isMakeout", activity.isMakeout);
            intent.putExtra("from", activity.from);
            intent.putExtra("questionCollectId", activity.questionCollectId);
            intent.putExtra("chapterId", activity.chapterId);
            intent.putExtra("knowledgeId", activity.knowledgeId);
        }
        // The result is delivered to the activity under request code 86.
        activity.startActivityForResult(intent, 86);
    }

    /**
     * Caches the row's view lookups; it is stored as the row's tag and read back on reuse.
     */
    private final class ViewHolder {
        private TextView tv_no;
        private TextView tv_questiontype;
        private TextView tv_times;
        private TextView tv_rightRate;
        private TextView tv_diffic;
        private View wv_float;
        private MathWebView wv_content;
        private ImageView iv_isCollect;
        private TextView tv_title, iv_count;
        private CheckBox cb_isChecked;
        private LinearLayout rl_item;
        private LinearLayout ll_isCollect, ll_checked, ll_content;
        private ImageView iv_question;
    }

    /**
     * Object whose showcontacts method can be called from page JavaScript; it re-runs
     * changeLatexText with the stored content.
     */
    private final class ContactPlugin {
        String content;
        WebView webView;

        public ContactPlugin(WebView _webView, final String _content) {
            webView = _webView;
            content = _content;
        }

        @JavascriptInterface
        public void showcontacts() {
            // JavaScript interface methods are called off the UI thread, so loadUrl is posted to
            // the WebView's own thread.
            webView.post(new Runnable() {
                public void run() {
                    webView.loadUrl("javascript:changeLatexText('" + content + "')");
                }
            });
        }
    }

    /**
     * Shows the number of picked questions; three picked questions read "已选3题" within the label.
     */
    private void refreshCount() {
        tv_box.setText("点击预览作业（已选" + artificialQuestionList.size() + "题）");
    }

    /**
     * ischecked is the checkbox's new state. Unchecking deletes the record by an object that
     * carries only the id, then removes the first list entry with that id. Checking stores a new
     * record stamped with the current time and appends it to the list.
     */
    public void setChecked(boolean ischecked, Question itemValue) {
        if (!ischecked) {
            ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
            ArtificialQuestion artificialQuestion = new ArtificialQuestion();
            artificialQuestion.setId(itemValue.getId());

            //取消这个题目的勾选状态
            artificialQuestionDao.delte(artificialQuestion);
            ArtificialQuestion removeItem = null;
            for (ArtificialQuestion item : artificialQuestionList) {
                if (item.getId().equals(itemValue.getId())) {
                    removeItem = item;
                    break;
                }
            }
            artificialQuestionList.remove(removeItem);
            refreshCount();
        } else {
            ArtificialQuestionDao artificialQuestionDao = new ArtificialQuestionDao();
            ArtificialQuestion artificialQuestion = new ArtificialQuestion();
            //勾选这一道题目
            artificialQuestion.setId(itemValue.getId());
            artificialQuestion.setCreateTime(System.currentTimeMillis());
            artificialQuestionDao.add(artificialQuestion);
            artificialQuestionList.add(artificialQuestion);
            // When checking, the full question is also saved through QuestionDao, in addition to
            // the id record.
            QuestionDao questionDao = new QuestionDao();
            List<Question> questions = new ArrayList<Question>();
            questions.add(itemValue);
            questionDao.addOrUpdateQuestions(questions);
            refreshCount();
        }
    }
}
