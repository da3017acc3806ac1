/*
 * Shows the student's finished lessons as a paged pull-to-refresh list drawn by
 * RecordFinishAdapter. Page 1 is requested as soon as initView runs inside onCreateView; onVisible
 * only sets isFirstLoad. Pull-down clears finishLists and fetches page 1 again, pull-up asks for
 * the next page of 6 rows, and each reply is appended to the list shared with the adapter. Setting
 * the static isFinsh flag makes the next onResume reload page 1 and then clear the flag.
 */
package com.welvivik.yy.student.fragment.record;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.adapter.RecordFinishAdapter;
import com.welvivik.yy.student.entity.FinishList;
import com.welvivik.yy.student.fragment.MyLazyFragment;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordFinishFragment extends MyLazyFragment {
	
	private PullToRefreshListView lvListView;
	private List<FinishList> finishLists = new ArrayList<FinishList>();
	private RecordFinishAdapter finishAdapter;
	private ProgressDialog pDialog;
	/**
	 * Last page number requested; pull-up raises it before each request and onError steps it back.
	 */
	private int page = 0;
	private boolean isPrepared;
	private boolean isFirstLoad = false;
	/**
	 * When set, the next onResume clears the rows, reloads page 1 and then clears this flag.
	 */
	public static boolean isFinsh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.fragment_recordfinish, null);
		 isPrepared = true;
		 initView(view);
		 // Any pending reload request is dropped, since initView has just requested page 1.
		 isFinsh = false;
		return view;
	}
    
	@Override
	public void onResume()
	{
		super.onResume();
		// There is no first-load check here, because onCreateView has already built the views and
		// started page 1.
		if (isFinsh) 
		{
			finishLists.clear();
			finishAdapter.notifyDataSetChanged();
			page = 1;
			getHttpFinish(page);
			isFinsh = false;
		}
	}
	
	private void initView(View view) 
	{
		System.out.println("第一个网路请求");
		lvListView = (PullToRefreshListView) view.findViewById(R.id.lv_finish);
		lvListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = lvListView.getRefreshableView();
		page = 1;
		// The reply callback uses finishAdapter, which is assigned a few lines further down in
		// this same method.
		getHttpFinish(page);
		OnRefreshListener2<ListView> listener2 = new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) 
			{
				// Rows are cleared before the request, so the reply starts a fresh list.
				finishLists.clear();
				finishAdapter.notifyDataSetChanged();
				page = 1;
				getHttpFinish(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// After pages 1 and 2 are shown, a pull-up asks for page 3, which is rows 13 to 18
				// at 6 rows a page.
				page++;
				getHttpFinish(page);
			}
		};
		lvListView.setOnRefreshListener(listener2);
		finishAdapter = new RecordFinishAdapter(getActivity(),finishLists);
		listView.setAdapter(finishAdapter);
	}

	@Override
	protected void onVisible() 
	{
		if (isPrepared && isVisible) 
		{
		     if (!isFirstLoad) 
		     {
				isFirstLoad = true;
			}
		}
	}

	@Override
	protected void onInvisible() 
	{
		
	}
	
	private void getHttpFinish(final int pageNo) 
	{
		proDialogShow(getActivity(), "正在加载中...");
		RequestParams params = new RequestParams( LoginActivity.SERVER_URL + UrlConstant.FINISH_URL);
		params.addBodyParameter("page", pageNo + "");
		// The form body sends the page number, a page size of 6 and pageOn=true.
		params.addBodyParameter("rows", "6");
		params.addBodyParameter("pageOn", true+"");
		params.setConnectTimeout(5000);
		x.http().post(params,new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException arg0) 
			{
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) 
			{
				PDialogHide();
				// The failed page is asked for again by the next pull-up.
				page = pageNo - 1;
				finishAdapter.notifyDataSetChanged();
				lvListView.onRefreshComplete();
				ToastUtils.showToast(getActivity(), "网络连接错误...");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String arg0) 
			{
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
						while (iterator.hasNext()) {
							JsonElement object = iterator.next();
							FinishList list = new Gson().fromJson(object, FinishList.class);
						
							finishLists.add(list);
						}
						// The check runs after appending, so the toast shows only while the whole
						// list is still empty.
						if (finishLists.size() < 1) 
						{
							ToastUtils.showToast(getActivity(), "暂无已完成课时");
						}
						
					}else 
					{
						ToastUtils.showToast(getActivity(), msg);
					}
			
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally 
				{
					// The finally block redraws the list on every outcome and stops the pull
					// indicator 800 ms later.
					finishAdapter.notifyDataSetChanged();
					lvListView.postDelayed(new Runnable() {
						public void run() {
							lvListView.onRefreshComplete();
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
			 if (pDialog != null && pDialog.isShowing()) 
			 {
				pDialog.dismiss();
			 }
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
