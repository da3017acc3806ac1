/*
 * Shows a list of plain strings as time rows and highlights one row, the one whose index equals
 * selectItem, with a white background and green text, while the other rows get the light
 * background and light text.
 */
package com.welvivik.yy.student.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.yy.R;

import java.util.List;

public class TimeAdapter extends BaseAdapter {
	private Context context;
	private List<String> dList;
	/**
	 * Starts at 0, so the first row is highlighted until setItem changes it.
	 */
	private int selectItem = 0;

	public TimeAdapter(Context context, List<String> dList) {
		this.context = context;
		this.dList = dList;
	}
	
	/**
	 * Only stores the index; rows show the new highlight the next time getView runs, such as after
	 * notifyDataSetChanged. An index outside the list highlights no row.
	 */
	public void setItem(int selectItem){
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return dList != null ? dList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the string at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.item_time, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if(position == selectItem){
			holder.tv_time.setBackgroundColor(Color.WHITE);
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.text_green));
		}else {
			holder.tv_time.setBackgroundColor(context.getResources().getColor(R.color.ll_coachback));
			holder.tv_time.setTextColor(context.getResources().getColor(R.color.text_light));
		}
			holder.tv_time.setText(dList.get(position));
	
		return convertView;
	}

	static class Holder {
		private TextView tv_time;
	}
}
