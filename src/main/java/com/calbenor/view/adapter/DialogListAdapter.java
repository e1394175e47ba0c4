/*
 * Shows a list of strings in a dialog, one dialog_list_item row per entry with the entry as its
 * text; positions double as item ids.
 */
package com.calbenor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbenor.R;

import java.util.List;

/**
 * 弹框中的文字列表
 */
public class DialogListAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> mList;

	public DialogListAdapter(Context context, List<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list passes one and inflates only otherwise; the cast below
		// needs the root of dialog_list_item to be a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_list_item, parent, false);
		}
		((TextView) convertView).setText(mList.get(position));
		return convertView;
	}
}
