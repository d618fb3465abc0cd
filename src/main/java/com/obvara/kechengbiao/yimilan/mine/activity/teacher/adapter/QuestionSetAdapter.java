/*
 * Binds a list of questions to rows that show the 1-based number, a type label, the usage count,
 * the right rate, the difficulty and the question body. Questions whose questionFrom is 1 show
 * their text and first attached image. All others load their HTML content into a MathWebView. The
 * constructor clears every question's checked flag. After setIsChecked(true), each row shows a
 * check area whose clicks toggle the flag on the shared Question objects, so the caller reads the
 * selection from its own list. Tapping a row's content opens QuestionInfoActivity for that
 * question.
 */
package com.obvara.kechengbiao.yimilan.mine.activity.teacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.common.ImageLoaderFactory;
import com.obvara.kechengbiao.yimilan.common.StringUtils;
import com.obvara.kechengbiao.yimilan.entity.Question;
import com.obvara.kechengbiao.yimilan.homework.activity.QuestionInfoActivity;
import com.obvara.kechengbiao.yimilan.widgets.MathWebView;

import java.text.DecimalFormat;
import java.util.List;

public class QuestionSetAdapter extends BaseAdapter {

	Context context;

	List<Question> lsData;

	String title;

	/**
	 * Adapter-wide selection mode, not a per-row flag. getView reads it on every bind, so a change
	 * shows on rows as they are next bound.
	 */
	private boolean isChecked = false;

	/**
	 * The list is kept by reference, so resetting the flags here clears them on the caller's
	 * Question objects as well.
	 */
	public QuestionSetAdapter(Context context, List<Question> lsData, String title) {
		this.context = context;
		this.lsData = lsData;
		this.title = title;
		for (int i = 0; i < lsData.size(); i++) {
			this.lsData.get(i).setIsChecked(false);
		}

	}

	@Override
	public int getCount() {
		return lsData.size();
	}

	@Override
	public Object getItem(int position) {
		return lsData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Question itemValue  = lsData.get(position);

		final ViewHolder item;
		// Standard holder reuse: a recycled row keeps its looked-up child views in its tag, so
		// findViewById runs only once per inflated row.
		if (convertView == null) {
			item = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_question_list_two, null);

			item.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			item.tv_questiontype = (TextView) convertView.findViewById(R.id.tv_questiontype);
			item.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
			item.tv_rightRate = (TextView) convertView.findViewById(R.id.tv_rightRate);
			item.tv_diffic = (TextView) convertView.findViewById(R.id.tv_diffic);
			item.wv_content = (MathWebView) convertView.findViewById(R.id.wv_content);
			item.rl_check = (RelativeLayout) convertView.findViewById(R.id.rl_check);
			item.tv_rightRate_tip = (TextView) convertView.findViewById(R.id.tv_rightRate_tip);
			item.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			item.cb_isChecked = (CheckBox) convertView.findViewById(R.id.cb_isChecked);

			item.iv_question = (ImageView) convertView.findViewById(R.id.iv_question);
			item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			item.iv_count = (TextView) convertView.findViewById(R.id.iv_count);

			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}

		item.tv_no.setText((position + 1) + "");

		// The listener is replaced on every bind, so a recycled row opens the question it
		// currently shows, not the one it was created for.
		item.ll_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(itemValue);
			}
		});

		// Only the codes "0", "1" and "2" set a label. Any other value leaves the text the row
		// last had.
		switch (itemValue.getQuestionType()) {
		case "0":
			item.tv_questiontype.setText("单选题｜");
			break;
		case "1":
			item.tv_questiontype.setText("多选题｜");
			break;
		case "2":
			item.tv_questiontype.setText("解答题｜");
			break;
		}

		item.tv_times.setText(itemValue.getUsedTimes() + "");
		// A positive rate is shown with at most one decimal, so 66.666 becomes "66.7%" and 50.0
		// becomes "50%". Zero or a negative rate shows "0%".
		if (itemValue.getRightRate() > 0) {
			DecimalFormat df = new DecimalFormat("#.#");
			item.tv_rightRate.setText(df.format(itemValue.getRightRate()) + "%");
		} else {
			item.tv_rightRate.setText("0%");
		}

		item.tv_diffic.setText("难度：" + itemValue.getDifficultName());

		// Brings the checkbox in line with the model flag, because a recycled row may still show
		// the previous question's check state.
		if (lsData.get(position).isChecked()) {
			item.cb_isChecked.setChecked(true);
			lsData.get(position).setIsChecked(true);
		} else {
			item.cb_isChecked.setChecked(false);
			lsData.get(position).setIsChecked(false);
		}

		if (isChecked) {
			item.rl_check.setVisibility(View.VISIBLE);
			// Each tap flips both the model flag and the checkbox together, keeping them in step.
			// The model is what the caller reads back.
			item.rl_check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!lsData.get(position).isChecked()) {
						item.cb_isChecked.setChecked(true);
						lsData.get(position).setIsChecked(true);
					} else {
						lsData.get(position).setIsChecked(false);
						item.cb_isChecked.setChecked(false);
					}
				}
			});
		} else {
			item.rl_check.setVisibility(View.GONE);
		}

		// questionFrom 1 selects the text-and-photo layout. Every other value renders HTML
		// content.
		if (itemValue.getQuestionFrom() == 1) {
			showPhoto(item, itemValue);
		} else {
			showWebView(item, itemValue);
		}
		return convertView;
	}

	/**
	 * Hides the photo widgets left over from a recycled photo row, then loads the content as HTML
	 * with a null base URL and UTF-8 encoding.
	 */
	private void showWebView(ViewHolder item, Question itemValue) {
		item.tv_title.setVisibility(View.GONE);
		item.iv_question.setVisibility(View.GONE);
		item.iv_count.setVisibility(View.GONE);
		item.wv_content.setVisibility(View.VISIBLE);

		item.wv_content.getSettings().setJavaScriptEnabled(true);
		item.wv_content.setHasFormula(itemValue.hasContentFormula());

		item.wv_content.loadDataWithBaseURL(null, itemValue.getContent(), "text/html", "utf-8", "");

		item.iv_question.setVisibility(View.GONE);

	}

	/**
	 * Shows the content as plain text, or a placeholder when it is blank, plus the first
	 * attachment image. With more than one attachment a count label appears, so 3 attachments give
	 * "(3)张". With no attachments a default drawable is loaded instead. The web view ends up
	 * hidden.
	 */
	private void showPhoto(ViewHolder item, Question itemValue) {
		item.tv_title.setVisibility(View.VISIBLE);
		item.iv_question.setVisibility(View.VISIBLE);
		item.wv_content.setVisibility(View.VISIBLE);
		item.iv_count.setVisibility(View.GONE);

		if (StringUtils.isNotBlank(itemValue.getContent())) {
			item.tv_title.setVisibility(View.VISIBLE);
			item.tv_title.setText(itemValue.getContent());
		} else {
			item.tv_title.setText("没有题目描述..");
		}
		if (itemValue.getAttachmentList() != null && itemValue.getAttachmentList().size() > 0) {
			item.iv_question.setVisibility(View.VISIBLE);
			ImageLoaderFactory.getInstance().createImageLoader()
					.displayImage(itemValue.getAttachmentList().get(0).getUrl(), item.iv_question,
							ImageLoaderFactory.getDefaultImageOption());
			if (itemValue.getAttachmentList().size() > 1) {
				item.iv_count.setVisibility(View.VISIBLE);
				item.iv_count.setText("(" + itemValue.getAttachmentList().size() + ")张");
			} else {
				item.iv_count.setText("");
			}
		} else {
			ImageLoaderFactory.getInstance().createImageLoader()
					.displayImage("drawable://" + R.drawable.img_load_default, item.iv_question,
							ImageLoaderFactory.getDefaultImageOption());
		}
		item.wv_content.setVisibility(View.GONE);
	}

	

	/**
	 * Starts QuestionInfoActivity rather than a dialog. The question is parcelled into a Bundle,
	 * which is itself stored under the extra "question", so the receiver must read the bundle
	 * first. The adapter's title goes in a separate "title" extra.
	 */
	private void showDialog(Question itemValue) {
		
		Intent intent = new Intent(context, QuestionInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("question", itemValue);
		intent.putExtra("question", bundle);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	/**
	 * Caches one row's child views. It is stored as the row view's tag.
	 */
	private final class ViewHolder {
		private CheckBox cb_isChecked;
		private TextView tv_no;
		private TextView tv_questiontype;
		private TextView tv_times;
		private TextView tv_rightRate;
		private TextView tv_diffic;
		private MathWebView wv_content;
		private RelativeLayout rl_check;
		private TextView tv_rightRate_tip;
		private LinearLayout ll_content;

		private ImageView iv_question;
		private TextView tv_title;
		private TextView iv_count;
	}

	/**
	 * Takes effect on rows as they are rebound through getView.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

}
