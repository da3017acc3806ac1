/*
 * Lists one coach's training schedules, each held as a JSON object, as rows showing place, price,
 * time range, subject tags and booked-versus-limit counts. Coach name, photo and grade come from
 * the constructor and are the same for every row. Tapping a row opens AppontOrderActivity with
 * that schedule's details plus those coach fields. Any missing key or malformed field stops the
 * binding of that row in the outer catch.
 */
package com.welvivik.yy.student.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.AppontOrderActivity;
import com.welvivik.yy.student.utils.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoachTypeAdapter extends BaseAdapter{
	private Context context;
	private List<JSONObject> objects;
	private String coachname,photo,grade;

	public CoachTypeAdapter(Context context, List<JSONObject> objects,String name,String photo,String grade) {
		super();
		this.context = context;
		this.objects = objects;
		this.coachname = name;
		this.photo = photo;
		this.grade = grade;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty rather than failing.
		return objects!=null?objects.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View conView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (conView==null) {
			conView = View.inflate(context, R.layout.item_coachtype, null);
			viewHolder = new ViewHolder();
			viewHolder.ll_bcakLayout = (LinearLayout)conView.findViewById(R.id.it_type_back);
			viewHolder.tv_one = (TextView)conView.findViewById(R.id.it_type_one);
			viewHolder.tv_place = (TextView)conView.findViewById(R.id.it_type_place);
			viewHolder.tv_price = (TextView)conView.findViewById(R.id.it_type_price);
			viewHolder.tv_subject = (LinearLayout)conView.findViewById(R.id.it_type_subject);
			viewHolder.tv_time = (TextView)conView.findViewById(R.id.it_type_time);
			viewHolder.tv_two = (TextView)conView.findViewById(R.id.it_type_two);
			viewHolder.tv_type = (TextView)conView.findViewById(R.id.it_type_type);


			conView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) conView.getTag();
		}
		// Every getString/getInt call throws JSONException when the key is absent. The outer catch
		// then skips the rest of this row's binding, including its click listener.
		try {
			viewHolder.tv_place.setText("训练地点："+objects.get(position).getString("placeName"));
			viewHolder.tv_price.setText("价格："+objects.get(position).getString("strategyPrice")+"元");
			
			final String start = objects.get(position).getString("startTime");
			final String end = objects.get(position).getString("endTime");
			// Assumes both times are in a "yyyy-MM-dd HH:mm…" layout. It takes month (chars 5–6),
			// day (8–9) and the start's HH:mm (11–15), then the end's HH:mm, giving "MM - dd
			// HH:mm ~ HH:mm". Shorter strings throw StringIndexOutOfBoundsException.
			viewHolder.tv_time.setText(start.substring(5, 7)+" - "+
					start.substring(8, 10)+"    "+start.substring(11, 16)+
					" ~ "+end.substring(11, 16));
			String suString = objects.get(position).getString("subjectName");
			try {
				String[] spStrings = suString.split(",");
				// Clears the tags left by a recycled row before adding this row's tags.
				viewHolder.tv_subject.removeAllViews();
				for (int i = 0; i < spStrings.length; i++) {
					String name = spStrings[i];
					String subjectName = "";
					// Empty tokens, such as those between two adjacent commas, produce no tag.
					if (!TextUtils.isEmpty(name)) {
						TextView tView = new TextView(context);
						// Codes "0" to "4" map to fixed labels. Any other code still adds a
						// TextView, but with empty text and no background.
						if ("0".equals(name)) {
							subjectName="全部科目";
						}else if ("1".equals(name)) {
							subjectName="科目一";
						}else if ("2".equals(name)) {
							subjectName="科目二";
						}else if ("3".equals(name)) {
							subjectName="科目三";
						}else if ("4".equals(name)) {
							subjectName="科目四";
						}
						tView.setText(subjectName);
						tView.setTextSize(12);
						tView.setTextColor(context.getResources().getColor(R.color.text_green));
						if (subjectName!=null && !"".equals(subjectName)) {
							tView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_order));
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Converts 8 dp to pixels so the gap between tags matches across screen
						// densities.
						params.setMargins(0, 0, ToastUtils.dp2px(context, 8), 0);
						viewHolder.tv_subject.addView(tView, params);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			final int bookSum = objects.get(position).getInt("bookedSum");
			final int numLimit = objects.get(position).getInt("peopleNumLimit");

			// The two views together read as booked/limit, for example "3" and "/5".
			viewHolder.tv_one.setText(bookSum+"");
			viewHolder.tv_two.setText("/"+numLimit);
			// A schedule with no bookings gets the first label in blue. Any booked count gets the
			// second label in red.
			if (bookSum==0) {
				viewHolder.tv_type.setText("主练");
				viewHolder.tv_one.setTextColor(context.getResources().getColor(R.color.text_bule));
				viewHolder.tv_type.setTextColor(context.getResources().getColor(R.color.text_bule));
				viewHolder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_zhulian));
			}else {
				viewHolder.tv_type.setText("旁听");
				viewHolder.tv_one.setTextColor(context.getResources().getColor(R.color.text_red));
				viewHolder.tv_type.setTextColor(context.getResources().getColor(R.color.text_red));
				viewHolder.tv_type.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_pangting));
			}

			// Set on every bind so a recycled row's old listener, which points at another
			// position, is replaced. Position, bookSum, start and end are captured as final
			// values. The id, price, remark and subjectLimit fields are read from the JSON again
			// at click time.
			viewHolder.ll_bcakLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(context, AppontOrderActivity.class);
						intent.putExtra("scheduleId",objects.get(position).getInt("id"));
						intent.putExtra("bookSum",bookSum);
						intent.putExtra("coachname", coachname);
						intent.putExtra("grade", grade);
						intent.putExtra("price", objects.get(position).getString("strategyPrice"));
						intent.putExtra("photo", photo);
						intent.putExtra("remark", objects.get(position).getString("remark"));
						intent.putExtra("start", start);
						intent.putExtra("end", end);
						intent.putExtra("sulimit", objects.get(position).getString("subjectLimit"));
						context.startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
		return conView;
	}

	static class ViewHolder{
		private TextView tv_place,tv_time,tv_type,tv_price,tv_one,tv_two;
		private LinearLayout tv_subject,ll_bcakLayout;
	}

}
