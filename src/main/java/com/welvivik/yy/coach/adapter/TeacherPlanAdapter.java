/*
 * Binds each teaching slot, given as a JSON string, to a card showing its time, subject, booking
 * count and a collapsible list of booked students. onBindViewHolder parses the slot, fills the
 * header, then inflates one row per entry of bookingCourseList into ll_detail. Each row's button
 * parses the same slot again on click and opens AppointArrangeActivity for that student. The
 * expand link toggles ll_detail by checking its own label. Item clicks go to an optional
 * OnItemClickLitener, which must be set before binding because the listeners are attached only
 * during a bind.
 */
package com.welvivik.yy.coach.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.activity.home.AppointArrangeActivity;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练，排课 日安排的适配器
 */
public class TeacherPlanAdapter extends RecyclerView.Adapter<TeacherPlanAdapter.MyViewHolder> {
	private Context context;
	/**
	 * One JSON object string per slot, parsed again on each bind and again on each student click;
	 * the adapter reads the list but never changes it.
	 */
	private List<String> list;
	/**
	 * Loop counter for student rows, kept as a field; after a bind it holds the student count, so
	 * click handlers take each row's index from the view id instead.
	 */
	private int index;
	/**
	 * The student picked by the last row click, written just before it is read to fill the intent.
	 */
	private JSONObject studentObjs;


	public TeacherPlanAdapter(Context context, List<String> datalist) {
		this.context = context;
		this.list = datalist;
	}

	private OnItemClickLitener mOnItemClickLitener;

	/**
	 * Takes effect only for holders bound afterwards, since the item listeners are attached inside
	 * onBindViewHolder.
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	/**
	 * Holds the card header views and ll_detail, the container that student rows are appended to
	 * on each bind.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView tv_class_time;  //课程时间
		TextView tv_subject;
		TextView tv_book_sum;
		TextView tv_show_more;
		LinearLayout ll_detail;

		ImageView iv_student_detail;
		TextView tv_student_lv;

		ImageView iv_complete_training;

		public MyViewHolder(View view) {
			super(view);
			tv_class_time = (TextView) view.findViewById(R.id.tv_class_time);
			tv_subject = (TextView) view.findViewById(R.id.tv_subject);
			tv_book_sum = (TextView) view.findViewById(R.id.tv_book_sum);
			tv_show_more = (TextView) view.findViewById(R.id.tv_show_more);
			ll_detail = (LinearLayout) view.findViewById(R.id.ll_detail);
			iv_complete_training = (ImageView) view.findViewById(R.id.iv_complete_training);
		}
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {

		// Each bind appends rows to ll_detail; keeping the holder out of the recycled pool means a
		// pooled holder never brings another slot's rows with it.
		holder.setIsRecyclable(false);

		// A slot without a booking list, or one that fails to parse, shows no students.
		JSONArray arrayStudent = new JSONArray();

		// One try covers the whole header. If any step throws, the fields after it keep their
		// layout defaults; a time that fails to parse leaves only the time blank.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date nowDate = new Date();
			JSONObject result = new JSONObject(list.get(position));
			//学员信息
			if (result.optJSONArray("bookingCourseList") != null) {
				arrayStudent = result.optJSONArray("bookingCourseList");
			}
			//需上课的人数
			int bookingcount = arrayStudent.length();
			holder.tv_book_sum.setText("  " + bookingcount);

			//课程时间
			try {
				// Both times must match the pattern above; a value that does not match throws
				// ParseException, which is caught just below.
				Date dateStart = sdf.parse(result.optString("startTime"));
				Date dateEnd = sdf.parse(result.optString("endTime"));
				// The done marker shows only when the slot has already ended and has at least one
				// booking.
				if (dateEnd.before(nowDate) && bookingcount > 0) {
					holder.iv_complete_training.setVisibility(View.VISIBLE);
				}
				// Reformatting and splitting at the space keeps just the HH:mm of the end, e.g. an
				// end at 10:00 makes the label the start date and time followed by -10:00.
				String[] endtimeArr = sdf.format(dateEnd).split(" ");
				holder.tv_class_time.setText("  " + sdf.format(dateStart) + "-" + endtimeArr[1]);
			} catch (ParseException e) {
				e.printStackTrace();
			}


			String subjectName = result.optString("subjectLimit");


			// Codes 0 to 4 become subject labels; any other value is shown as received, and an
			// absent key shows empty text.
			if ("0".equals(subjectName)) {
				subjectName = "全部科目";
			} else if ("1".equals(subjectName)) {
				subjectName = "科目一";
			} else if ("2".equals(subjectName)) {
				subjectName = "科目二";
			} else if ("3".equals(subjectName)) {
				subjectName = "科目三";
			} else if ("4".equals(subjectName)) {
				subjectName = "科目四";
			}
			holder.tv_subject.setText(subjectName);
			holder.tv_subject.setTextColor(Color.parseColor("#eeaf4b"));
			// The yellow badge is applied only when subjectLimit is present and non-empty.
			if (!("".equals(result.optString("subjectLimit")))) {
				holder.tv_subject.setBackgroundResource(R.drawable.icon_tv_bgyellow);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// 动态创建所添加的布局View数组
		View[] view = new View[arrayStudent.length()];
		for (index = 0; index < view.length; index++) {
			view[index] = View.inflate(context, R.layout.item_intecher_plan, null);
			CircleImageView imageView = (CircleImageView) view[index].findViewById(R.id.iv_student_image);
			TextView tv_student_lv = (TextView) view[index].findViewById(R.id.tv_student_lv);
			TextView tv_student_name = (TextView) view[index].findViewById(R.id.tv_student_name);
			TextView tv_student_number = (TextView) view[index].findViewById(R.id.tv_student_number);
			TextView tv_evaluate = (TextView) view[index].findViewById(R.id.tv_evaluate);
			final ImageView iv_student_course = (ImageView) view[index].findViewById(R.id.iv_student_course);

			try {
				JSONObject studentObj = arrayStudent.getJSONObject(index);


				// An empty or missing photo uses the bundled icon; otherwise the path is appended
				// to the server URL and handed to the shared image loader.
				if ("".equals(studentObj.optString("photo"))) {
					imageView.setImageResource(R.drawable.icon_image);

				} else {

					BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL + "/" + studentObj.getString("photo"), imageView, LYJApplication.options);
				}
				// getString throws when studyType is absent, which skips the name, number and
				// phone below; values outside 0 to 2 leave the badge at its layout default.
				String type = studentObj.getString("studyType");
				if ("0".equals(type)) {
					tv_student_lv.setText("主训");
					tv_student_lv.setTextColor(Color.parseColor("#88c057"));
					tv_student_lv.setBackgroundResource(R.drawable.icon_tv_bg);
				} else if ("1".equals(type)) {
					tv_student_lv.setText("副训");
					tv_student_lv.setTextColor(Color.parseColor("#eeaf4b"));
					tv_student_lv.setBackgroundResource(R.drawable.icon_tv_bgyellow);
				} else if ("2".equals(type)) {
					tv_student_lv.setText("旁听");
					tv_student_lv.setTextColor(Color.parseColor("#eeaf4b"));
					tv_student_lv.setBackgroundResource(R.drawable.icon_tv_bgyellow);
				}

				if (!"".equals(studentObj.optString("studentName"))) {
					tv_student_name.setText("姓名: " + studentObj.getString("studentName"));

				} else {
					tv_student_name.setText("");
				}
				if (!"".equals(studentObj.optString("studentNo"))) {
					tv_student_number.setText("学员号: " + (studentObj.getString("studentNo")));

				} else {
					tv_student_number.setText("");
				}


				if (!"".equals(studentObj.optString("phone"))) {
					tv_evaluate.setText("手机号:" + studentObj.optString("phone"));
				} else {
					tv_evaluate.setText("");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


			// The row is attached even if filling it failed, so it still appears with whatever was
			// set before the exception.
			holder.ll_detail.addView(view[index]);
			// 用视图 id 记录学员在列表中的下标
			iv_student_course.setId(index);
			// The handler reads the id back rather than the index field, which by click time
			// equals the student count; e.g. with three students the ids are 0, 1 and 2 while
			// index ends at 3.
			iv_student_course.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						JSONObject result = new JSONObject(list.get(position));
						studentObjs = result.getJSONArray("bookingCourseList").getJSONObject(iv_student_course.getId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A network state of 0 stops with a toast; any other value opens the
					// appointment screen with the student's number, id, name and photo.
					if (NetConnectUTil.getNetworkState(context) == 0) {
						ToastUtils.showToast(context, "请在有网络的情况下查看预约安排");
						return;
					} else {
						Intent intent = new Intent(context, AppointArrangeActivity.class);
						intent.putExtra("studentNo", studentObjs.optString("studentNo"));
						intent.putExtra("studentId", studentObjs.optString("studentId"));
						intent.putExtra("studentName", studentObjs.optString("studentName"));
						intent.putExtra("photo", studentObjs.optString("photo"));
						context.startActivity(intent);
					}

				}
			});

		}
		// With no students there is nothing to expand, so the link is removed from the layout.
		if (arrayStudent.length() == 0) {
			holder.tv_show_more.setVisibility(View.GONE);
		}

		holder.tv_show_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		holder.tv_show_more.getPaint().setAntiAlias(true);
		holder.tv_show_more.setTextColor(Color.parseColor("#88c057"));
		holder.tv_show_more.setText("展开详情");
		holder.tv_show_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The toggle reads its state from the label itself. These strings must match the
				// ones set here and just before this listener.
				if ("展开详情".equals(holder.tv_show_more.getText().toString())) {
					holder.ll_detail.setVisibility(View.VISIBLE);
					holder.tv_show_more.setText("收起");
					holder.tv_show_more.setTextColor(Color.parseColor("#eb5c4a"));
				} else if ("收起".equals(holder.tv_show_more.getText().toString())) {
					holder.ll_detail.setVisibility(View.GONE);
					holder.tv_show_more.setText("展开详情");
					holder.tv_show_more.setTextColor(Color.parseColor("#88c057"));
				}

			}

		});


		// Item listeners exist only when a callback was set before this bind.
		if (mOnItemClickLitener != null) {

			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position is read when the click happens, not taken from the position this
					// bind used.
					int pos = holder.getPosition();
					mOnItemClickLitener.onItemClick(holder.itemView, pos);

				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {


				@Override
				public boolean onLongClick(View v) {
					int pos = holder.getPosition();
					mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

	}


	public interface OnItemClickLitener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}


	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates against the parent to get its layout params without attaching; RecyclerView
		// attaches the view itself.
		return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teacher_plan, parent, false));

	}

}
