/*
 * Draws a timetable grid: each RecyclerView row is one time slot, and each row holds one cell per
 * date. A cell's text is looked up in scheduleMap under the date and time joined by an underscore.
 * Cells with text get a tinted background and empty ones stay white.
 */
package com.welvivik.yy.coach.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per time of timeList, one cell per date of dateList.
 * courseDetail is the scheduleMap: {"<date>_<time>": "cell text"}, date and time as in dateList and timeList.
 */
public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.MyViewHolder> {

	private Context context;
	private List<String> dateList;
	private List<String> timeList;
	private JSONObject scheduleMap;

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_table_time;
		LinearLayout ll_table_cells;

		public MyViewHolder(View view) {
			super(view);
			tv_table_time = (TextView) view.findViewById(R.id.tv_table_time);
			ll_table_cells = (LinearLayout) view.findViewById(R.id.ll_table_cells);
			// Cells are made once per holder from dateList's size at creation, so a later change
			// to dateList's length would not add or remove cells.
			for (int i = 0; i < dateList.size(); i++) {
				ll_table_cells.addView(LayoutInflater.from(context).inflate(R.layout.item_time_cell, ll_table_cells, false));
			}
		}
	}

	public TimeTableAdapter(Context context, List<String> dateList, List<String> timeList, String courseDetail) {
		this.context = context;
		this.dateList = dateList;
		this.timeList = timeList;
		// Falls back to an empty object when courseDetail does not parse, and every cell is then
		// blank.
		try {
			scheduleMap = new JSONObject(courseDetail);
		} catch (JSONException e) {
			scheduleMap = new JSONObject();
		}
	}

	@Override
	public int getItemCount() {
		return timeList.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		String time = timeList.get(position);
		holder.tv_table_time.setText(time);
		for (int i = 0; i < dateList.size(); i++) {
			TextView cell = (TextView) holder.ll_table_cells.getChildAt(i);
			// E.g. date "Mon" and time "08:00" look up the key "Mon_08:00"; a missing key gives an
			// empty string.
			String text = scheduleMap.optString(dateList.get(i) + "_" + time);
			cell.setText(text);
			// The colour is set for empty cells too, because a recycled holder still carries the
			// previous row's colours.
			cell.setBackgroundColor(TextUtils.isEmpty(text) ? Color.WHITE : 0xffe3f2d5);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_time_table, parent, false));
	}
}
