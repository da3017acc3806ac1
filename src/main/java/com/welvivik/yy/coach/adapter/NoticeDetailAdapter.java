/*
 * Binds a RecyclerView to a list of JSON strings, one notice per row. Each row is parsed at bind
 * time, and its title, send time and content go into the three text views that the holder looks up
 * once.
 */
package com.welvivik.yy.coach.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivik.yy.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per notice JSON string: notice_title, notice_content and send_time.
 */
public class NoticeDetailAdapter extends RecyclerView.Adapter<NoticeDetailAdapter.MyViewHolder> {

	private Context context;
	/**
	 * The adapter holds the caller's list object, so after changing it the caller must notify the
	 * adapter before the rows update.
	 */
	private List<String> list;

	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_notice_title;
		TextView tv_notice_time;
		TextView tv_notice_content;

		public MyViewHolder(View view) {
			super(view);
			tv_notice_title = (TextView) view.findViewById(R.id.tv_notice_title);
			tv_notice_time = (TextView) view.findViewById(R.id.tv_notice_time);
			tv_notice_content = (TextView) view.findViewById(R.id.tv_notice_content);
		}
	}

	public NoticeDetailAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		try {
			// The string is parsed again on every bind, and no parsed copy is kept. A string that
			// is not JSON leaves the row's old text in place, because the catch only logs the
			// error.
			JSONObject obj = new JSONObject(list.get(position));
			// optString gives an empty string when a key is missing, so a notice without a field
			// shows a blank there.
			holder.tv_notice_title.setText(obj.optString("notice_title"));
			holder.tv_notice_time.setText(obj.optString("send_time"));
			holder.tv_notice_content.setText(obj.optString("notice_content"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_notice_detail, parent, false));
	}
}
