/*
 * Shows a dialog where the user reports what is wrong with a Question, using selectable error
 * types from the EnumItem list plus a free-text description, and sends the report through
 * QuestionTask. showWithQuestion stores the question and calls show, which builds the checkbox
 * rows only on the first call. The submit button's click handler reads the checked boxes and the
 * description and sends the report. Then, on the UI thread, it resets the boxes, shows a toast,
 * dismisses the dialog and notifies the callback. The question must be set before submit is
 * pressed, since onClick reads its id and subject.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.obvara.kechengbiao.yimilan.App;
import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.entity.StringResult;
import com.obvara.kechengbiao.yimilan.homework.task.QuestionTask;

import java.util.ArrayList;
import java.util.List;

public class ErrorCorrectingDialog extends AFinalDialogEX implements View.OnClickListener {
    /**
     * Set false by the first show so the checkbox rows are added once; later shows reuse the same
     * boxes and their checked state.
     */
    boolean first = true;
    /**
     * Every checkbox built in show, kept so an accepted report can uncheck them all.
     */
    List<CheckBox> boxes = new ArrayList<>();
    Question question;
    /**
     * Sent as the errorFrom argument of the report; stays "0" unless the three-argument
     * constructor supplies another value.
     */
    String errorFrom = "0";
    /**
     * Invoked after every completed submit, accepted or not, so it must be set before the user can
     * press submit.
     */
    ErrorCorrectingCallback errorCorrectingCallback;
    Context mContext;
    List<EnumItem> items;
    int padding_7;
    int padding_15;
    int padding_3;
    float font15;
    int margin_26;

    /**
     * Reads the same padding, margins and font size as the two-argument constructor.
     */
    public ErrorCorrectingDialog(Context context, List<EnumItem> items, String errorFrom) {
        this(context, items);
        this.errorFrom = errorFrom;
    }

    public ErrorCorrectingCallback getErrorCorrectingCallback() {
        return errorCorrectingCallback;
    }

    public void setErrorCorrectingCallback(ErrorCorrectingCallback errorCorrectingCallback) {
        this.errorCorrectingCallback = errorCorrectingCallback;
    }

    public ErrorCorrectingDialog(Context context, List<EnumItem> items) {
        super(context, R.layout.layout_error_correcting);
        mContext = context;
        this.items=items;
        Resources r = context.getResources();
        padding_7 = (int) r.getDimension(R.dimen.value_07);
        padding_15 = (int) r.getDimension(R.dimen.value_15);
        padding_3 = (int) r.getDimension(R.dimen.value_03);
        // setTextSize takes scaled pixels, so the boxes use 20sp on tablets and 15sp elsewhere.
        if (App.isTablet)
            font15 = 20;
        else
            font15 = 15;
        margin_26 = (int) r.getDimension(R.dimen.value_25);
    }

    @Override
    public void show() {
        if (first) {
            first = false;
            //可以选择的类型
            LinearLayout linearLayout = (LinearLayout) getView(R.id.checkbox_group);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, margin_26, 0);
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            CheckBox tv1, tv2;
            // Lays the items out two per row: i steps by 2, and the second box is added only when
            // i+1 exists, so 5 items give rows (0,1), (2,3) and (4) alone. The first box uses lp,
            // whose right margin of margin_26 separates it from its neighbour; the second box and
            // the row itself use lp2, which has no margin.
            for (int i = 0; i < items.size(); i += 2) {
                LinearLayout ll = new LinearLayout(mContext);
                ll.setPadding(padding_7, padding_7, padding_7, padding_7);
                tv1 = new CheckBox(mContext);
                tv1.setTextSize(font15);
                tv1.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//隐藏选择框
                tv1.setTextColor(mContext.getResources().getColorStateList(R.color.selector_choice_single_text_color));
                tv1.setBackgroundResource(R.drawable.selector_square);
                // The tag carries the item's code value; onClick joins the tags of the checked
                // boxes into the error-type string.
                tv1.setTag(items.get(i).getCodeValue());
                tv1.setText(items.get(i).getName());
                tv1.setPadding(padding_15, padding_3, padding_15, padding_3);
                boxes.add(tv1);
                ll.addView(tv1, lp);
                if (i + 1 < items.size()) {
                    tv2 = new CheckBox(mContext);
                    tv2.setTextSize(font15);
                    tv2.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//隐藏选择框
                    tv2.setTextColor(mContext.getResources().getColorStateList(R.color.selector_choice_single_text_color));
                    tv2.setBackgroundResource(R.drawable.selector_square);
                    tv2.setTag(items.get(i+1).getCodeValue());
                    tv2.setText(items.get(i+1).getName());
                    tv2.setPadding(padding_15, padding_3, padding_15, padding_3);
                    boxes.add(tv2);
                    ll.addView(tv2, lp2);
                }
                linearLayout.addView(ll, lp2);
            }
            // Back or a tap outside closes the dialog without sending anything.
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            setViewOnClick(R.id.btn_submit, this);
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Walks the rows built in show and appends each checked box's tag plus a comma. Every
        // child of checkbox_group is cast to LinearLayout and every grandchild to CheckBox, so the
        // group must hold only those rows.
        StringBuilder strBuilder = new StringBuilder();
        LinearLayout linearLayout = (LinearLayout) getView(R.id.checkbox_group);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout childLayout = (LinearLayout) linearLayout.getChildAt(i);
            int child = childLayout.getChildCount();
            for (int j = 0; j < child; j++) {
                CheckBox box = (CheckBox) childLayout.getChildAt(j);
                if (box.isChecked()) {
                    strBuilder.append((String) box.getTag()).append(",");
                }
            }
        }

        // Drops the trailing comma, so checking tags "2" and "5" gives "2,5"; with nothing checked
        // the string stays empty.
        if (strBuilder.length() > 0)
            strBuilder.deleteCharAt(strBuilder.length() - 1);
        String errorType = strBuilder.toString();

        EditText description = (EditText) findViewById(R.id.description);
        String des;
        if (description.getText() != null) {
            des = description.getText().toString();
        } else {
            des = "";
        }
        // With neither a type nor a description, only a prompt toast appears and the dialog stays
        // open.
        if (TextUtils.isEmpty(errorType) && TextUtils.isEmpty(des)) {
            Toast.makeText(mContext, "请留下点什么!", Toast.LENGTH_SHORT).show();
        } else {
            // A description without any checked type is sent with the error type "99".
            if (TextUtils.isEmpty(errorType) && !TextUtils.isEmpty(des)) {
                errorType = "99";
            }
            QuestionTask task = new QuestionTask();
            // The continuation runs on the UI thread because it changes checkboxes, shows toasts
            // and dismisses the dialog.
            task.errorCorrecting(question.getId(), App.getUserId_2(), des, question.getSectionSubject(),
                    errorType, errorFrom).continueWith(new Continuation<StringResult, Object>() {
                @Override
                public Object then(Task<StringResult> task) throws Exception {
                    StringResult result = task.getResult();
                    // A null result skips the toast but still falls through to dismiss and the
                    // callback.
                    if (result != null) {
                        // Code 1 counts as accepted: every box is unchecked so the next show
                        // starts blank, and the tip_praise text is shown. Any other code shows the
                        // result's msg instead.
                        if (result.code == 1) {
                            int count = boxes.size();
                            for (int i = 0; i < count; i++) {
                                boxes.get(i).setChecked(false);
                            }
                            Toast.makeText(mContext, mContext.getString(R.string.tip_praise), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, result.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                    dismiss();
                    errorCorrectingCallback.Success();
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Entry point for callers: the question is stored before show so that the submit handler can
     * read its id and section subject.
     */
    public void showWithQuestion(Question question) {
        this.question = question;
        show();
    }
}
