/*
 * Shows a booking picker whose three levels come one after another from the same endpoint, told
 * apart by operType: bookable days fill a horizontal grid, a chosen day's time slots fill one
 * list, and the schedules for a day and slot fill another. setData fetches the days. Their answer
 * requests the slots for the first day, and that answer in turn requests the schedules for the
 * first slot. Taps on a day or a slot repeat only the lower steps. startDate and startTime hold
 * the current choice shared by the requests, while type_date and type_time keep the selected
 * indexes so that tapping the current one again sends nothing. Tapping a schedule opens the order
 * screen with that schedule's fields.
 */
package com.welvivik.yy.student.fragment.appoint;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.activity.AppontOrderActivity;
import com.welvivik.yy.student.adapter.TimeAdapter;
import com.welvivik.yy.student.adapter.TimeDateAdapter;
import com.welvivik.yy.student.adapter.TimeTypeAdapter;
import com.welvivik.yy.student.entity.BookingScheduleList;
import com.welvivik.yy.student.entity.DayList;
import com.welvivik.yy.student.fragment.MyLazyFragment;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TimeApponts extends MyLazyFragment
{

	private TextView tv_load;
	private ImageView iv_update;
	private RelativeLayout ll_time_load;
	private LinearLayout ll_time;
	/**
	 * Index of the selected day in dayLists, compared on each grid tap so that only a different
	 * day sends a new slot request.
	 */
	private int type_date;
	/**
	 * Index of the selected slot in timeList, compared on each slot tap so that only a different
	 * slot sends a new schedule request.
	 */
	private int type_time;
	/**
	 * Set once the view is built and checked by onVisible.
	 */
	private boolean isPrepared;
	private GridView gridView;
	/**
	 * When true at onResume, the page reloads and the flag is cleared; being static, it is shared
	 * by every instance of this fragment.
	 */
	public static boolean isLoad = false;
	/**
	 * Format of each day's date as the server sends it; the value is parsed with this and
	 * re-formatted with sdf before being sent back as startDate.
	 */
	private SimpleDateFormat date = new SimpleDateFormat("dd/MM/yy",
			Locale.getDefault());

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.getDefault());
	// 预约时间list
	private List<DayList> dayLists = new ArrayList<DayList>();
	private TimeDateAdapter timeDateAdapter;
	private SwipeRefreshLayout refresh;
	private TimeAdapter timeAdapter;
	// 预约时间段list
	private List<String> timeList = new ArrayList<String>();
	/**
	 * The chosen day in yyyy-MM-dd form, sent with both slot and schedule requests; it is set
	 * before each getHttpTwo call.
	 */
	private String startDate = "";
	/**
	 * The chosen slot string exactly as received in timeList, sent with the schedule request.
	 */
	private String startTime = "";
	private ListView lv_time;
	// 教练课程list
	private List<BookingScheduleList> scheduleList = new ArrayList<BookingScheduleList>();
	private ListView lv_timetype;
	private TimeTypeAdapter timeTypeAdapter;
	/**
	 * Only the dialog from the most recent schedule request is held here.
	 */
	private ProgressDialog pDialog;

	// 每个gridView宽度
	private int itemWidth;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// With a null parent the root's layout_ attributes from the layout file are not applied.
		View view = inflater.inflate(R.layout.fragment_time, null);
		isPrepared = true;
		initView(view);
		// Loading starts as soon as the view is created, whether or not the fragment is visible;
		// onVisible starts no load.
		setData();
		refreshData();
		return view;
	}

	private void refreshData()
	{
		// The pull gesture reloads after 600 ms and stops the spinner right away, without waiting
		// for the server's answer.
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refresh.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						setData();
						refresh.setRefreshing(false);
					}
				}, 600);
			}
		});
	}

	/**
	 * isLoad 为 true 时刷新该页面。
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (isLoad)
		{
			dayLists.clear();
			timeList.clear();
			scheduleList.clear();
			setData();
			isLoad = false;
		}

	}
/**
 * 得到第一层日期的数据
 */
	private void setData()
	{
		// Every reload restarts the three-level cascade: dates (operType 0), then slots for a date
		// (1), then schedules for a date and slot (2). The lists are emptied and their views told (an
		// adapter exists only after its first answer), and both selected indexes go back to 0,
		// matching the first day and slot that are loaded automatically.
		dayLists.clear();
		timeList.clear();
		scheduleList.clear();
		if (timeDateAdapter != null)
			timeDateAdapter.notifyDataSetChanged();
		if (timeAdapter != null)
			timeAdapter.notifyDataSetChanged();
		if (timeTypeAdapter != null)
			timeTypeAdapter.notifyDataSetChanged();
		type_date = 0;
		type_time = 0;
		// This text is visible only while ll_time_load is shown; a successful answer with days
		// hides that area.
		tv_load.setText("正在加载中…");
		iv_update.setVisibility(View.INVISIBLE);
		RequestParams params = new RequestParams(
				LoginActivity.SERVER_URL + UrlConstant.DATE_URL);
		params.addBodyParameter("operType", "0");
		params.addBodyParameter("startDate", "");
		params.addBodyParameter("endDate", "");
		params.addBodyParameter("startTime", "");
		// A connection that takes longer than 6000 ms ends in onError.
		params.setConnectTimeout(6000);
		x.http().post(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onCancelled(Callback.CancelledException arg0)
			{
			}

			@Override
			public void onError(Throwable arg0, boolean arg1)
			{
				System.out.println("dd" + arg0);
				// On failure the picker is hidden and the retry icon is shown; tapping the icon
				// calls setData again.
				ll_time.setVisibility(View.GONE);
				ll_time_load.setVisibility(View.VISIBLE);
				tv_load.setText("网络加载失败！");
				iv_update.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String arg0)
			{
				Log.i("tb", arg0);
				JsonParser parser = new JsonParser();
				JsonElement el = parser.parse(arg0);
				JsonObject oj = el.getAsJsonObject();
				int flg = oj.getAsJsonPrimitive("flg").getAsInt();
				String msg = oj.getAsJsonPrimitive("msg").getAsString();
				// flg 1 means success; any other value shows msg both in the load area and as a
				// toast.
				if (flg == 1)
				{
					JsonArray ja = oj.getAsJsonArray("dayList");
					// Emptied again on the answer, so a second reload sent before it came adds
					// no days twice.
					dayLists.clear();
					for (JsonElement jsonElement : ja)
					{
						DayList dList = new Gson().fromJson(jsonElement,
								DayList.class);
						dayLists.add(dList);
					}
					if (dayLists.size() > 0)
					{
						ll_time.setVisibility(View.VISIBLE);
						ll_time_load.setVisibility(View.GONE);
						// 获取当前屏幕的宽度
						int mScreeWidth = ToastUtils
								.getWindowsWidth2(getActivity())
								- ToastUtils.dp2px(getActivity(), 70);
						// At most five days fit the available width, and more days scroll. With
						// 1000 px available, 8 days give 200 px each and a 1600 px grid, while 4
						// days give 250 px each and a 1000 px grid.
						if (dayLists.size() > 5)
						{
							itemWidth = mScreeWidth / 5;
						} else
						{
							itemWidth = mScreeWidth / dayLists.size();
						}
						// gridView的总宽度
						int gridviewWidth = itemWidth * dayLists.size();

						// The grid is given its full computed width, so the parent, rather than
						// the grid, does the scrolling when there are more than five days.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								gridviewWidth,
								android.view.ViewGroup.LayoutParams.MATCH_PARENT);
						gridView.setLayoutParams(params); // 重点
						// 设置每列的子item的宽度
						gridView.setColumnWidth(itemWidth);
						// 设置拉伸模式
						gridView.setStretchMode(GridView.NO_STRETCH);
						// 设置一共有多少列。方法：子item的布局大小的总宽度/每个子item宽度
						gridView.setNumColumns(dayLists.size()); // 重点

						timeDateAdapter = new TimeDateAdapter(getActivity(),
								dayLists);
						gridView.setAdapter(timeDateAdapter);
						try
						{
							// The first day is converted from dd/MM/yy to yyyy-MM-dd for the
							// server. If it cannot be parsed, no slot request is made and the
							// lower lists stay empty.
							Date d = date.parse(dayLists.get(0).getDate());
							startDate = sdf.format(d);
							getHttpTwo(startDate);
						} catch (ParseException e)
						{
							e.printStackTrace();
						}

					} else
					{
						ll_time.setVisibility(View.GONE);
						ll_time_load.setVisibility(View.VISIBLE);
						tv_load.setText("抱歉，暂无可预约时间！");

					}
				} else
				{
					ll_time.setVisibility(View.GONE);
					ll_time_load.setVisibility(View.VISIBLE);
					tv_load.setText(msg);
					ToastUtils.showToast(getActivity(), msg);
				}

			}
		});
	}

	/**
	 * 获取得到第二层时间段的数据
	 */
	protected void getHttpTwo(String date)
	{
		RequestParams params = new RequestParams(
				LoginActivity.SERVER_URL + UrlConstant.DATE_URL);
		params.addBodyParameter("operType", "1");
		params.addBodyParameter("startDate", date);
		params.addBodyParameter("endDate", "");
		params.addBodyParameter("startTime", "");
		params.setConnectTimeout(6000);
		x.http().post(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onCancelled(Callback.CancelledException arg0)
			{
			}

			@Override
			public void onError(Throwable arg0, boolean arg1)
			{
				// Each adapter is notified inside its own try, so an adapter that does not exist
				// yet does not stop the other list from being cleared.
				System.out.println("dddd" + arg0);
				
				try
				{
					timeList.clear();
					timeAdapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				try
				{
					scheduleList.clear();
					timeTypeAdapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String arg0)
			{
				try
				{
					// A missing flg or msg throws before anything is cleared, and the outer catch
					// leaves the lists as they were.
					JSONObject jsoo = new JSONObject(arg0);
					int flg = jsoo.getInt("flg");
					String msg = jsoo.getString("msg");
					// Both lists are emptied when the answer arrives, not when the request is sent,
					// so the answer for a date tapped just before adds no slots to these, and the
					// previous date's schedules go even when this date has no slots.
					timeList.clear();
					scheduleList.clear();
					if (timeTypeAdapter != null)
						timeTypeAdapter.notifyDataSetChanged();
					if (flg == 1)
					{
						JSONArray arr = jsoo.getJSONArray("timeList");
						for (int i = 0; i < arr.length(); i++)
						{
							String d = arr.getString(i);
							timeList.add(d);
						}
						// A new adapter is built for every answer and replaces the one that the
						// tap listener and the error path use.
						timeAdapter = new TimeAdapter(getActivity(), timeList);
						lv_time.setAdapter(timeAdapter);

						// The first slot is selected automatically, which matches type_time being
						// 0. With no slots, no schedule request is made and the schedule list stays
						// empty.
						if (timeList.size() > 0)
						{
							startTime = timeList.get(0);
							getHttpThree(startDate, startTime);
						}

					} else
					{
						// Both lists were cleared above, so notifying shows empty slot and schedule
						// lists. Either adapter may still be null.
						try
						{
							timeAdapter.notifyDataSetChanged();
							timeTypeAdapter.notifyDataSetChanged();
						} catch (Exception e)
						{
							e.printStackTrace();
						}

						
						ToastUtils.showToast(getActivity(), msg);
					}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取得到第三层的数据
	 */
	protected void getHttpThree(String startDate, String startTime)
	{
		// One dialog is shown for each schedule request. It is hidden at the start of onSuccess or
		// in the finally block of onError.
		proDialogShow(getActivity(), "正在加载...");
		RequestParams params = new RequestParams(LoginActivity.SERVER_URL
				+ UrlConstant.DATE_URL);
		params.addBodyParameter("operType", "2");
		params.addBodyParameter("startDate", startDate);
		params.addBodyParameter("endDate", "");
		params.addBodyParameter("startTime", startTime);
		params.setConnectTimeout(6000);
		x.http().post(params, new Callback.CommonCallback<String>()
		{
			@Override
			public void onCancelled(Callback.CancelledException arg0)
			{
			}

			@Override
			public void onError(Throwable arg0, boolean arg1)
			{
				try
				{
					scheduleList.clear();
					timeTypeAdapter.notifyDataSetChanged();
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					PDialogHide();
					// The toast is shown in finally, so it appears even when the schedule adapter
					// was never created.
					ToastUtils.showToast(getActivity(), "网络异常！");
				}
			}

			@Override
			public void onFinished()
			{
			}

			@Override
			public void onSuccess(String arg0)
			{
				// Hidden before parsing, so a malformed answer does not leave the dialog on
				// screen.
				PDialogHide();
				System.out.println(arg0 + "arg");
				try
				{
					if (arg0 != null)
					{
						JsonParser parser = new JsonParser();
						JsonElement el = parser.parse(arg0);
						JsonObject oj = el.getAsJsonObject();
						JsonArray ja = oj.getAsJsonArray("bookingScheduleList");
						// Emptied on the answer, so two schedule requests in flight do not both
						// add to the list.
						scheduleList.clear();
						for (JsonElement jsonElement : ja)
						{
							BookingScheduleList boList = new Gson().fromJson(
									jsonElement, BookingScheduleList.class);
							scheduleList.add(boList);
						}
						timeTypeAdapter = new TimeTypeAdapter(getActivity(),
								scheduleList);
						lv_timetype.setAdapter(timeTypeAdapter);
					}

				} catch (JsonSyntaxException e)
				{
					System.out.println("jiejei" + e);
					e.printStackTrace();
				}
			}
		});
	}

	private void initView(View view)
	{
		// Cleared here because building the view already loads fresh data, so the next onResume
		// need not reload again.
		isLoad = false;
		refresh = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		lv_time = (ListView) view.findViewById(R.id.lv_time);
		lv_timetype = (ListView) view.findViewById(R.id.lv_timetype);
		gridView = (GridView) view.findViewById(R.id.grid);
		ll_time = (LinearLayout) view.findViewById(R.id.ll_app_time);
		ll_time_load = (RelativeLayout) view.findViewById(R.id.ll_app_loading);
		tv_load = (TextView) view.findViewById(R.id.tv_app_load);
		iv_update = (ImageView) view.findViewById(R.id.iv_update);
		iv_update.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setData();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long wl)
			{
				try
				{
					// The highlight moves even when the same day is tapped again. Only a different
					// day triggers a new slot request.
					timeDateAdapter.setSelectItem(position);
					timeDateAdapter.notifyDataSetInvalidated();
					if (type_date != position)
					{
						type_date = position;
						// Reset because the new day's first slot is requested automatically once
						// its slots arrive.
						type_time = 0;
						Date d = date.parse(dayLists.get(position).getDate());
						startDate = sdf.format(d);
						getHttpTwo(startDate);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		lv_time.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long wl)
			{
				try
				{
					// Unlike the day grid, the slot highlight moves only when a different slot is
					// tapped.
					if (type_time != position)
					{
						type_time = position;
						timeAdapter.setItem(position);
						timeAdapter.notifyDataSetInvalidated();

						// startDate stays as set by the last day choice, so the schedules are
						// those of that day and this slot.
						startTime = timeList.get(position);
						getHttpThree(startDate, startTime);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		lv_timetype.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long wl)
			{
				try
				{
					Intent intent = new Intent(getActivity(),
							AppontOrderActivity.class);
					// Stays empty when the average cannot be computed, and is sent that way as
					// grade.
					String gString = "";
					try
					{
						// The average score is rounded half up to one place. For example, a score
						// of 14 over 3 ratings gives 4.666…, which becomes 4.7. With zero ratings,
						// the double division gives NaN or infinity, BigDecimal rejects it, and
						// the catch keeps gString empty.
						double dk = scheduleList.get(position).getGradeScore()
								/ (scheduleList.get(position).getGradeNum() * 1.0);
						BigDecimal b = new BigDecimal(dk).setScale(1,
								BigDecimal.ROUND_HALF_UP);
						gString = b + "";
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					// Every extra is read from the tapped schedule. If the position is outside the
					// list, the call throws and the outer catch drops the tap.
					intent.putExtra("scheduleId",
							scheduleList.get(position).getId());
					intent.putExtra("bookSum", scheduleList.get(position)
							.getBookedSum());
					intent.putExtra("coachname", scheduleList.get(position)
							.getCoachName());
					intent.putExtra("grade", gString);
					intent.putExtra("price", scheduleList.get(position)
							.getStrategyPrice());
					intent.putExtra("photo",
							scheduleList.get(position).getPhoto());
					intent.putExtra("remark",
							scheduleList.get(position).getRemark());
					intent.putExtra("start", scheduleList.get(position)
							.getStartTime());
					intent.putExtra("end",
							scheduleList.get(position).getEndTime());
					intent.putExtra("sulimit", scheduleList.get(position)
							.getSubjectLimit());
					startActivity(intent);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Set only in onVisible, and nothing shown here reads it elsewhere.
	 */
	private boolean isFirstLoad = false;

	@Override
	protected void onVisible()
	{
		// Only records the first time the fragment becomes visible after its view is prepared. The
		// data was already requested in onCreateView.
		if (!isPrepared || !isVisible || isFirstLoad)
		{
			return;
		}
		isFirstLoad = true;
	}

	@Override
	protected void onInvisible()
	{
	}
	
	private void proDialogShow(Context cont, String text)
	{
		// A dialog still showing for an earlier request is closed first, as only the newest one
		// is kept to be hidden.
		PDialogHide();
		// The dialog is built on the context passed in, which is the hosting activity.
		pDialog = new ProgressDialog(cont);
		pDialog.setMessage(text);
		pDialog.show();
	}

	private void PDialogHide()
	{
		try
		{
			// Dismissing is skipped when no dialog exists or it is already closed, and any error
			// from dismiss is caught and printed.
			if ((pDialog != null) && pDialog.isShowing())
				pDialog.dismiss();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
