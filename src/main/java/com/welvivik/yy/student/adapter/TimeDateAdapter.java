/*
 * Shows a list of days, each row with a shortened date and its weekday, and gives the row at
 * seltctItem deep text while the other rows get light text. setSelectItem only records the index,
 * and the change appears the next time rows are bound.
 */
package com.welvivik.yy.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.DayList;

import java.util.List;

public class TimeDateAdapter extends BaseAdapter {
	private Context context;
	private List<DayList> dayLists;
	/**
	 * Defaults to 0, so the first day is highlighted before any selection.
	 */
	private int seltctItem=0;

	public TimeDateAdapter(Context context, List<DayList> dayLists) {
		this.context = context;
		this.dayLists = dayLists;
	}

	public void setSelectItem(int selectItem) {
		this.seltctItem = selectItem;
	}

	@Override
	public int getCount() {
		return dayLists != null ? dayLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position rather than the DayList at it.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler holer;
		if (convertView == null) {
			holer = new ViewHoler();
			convertView = View.inflate(context, R.layout.item_timedate, null);
			holer.tv_date = (TextView) convertView.findViewById(R.id.item_timedate);
			holer.tv_dateday = (TextView) convertView.findViewById(R.id.item_date_day);
			convertView.setTag(holer);
		} else {
			holer = (ViewHoler) convertView.getTag();
		}
		// Both text colors are set in each branch on every call, so a recycled row does not keep
		// the highlight of the row it showed before.
		if(seltctItem==position){
			holer.tv_date.setTextColor(context.getResources().getColor(R.color.text_deep));
			holer.tv_dateday.setTextColor(context.getResources().getColor(R.color.text_deep));
		}else {
			holer.tv_date.setTextColor(context.getResources().getColor(R.color.text_light));
			holer.tv_dateday.setTextColor(context.getResources().getColor(R.color.text_light));
		}
			try {
				// Shows the first five characters of the date. A null date or one shorter than
				// five characters throws, and the catch shows it as it is.
				holer.tv_date.setText(dayLists.get(position).getDate().substring(0, 5));
			} catch (Exception e) {
				holer.tv_date.setText(dayLists.get(position).getDate());
				e.printStackTrace();
			}
			holer.tv_dateday.setText(dayLists.get(position).getWeek());
		return convertView;
	}

	static class ViewHoler {
		private TextView tv_date,tv_dateday;
	}
}
