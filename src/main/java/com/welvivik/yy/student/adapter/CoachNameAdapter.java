/*
 * Binds each coach in a list to a row showing the coach's name, photo, teaching age and a star
 * rating, and highlights one selected row. Photos load through the shared image loader, which the
 * constructor configures. The rating is the average of the coach's total score over the number of
 * ratings, rounded to one decimal. When that average cannot be computed, a default grade held by
 * MainActivity is shown instead.
 */
package com.welvivik.yy.student.adapter;

import android.content.Context;
import android.graphics.Color;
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
import com.welvivik.yy.student.entity.CoachList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.List;

public class CoachNameAdapter extends BaseAdapter{

	private Context context;
	private List<CoachList> coachLists;
	/**
	 * Shared singleton, so every adapter instance feeds the same loader and the same cache.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private int selectItem = 0;

	public CoachNameAdapter(Context context, List<CoachList> coachLists) {
		super();
		this.context = context;
		this.coachLists = coachLists;
		// Must run before the first displayImage call in getView.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = ToastUtils.getOptions();
	}

	/**
	 * Only records the index and does not refresh the list, so the new highlight appears the next
	 * time rows are bound. It starts at 0, so the first row is highlighted until this is called.
	 */
	public void setSelectIem(int p){
		selectItem = p;
	}

	@Override
	public int getCount() {
		return coachLists.size();
	}

	/**
	 * Returns null for every position, so click handlers must index the backing list themselves.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View conView, ViewGroup arg2) {
		ViewHoler viewHoler;
		if (conView == null) {
			viewHoler = new ViewHoler();
			conView = View.inflate(context, R.layout.item_coachname, null);
			viewHoler.tv_coach = (TextView)conView.findViewById(R.id.it_coachnaem);
			viewHoler.ll_bcak = (LinearLayout)conView.findViewById(R.id.ll_coachback);
			viewHoler.tv_grade = (RatingBar)conView.findViewById(R.id.it_coach_grade);
			viewHoler.iv_photo = (ImageView)conView.findViewById(R.id.it_coach_photo);
			viewHoler.tv_age = (TextView)conView.findViewById(R.id.it_coach_age);
			conView.setTag(viewHoler);
		}else {
			viewHoler = (ViewHoler) conView.getTag();
		}
		// Both branches set a colour because recycled rows keep the background from their previous
		// position.
		if (position==selectItem) {
			viewHoler.ll_bcak.setBackgroundColor(Color.WHITE);
		}else {
			viewHoler.ll_bcak.setBackgroundColor(context.getResources().getColor(R.color.ll_coachback));
		}
		viewHoler.tv_coach.setText(coachLists.get(position).getCoachName());
		// The stored photo value is a path relative to the server root, joined with a single
		// slash.
		String photo = LoginActivity.SERVER_URL+"/"+coachLists.get(position).getPhoto();
		System.out.println(photo);
		imageLoader.displayImage(photo, viewHoler.iv_photo,options);
		viewHoler.tv_age.setText(coachLists.get(position).getTeachAge()+"年教龄");
		try {
			// Multiplying by 1.0 forces floating-point division: a score of 14 over 3 ratings
			// gives 4.666…, and rounding half-up gives 4.7. With zero ratings the quotient is
			// infinite or NaN, which new BigDecimal rejects with NumberFormatException, so the
			// catch branch runs.
			double k = coachLists.get(position).getGradeScore()/ (coachLists.get(position).getGradeNum()*1.0);
			BigDecimal b = new BigDecimal(k);
			double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
			viewHoler.tv_grade.setRating(Float.parseFloat(f1+""));
		} catch (Exception e) {
			// no ratings yet (or invalid score): fall back to the default grade
			viewHoler.tv_grade.setRating(Float.parseFloat(MainActivity.coachGradeScore+""));
			e.printStackTrace();
		}
		return conView;
	}

	static class ViewHoler{
		private RatingBar tv_grade;
		private TextView tv_coach,tv_age;
		private ImageView iv_photo;
		private LinearLayout ll_bcak;
	}
}
