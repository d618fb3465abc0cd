/*
 * Single-choice list dialog over EnumItem values. The inner adapter shows each item's name and a
 * check mark on the row whose id equals the id of checkedItem. Tapping a row does several things
 * in order: it records the tapped item as the new checkedItem (only if an initial one was given),
 * refreshes the list, passes the tapped item to Callback.onClickOK and dismisses. The cancel
 * button dismisses without calling back unless cancelDisabled is set. The three constructors
 * differ only in theme and the cancelDisabled flag.
 */
package com.obvara.kechengbiao.yimilan.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvara.kechengbiao.yimilan.R;
import com.obvara.kechengbiao.yimilan.entity.EnumItem;

import java.util.List;

/**
 * 通用列表单选
 */
public class SelectCommonSingleDialog extends AlertDialog {
    /**
     * Held as passed; the adapter reads it on each getCount and getView, so it must be non-null
     * before the list is shown.
     */
    public List<EnumItem> lsData = null;
    private SelectClassBaseAdapter selectClassBaseAdapter;
    private TextView spinner_cancel;
    private Callback callback = null;
    private boolean cancelDisabled = false;
    /**
     * A copy of the caller's initial choice; when it is null, no row is ever marked and taps do
     * not record a selection.
     */
    public EnumItem checkedItem = null;
    private Context context;

    public SelectCommonSingleDialog(Context context, List<EnumItem> lsData, EnumItem checkedItem, SelectCommonSingleDialog.Callback callback) {
        super(context);
        this.context = context;
        this.lsData = lsData;
        this.callback = callback;
        if (checkedItem != null) {
            this.checkedItem = new EnumItem();
            // Keeps the result of clone() rather than the caller's object.
            this.checkedItem = checkedItem.clone();
        }
    }

    public SelectCommonSingleDialog(Context context, List<EnumItem> lsData, EnumItem checkedItem, SelectCommonSingleDialog.Callback callback, int theme) {
        super(context, theme);
        this.context = context;
        this.lsData = lsData;
        this.callback = callback;
        if (checkedItem != null) {
            this.checkedItem = new EnumItem();
            this.checkedItem = checkedItem.clone();
        }
    }

    /**
     * Uses the default theme; with cancelDisabled true, the cancel button cannot be used.
     */
    public SelectCommonSingleDialog(Context context, List<EnumItem> lsData, EnumItem checkedItem, SelectCommonSingleDialog.Callback callback, boolean cancelDisabled) {
        super(context);
        this.context = context;
        this.lsData = lsData;
        this.callback = callback;
        this.cancelDisabled = cancelDisabled;
        if (checkedItem != null) {
            this.checkedItem = new EnumItem();
            this.checkedItem = checkedItem.clone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_common);
        spinner_cancel = (TextView) findViewById(R.id.spinner_cancel);
        spinner_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With cancelDisabled the cancel button is disabled, so the dialog can only be closed by
        // choosing an item or by the framework's own dismissal.
        if (cancelDisabled) {
            // Only reached when the flag is true, so this always disables the button.
            spinner_cancel.setEnabled(!cancelDisabled);
        }
        ListView lv = (ListView) findViewById(R.id.lv_list_common);
        selectClassBaseAdapter = new SelectClassBaseAdapter();
        lv.setAdapter(selectClassBaseAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EnumItem t = (EnumItem) parent.getAdapter().getItem(position);

                // Updates the selection only when an initial one was given; otherwise checkedItem
                // stays null.
                if (SelectCommonSingleDialog.this.checkedItem != null) {
                    SelectCommonSingleDialog.this.checkedItem = t.clone();
                }

                // Redraws the rows so the check mark follows the new selection before the dialog
                // closes.
                SelectCommonSingleDialog.this.selectClassBaseAdapter.notifyDataSetChanged();
                // callback must be non-null here; it receives the tapped item itself, not the
                // clone.
                SelectCommonSingleDialog.this.callback.onClickOK(t);
                SelectCommonSingleDialog.this.dismiss();

            }
        });
    }

    /**
     * Adapter over lsData, using list positions as item ids and the ViewHolder pattern for
     * recycled rows.
     */
    private class SelectClassBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SelectCommonSingleDialog.this.lsData.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return SelectCommonSingleDialog.this.lsData.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in the tag for reuse.
            if (convertView == null) {
                vh = new SelectCommonSingleDialog.SelectClassBaseAdapter.ViewHolder();
                convertView = LayoutInflater.from(SelectCommonSingleDialog.this.context).inflate(
                        R.layout.item_select_common, null);
                vh.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.iv_checked = (ImageView) convertView.findViewById(R.id.iv_checked);
                convertView.setTag(vh);
            } else {
                vh = (SelectCommonSingleDialog.SelectClassBaseAdapter.ViewHolder) convertView.getTag();
            }
            EnumItem t = SelectCommonSingleDialog.this.lsData.get(position);
            vh.tv_name.setText(t.getName());
            // Reset on every bind, because a recycled row may still show the mark from another
            // item; INVISIBLE keeps the icon's space.
            vh.iv_checked.setVisibility(View.INVISIBLE);
            if (SelectCommonSingleDialog.this.checkedItem != null) {
                // Ids are compared with equals and a null id never matches; if checkedItem's id
                // equals the second row's id, only that row shows the mark.
                if (SelectCommonSingleDialog.this.checkedItem.getId() != null
                        && SelectCommonSingleDialog.this.checkedItem.getId().equals(t.getId())) {
                    vh.iv_checked.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            RelativeLayout ll_item;
            TextView tv_name;
            ImageView iv_checked;
        }

    }

    /**
     * Receives the item the user tapped; cancelling never calls it.
     */
    public interface Callback {
        void onClickOK(EnumItem selectClass);
    }
}
