/*
 * Shows a paged, pull-to-refresh list of notices of one kind, chosen by the "type" intent extra,
 * fetching 8 rows per page by xUtils POST. setData sets the title and wires pull-down (clear and
 * reload page 1) and pull-up (next page). It binds MyMessageAdapter to the shared schoolLists
 * list, which the response callback appends to. After each non-empty reply, the ids of every item
 * held so far go to a second endpoint through getReadNoticeList. The static typePage counter rises
 * on pull-up, falls on pull-down while above 1, and is zeroed when either request fails.
 */
package com.welvivik.yy.student.activity.message;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.SchoolList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MComActivity extends Activity {
	/**
	 * Static, so it is shared by every instance; onCreate sets it to 1, and the only reader here
	 * is the println in getReadNoticeList.
	 */
	public static int typePage = 0;
	private PullToRefreshListView lv_message;
	private MyMessageAdapter adapter;
	private CommonActionBarLayout mBarLayout;
	private List<SchoolList> schoolLists = new ArrayList<SchoolList>();
	/**
	 * Number of the page last requested; failure paths in the response callback set it back by
	 * one, so a later pull-up asks for the same page again.
	 */
	private int page;
	private ProgressDialog pDialog;
	/**
	 * 0 selects the first title and the driving icon, any other value the second title and the
	 * system icon; it is also sent as noticeType.
	 */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messcom);
		typePage = 1;
		setView();
		setData();
	}

	private void setView() {
		mBarLayout = new CommonActionBarLayout(this);
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_message = (PullToRefreshListView) findViewById(R.id.lv_message);
	}

	private void setData() {
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			mBarLayout.main_title.setText("驾校消息");
		} else {
			mBarLayout.main_title.setText("系统消息");
		}
		lv_message.setMode(PullToRefreshBase.Mode.BOTH);
		ListView lView = lv_message.getRefreshableView();
		page = 1;
		// The request is asynchronous and its callback uses adapter, which is assigned below
		// before setData returns.
		getHttpMessage(page, type);
		PullToRefreshBase.OnRefreshListener2<ListView> mListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clearing first makes page 1 replace the list instead of appending to it;
				// notifying at once keeps the ListView from reading a count the list no longer
				// has.
				schoolLists.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				if (MComActivity.typePage > 1)
					MComActivity.typePage--;
				getHttpMessage(page, type);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Raised before the request is sent; a refused, unreadable or failed reply lowers
				// it again.
				page = page + 1;
				MComActivity.typePage++;
				getHttpMessage(page, type);

			}
		};
		lv_message.setOnRefreshListener(mListener2);
		adapter = new MyMessageAdapter(this, schoolLists, type);
		lView.setAdapter(adapter);
	}

	private void getHttpMessage(int page, int noticeType) {
		pDialogShow(this, "正在请求网络...");
		String url = LoginActivity.SERVER_URL + UrlConstant.MESSGE_URL_STRING;
		RequestParams params = new RequestParams(url);
		// Each request asks for one page of 8 rows with paging on, filtered by notice type.
		params.addBodyParameter("page", "" + page);
		params.addBodyParameter("rows", "8");
		params.addBodyParameter("pageOn", "true");
		params.addBodyParameter("noticeType", "" + noticeType);
		params.setConnectTimeout(4 * 1000);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				pDialogHide();
				try {
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(result);
					JsonObject json = element.getAsJsonObject();
					// A reply without flg or msg throws here, which lands in the catch below and
					// rolls page back.
					int flg = json.getAsJsonPrimitive("flg").getAsInt();
					String msg = json.getAsJsonPrimitive("msg").getAsString();
					if (flg == 1) {
						JsonArray array = json.getAsJsonArray("list");
						for (JsonElement obj : array) {
							SchoolList list = new Gson().fromJson(obj,
									SchoolList.class);
							schoolLists.add(list);
						}
						// The id string covers the whole accumulated list, not just the new page,
						// and ends with a comma: ids 3 and 7 give "3,7,". After a pull-up to page
						// 2, page 1's ids are sent again.
						String Buffer = "";
						if (schoolLists.size() > 0) {
							for (int i = 0; i < schoolLists.size(); i++) {
								Buffer += schoolLists.get(i).getId() + ",";
							}
							getReadNoticeList(Buffer);
						} else {
							ToastUtils.showToast(MComActivity.this, "暂无消息记录");
						}
					} else {
						// page here is the method parameter, so the field becomes one less than
						// the page asked for: a refused request for page 3 leaves the field at 2.
						MComActivity.this.page = page - 1;
						ToastUtils.showToast(MComActivity.this, msg);
					}
				} catch (Exception e) {
					MComActivity.this.page = page - 1;
					System.out.println(e);
					e.printStackTrace();
				} finally {

					// Runs on every outcome of onSuccess; the pull indicator is closed 800 ms
					// later rather than at once.
					adapter.notifyDataSetChanged();
					lv_message.postDelayed(new Runnable() {

						@Override
						public void run() {
							lv_message.onRefreshComplete();
						}
					}, 800);
				}

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				pDialogHide();
				// On a network error the indicator closes immediately and the shared counter drops
				// to 0. Like a refused or unreadable reply, it leaves page at the last page loaded,
				// so the next pull-up asks for the failed page again.
				MComActivity.this.page = page - 1;
				typePage = 0;
				adapter.notifyDataSetChanged();
				lv_message.onRefreshComplete();
				ToastUtils.showToast(MComActivity.this, "网络错误，请稍后重试");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});

	}

	// Marks the given comma-separated notice ids as read
	protected void getReadNoticeList(String idString) {
		String url = LoginActivity.SERVER_URL + UrlConstant.READ_MESSAGE_URL;
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("ids", idString);
		params.setConnectTimeout(5 * 1000);
		System.out.println(idString);
		// The reply is not shown to the user; it only decides whether typePage is kept or zeroed.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
                 try {
					JSONObject object=new JSONObject(result);
					int flg=object.getInt("flg");
					
					if(flg==1){
						 System.out.println(typePage);
					}else{
						typePage=0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				typePage=0;
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
		});
	}
   

	private class MyMessageAdapter extends BaseAdapter {
		private Context context;
		private List<SchoolList> lists;
		private int notype;

		public MyMessageAdapter(Context context, List<SchoolList> schoolLists,
				int type) {
			this.context = context;
			this.lists = schoolLists;
			this.notype = type;
		}

		@Override
		public int getCount() {
			// The adapter reads schoolLists by reference, so appends and clears made by the
			// activity show up after notifyDataSetChanged.
			return lists != null ? lists.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// Rows are recycled: a new view is inflated and its child views cached in a Holder
			// only when no old view is passed in.
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(context,
						R.layout.item_message_com, null);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.comit_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.comit_content);
				holder.iv_pic = (ImageView) convertView
						.findViewById(R.id.comit_pic);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Concatenating with an empty string turns any value, null included, into text.
			holder.tv_time.setText(lists.get(position).getSend_time() + "");
			holder.tv_content.setText(lists.get(position).getNotice_content()
					+ "");
			// The icon depends only on the notice type fixed at construction, so every row shows
			// the same one.
			if (notype == 0) {
				holder.iv_pic.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_driving));
			} else {
				holder.iv_pic.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.ic_system));
			}

			return convertView;
		}

	}

	static class Holder {
		private TextView tv_time;
		private TextView tv_content;
		private ImageView iv_pic;

	}
	/**
	 * Each call builds a new dialog that the user cannot cancel; only pDialogHide closes it.
	 */
	private void pDialogShow(Context context, String title) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(title);
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Closes the dialog only when one exists and is showing; any exception from dismiss is printed
	 * and swallowed.
	 */
	private void pDialogHide() {
		try {
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
