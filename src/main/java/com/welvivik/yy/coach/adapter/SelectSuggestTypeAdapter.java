/*
 * A BaseAdapter that shows each string of the list as one row; the item id is just the position.
 */
package com.welvivik.yy.coach.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.yy.R;

import java.util.List;

/**
 * One row per suggestion type.
 */
public class SelectSuggestTypeAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public SelectSuggestTypeAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is given. The layout's root must itself
			// be a TextView, as the cast below assumes.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_suggest_type, parent, false);
		}
		((TextView) convertView).setText(list.get(position));
		return convertView;
	}
}
