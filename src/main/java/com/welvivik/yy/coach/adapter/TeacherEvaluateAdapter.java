/*
 * Lists lessons for the coach to grade, one row per JSON string, showing the student, subject,
 * time and photo. A row with no grade result shows an evaluate button. That button opens
 * EvaluateDetailActivity with the row's shown texts and its booking and schedule ids. A graded row
 * shows the score, content and result instead. Each bind parses the row's string again, and
 * context is used both to build the Intent and to start the activity.
 */
package com.welvivik.yy.coach.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.home.EvaluateDetailActivity;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherEvaluateAdapter extends RecyclerView.Adapter<TeacherEvaluateAdapter.MyViewHolder> {
	
	private Context context;
	private List<String> list;
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_student_name; //学员姓名
		TextView tv_subject; //科目名称
		TextView tv_time; //时间
		LinearLayout ll_eva_detail; //评价详情
		CircleImageView iv_student_image; //学员图片
		ImageView iv_do_evalute; //评价按钮
		
		TextView tv_evaluate_lv; //评价等级
		TextView tv_course_content; //教学内容
		TextView tv_course_evaluate; //考评结果
		
		public MyViewHolder(View view) {
			super(view);
			tv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
			tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			ll_eva_detail = (LinearLayout) view.findViewById(R.id.ll_eva_detail);
			iv_student_image = (CircleImageView) view.findViewById(R.id.iv_student_image);
			iv_do_evalute = (ImageView) view.findViewById(R.id.iv_do_evalute);
			
			tv_evaluate_lv = (TextView) view.findViewById(R.id.tv_evaluate_lv);
			tv_course_content = (TextView) view.findViewById(R.id.tv_course_content);
			tv_course_evaluate = (TextView) view.findViewById(R.id.tv_course_evaluate);
		}
	}
	
	public TeacherEvaluateAdapter(Context context, List<String> datalist) {
		this.context = context;
		this.list = datalist;
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.setIsRecyclable(false);
		try {
			// getString throws on a missing key, unlike optString, so a row lacking bookId,
			// scheduleId or studentName stops here and keeps the layout's text for every later
			// field.
			final JSONObject listObj=new JSONObject(list.get(position));
			final String bookId=listObj.getString("bookId");
			final String scheduleId=listObj.getString("scheduleId");
			holder.tv_student_name.setText("姓名："+listObj.getString("studentName"));
			holder.tv_time.setText("时间："+listObj.optString("courseDate")+" "
					+listObj.optString("startTime")+"-"+listObj.optString("endTime"));

			// subjectName is compared with "1" to "4", which show as subject one to four; any
			// other value leaves the field as inflated.
			if("1".equals(listObj.optString("subjectName"))){
				holder.tv_subject.setText("课程：科目一");
			}else if("2".equals(listObj.optString("subjectName"))){
				holder.tv_subject.setText("课程：科目二");
			}else if("3".equals(listObj.optString("subjectName"))){
				holder.tv_subject.setText("课程：科目三");
			}else if("4".equals(listObj.optString("subjectName"))){
				holder.tv_subject.setText("课程：科目四");
			}

			// An empty or missing coachGradeResult marks the lesson as ungraded. Each branch only
			// makes its own view visible and neither hides the other's; setIsRecyclable(false)
			// above keeps a holder from carrying one row's state into another.
			if("".equals(listObj.optString("coachGradeResult"))){
				holder.iv_do_evalute.setVisibility(View.VISIBLE);
				holder.iv_do_evalute.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent=new Intent(context, EvaluateDetailActivity.class);
						// A missing photo only skips the image extra; the activity still opens.
						try {
							intent.putExtra("image", LoginActivity.SERVER_URL+"/"+listObj.getString("photo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These pass the texts as displayed, with their label prefixes, such as
						// "姓名：" followed by the name.
						intent.putExtra("studentName", holder.tv_student_name.getText());
						intent.putExtra("subject", holder.tv_subject.getText());
						intent.putExtra("time", holder.tv_time.getText());
						intent.putExtra("bookId", bookId);
						intent.putExtra("scheduleId", scheduleId);
						context.startActivity(intent);
					}
				});
			}else{
				holder.ll_eva_detail.setVisibility(View.VISIBLE);
				// Scores "1" to "4" map to excellent, good, fair and fail; a missing score throws
				// and skips the content, result and photo below.
				String coachGradeScore=listObj.getString("coachGradeScore");
				if("1".equals(coachGradeScore)){
					holder.tv_evaluate_lv.setText("优秀");
				}else if("2".equals(coachGradeScore)){
					holder.tv_evaluate_lv.setText("良好");
				}else if("3".equals(coachGradeScore)){
					holder.tv_evaluate_lv.setText("一般");
				}else if("4".equals(coachGradeScore)){
					holder.tv_evaluate_lv.setText("不及格");
				}
				holder.tv_course_content.setText(listObj.getString("coachGradeContent"));
				holder.tv_course_evaluate.setText(listObj.getString("coachGradeResult"));
			}
			
			// This runs for both graded and ungraded rows; a missing photo key throws here, after
			// the rest of the row has already been filled.
			BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL+"/"+listObj.getString("photo"),
					holder.iv_student_image, LYJApplication.options);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public TeacherEvaluateAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_teacher_evaluate, parent,false));
	}

}
