/*
 * Feeds a list of finished lesson records to an Android list view, one row per FinishList entry,
 * and opens a bottom popup of follow-up actions for a row. getView fills each reused row through
 * its ViewHolder with the coach photo from the server address, name, teaching years, subject tags,
 * time span, review text, star rating, and a price line whose wording and color depend on the
 * breach flag and the payment flag. Tapping a row's "more" view passes that row's record to
 * getPopWinow. getPopWinow hides the actions that do not apply and dims the host window until the
 * popup closes, and it dismisses any open popup first.
 */
package com.welvivik.yy.student.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.ComplaintActivity;
import com.welvivik.yy.student.activity.GradeActivity;
import com.welvivik.yy.student.activity.MainActivity;
import com.welvivik.yy.student.activity.PayActivity;
import com.welvivik.yy.student.entity.FinishList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.view.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RecordFinishAdapter extends BaseAdapter {
	private Activity activity;
	private List<FinishList> lists;
	/**
	 * Shared loader instance; the constructor initializes it with the default configuration for
	 * this activity before any row asks for an image.
	 */
	private ImageLoader	imageLoader=ImageLoader.getInstance();
	private DisplayImageOptions options;
	private PopupWindow popupWindow;
	/**
	 * Created with new rather than started through an Intent, and used here only to call killAll()
	 * from the popup's first action.
	 */
	private BaseActivity baseActivity;
	
	public RecordFinishAdapter(Activity activity,List<FinishList> lists){
		this.activity=activity;
		this.lists=lists;
		imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		options = ToastUtils.getOptions();
		baseActivity = new BaseActivity() {
			@Override
			protected void initView() {
			}
		};
		
	}
	@Override
	public int getCount() {
		// A null list yields an empty view rather than an exception.
		return lists!=null?lists.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up once; a recycled row reuses the
		// holder stored in its tag, so every field below is set again on each call to replace the
		// previous row's values.
		if (convertView==null) {
			holder = new ViewHolder();
			convertView=View.inflate(activity, R.layout.item_record_finsh, null);
			
			holder.tv_more=(TextView) convertView.findViewById(R.id.item_sh_more);
			holder.iv_photo=(ImageView) convertView.findViewById(R.id.fin_photo);
			holder.tv_name=(TextView) convertView.findViewById(R.id.fin_name);
			holder.tv_age=(TextView) convertView.findViewById(R.id.fin_age);
			holder.ll_subject=(LinearLayout) convertView.findViewById(R.id.fin_subject);
			holder.tv_time=(TextView) convertView.findViewById(R.id.fin_time);
			holder.tv_price=(TextView) convertView.findViewById(R.id.fin_price);
			holder.tv_gradecontent=(TextView) convertView.findViewById(R.id.fin_gradecontent);
			holder.ratingBar=(RatingBar) convertView.findViewById(R.id.fin_rat);
			holder.iv_weiyue=(ImageView) convertView.findViewById(R.id.fin_weixue);
			holder.tv_type = (TextView) convertView.findViewById(R.id.fin_type);
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// study_type 0 shows 主练; every other value shows 旁听.
		int type = lists.get(position).getStudy_type();
		if(type == 0){
			holder.tv_type.setText("主练");
		}else{
			holder.tv_type.setText("旁听");
		}
		String photo=LoginActivity.SERVER_URL+"/"+lists.get(position).getCoachPhoto();
		imageLoader.displayImage(photo, holder.iv_photo, options);
		holder.tv_name.setText(lists.get(position).getCoachName());
		holder.tv_age.setText(lists.get(position).getTeachAge()+"年教龄");
		//科目
		try {
			// Subject limits arrive as comma-separated codes, so "1,3" adds one tag for code 1 and
			// one for code 3; any exception in building the tags is printed and skipped.
			String subject = lists.get(position).getSubjectLimit();
			String[] sub=subject.split(",");
			holder.ll_subject.removeAllViews();
			for(int j = 0;j < sub.length ;j++){
				String key=sub[j];
				String subjectName="";
				// Codes 0 to 4 map to fixed labels; any other code leaves the label empty, and the
				// check below then skips the tag background, so that tag is added with no text.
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
				   TextView tView = new TextView(activity);
				   tView.setText(subjectName);
				   tView.setTextSize(12);
				   tView.setTextColor(activity.getResources().getColor(R.color.text_green));
				   if (subjectName!=null && !"".equals(subjectName)) {
					   tView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.text_order));
				   }
				   LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			                LinearLayout.LayoutParams.WRAP_CONTENT,
			                LinearLayout.LayoutParams.WRAP_CONTENT);
				   // The 10 dp right margin is converted to pixels for the screen density so tag
				   // spacing matches across devices.
				   params.setMargins(0, 0, ToastUtils.dp2px(activity, 10), 0);
				   holder.ll_subject.addView(tView, params);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		//时间
		String timestart=lists.get(position).getStart_time();
		String timeend=lists.get(position).getEnd_time();
		try {
			// Expects strings shaped like yyyy-MM-dd HH:mm, where characters 0-9 are the date and
			// 11-15 the clock time, giving "yyyy-MM-dd  HH:mm - HH:mm". A null or shorter string
			// throws, and the catch leaves the view's text as it was.
			holder.tv_time.setText(timestart.substring(0, 10)+"  "+timestart.substring(11, 16)+" - "+timeend.substring(11, 16));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 是否付款
		final int ispay = lists.get(position).getIs_pay();
		
		//评语
		if (!TextUtils.isEmpty(lists.get(position).getStudent_grade_content())) {
			// Characters 0 to 3 take one style and the review from index 5 on takes another, so
			// the colon at index 4 gets no span; the five-character prefix makes the review start
			// exactly at index 5.
			holder.tv_gradecontent.setVisibility(View.VISIBLE);
			  SpannableString test = new SpannableString("我的评语："+lists.get(position).getStudent_grade_content());
			  test.setSpan(new TextAppearanceSpan(activity, R.style.textone), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			  test.setSpan(new TextAppearanceSpan(activity, R.style.texttwo), 5, test.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			  holder.tv_gradecontent.setText(test);
		}else {
			holder.tv_gradecontent.setVisibility(View.GONE);
		}
		//星级
		holder.ratingBar.setRating(lists.get(position).getStudent_grade_score());
		// 价格
		int breach = lists.get(position).getBreach_flag();
		// Breach flags 0, 2 and 4 hide the breach badge and price normally: is_pay 0 shows the
		// real price as paid, and any other value shows the planned price as unpaid. Other flags
		// show the badge and use the strategy price, colored by the same payment rule.
		if(breach==0||breach==2||breach==4){
			holder.iv_weiyue.setVisibility(View.GONE);
			if(ispay==0){
				holder.tv_price.setTextColor(activity.getResources().getColor(R.color.text_bule));
				holder.tv_price.setText(lists.get(position).getReal_price()+" 元（已付款）");
			}else {
				holder.tv_price.setTextColor(activity.getResources().getColor(R.color.text_red));
				holder.tv_price.setText(lists.get(position).getPlan_price()+" 元（未付款）");
			}
		}else {
			holder.iv_weiyue.setVisibility(View.VISIBLE);
			if(ispay==0){
				holder.tv_price.setTextColor(activity.getResources().getColor(R.color.text_bule));
				holder.tv_price.setText(lists.get(position).getStrategy_price()+" 元（已付款）");
			}else {
				holder.tv_price.setTextColor(activity.getResources().getColor(R.color.text_red));
				holder.tv_price.setText(lists.get(position).getStrategy_price()+" 元（未付款）");
			}
		}

		// 跳转
		holder.tv_more.setOnClickListener(new OnClickListener() {
			// position is final, so each listener keeps its own row index; the record is read from
			// the list at tap time, not at bind time.
			@Override
			public void onClick(View v) {
				getPopWinow(lists.get(position));
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds the action popup for one record. The divider views are hidden with their actions: two
	 * with grading, one with paying, and three with complaining.
	 */
	protected void getPopWinow(final FinishList finishList) {
		View contentView = View.inflate(activity, R.layout.item_pop_finish, null);
		Button tv_dis = (Button) contentView.findViewById(R.id.item_pop_dis);
		TextView tv_tousu = (TextView) contentView.findViewById(R.id.item_tv_tousu);
		TextView tv_pay = (TextView) contentView.findViewById(R.id.item_pop_pay);
		View one = contentView.findViewById(R.id.item_one);
		View two = contentView.findViewById(R.id.item_two);
		View three = contentView.findViewById(R.id.item_three);
		
		TextView tv_grade = (TextView) contentView.findViewById(R.id.item_pop_grade);
		TextView tv_coach = (TextView) contentView.findViewById(R.id.item_pop_coach);
		
		tv_tousu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup and the activities killAll() reaches before opening MainActivity
				// with Flag 2.
				popDis();
				baseActivity.killAll();
				Intent intent = new Intent(activity, MainActivity.class);
				intent.putExtra("Flag", 2);
				activity.startActivity(intent);
			}  
		});
		// Starts PayActivity with the whole record under the key "finish", then closes the popup.
		tv_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PayActivity.class);
				intent.putExtra("finish", finishList);
				activity.startActivity(intent);
				popDis();
			}
		});
		// Captured once for the grade handler and for the pay check below; in this popup only the
		// value 1 counts as unpaid.
		final int is_pay = finishList.getIs_pay();
		tv_grade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An unpaid record gets a toast instead of GradeActivity, and the popup closes
				// either way.
				if(is_pay==1){
					ToastUtils.showToast(activity, "尚未付款，暂不允许对该课程评价！");
					popDis();
				}else {
					Intent inten=new Intent(activity,GradeActivity.class);
					inten.putExtra("grade", finishList);
					activity.startActivity(inten);
					popDis();
				}
			}
		});
		tv_coach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the record to the complaint screen under the key "complaint".
				Intent intent = new Intent(activity, ComplaintActivity.class);
				intent.putExtra("complaint", finishList);
				activity.startActivity(intent);
				popDis();
			}
		});
		tv_dis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popDis();
			}
		});
		// 判断是否需要评价（评语）
		if(!TextUtils.isEmpty(finishList.getStudent_grade_content())){
			// A record that already has review text hides the grade entry and divider two.
			tv_grade.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
		}
		// 判断是否需要支付
		int breach = finishList.getBreach_flag();
		// The pay entry stays visible only when the breach flag is 0, 2 or 4 and is_pay is 1;
		// otherwise the entry and divider one are hidden.
		if(breach==0||breach==2||breach==4){
			if(is_pay==1){
				tv_pay.setVisibility(View.VISIBLE);
			}else {
				tv_pay.setVisibility(View.GONE);
				one.setVisibility(View.GONE);
			}
		}else {
			tv_pay.setVisibility(View.GONE);
			one.setVisibility(View.GONE);
		}
		// 判断是否需要投诉
		int is_complain = finishList.getIs_complain();
		// is_complain 0 hides the complaint entry and divider three; any other value shows it.
		if(is_complain==0){
			tv_coach.setVisibility(View.GONE);
			three.setVisibility(View.GONE);
		}else {
			tv_coach.setVisibility(View.VISIBLE);
		}
		// Closes a popup left open by an earlier tap and restores full opacity before the new
		// popup replaces it in the field.
		dismissPopuWindow();
		// The last argument makes the popup focusable, and the transparent background drawable,
		// together with setOutsideTouchable, lets a touch outside the popup dismiss it.
		popupWindow = new PopupWindow(contentView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);  
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.popWindow_anim_style);
		popupWindow.setFocusable(true);  
		popupWindow.setOutsideTouchable(true);
		// Dims the host window to half opacity while the popup is shown; the dismiss listener
		// below sets it back to 1 however the popup closes.
		backgroundAlpha(0.5f);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1);
			}
		});
	}
	/**
	 * Dismisses a showing popup and restores opacity but keeps the reference, unlike
	 * dismissPopuWindow, which also clears it.
	 */
	private void popDis() {
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
			backgroundAlpha(1);
		}
	}
	private void dismissPopuWindow() {
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow=null;
			backgroundAlpha(1);
		}
	}
	/**
	 * Sets the alpha of the whole activity window: 0.5 makes it half transparent and 1 restores
	 * it.
	 */
	public void backgroundAlpha(float bgAlpha) {  
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);   
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();    
        lp.alpha = bgAlpha;   
        activity.getWindow().setAttributes(lp);  
    } 
	
	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolder{
		private TextView tv_more;
		private ImageView iv_photo,iv_weiyue;
		private TextView tv_name;
		private TextView tv_age,tv_type;
		private LinearLayout ll_subject;
		private TextView tv_time;
		private TextView tv_price;
		private TextView tv_gradecontent;
		private RatingBar ratingBar;
	}

}
