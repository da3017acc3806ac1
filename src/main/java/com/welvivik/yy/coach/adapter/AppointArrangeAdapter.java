/*
 * Shows a list of lessons, one row per JSON string in the list, with the time span, coach name, a
 * grade word and the lesson's details and remarks. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its text views once. onBindViewHolder then parses that row's string again
 * on every bind and fills the views.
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

public class AppointArrangeAdapter extends RecyclerView.Adapter<AppointArrangeAdapter.MyViewHolder> {
	
	private Context context;
	/**
	 * The adapter holds the caller's list itself, not a copy, so the list's size and entries at
	 * bind time decide what is shown; it must not be null.
	 */
	private List<String> list;
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_course_time;     //课程时间
		TextView tv_coach_name;      //教练名称
		TextView tv_coach_evaluate;  //教练评价
		TextView tv_course_det;      //课程细节
		TextView tv_course_evaluate; //课程评价
		
		public MyViewHolder(View view) {
			super(view);
			tv_course_time = (TextView) view.findViewById(R.id.tv_course_time);
			tv_coach_name = (TextView) view.findViewById(R.id.tv_coach_name);
			tv_coach_evaluate = (TextView) view.findViewById(R.id.tv_coach_evaluate);
			tv_course_det = (TextView) view.findViewById(R.id.tv_course_det);
			tv_course_evaluate = (TextView) view.findViewById(R.id.tv_course_evaluate);
		}
	}
	
	public AppointArrangeAdapter(Context context, List<String> datalist) {
		this.context = context;
		this.list = datalist;
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// Keeps this holder out of the recycled pool, so a row never shows up carrying text from
		// another row; the branches below that set nothing depend on this.
		holder.setIsRecyclable(false);
		
		JSONObject listObj;
		try {
			// Only this parse can throw here, because optString returns empty text for a missing
			// key; on bad JSON the row keeps the layout's own text.
			listObj = new JSONObject(list.get(position));
			// end_time is read as date and time split by a space, and only the part after the
			// last space is kept. For example, "D 08:00" and "D 10:00" show as "D 08:00-10:00";
			// an end_time without a space shows whole.
			String timeOne = listObj.optString("end_time");
			String [] timeArr = timeOne.split(" ");
			holder.tv_course_time.setText(listObj.optString("start_time")+"-"+timeArr[timeArr.length-1]);
			holder.tv_coach_name.setText(listObj.optString("coachName"));
			
			// Scores "1" to "4" map to excellent, good, pass and fail; any other value leaves the
			// field as inflated.
			if("1".equals(listObj.optString("student_grade_score"))){
				holder.tv_coach_evaluate.setText("优秀");
			}else if("2".equals(listObj.optString("student_grade_score"))){
				holder.tv_coach_evaluate.setText("良好");
			}else if("3".equals(listObj.optString("student_grade_score"))){
				holder.tv_coach_evaluate.setText("合格");
			}else if("4".equals(listObj.optString("student_grade_score"))){
				holder.tv_coach_evaluate.setText("不及格");
			}
			holder.tv_course_det.setText(listObj.optString("subjectLimit"));
			// optString gives the text "null" for a JSON null, so this check keeps that word off
			// the screen; a missing key gives empty text and shows as blank.
			if(!"null".equals(listObj.optString("student_grade_content"))){
				holder.tv_course_evaluate.setText(listObj.optString("student_grade_content"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public AppointArrangeAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_appoint_arrangement, parent,false));
	}

}
