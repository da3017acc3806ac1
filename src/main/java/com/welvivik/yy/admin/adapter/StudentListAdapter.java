/*
 * Feeds a list with one row per StudentList, showing its car type and certificate number in the
 * item_search_studentlist layout. Rows are recycled through a ViewHolder kept in the view's tag,
 * so the three TextView lookups run only when a row is first inflated. Tapping a row's search text
 * starts SearchTrainningSumActivity with that student's id as the "studentId" extra.
 */
package com.welvivik.yy.admin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.admin.activity.SearchTrainningSumActivity;
import com.welvivik.yy.admin.entity.StudentList;

import java.util.ArrayList;
import java.util.List;

public class StudentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's list and reads it directly, so
	 * getCount and getView follow any later changes to that list.
	 */
	private List<StudentList> list = new ArrayList<>();

	public StudentListAdapter(Context context, List<StudentList> list) {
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
			view = View.inflate(context, R.layout.item_search_studentlist, null);
			viewHolder.tv_carType = (TextView) view.findViewById(R.id.tv_carType);
			viewHolder.tv_studentNo = (TextView) view.findViewById(R.id.tv_studentNo);
			viewHolder.tv_search = (TextView) view.findViewById(R.id.tv_search);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tv_carType.setText(list.get(position).getApplyDriveCar());
		viewHolder.tv_studentNo.setText(list.get(position).getCertificateNo());
		// A new listener is set on every bind, replacing the one from the row's previous item, and
		// the captured position picks the student whose id is sent.
		viewHolder.tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchTrainningSumActivity.class);
				intent.putExtra("studentId", list.get(position).getStudentId());
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * Caches a row's child views in its tag so a recycled row skips findViewById.
	 */
	class ViewHolder {
		private TextView tv_carType;
		private TextView tv_studentNo;
		private TextView tv_search;
	}

}
