/*
 * Lists the user's complaints with their handling and rating state, loaded in one parameterless
 * POST. setData clears the shared complainLists, fetches, refills it from the reply's "list", and
 * attaches McomAdapter on the first non-empty load. Each row shows the complaint text and date,
 * the handling text and date once complainState is non-zero, and either a rating picker or an icon
 * for the saved satisfaction. Tapping a row's rating area posts the chosen value with the
 * complaint id. When the server accepts it, the adapter calls setData again to reload the whole
 * list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.entity.ComplainList;
import com.welvivik.yy.student.utils.ToastUtils;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MComplainActivity extends Activity {
	private CommonActionBarLayout mBarLayout;
	private ListView lv_complain;
	/**
	 * The adapter holds this same list, so clearing and refilling it here is what the rows show.
	 */
	private List<ComplainList> complainLists = new ArrayList<ComplainList>();
	private McomAdapter adapter;
	private ProgressDialog pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mcomplain);
		setView();
		setData();
	}

	private void setView() {
		mBarLayout = new CommonActionBarLayout(this );
		mBarLayout.main_title.setText("投诉反馈");
		mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
		mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		lv_complain = (ListView) findViewById(R.id.lv_mcomplain);
	}
	
	private void setData() {
		// Clearing first makes a reload after a rating replace the entries instead of duplicating
		// them; the notify runs only once an adapter exists.
		complainLists.clear();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		proDialogShow(this, "正在加载数据中...");
		String url=LoginActivity.SERVER_URL+UrlConstant.TOUSU_URL_STRING;
		RequestParams params=new RequestParams(url);
		// The request carries no body parameters, so the server decides which complaints come
		// back.
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				prrgHide();
				JsonParser parser = new JsonParser();
				JsonElement element = parser.parse(result);
				JsonObject json = element.getAsJsonObject();
				int flg = json.getAsJsonPrimitive("flg").getAsInt();
				String msg = json.getAsJsonPrimitive("msg").getAsString();
				// flg 1 means the list is present; any other value shows the server's msg.
				if (flg == 1) {
					JsonArray array = json.getAsJsonArray("list");
					for (JsonElement obj : array) {
						ComplainList list = new Gson().fromJson(obj,
								ComplainList.class);
						complainLists.add(list);
					}
					// The adapter is created on the first non-empty result and reused afterwards,
					// so setAdapter reattaches the same instance.
					if(complainLists.size()>0){
						if(adapter==null)
							adapter=new McomAdapter(MComplainActivity.this, complainLists);
						adapter.notifyDataSetChanged();
						lv_complain.setAdapter(adapter);
					}else{
						ToastUtils.showToast(MComplainActivity.this, "暂无投诉信息");
					}
				}else {
					ToastUtils.showToast(MComplainActivity.this, msg);

				}
			}

			@Override
			public void onFinished() {
				
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				prrgHide();
				try {
					// adapter is still null if no load has succeeded, and the catch absorbs that
					// case.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtils.showToast(MComplainActivity.this, "网络错误，请稍后重试！");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
		});
	}

	private void proDialogShow(Context context, String str) {
		pDialog = new ProgressDialog(context);
		pDialog.setMessage(str);
		pDialog.show();
	}

	private void prrgHide() {
		try {
			if (pDialog != null && pDialog.isShowing())
				pDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		private TextView tv_com_content;
		private TextView tv_com_time;
		private TextView tv_hand_content;
		private TextView tv_hand_time;
		private ImageView iv_dispotion;
		private RadioGroup tab_complain;
		private LinearLayout ll_pingjia;
		private LinearLayout ll_no_dispotion;
	}

	private class McomAdapter extends BaseAdapter {
		private Context context;
		private List<ComplainList> lists;
		/**
		 * One field for all rows: the last rating picked in any row is what a tap on any row's
		 * rating area submits.
		 */
		private int type;

		public McomAdapter(Context context, List<ComplainList> complainLists) {
			super();
			this.context = context;
			this.lists = complainLists;
			// 0 means nothing picked; the click handler refuses to submit while it is 0.
			type=0;
		}

		@Override
		public int getCount() {
			return lists != null ? lists.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int postion, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.item_mcomadpter,
						null);
				holder.tv_com_content = (TextView) convertView
						.findViewById(R.id.tv_com_content);
				holder.tv_com_time = (TextView) convertView
						.findViewById(R.id.tv_com_time);
				holder.tv_hand_content = (TextView) convertView
						.findViewById(R.id.tv_hand_content);
				holder.tv_hand_time = (TextView) convertView
						.findViewById(R.id.tv_hand_time);
				holder.iv_dispotion = (ImageView) convertView
						.findViewById(R.id.iv_dispotion);
				holder.tab_complain = (RadioGroup) convertView
						.findViewById(R.id.tab_complain);
				holder.ll_pingjia = (LinearLayout) convertView
						.findViewById(R.id.ll_com_pingjia);
				holder.ll_no_dispotion=(LinearLayout) convertView.findViewById(R.id.ll_no_dispotion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_com_content.setText(lists.get(postion)
					.getComplainContent());
			try {
				// Keeps the first ten characters of the time string; a null or shorter string
				// throws, the catch swallows it, and a recycled row keeps its previous text.
				holder.tv_com_time.setText(lists.get(postion).getComplainTime().substring(0, 10));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Final so the click listener below can capture the state of this row.
			final int complainState=lists.get(postion).getComplainState();
			if(complainState==0){
				holder.tv_hand_content.setText("管理员暂未受理，请耐心等待。");
				holder.tv_hand_time.setVisibility(View.INVISIBLE);				
			}else{
				holder.tv_hand_content.setText(lists.get(postion).getDisposition());
				holder.tv_hand_time.setVisibility(View.VISIBLE);
				try {
					holder.tv_hand_time.setText(lists.get(postion).getHandleTime().substring(0, 10));
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
			int satisfaction=lists.get(postion).getSatisfaction();
			// 0 means not yet rated and shows the picker. 5 shows ic_pre_one, 3 shows ic_pre_two,
			// and any other non-zero value (1 included) shows ic_pre_three.
			if(satisfaction==0){
				holder.ll_no_dispotion.setVisibility(View.VISIBLE);
				holder.iv_dispotion.setVisibility(View.GONE);
			}else{
				holder.ll_no_dispotion.setVisibility(View.GONE);
				holder.iv_dispotion.setVisibility(View.VISIBLE);
				if(satisfaction==5){
					holder.iv_dispotion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pre_one));
				}else if(satisfaction==3){
					holder.iv_dispotion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pre_two));
				}else{
					holder.iv_dispotion.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pre_three));
				}
			}
			
			
			// Reassigned on every bind; a choice only updates the shared type field. A recycled row
			// starts with no rating picked.
			holder.tab_complain.clearCheck();
			holder.tab_complain
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int arg1) {
							group.getCheckedRadioButtonId();
							// Maps the three buttons to 5, 3 and 1, the values the saved-rating
							// icons above expect. After clearCheck the checked id is -1, which
							// matches no case and leaves type unchanged.
							switch (group.getCheckedRadioButtonId()) {
							case R.id.tab_com_one:
								type = 5;
								break;
							case R.id.tab_com_two:
								type = 3;
								break;

							case R.id.tab_com_three:
								type = 1;
								break;
							}
						}
					});
			holder.ll_pingjia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unhandled complaints are rejected before the picked value is checked, so an
					// unhandled row never submits.
					if(complainState==0){
						ToastUtils.showToast(context, "投诉内容尚未受理，暂不能评价！");
					}else{
						if (type == 0) {
							ToastUtils.showToast(context, "请勾选您对此次处理的满意度，谢谢！");
						} else {
							// postion is captured per bind, so the id sent belongs to the row
							// whose rating area was tapped.
							int complainid = lists.get(postion).getComplainId();
							getHttpSatisFaction(context, complainid, type);
						}						
					}
				}
			});
			return convertView;
		}

		/**
		 * Posts the complaint id and rating. On flg 1 it calls the activity's setData, which
		 * clears the list and fetches everything again. The server's msg is toasted in both cases.
		 */
		protected void getHttpSatisFaction(final Context context,
				int complainid, int satisfaction) {
			String url = LoginActivity.SERVER_URL + UrlConstant.SATISFACTION_URL;
			RequestParams params = new RequestParams(url);
			params.addBodyParameter("complainId", complainid + "");
			params.addBodyParameter("satisfaction", satisfaction + "");
			// 4-second connect timeout; a failure only shows a toast, and the list is left
			// unchanged.
			params.setConnectTimeout(4 * 1000);
			x.http().post(params, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int flg = object.getInt("flg");
						String msg = object.getString("msg");
						if (flg == 1) {
							setData();
						}
						ToastUtils.showToast(context, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFinished() {
				}

				@Override
				public void onError(Throwable arg0, boolean arg1) {
					ToastUtils.showToast(context, "网络错误，请稍后重试");
				}

				@Override
				public void onCancelled(Callback.CancelledException arg0) {
				}
			});
		}
	}

}
