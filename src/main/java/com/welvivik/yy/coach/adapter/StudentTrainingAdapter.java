/*
 * Shows the students in a training list, one row per JSON string, with photo, name, number, phone,
 * a study-type label and a teaching button whose text and look follow the course state. Clicks go
 * back through OnItemClickLitener: the screen registers it with setOnItemClickLitener, and
 * onBindViewHolder wires the button click and the row long click to it using the row's current
 * position. Each bind parses the row's string again, and nothing is cached between binds.
 */
package com.welvivik.yy.coach.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.util.BaseActivity;
import com.welvivik.yy.coach.view.CircleImageView;
import com.welvivik.yy.common.LYJApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentTrainingAdapter extends RecyclerView.Adapter<StudentTrainingAdapter.MyViewHolder> {

	private Context context;
	private List<String> list;
  /**
   * It is read only at bind time, so it must be set before rows are bound; rows bound while it is
   * null get no click handlers.
   */
  private OnItemClickLitener mOnItemClickLitener;
	class MyViewHolder extends RecyclerView.ViewHolder {
		CircleImageView iv_img;
		Button bt_teaching;
		TextView tv_student_name; //学员姓名
		TextView tv_student_number; //学员号
		TextView tv_student_phone; //手机号
		TextView tv_student_evaluate; //学员等级评价
		TextView tv_student_lv; //学员等级
		
		public MyViewHolder(View view) {
			super(view);
			iv_img = (CircleImageView) view.findViewById(R.id.iv_img);
			bt_teaching = (Button) view.findViewById(R.id.bt_teaching);
			tv_student_name = (TextView) view.findViewById(R.id.tv_student_name);
			tv_student_number = (TextView) view.findViewById(R.id.tv_student_number);
			tv_student_phone = (TextView) view.findViewById(R.id.tv_student_phone);
			tv_student_lv = (TextView) view.findViewById(R.id.tv_student_lv);
		}
	}
  /**
   * Both callbacks receive the teaching button as the view, including the long click, which is
   * caught on the whole row.
   */
  public interface OnItemClickLitener{
      void onItemClick(View view, int position);
      void onItemLongClick(View view, int position);
  }

  public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
      this.mOnItemClickLitener=mOnItemClickLitener;
  }
	public StudentTrainingAdapter(Context context, List<String> datalist) {
		this.context = context;
		this.list = datalist;
	}
	
	@Override
	public int getItemCount() {
		return list.size();
	}
	
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.setIsRecyclable(false);
		JSONObject studentObj;
		
		try {
				studentObj = new JSONObject(list.get(position));
				// "0" shows the start button and "1" the finish button, each with its own
				// background; any other state, including a missing one, hides the button but keeps
				// its space.
				if("0".equals(studentObj.optString("courseState"))){
					holder.bt_teaching.setText("开始教学");
					holder.bt_teaching.setBackgroundResource(R.drawable.btn_teaching_select);
				}else if("1".equals(studentObj.optString("courseState"))){
					holder.bt_teaching.setText("完成教学");
					holder.bt_teaching.setBackgroundResource(R.drawable.btn_teaching_complete_selete);
				}else{
					holder.bt_teaching.setVisibility(View.INVISIBLE);
				}
				// The address joins the server root and the stored path with a slash, so path
				// "p/1.jpg" gives SERVER_URL + "/p/1.jpg"; an empty path shows the built-in icon
				// instead.
				String photo=LoginActivity.SERVER_URL+"/"+studentObj.optString("photo");
				if("".equals(studentObj.optString("photo"))){
					holder.iv_img.setImageResource(R.drawable.icon_image);
				}else{
					BaseActivity.imageLoader.displayImage(photo, holder.iv_img, LYJApplication.options);
				}
				holder.tv_student_name.setText("姓名："+studentObj.optString("studentName"));
				holder.tv_student_number.setText("学员号："+studentObj.optString("studentNo"));
				holder.tv_student_phone.setText("联系方式："+studentObj.optString("phone"));
				// Study types 0, 1 and 2 map to main, secondary and auditing trainee labels; other
				// values leave the label as inflated.
				String type=studentObj.optString("studyType");
				if("0".equals(type)){
					holder.tv_student_lv.setText("主训");
				}else if("1".equals(type)){
					holder.tv_student_lv.setText("副训");
				}else if("2".equals(type)){
					holder.tv_student_lv.setText("旁听");
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        //设置按钮监听
        if(mOnItemClickLitener!=null){
            holder.bt_teaching.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is asked for its position when tapped, rather than using the
                    // bound position, so a row that has moved since binding reports where it is
                    // now.
                    int pos=holder.getPosition();
                    mOnItemClickLitener.onItemClick(holder.bt_teaching,pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos=holder.getPosition();
                    mOnItemClickLitener.onItemLongClick(holder.bt_teaching,pos);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }
	}
	
	@Override
	public StudentTrainingAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		// Inflates with the adapter's stored context rather than the parent's.
		return new MyViewHolder(LayoutInflater.from(context)
				.inflate(R.layout.item_student_training, parent,false));
	}

}
