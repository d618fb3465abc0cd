/*
 * Lists classes to publish to, with a checkbox for each class, plus a create-class row for any
 * entry whose name is empty. Checked classes are collected in the public lsChecked list, which
 * callers read. getView rebuilds each checkbox from that list by matching ids, and clicks add or
 * remove entries through checkButton. checkItem lets a caller check a row from outside and refresh
 * the list.
 */
package com.obvara.kechengbiao.yimilan.homework.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.ClassInfo;
import com.obvara.kechengbiao.yimilan.start.activity.teacher.CreateClassActivity;

import java.util.ArrayList;
import java.util.List;

public class PublishClassAdapter extends BaseAdapter {
	Context context;

	List<ClassInfo> lsData;

	/**
	 * The selection lives here rather than in the views, because each row is rebuilt on every bind
	 * and a checkbox keeps no state between binds.
	 */
	public List<ClassInfo> lsChecked = new ArrayList<ClassInfo>();

	public PublishClassAdapter(Context mContext, List<ClassInfo> list) {
		context = mContext;
		lsData = list;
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
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * An empty or null name marks the create-class entry. getViewTypeCount returns 2 to match
	 * these two type values.
	 */
	@Override
	public int getItemViewType(int position) {
		return TextUtils.isEmpty(lsData.get(position).getName()) ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Neither branch reuses convertView; each call inflates a fresh row.
		if (getItemViewType(position) == 0) {
			convertView = View.inflate(context, R.layout.item_new_class, null);
			TextView newClass = (TextView) convertView
					.findViewById(R.id.new_class);
			newClass.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CreateClassActivity.class);
					// The text and the icon use the same target and extra, so tapping either one
					// starts the same screen.
					intent.putExtra("from", 52);
					context.startActivity(intent);
				}
			});
			convertView.findViewById(R.id.iv_new_class).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							CreateClassActivity.class);
					intent.putExtra("from", 52);
					context.startActivity(intent);
				}
			});
		} else {
			final ViewHolder item = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_publish_class_list, null);
			item.cb_isChecked = (CheckBox) convertView
					.findViewById(R.id.cb_isChecked);
			item.tv_class_name = (TextView) convertView
					.findViewById(R.id.tv_class_name);
			item.rl_line = (RelativeLayout) convertView
					.findViewById(R.id.rl_line);
			convertView.setTag(item);

			item.tv_class_name.setText(lsData.get(position).getName());
			// The box is cleared first and set only when an id in lsChecked equals this class's
			// id, so its state comes from the list alone.
			item.cb_isChecked.setChecked(false);
			for (ClassInfo classInfo : lsChecked) {
				if (classInfo.getId().equals(lsData.get(position).getId())) {
					item.cb_isChecked.setChecked(true);
					break;
				}
			}

			item.cb_isChecked.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// By the time this listener runs, the checkbox has already toggled itself, so
					// isChecked returns the new state.
					checkButton(item.cb_isChecked.isChecked(), position);
				}
			});
			item.rl_line.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				// Tapping the row does not toggle the checkbox itself, so the box is flipped here
				// before the list is synced.
				item.cb_isChecked.setChecked(!item.cb_isChecked.isChecked());
					checkButton(item.cb_isChecked.isChecked(), position);
				}
			});
		}
		
		
		return convertView;
	}

	private final class ViewHolder {
		private CheckBox cb_isChecked;
		private TextView tv_class_name;
		private RelativeLayout rl_line;
	}

	/**
	 * Marks the class at the given position as checked, then redraws so its box appears ticked.
	 */
	public void checkItem(int position) {
		checkButton(true, position);
		notifyDataSetChanged();
	}

	private void checkButton(boolean isChecked, int position) {

		// Unchecking looks up the stored entry by id, not by reference, because lsChecked may hold
		// a different ClassInfo object for the same class.
		if (!isChecked) {
			ClassInfo item = null;
			for (ClassInfo checked : lsChecked) {
				if (checked.getId().equals(lsData.get(position).getId())) {
					item = checked;
					break;
				}
			}
			lsChecked.remove(item);
		} else {
			// Checking appends the entry taken from lsData itself.
			lsChecked.add(lsData.get(position));
		}
	}
}
