/*
 * Fetches a list of JSON records from the server when the screen opens and shows them in a
 * ListView. onCreate calls setView first and then initData, so lv_suggestion is already assigned
 * when the asynchronous xUtils GET callback runs. The callback appends each element of the
 * response's "list" array to msgList and only then creates McomAdapter over that same list. Each
 * row shows an item's "content" and the first ten characters of its "createTime". Network errors
 * and cancellations do nothing, so the list simply stays empty.
 */
package com.welvivik.yy.student.activity.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.student.utils.UrlConstant;
import com.welvivik.yy.student.view.CommonActionBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MSuggestionActivity extends Activity {
    private ListView lv_suggestion;
    private CommonActionBarLayout mBarLayout;
    /**
     * Handed to McomAdapter by reference, so getCount reports whatever has been appended here.
     */
    private List<JSONObject> msgList=new ArrayList<JSONObject>();;
    private McomAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_msg);
        setView();
        initData();
    }
    private void initData() {
        RequestParams params = new RequestParams(LoginActivity.SERVER_URL+UrlConstant.YIJIAN_URL_STRING);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result){
                try {
                    JSONObject obj=new JSONObject(result);
                    JSONArray jsonArr = obj.getJSONArray("list");
                    for(int i=0;i<jsonArr.length();i++){
                        msgList.add(jsonArr.getJSONObject(i));
                    }
                    // The adapter is built only after the loop finishes, so the list is complete
                    // when it is bound.
                    adapter=new McomAdapter(MSuggestionActivity.this,msgList);
                    lv_suggestion.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }
            @Override
            public void onFinished() {
            }
        });

    }
    private void setView() {
        mBarLayout = new CommonActionBarLayout(this);
        mBarLayout.main_title.setText("我的意见");
        mBarLayout.main_left_layout.setVisibility(View.VISIBLE);
        mBarLayout.main_left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        lv_suggestion=(ListView)findViewById(R.id.lv_suggestion);
    }

    static class ViewHolder {
        private TextView tv_com_content;
        private TextView tv_com_time;
    }
    private class McomAdapter extends BaseAdapter{
        private Context context;
        private List<JSONObject> lists;
        public McomAdapter(Context context, List<JSONObject> lists) {
            this.context = context;
            this.lists = lists;
        }

        @Override
        public int getCount() {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated only when the ListView has none to recycle. The two TextViews are
            // cached in the view's tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_suggestion_msg,null);
                holder.tv_com_content = (TextView) convertView.findViewById(R.id.tv_com_content);
                holder.tv_com_time = (TextView) convertView.findViewById(R.id.tv_com_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A missing key throws JSONException, which is logged. The affected TextView then
            // keeps whatever text the recycled row last showed.
            try {
                holder.tv_com_content.setText(lists.get(position).getString("content"));
                // Keeps characters 0 to 9; a value shaped like "yyyy-MM-dd HH:mm:ss" becomes
                // "yyyy-MM-dd". A value shorter than ten characters throws
                // StringIndexOutOfBoundsException, which this JSONException handler does not
                // catch.
                holder.tv_com_time.setText(lists.get(position).getString("createTime").substring(0,10));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
