/*
 * Binds TrainingCourse records into rows of the item_search_training_detail layout, one row per
 * record. Each row shows a label chosen from the hours-type code, the study hours, and the start
 * and end timestamps, each split into a first and second text field. Views are recycled through a
 * ViewHolder stored in the view tag. Every field is written on each bind, and fields are cleared
 * where data is missing, so no text carries over from the row's previous item.
 */
package com.welvivik.yy.admin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.admin.entity.TrainingCourse;

import java.util.ArrayList;
import java.util.List;

public class TrainningCourseAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this list with its argument, and getCount and getView then read
	 * that list directly.
	 */
	private List<TrainingCourse> list = new ArrayList<>();

	public TrainningCourseAdapter(Context context, List<TrainingCourse> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_search_training_detail, null);
			viewHolder.tv_course_state = (TextView) view.findViewById(R.id.tv_course_state);
			viewHolder.tv_course_count = (TextView) view.findViewById(R.id.tv_course_count);
			viewHolder.tv_start_time1 = (TextView) view.findViewById(R.id.tv_start_time1);
			viewHolder.tv_start_time2 = (TextView) view.findViewById(R.id.tv_start_time2);
			viewHolder.tv_end_time1 = (TextView) view.findViewById(R.id.tv_end_time1);
			viewHolder.tv_end_time2 = (TextView) view.findViewById(R.id.tv_end_time2);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Only the codes "0", "1" and "2" set a label. Any other value clears it, so a recycled row
		// shows no old label.
		if ("0".equals(list.get(position).getHoursType())) {
			viewHolder.tv_course_state.setText("完整学时");
		} else if ("1".equals(list.get(position).getHoursType())) {
			viewHolder.tv_course_state.setText("强制退出");
		} else if ("2".equals(list.get(position).getHoursType())) {
			viewHolder.tv_course_state.setText("没有退出");
		} else {
			viewHolder.tv_course_state.setText("");
		}
		viewHolder.tv_course_count.setText(list.get(position).getStudyHours());
		// A start date is split on single spaces and shown only when that gives exactly two parts:
		// "X Y" puts "X" in the first field and "Y" in the second. Null, empty, no space, or more
		// than one part (a double space gives three) clears both fields.
		if (list.get(position).getStartDate() != null && !"".equals(list.get(position).getStartDate())) {
			if (list.get(position).getStartDate().split(" ").length == 2) {
				viewHolder.tv_start_time1.setText(list.get(position).getStartDate().split(" ")[0]);
				viewHolder.tv_start_time2.setText(list.get(position).getStartDate().split(" ")[1]);
			} else {
				viewHolder.tv_start_time1.setText("");
				viewHolder.tv_start_time2.setText("");
			}
		} else {
			viewHolder.tv_start_time1.setText("");
			viewHolder.tv_start_time2.setText("");
		}

		// Same rule as the start date, applied to the end date and its two fields.
		if (list.get(position).getEndDate() != null && !"".equals(list.get(position).getEndDate())) {
			if (list.get(position).getEndDate().split(" ").length == 2) {
				viewHolder.tv_end_time1.setText(list.get(position).getEndDate().split(" ")[0]);
				viewHolder.tv_end_time2.setText(list.get(position).getEndDate().split(" ")[1]);
			} else {
				viewHolder.tv_end_time1.setText("");
				viewHolder.tv_end_time2.setText("");
			}
		} else {
			viewHolder.tv_end_time1.setText("");
			viewHolder.tv_end_time2.setText("");
		}
		return view;
	}

	/**
	 * Caches the six child views of a row so that a recycled row is rebound without further
	 * lookups.
	 */
	class ViewHolder {
		private TextView tv_course_state;
		private TextView tv_course_count;
		private TextView tv_start_time1;
		private TextView tv_start_time2;
		private TextView tv_end_time1;
		private TextView tv_end_time2;

	}

}
