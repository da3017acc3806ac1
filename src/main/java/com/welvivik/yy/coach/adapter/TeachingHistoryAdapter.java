/*
 * Binds each past lesson, given as a JSONObject, to a card showing its time range, a subject
 * badge, a row of student avatars with absence markers and a row of labelled names. Student data
 * comes as three comma-separated strings, all_studentName, all_qx and all_type, read by the same
 * index, plus an all_photo object keyed by student name. The height passed in sets the size of
 * every avatar and marker and the width of every name, so that each name lines up under its
 * avatar. Item clicks go to an optional OnItemClickLitener, which must be set before binding.
 */
package com.welvivik.yy.coach.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教练，排课历史 适配器
 */
public class TeachingHistoryAdapter extends RecyclerView.Adapter<TeachingHistoryAdapter.MyViewHolder> {
    private Context context;
    private List<JSONObject> list;
    /**
     * Base size in pixels for the views built at bind time; e.g. 150 gives 100 px avatars with 60
     * px left margins and 50 px markers.
     */
    private int height;
    private OnItemClickLitener mOnItemClickLitener;

    public TeachingHistoryAdapter(Context context, List<JSONObject> datalist, int height) {
        this.context = context;
        this.list = datalist;
        this.height = height;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tv_time;
        TextView tv_lession;
        LinearLayout ll_student_img;
        LinearLayout ll_student_name;

        public MyViewHolder(View view) {
            super(view);

            tv_time = (TextView) view.findViewById(R.id.tv_his_time);//时间
            tv_lession = (TextView) view.findViewById(R.id.tv_lession);  //课程类型
            ll_student_img = (LinearLayout) view.findViewById(R.id.ll_student_img);
            ll_student_name = (LinearLayout) view.findViewById(R.id.ll_student_name);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Avatars and names are appended on every bind, so the holder is kept out of the recycled
        // pool and is never reused with another lesson's views.
        holder.setIsRecyclable(false);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Stays null if reading the lesson throws, which leaves the badge at its layout default.
        String subjectName = null;

        try {
            //科目
            subjectName =list.get(position).optString("subjectName");

            //时间
            String startTime = sdf.format((sdf.parse(list.get(position).optString("startTime"))));
            // Parsing then formatting normalises both times; the end keeps only its HH:mm part,
            // and a value that fails to parse leaves the time text as laid out.
            String[] endtimeArr = sdf.format(sdf.parse(list.get(position).optString("endTime"))).split(" ");
            holder.tv_time.setText(startTime + "-" + endtimeArr[1]);


        } catch (Exception e) {
            e.printStackTrace();

        }

        // Codes 1 to 4 and the literal all-subjects text each get a label and the yellow badge;
        // any other value keeps the layout default.
        if ("1".equals(subjectName)) {
            holder.tv_lession.setText("科目一");
            holder.tv_lession.setBackgroundResource(R.drawable.icon_tv_bgyellow);
        } else if ("2".equals(subjectName)) {
            holder.tv_lession.setText("科目二");
            holder.tv_lession.setBackgroundResource(R.drawable.icon_tv_bgyellow);
        } else if ("3".equals(subjectName)) {
            holder.tv_lession.setText("科目三");
            holder.tv_lession.setBackgroundResource(R.drawable.icon_tv_bgyellow);
        } else if ("4".equals(subjectName)) {
            holder.tv_lession.setText("科目四");
            holder.tv_lession.setBackgroundResource(R.drawable.icon_tv_bgyellow);
        } else if ("全部科目".equals(subjectName)) {

            holder.tv_lession.setText("全部科目");
            holder.tv_lession.setBackgroundResource(R.drawable.icon_tv_bgyellow);

        }

        List<String> imgArray = new ArrayList<String>();
        //学生头像的地址
        JSONObject all_photoArr = null;
        //学生姓名数组
        String[] nameArray = list.get(position).optString("all_studentName").split(",");
        //学生请休假数组
        String[] qxArray = list.get(position).optString("all_qx").split(",");
        //学生类型数组
        String[] typeArray = list.get(position).optString("all_type").split(",");

        try {
            // getJSONObject throws when all_photo is missing or not an object, which leaves it
            // null so every avatar falls back to the default image.
            all_photoArr = list.get(position).getJSONObject("all_photo");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //把学员头像地址放入列表中
        for (int i = 0; i < nameArray.length; i++) {
            // Photo paths are looked up by student name, so two students with the same name get
            // the same photo.
            if (all_photoArr == null || "".equals(all_photoArr.optString(nameArray[i]))) {

                // "空" is the marker tested in the avatar loop below, and both must match.
                imgArray.add("空");
            } else {
                imgArray.add(all_photoArr.optString(nameArray[i]));
            }
        }


        // Each student adds two views to the same row: the avatar and a narrower absence marker
        // beside it.
        for (int i = 0; i < imgArray.size(); i++) {
            CircleImageView circleView = new CircleImageView(context);
            circleView.setBorderColor(Color.parseColor("#cccccc"));
            circleView.setBorderWidth(1);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height / 3 * 2, height / 3 * 2);
            layoutParams.setMargins(height / 5 * 2, 0, 0, 0);
            if ("空".equals(imgArray.get(i))) {
                circleView.setImageResource(R.drawable.icon_image);
            } else {
                BaseActivity.imageLoader.displayImage(LoginActivity.SERVER_URL + "/" + imgArray.get(i), circleView, LYJApplication.options);
            }
            circleView.setLayoutParams(layoutParams);

            holder.ll_student_img.addView(circleView);


            //学员没有上课的状态显示
            CircleImageView circleView2 = new CircleImageView(context);
            circleView2.setBorderColor(Color.parseColor("#cccccc"));
            circleView2.setBorderWidth(1);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(height / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
            circleView2.setLayoutParams(layoutParams2);
            circleView2.setImageResource(R.drawable.icon_no_class);

            // A qx of 0 hides the marker with INVISIBLE rather than GONE, so it keeps its width
            // and the avatars stay evenly spaced.
            if ("0".equals(qxArray[i])) {
                circleView2.setVisibility(View.INVISIBLE);
            }
            holder.ll_student_img.addView(circleView2);


        }

        //学生姓名
        for (int i = 0; i < nameArray.length; i++) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Types 0, 1 and 2 add a role line and a colour; any other type leaves the text view
            // empty.
            if ("0".equals(typeArray[i])) {
                tv.setText(nameArray[i] + "\n" + "(主训)");
                tv.setTextColor(Color.parseColor("#84C457"));
            } else if ("1".equals(typeArray[i])) {
                tv.setText(nameArray[i] + "\n" + "(副训)");
                tv.setTextColor(Color.parseColor("#48a0dc"));
            } else if ("2".equals(typeArray[i])) {
                tv.setText(nameArray[i] + "\n" + "(旁听)");
                tv.setTextColor(Color.parseColor("#48a0dc"));
            }

            // The name width equals margin, avatar and marker combined; with height 150 it is 110
            // + 100 = 210, the same as 60 + 100 + 50, so each name sits under its avatar and
            // marker.
            tv.setWidth(height / 15 * 11 + height / 3 * 2);
            tv.setSingleLine(false);
            // Only the first name gets the left margin, because the width above already includes
            // the gap for every later name.
            if (i == 0) {
                layoutParams.setMargins(height / 5 * 2, 0, 0, 0);
            }
            tv.setLayoutParams(layoutParams);
            holder.ll_student_name.addView(tv);
        }

        // Listeners are attached only if a callback was set before this bind; clicks report the
        // holder's position at click time, and the long press returns false without consuming the
        // event.
        if (mOnItemClickLitener != null) {


            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int pos = holder.getPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);

                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {


                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    return false;
                }
            });
        }

    }


    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_teaching_his against the parent to get its layout params without attaching
        // it.
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_teaching_his, parent, false));

    }

}
