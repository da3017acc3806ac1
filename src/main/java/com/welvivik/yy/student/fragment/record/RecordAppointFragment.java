/*
 * Shows the student's booked lessons as a paged pull-to-refresh list and lets each booking be
 * cancelled. Page 1 is fetched the first time onVisible runs after the view exists. Pull-down
 * clears the rows and fetches page 1 again; pull-up asks for the next page of 10 rows, and every
 * reply is appended to appointLists. That list is shared by reference with AppAdapter, so each
 * fetch or cancel only changes the list and calls notifyDataSetChanged. A successful cancel sets
 * static flags on TimeApponts and CoachApponts, and the static isAppoint flag lets other screens
 * force a page-1 reload here on the next onResume.
 */
package com.welvivik.yy.student.fragment.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.MyAppointActivity;
import com.welvivik.yy.student.entity.AppointList;
import com.welvivik.yy.student.fragment.MyLazyFragment;
import com.welvivik.yy.student.fragment.appoint.CoachApponts;
import com.welvivik.yy.student.fragment.appoint.TimeApponts;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordAppointFragment extends MyLazyFragment {
	
    private PullToRefreshListView lv_record;
    private ProgressDialog pDialog;
    /**
     * Last page number requested: 1 after a first load or pull-down, raised before each pull-up
     * request and stepped back by onError.
     */
    private int page = 0;
    private AppAdapter appAdapter;
    private LinearLayout ll_record;
    private LinearLayout ll_record_no;
    /**
     * Backing rows shared with appAdapter; the list is never replaced, only cleared, appended to
     * or shrunk, so the adapter always reads the current rows.
     */
    private List<AppointList> appointLists = new ArrayList<AppointList>();
    /**
     * Set in onCreateView, so onVisible never touches views before initView has looked them up.
     */
    private boolean isPrePared;
    /**
     * Becomes true on the first visible load; onResume reloads only after that, so a reload never
     * runs ahead of the first fetch.
     */
    private boolean isFirstLoad = false;
    /**
     * Static flag: when it is set, the next onResume drops the current rows and reloads page 1 once
     * and then clears it. Before the first load it is only cleared, as onVisible loads page 1.
     */
    public static boolean isAppoint = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_record, null);
		 initView(view);
		 isPrePared = true;
		 // Any pending reload request is dropped, because the first visible load fetches page 1
		 // anyway.
		 isAppoint = false;
		return view;
	}
	
	@Override
	public void  onResume()
	{
		super.onResume();
		if (isAppoint && isFirstLoad) 
		{
			appointLists.clear();
			appAdapter.notifyDataSetChanged();
			page = 1;
			getHttpAppoint(page);
		}
		isAppoint = false;
		
	}
	private void initView(View view) {
		ll_record = (LinearLayout) view.findViewById(R.id.ll_record);
		ll_record_no = (LinearLayout) view.findViewById(R.id.ll_record_no);
		lv_record = (PullToRefreshListView) view.findViewById(R.id.lv_record_appoint);
		// BOTH turns on pull-down (refresh from page 1) and pull-up (next page) on the same list.
		lv_record.setMode(PullToRefreshBase.Mode.BOTH);
		OnRefreshListener2<ListView> mListener2 = new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				  // Rows are cleared before the request, so the reply starts a fresh list and the
				  // list shows empty while page 1 is loading.
				  appointLists.clear();
				  appAdapter.notifyDataSetChanged();
				  page = 1;
				  getHttpAppoint(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// After pages 1 and 2 are shown, a pull-up asks for page 3, which is rows 21 to 30
				// at 10 rows a page.
				page++;
				getHttpAppoint(page);
			}
		};
		lv_record.setOnRefreshListener(mListener2);
		ListView listView = lv_record.getRefreshableView();
		// The adapter gets the same list object that the callbacks change, not a copy.
		appAdapter = new AppAdapter(getActivity(),appointLists);
		listView.setAdapter(appAdapter);
	}

	@Override
	protected void onVisible() 
	{
		// isVisible is inherited from MyLazyFragment; both flags must be set before the first load
		// runs.
		if (isPrePared && isVisible) 
		{
		     if (!isFirstLoad) 
		     {
				isFirstLoad = true;
				// The list container is shown and the empty container hidden; nothing else in this
				// class changes them.
				ll_record.setVisibility(View.VISIBLE);
				ll_record_no.setVisibility(View.GONE);
				page = 1;
				getHttpAppoint(page);
			}
		   
			
		}
	}

	@Override
	protected void onInvisible()
	{
		
	}
	
	private void getHttpAppoint(final int pageNo) 
	{
		// A new dialog is created for every request and pDialog holds the latest one for
		// PDialogHide.
		proDialogShow(getActivity(), "正在加载中...");
		RequestParams params = new RequestParams( LoginActivity.SERVER_URL + UrlConstant.APPOINT_URL);
		// The form body sends the page number, a page size of 10 and pageOn=true.
		params.addBodyParameter("page", pageNo + "");
		params.addBodyParameter("rows", "10");
		params.addBodyParameter("pageOn", true+"");
		params.setConnectTimeout(5000);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				PDialogHide();
				// The failed page is asked for again by the next pull-up.
				page = pageNo - 1;
				appAdapter.notifyDataSetChanged();
				// On error the pull indicator is stopped at once, with no 800 ms delay.
				lv_record.onRefreshComplete();
				ToastUtils.showToast(getActivity(), "网络连接错误...");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String arg0) {
			  PDialogHide();
			  try 
			   {
				    JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(arg0);
					JsonObject asJsonObject = element.getAsJsonObject();
					// The reply must hold "flg" and "msg"; if either is missing, the exception is
					// caught below and the finally block still runs.
					int flg = asJsonObject.getAsJsonPrimitive("flg").getAsInt();
					String msg = asJsonObject.getAsJsonPrimitive("msg").getAsString();
					if (flg == 1) 
					{
						JsonArray jsonArray = asJsonObject.getAsJsonArray("list");
						Iterator<JsonElement> iterator = jsonArray.iterator();
						while (iterator.hasNext()) 
						{
							JsonElement object = iterator.next();
							// Each element of "list" is mapped by Gson onto AppointList and
							// appended, so later pages add to earlier ones.
							AppointList list = new Gson().fromJson(object, AppointList.class);
							appointLists.add(list);
						}
						// The check runs after appending, so the toast shows only while the whole
						// list is still empty; an empty later page adds nothing and shows no
						// toast.
						if (appointLists.size() < 1) 
						{
							ToastUtils.showToast(getActivity(), "暂无预约课程");
						}
						
					}else 
					{
						ToastUtils.showToast(getActivity(), msg);
					}
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}finally 
				{
					// The finally block runs on success, on a flg failure and on parse errors, so
					// the list always redraws and the pull indicator stops 800 ms later.
					appAdapter.notifyDataSetChanged();
					lv_record.postDelayed(new Runnable() {
						public void run() {
							lv_record.onRefreshComplete();
						}
					}, 800L);
				}
	
			}
		});
	}
	
	private void proDialogShow(Context context,String mes) 
	{
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(mes);
		pDialog.show();
	}
	
	private void PDialogHide() 
	{
		try 
		{
			 // Errors from dismiss are caught and printed, so hiding the dialog never throws.
			 if (pDialog != null && pDialog.isShowing()) 
			 {
				pDialog.dismiss();
			 }
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * List adapter that reads rows by index straight from the shared list and cancels a booking
	 * from a row.
	 */
	private class AppAdapter extends BaseAdapter
	{
		private Context context;
		private List<AppointList> lists;
		private DisplayImageOptions options;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		
		public AppAdapter(Context context, List<AppointList> lists) 
		{
			super();
			this.context = context;
			this.lists = lists;
			// Each new adapter initialises the shared ImageLoader singleton with the default
			// configuration.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			options = ToastUtils.getOptions();
		}

		@Override
		public int getCount() 
		{
			return (lists != null ? lists.size() : 0);
		}

		@Override
		public Object getItem(int position) 
		{
			// getItem returns null and getItemId returns 0; rows are read only through
			// lists.get(position).
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) 
		{
			ViewHolder holder;
			// A recycled row reuses the views cached in its ViewHolder tag, and a new row is
			// inflated and tagged.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.item_record_appoint, null);
				holder.iv_photo = (ImageView) view.findViewById(R.id.app_photo);
				holder.tv_name = (TextView) view.findViewById(R.id.app_name);
				holder.tv_grade = (TextView) view.findViewById(R.id.app_grade);
				holder.ll_subjictlimit = (LinearLayout) view.findViewById(R.id.app_subject);
				holder.tv_kecheng = (TextView) view.findViewById(R.id.app_kecheng);
				holder.tv_time = (TextView) view.findViewById(R.id.app_time);
				holder.tv_cancel = (TextView) view.findViewById(R.id.app_cancel);
				holder.ll_details = (LinearLayout) view.findViewById(R.id.ll_details);
				holder.tv_type = (TextView) view.findViewById(R.id.app_type);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Only the first row shows the details area; INVISIBLE on the other rows keeps its
			// space in the layout.
			if (position == 0) 
			{
				holder.ll_details.setVisibility(View.VISIBLE);
			}else 
			{
				holder.ll_details.setVisibility(View.INVISIBLE);
			}
			
			int study_type = lists.get(position).getStudy_type();
			
			// study_type 0 selects the first label and any other value selects the second.
			if (study_type == 0) 
			{
				holder.tv_type.setText("主练");
			}else 
			{
				holder.tv_type.setText("旁听");
			}
			
			// The photo URL is the server URL, a slash and the row's relative photo path.
			String photos = LoginActivity.SERVER_URL + "/" + lists.get(position).getCoachPhoto();
			imageLoader.displayImage(photos,  holder.iv_photo, options);
			holder.tv_name.setText(lists.get(position).getCoachName());
			try 
			{
				double score = lists.get(position).getScore();
				// BigDecimal.valueOf rounds the score as it is written, so 4.25 shows "4.3" and
				// 4.35 shows "4.4".
				BigDecimal decimal = BigDecimal.valueOf(score);
				decimal = decimal.setScale(1, BigDecimal.ROUND_HALF_UP);
				holder.tv_grade.setText(decimal+"");
			} catch (Exception e) 
			{
			   e.printStackTrace();
			}
			
			try 
			{
				String subjects = lists.get(position).getSubjectLimit();
				// Subject limits come as comma-separated codes: "1,3" gives two chips, empty
				// entries are skipped, and a code outside 0 to 4 gives a chip with empty text. A
				// null string throws and is caught below.
				String[] split = subjects.split(",");
				// Old chips are removed first, so a recycled row never keeps the previous row's
				// chips.
				holder.ll_subjictlimit.removeAllViews();
				for (int i = 0; i < split.length; i++) 
				{
					String text = split[i];
					String mText = "";
					if (!TextUtils.isEmpty(text)) 
					{
						TextView tView = new TextView(context);
						if ("0".equals(text)) 
						{
							mText = "全部科目";
						}else if ("1".equals(text)) 
						{
							mText = "科目一";
						}else if ("2".equals(text)) 
						{
							mText = "科目二";
						}else if ("3".equals(text)) 
						{
							mText = "科目三";
						}else if ("4".equals(text)) 
						{
							mText = "科目四";
						}
						tView.setText(mText);
						tView.setTextSize(12.0f);
						tView.setTextColor(context.getResources().getColor(R.color.text_green));
						tView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.text_order));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Each chip is 12sp text with a 10dp right margin between chips.
						params.setMargins(0, 0, ToastUtils.dp2px(context, 10), 0);
						holder.ll_subjictlimit.addView(tView,params);
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int subject = lists.get(position).getSubjectType();

			// Types 1 to 3 get their own labels; every other value, 0 included, falls through to
			// the fourth label.
			if (subject == 1) 
			{
				holder.tv_kecheng.setText("科目一");
			}else if (subject == 2) 
			{
				holder.tv_kecheng.setText("科目二");
			}
			else if (subject == 3) 
			{
				holder.tv_kecheng.setText("科目三");
			}
			else 
			{
				holder.tv_kecheng.setText("科目四");
			}
			String start_time = lists.get(position).getStart_time();
			String end_time = lists.get(position).getEnd_time();
			try 
			{
				// The first 10 characters are taken as the date and characters 11 to 15 of each
				// time as hour and minute; a string shorter than 16 characters throws, which is
				// caught and leaves the text unchanged.
				holder.tv_time.setText(start_time.substring(0, 10) + "  " 
									+ start_time.substring(11, 16) + " ~ " 
									+ end_time.substring(11, 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is set again on every bind. It opens MyAppointActivity with isapp=2 and
			// the first booking, the only row whose details area is visible.
			holder.ll_details.setOnClickListener(new OnClickListener() 
			{

				@Override
				public void onClick(View view) 
				{
					Intent intent = new Intent(context, MyAppointActivity.class);
					intent.putExtra("isapp", 2);
					intent.putExtra("appoint", lists.get(0));
					System.out.println(position + "    " + lists.get(position).getStudy_type() + "    " + lists.get(0).getStudy_type());
					context.startActivity(intent);
				}
			});
			// The click uses the position captured when this row was bound.
			holder.tv_cancel.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View view) 
				{
					int bookId = lists.get(position).getBook_id();
					getHttpCancel(bookId,position);
				}
			});
			return view;
		}
		/**
		 * Posts the cancel for bookid, and on success removes that booking from the shared list
		 * and redraws.
		 */
		protected void getHttpCancel(int bookid, final int position) 
		{
			System.out.println(bookid +"  " +  position);
			// The booking itself is removed on success, as earlier replies may have moved its row.
			final AppointList appoint = lists.get(position);
			RequestParams params = new RequestParams( LoginActivity.SERVER_URL + UrlConstant.CANCEL_APPOINT_URL);
			params.addBodyParameter("bookId", bookid+ "");
			// The cancel request uses a 4-second connect timeout, against 5 seconds for page
			// loads.
			params.setConnectTimeout(4000);
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException arg0) {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					ToastUtils.showToast(context, "网络错误...");
					System.out.println(" jiejie" + arg0);
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onSuccess(String arg0) {
					
					try {
						// A missing "flg" or "msg" throws JSONException, which is caught and
						// printed, and the list stays as it was.
						JSONObject object = new JSONObject(arg0);
						int flg = object.getInt("flg");
						String msg = object.getString("msg");
						if (flg == 1) 
						{
							// Static flags on the time and coach booking screens are set, so those
							// screens can reload after a cancel.
							TimeApponts.isLoad = true;
							CoachApponts.isLoads = true;
							lists.remove(appoint);
							appAdapter.notifyDataSetChanged();
						}
						// The server's message is shown whether or not the cancel succeeded.
						ToastUtils.showToast(context, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			
		}
	}
	
	/**
	 * Caches the row's views so getView looks each view up only once per inflated row.
	 */
	static class ViewHolder
	{
		private TextView tv_name;
		private TextView tv_grade;
		private LinearLayout ll_subjictlimit;
		private TextView tv_kecheng;
		private TextView tv_time;
		private TextView tv_cancel;
		private ImageView iv_photo;
		private LinearLayout ll_details;
		private TextView tv_type;
	}
}
