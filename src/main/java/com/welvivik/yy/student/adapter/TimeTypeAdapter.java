/*
 * Fills a list of bookable coach schedules, one row per BookingScheduleList entry, with the coach
 * name, place, price, average rating, subject tags, teaching years, a 主练 or 旁听 tag and the coach
 * photo. getView reuses rows through a ViewHolder and sets every field again on each call. The
 * rating is derived from the total score and the review count, and it falls back to
 * MainActivity.coachGradeScore when that calculation throws.
 */
package com.welvivik.yy.student.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.entity.BookingScheduleList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.List;

public class TimeTypeAdapter extends BaseAdapter {
	private Context context;
	private List<BookingScheduleList> schedules;
	/**
	 * Shared loader; the constructor initializes it with the default configuration before rows
	 * load photos.
	 */
	private ImageLoader	imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;

	public TimeTypeAdapter(Context context, List<BookingScheduleList> schedules) {
		this.context = context;
		this.schedules = schedules;
		
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = ToastUtils.getOptions();
		
	}

	@Override
	public int getCount() {
		return schedules != null ? schedules.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_timetype, null);
			
			holder.iv_pic=(ImageView) convertView.findViewById(R.id.time_pic);
			holder.tv_name=(TextView) convertView.findViewById(R.id.time_name);
			holder.tv_grade=(RatingBar) convertView.findViewById(R.id.time_grade);
			holder.tv_age=(TextView) convertView.findViewById(R.id.time_age);
			holder.tv_place=(TextView) convertView.findViewById(R.id.time_place);
			holder.tv_price=(TextView) convertView.findViewById(R.id.time_price);
			holder.tv_type=(TextView) convertView.findViewById(R.id.time_type);
			holder.tv_subject=(LinearLayout) convertView.findViewById(R.id.time_subject);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Appending "" turns a null name into the text "null" instead of passing null to setText.
		holder.tv_name.setText(schedules.get(position).getCoachName()+"");
		holder.tv_place.setText("训练地点："+schedules.get(position).getPlaceName());
		holder.tv_price.setText("课程价格："+schedules.get(position).getStrategyPrice()+"元");
		
		//星级
		try {
			// Multiplying the count by 1.00 makes the division floating point, and the result is
			// rounded half up to one decimal, so a score of 10 over 3 reviews gives 3.33 and is
			// shown as 3.3. With zero reviews the quotient is infinite or NaN, new BigDecimal
			// throws, and the catch uses MainActivity.coachGradeScore instead.
			double dk = schedules.get(position).getGradeScore()/(schedules.get(position).getGradeNum()*1.00);
			BigDecimal value = new BigDecimal(dk).setScale(1, BigDecimal.ROUND_HALF_UP);
			// Converts through the decimal's string form, so "3.3" becomes 3.3f.
			holder.tv_grade.setRating(Float.parseFloat(value+""));
		} catch (Exception e) {
			holder.tv_grade.setRating(Float.parseFloat(MainActivity.coachGradeScore+""));
			e.printStackTrace();
		}
		
		//科目
		try {
			// Old tags are cleared first because the row may be recycled from another schedule.
			holder.tv_subject.removeAllViews();
			String suString = schedules.get(position).getSubjectName();
			String[] sub=suString.split(",");
			 String subjectName="";
			for(int j=0;j<sub.length;j++){
				String key=sub[j];
			    // Codes 0 to 4 map to fixed labels; a tag gets the text_order background only when
			    // its label is not empty.
			    if ("0".equals(key)) {
					subjectName="全部科目";
				}else if ("1".equals(key)) {
					subjectName="科目一";
				}else if ("2".equals(key)) {
					subjectName="科目二";
				}else if ("3".equals(key)) {
					subjectName="科目三";
				}else if ("4".equals(key)) {
					subjectName="科目四";
				}
			    TextView tView = new TextView(context);
				tView.setText(subjectName);
				tView.setTextSize(12);
				tView.setTextColor(context.getResources().getColor(R.color.text_green));
				if (subjectName!=null && !"".equals(subjectName)) {
					tView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_order));
				}
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				holder.tv_subject.addView(tView, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		holder.tv_age.setText(schedules.get(position).getTeachAge()+"年教龄");
		//主练或旁听
		if(schedules.get(position).getBookedSum()==0){
			// A schedule with no bookings yet is offered as 主练 in blue; once bookedSum is non-zero
			// the row shows 旁听 in red on its own background.
			holder.tv_type.setText("主练");
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.text_bule));
			holder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_zhulian));
		}else {
			holder.tv_type.setText("旁听");
			holder.tv_type.setTextColor(context.getResources().getColor(R.color.text_red));
			holder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_pangting));
		}
		
		//头像
		String photo=LoginActivity.SERVER_URL+"/"+schedules.get(position).getPhoto();
		// Prints the full photo address to standard output before the loader fetches it.
		System.out.println(photo);
		imageLoader.displayImage(photo, holder.iv_pic, options);
		
		return convertView;
	}
	
	/**
	 * tv_grade holds the RatingBar and tv_subject the LinearLayout that receives the subject tags.
	 */
	static class ViewHolder{
		private ImageView iv_pic;
		private TextView tv_name;
		private RatingBar tv_grade;
		private TextView tv_age,tv_place,tv_price,tv_type;
		private LinearLayout tv_subject;
	}

}
