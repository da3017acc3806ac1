/*
 * Shows a coach the students booked into the lesson running now, and records each student's start
 * and finish of teaching with a time-stamped camera photo. The day's schedule is fetched from the
 * server, or taken from the copy cached in preferences when NetConnectUTil reports state 0 or the
 * request fails. getData then picks the current lesson and fills the list. Tapping a student's
 * button keeps that booking and button, then opens the camera; onActivityResult stamps the photo
 * and opens a confirm dialog. Confirming uploads a sign-in or sign-out, or under network state 0
 * records it in LYJApplication.bookingTrainningMap and preferences.
 */
package com.welvivik.yy.coach.activity.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.R;
import com.welvivik.yy.coach.adapter.StudentTrainingAdapter;
import com.welvivik.yy.coach.entity.BookingTrainning;
import com.welvivik.yy.coach.util.NetConnectUTil;
import com.welvivik.yy.coach.util.ToastUtils;
import com.welvivik.yy.common.LYJApplication;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用于列表显示展示在训学员
 */
public class StudentTrainingActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout ll_Button;
	private RecyclerView recyclerView;

	private Button bt_teaching;
	private ImageView ib_back,imageView;
	private StudentTrainingAdapter adapter;
	private TextView tv_title,tv_course_time,tv_now_subject,tv_subject_progres;
	private TextView tv_no_course;
	private LinearLayout ll_diolog_del,ll_course_top,ll_course_center;
	/**
	 * sp is the BUTTON_static store holding tap counts, per-row states and the current course
	 * index; sp_image is the Image store holding offline booking records and their ids.
	 */
	private SharedPreferences sp,sp_image;
	//当天点击上课、下课的次数
	private int  itemStartCount;
	private int itemEndCount;
	/**
	 * Parallel lists of every course's start and end strings, filled by getData so that position i
	 * in both refers to the same course.
	 */
	private List<String> courseTimeStart = new ArrayList<String>();
	private List<String> courseTimeEnd = new ArrayList<String>();
	/**
	 * Full-seconds pattern used to parse the schedule's start and end times and to format the
	 * current time for comparison.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private String bookId;
	private String studentId;
	private String scheduleId;
	private String courseInfo;
	//当前课程的序号
	private int courseIndex = 1000;
	/**
	 * Each entry is one booking object from the chosen course serialised to a JSON string, handed
	 * to the adapter as its rows.
	 */
	private List<String> datalist = new ArrayList<String>();
	//当前点击的下标
	private int index;
	/**
	 * Comma-terminated list of bookIds whose sign-out was recorded offline; each new one is
	 * appended and written back to the Image store.
	 */
	private String ids;
	private File tempFile;
	/**
	 * Builds a name from the current time in the yyyyMMdd_HHmmss pattern plus ".png", so names
	 * differ only when taken in different seconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".png";
	}
	/**
	 * The layout views must be looked up before getData runs, because getData writes into them;
	 * with network state 0 no request is made and the cached schedule is shown.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_training);
		initView();
		if (NetConnectUTil.getNetworkState(this)==0) {
			try {
				getData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			getTodayCourse();
		}
        // Starting ids from the stored list lets later offline sign-outs extend it rather than
        // replace it.
        sp_image = getSharedPreferences("Image",MODE_PRIVATE);
        String imageIds = sp_image.getString("imageIds", "");
        if (!"".equals(imageIds)) {
        	ids = imageIds;
		}else {
			ids = "";
		}
		setListener();
	}
	/*
	 * 获取在线课程的接口、提示更新信息
	 */
	private void getTodayCourse() {
        // Requests the coach's schedule for the current day and caches the raw response when it
        // succeeds.
        String url =LoginActivity.SERVER_URL+"/app/findAppCoachCurDayCourseList";
        RequestParams params = new RequestParams(url);
        //设置连接超时
        params.setConnectTimeout(6000);
        // Runs asynchronously, so the list is filled in the callback, not when this method
        // returns.
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            	try {
        			JSONObject resultObj = new JSONObject(result);
        			// Only a flg of "1" replaces the cached copy; any other value shows the
        			// server's msg and leaves the previous copy in place.
        			String flag = resultObj.optString("flg");
        			if ("1".equals(flag)) {
        				SharedPreferences sp = getSharedPreferences("TODAY_COURSE_INFO",MODE_PRIVATE);
        				sp.edit().putString("info", result).commit();
        			}else {
        				ToastUtils.showToast(StudentTrainingActivity.this, resultObj.optString("msg"));
        			}
        			// Called in both branches, so a rejected response still displays whatever
        			// schedule was cached before.
        			getData(); 
        		} catch (JSONException e) {
        			e.printStackTrace();
        		} catch (ParseException e) {
        			e.printStackTrace();
        		}
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	// A failed request also shows the last stored schedule.
            	ToastUtils.showToast(StudentTrainingActivity.this, "网络错误，加载失败");
            	try {
            		getData();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
	
	}
	/**
	 * Reads the cached schedule and selects the course whose window contains the current time. It
	 * then shows that course's subject and time and binds its bookings to the list, or shows the
	 * no-course text when none qualifies.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getData() throws JSONException, ParseException {
        
		//记录当天上下课的数量，判断是否需要清空
		sp = getSharedPreferences("BUTTON_static",MODE_PRIVATE); 
		
		// The counts are stored as strings, and an empty string means no taps since the last
		// reset, which is read as zero.
		if (!"".equals(sp.getString("StartCount", ""))) {
			itemStartCount = Integer.parseInt(sp.getString("StartCount", ""));
		}else {
			itemStartCount = 0;
		}
		if (!"".equals(sp.getString("EndCount", ""))) {
			itemEndCount = Integer.parseInt(sp.getString("EndCount", ""));
		}else {
			itemEndCount = 0;
		}
		// The server response cached by getTodayCourse; when empty, only the update prompt at the
		// end is shown.
		SharedPreferences sp_course = getSharedPreferences("TODAY_COURSE_INFO",MODE_PRIVATE);
		courseInfo = sp_course.getString("info", "");
		//当前时间
		Date date = new Date(System.currentTimeMillis());
		String nowTime = sdf.format(date);
		// Parsing uses getJSONArray and getString, so a cached response missing dayCourseList,
		// startTime or endTime throws JSONException to the caller.
		if (!"".equals(courseInfo)) {
      	 JSONObject allObj = new JSONObject(courseInfo);
           JSONArray dayCourseArr = allObj.getJSONArray("dayCourseList");
           
           for (int i = 0; i < dayCourseArr.length(); i++) {
        	   //存储所有的课程时间
        	   courseTimeStart.add(dayCourseArr.getJSONObject(i).getString("startTime"));
        	   courseTimeEnd.add(dayCourseArr.getJSONObject(i).getString("endTime"));

        	   
           }
           if (courseTimeStart.size() == courseTimeEnd.size()) {
				for (int i = 0; i < courseTimeStart.size(); i++) {
					//课程开始时间
					String startTime = courseTimeStart.get(i);
					String endTime = courseTimeEnd.get(i);
					//课程开始前5分钟
					Date beforeDateN = sdf.parse(startTime);  
		            // Moves the start back 300000 ms, i.e. five minutes, and round-trips through
		            // the format to drop milliseconds. For example, a start of 09:00:00 opens the
		            // window just after 08:55:00, and it closes before the end time.
		            Date beforeDate = sdf.parse(sdf.format(new Date(beforeDateN.getTime() - 300000)));
		            Date nowDate = sdf.parse(nowTime);
					//结束时间
					Date afterDate = sdf.parse(endTime);
		            
					// Both bounds are exclusive, so a time exactly on 08:55:00 or on the end time
					// does not select the course.
					if (nowDate.before(afterDate) && nowDate.after(beforeDate)) {
						String startCount = sp.getString("StartCount", "");
						String endCount = sp.getString("EndCount", "");
						// With no taps recorded, the first course whose window contains now
						// becomes current and its index is saved.
						if ("".equals(startCount) && "".equals(endCount)) {
							courseIndex = i;
							//存取当前课程的序号
							sp.edit().putString("nowCourseIndex", courseIndex+"").commit();
							break;
						}else {
							// An empty start count, or equal start and end counts, means no
							// student is still mid-lesson, so the course in window is taken.
							if ("".equals(startCount) || startCount.equals(endCount)) {
								courseIndex  = i ;
								sp.edit().putString("nowCourseIndex", courseIndex+"").commit();
								break;
							}else{
								//查找当前课程是否存在与存储的序号当中
								if ((i+"").equals(sp.getString("nowCourseIndex", ""))) {
									courseIndex  = i ;
									sp.edit().putString("nowCourseIndex", courseIndex+"").commit();
									break;
								}else{
									// The open lessons belong to the stored course, an earlier one, which
									// stays current until they are finished; a stored index that names no
									// earlier course leaves this one.
									String nowCourseIndex = sp.getString("nowCourseIndex", "");
									courseIndex = nowCourseIndex.matches("\\d+") && Integer.parseInt(nowCourseIndex) < i ? Integer.parseInt(nowCourseIndex) : i;
									sp.edit().putString("nowCourseIndex", courseIndex+"").commit();
									break;
								}
							}
						}
					}else if(nowDate.after(afterDate)){
					}
				}
           }
           // 1000 is the unset value of courseIndex, left when no course window matched or the
           // cache had no courses.
           if (courseIndex == 1000) {
        	   //显示暂无课程
        	   tv_no_course.setVisibility(View.VISIBLE);
        	   return;
           }
           // Shadows the field with a minutes-only pattern; parsing reads only the leading part of
           // the seconds-bearing strings, so the shown times drop seconds.
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
           ll_course_center.setVisibility(View.VISIBLE);
           ll_course_top.setVisibility(View.VISIBLE);
			// Only the chosen course's subject, time and bookings are shown.
			JSONObject indexObj = dayCourseArr.getJSONObject(courseIndex);
			String subjectName = indexObj.getString("subjectLimit");
			// Maps subjectLimit codes 0 to 4 onto display names; any other value is shown as it
			// arrives.
			if ("0".equals(subjectName)) {
				subjectName = "全部科目";
			}else if ("1".equals(subjectName)) {
				subjectName = "科目一";
			}else if ("2".equals(subjectName)) {
				subjectName = "科目二";
			}else if ("3".equals(subjectName)) {
				subjectName = "科目三";
			}else if ("4".equals(subjectName)) {
				subjectName = "科目四";
			}
			
			tv_now_subject.setText("本次课程： "+subjectName);
			Date  dateStart= sdf.parse(indexObj.optString("startTime"));
			Date dateEnd = sdf.parse(indexObj.optString("endTime"));
			// Splitting on the space keeps only the end's hour and minute, so the line reads as
			// the start date and time followed by "-HH:mm".
			String[] endtimeArr = sdf.format(dateEnd).split(" ");
			tv_course_time.setText("时间： "+sdf.format(dateStart)+"-"+endtimeArr[1]);
			tv_subject_progres.setText("课程进度： ");

			// Final so the click listener can read the tapped row's booking by position.
			final JSONArray studentArry = indexObj.getJSONArray("bookingCourseList");
			for (int i = 0; i < studentArry.length(); i++) {
				datalist.add(studentArry.getJSONObject(i).toString());
			}
          // A new adapter is created on every call, backed by datalist.
          adapter = new StudentTrainingAdapter(this,datalist);
          recyclerView.setAdapter(adapter);

          adapter.setOnItemClickLitener(new StudentTrainingAdapter.OnItemClickLitener() {
			@Override
			public void onItemLongClick(View view, int position) {
			}
			
			@Override
			public void onItemClick(View view, int position) {
				// The cast requires the clicked view to be a Button; its text later decides
				// between sign-in and sign-out.
				bt_teaching = (Button) view;
				//记录当前点击的下标
				index = position;
				try {
					JSONObject obj = studentArry.getJSONObject(position);
					bookId = obj.getString("bookId");
					studentId = obj.getString("studentId");
					scheduleId = obj.getString("scheduleId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 // Request code 1; onActivityResult handles the photo for the booking saved just
				 // above.
				 Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				 startActivityForResult(getImageByCamera, 1);

			}
		});
         
       } else {
       	Toast.makeText(StudentTrainingActivity.this,"请去更新数据",Toast.LENGTH_SHORT).show();
       }

	}
	private void setListener() {
		ll_Button.setOnClickListener(this);		
	}
	/**
	 * Binds every view getData and the dialogs depend on, so it must run before getData.
	 */
	private void initView() {
		
		
		ll_course_top = (LinearLayout) findViewById(R.id.ll_course_top);
		ll_course_center = (LinearLayout) findViewById(R.id.ll_course_center);
		tv_no_course = (TextView) findViewById(R.id.tv_no_course);
		tv_now_subject = (TextView) findViewById(R.id.tv_now_subject);
		tv_course_time = (TextView) findViewById(R.id.tv_course_time);
		tv_subject_progres = (TextView) findViewById(R.id.tv_subject_progres);
		ib_back = (ImageView) findViewById(R.id.ib_back);
		ll_Button = (LinearLayout) findViewById(R.id.ll_Button);
		recyclerView = (RecyclerView) findViewById(R.id.rv_student_train);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		tv_title= (TextView) findViewById(R.id.tv_tittle);
		tv_title.setText("在训学员");
		ib_back.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// The back area closes the screen.
		case R.id.ll_Button:
			finish();
			break;

		default:
			break;
		}
	}


	/**
	 * myBitmap is the camera's thumbnail; bmp is its enlarged, time-stamped copy, which is what
	 * gets encoded and sent.
	 */
	private Bitmap myBitmap;
	private Bitmap bmp;
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  // The request code is not checked, so every result arrives here.
		  if (resultCode == RESULT_CANCELED) {
			  // A cancelled camera shows a reminder and leaves the button and counts unchanged.
			  Toast.makeText(StudentTrainingActivity.this, "您还没有拍照", Toast.LENGTH_LONG).show();
		}else if (resultCode == RESULT_OK) {
			// Opens the dialog first because it assigns imageView, which is filled with the photo
			// a few lines below.
			SendPhoto();
			/* 取得照相结果，为缩略图，如果要获得完整图片，需要将它放到SD卡上 */
			myBitmap = (Bitmap)data.getExtras().get("data");
			//加水印
		    Matrix matrix = new Matrix();
		    // Triples the thumbnail's width and height, so an example 160x120 thumbnail becomes
		    // 480x360 before stamping.
		    matrix.postScale(3, 3);
			// createBitmap may return an immutable bitmap, and Canvas needs a mutable one, so it
			// is copied as mutable ARGB_8888.
			bmp = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true).copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvasTemp = new Canvas(bmp);

			Paint p = new Paint(); 
        	String familyName = "宋体"; 
        	// If the named family is not available on the device, Typeface.create falls back to a
        	// default font in bold.
        	Typeface font = Typeface.create(familyName,Typeface.BOLD); 
        	p.setColor(Color.parseColor("#ffffff")); 
        	p.setTypeface(font); 
        	p.setTextSize(22); 
            Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	// Draws the capture time in white, 22px, with its baseline 50px from the top at the
        	// left edge, onto bmp only.
        	canvasTemp.drawText(sdf.format(date), 0, 50, p); 

			// The preview shows the unstamped thumbnail, while bmp with the stamp is what is
			// uploaded or stored.
			imageView.setImageBitmap(myBitmap);
			
		}


	}
	/**
	 * Builds the confirm dialog for the photo just taken, titled by whether the tapped button says
	 * start or finish.
	 */
	private void SendPhoto() {
		final Dialog alertDialog = new Dialog(this,R.style.Dialog);
		View view = View.inflate(this, R.layout.send_photo_diglog, null);
		Button bt_cancle = (Button) view.findViewById(R.id.bt_cancle);
		Button bt_send_img = (Button) view.findViewById(R.id.bt_send_img);
		TextView tv_dialog_tittle = (TextView) view.findViewById(R.id.tv_dialog_tittle);
		// A button with neither text leaves the layout's default title.
		if ("开始教学".equals(bt_teaching.getText())) {
			tv_dialog_tittle.setText("确定教学开始？");
		}else if("完成教学".equals(bt_teaching.getText())){
			tv_dialog_tittle.setText("确定完成教学？");
		}
		ll_diolog_del = (LinearLayout) view.findViewById(R.id.ll_diolog_del);
		alertDialog.setContentView(view);
		tempFile = new File(Environment.getExternalStorageDirectory() +"/Android/data/com.welvivik.yy/files/", getPhotoFileName());
		// Assigned here for onActivityResult to show the photo; each dialog gets its own view.
		imageView = (ImageView) view.findViewById(R.id.send_image);
		alertDialog.show();	
		bt_send_img.setOnClickListener (new View.OnClickListener() {
			
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				
				/*
				 * 判断当前是否有网络
				 */
				if (NetConnectUTil.getNetworkState(StudentTrainingActivity.this)==0) {
					// The button text, not a stored flag, tells a sign-in from a sign-out.
					if ("开始教学".equals(bt_teaching.getText().toString())) {
						
						// Local state "1" for this row means started; the start count then moves
						// up by one.
						bt_teaching.setBackgroundResource(R.drawable.btn_teaching_complete_selete);
						bt_teaching.setText("完成教学");
						//存取点击的下标，对应状态的值
						sp.edit().putString(index+"", "1").commit();
						//当前所有点击button上下课次数和
						itemStartCount ++;
						sp.edit().putString("StartCount", itemStartCount+"").commit();
					}else{
						// Finishing hides the button and stores state "2" for this row.
						bt_teaching.setVisibility(View.INVISIBLE);
						sp.edit().putString(index+"", "2").commit();
						itemEndCount ++;

						sp.edit().putString("EndCount", itemEndCount+"").commit();
						// When starts equal ends no lesson is open, so row keys "0" to "99" and
						// both counts are cleared. For example, StartCount 2 and EndCount 1 stays;
						// the second finish makes both 2, and they reset.
						if (sp.getString("StartCount", "").equals(sp.getString("EndCount", ""))) {
							for (int i = 0; i < 100; i++) {
								sp.edit().putString(i+"", "").commit();
								sp.edit().putString("StartCount", "").commit();
								sp.edit().putString("EndCount", "").commit();
							}
						}
					}
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					
					
					// A booking already in the map got its sign-in offline, so this tap adds the
					// sign-out; bookId must hold a number or Long.valueOf throws
					// NumberFormatException.
					if (LYJApplication.bookingTrainningMap.containsKey(Long.valueOf(bookId))) {
						BookingTrainning bt = LYJApplication.bookingTrainningMap.get(Long.valueOf(bookId));
						bt.setSignOutTime(sdf.format(new Date()));
						bt.setSignOutPhoto(bitmaptoString(bmp));
						Gson g = new Gson(); 
						// The whole map is written as JSON, so the Image store holds every offline
						// record made so far, not only this one.
						String imageContent  = g.toJson(LYJApplication.bookingTrainningMap);
						sp_image.edit().putString("imageContent", imageContent).commit();
				        // Only sign-outs add the bookId to ids; a sign-in exists only in the map
				        // until its sign-out is recorded.
				        ids = ids+bookId+",";
				        sp_image.edit().putString("imageIds", ids).commit();
					}else{
						// First confirmation for this booking while offline, so a sign-in record
						// is created in memory.
						BookingTrainning bt = new BookingTrainning();
						bt.setBookId(Long.valueOf(bookId));
						bt.setStudentId(studentId);
						bt.setScheduleId(Long.valueOf(scheduleId));
						bt.setSignInTime(sdf.format(new Date()));
						bt.setSignInPhoto(bitmaptoString(bmp));
						LYJApplication.bookingTrainningMap.put(Long.valueOf(bookId), bt);
						
					}
							
				}else {
						//正常上传
						upload();
				}

				alertDialog.dismiss();
				
			}
		});
		bt_cancle.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
		        // Cancel acts as a retake: it closes the dialog and reopens the camera with the
		        // same request code.
		        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(getImageByCamera, 1);
				
			}
		});
		// The close area only dismisses; the button and counts stay as they were.
		ll_diolog_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera may outlast this instance: its result needs the tapped student and the
		// text of the tapped button.
		if (bt_teaching != null) {
			outState.putString("teaching", bt_teaching.getText().toString());
			outState.putString("bookId", bookId);
			outState.putString("studentId", studentId);
			outState.putString("scheduleId", scheduleId);
			outState.putInt("index", index);
		}
	}
	 @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.getString("teaching") != null) {
        	// A detached Button carries only the restored text, so SendPhoto and upload can read
        	// it; changes to it do not reach the list row.
        	bt_teaching = new Button(this);
        	bt_teaching.setText(savedInstanceState.getString("teaching"));
        	bookId = savedInstanceState.getString("bookId");
        	studentId = savedInstanceState.getString("studentId");
        	scheduleId = savedInstanceState.getString("scheduleId");
        	index = savedInstanceState.getInt("index");
        }
    }
	/**
	 * Sends the stamped photo as Base64 with the current time, to the sign-in or sign-out endpoint
	 * chosen by the button text.
	 */
	@SuppressLint("SimpleDateFormat")
	protected void upload() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		RequestParams params ;
		
		
		String imageString = bitmaptoString(bmp);
		//上传
		if ("开始教学".equals(bt_teaching.getText().toString())) {
			// Timeout is set per branch, 6000 ms for either endpoint.
			params = new RequestParams(LoginActivity.SERVER_URL+"/app/saveBookingTrainningSignIn");
			params.setConnectTimeout(6000);
			params.addBodyParameter("signInTime", sdf.format(date));
			params.addBodyParameter("signInPhoto", imageString);
		}else {
			params = new RequestParams(LoginActivity.SERVER_URL+"/app/saveBookingTrainningSignOut");
			params.setConnectTimeout(6000);
			params.addBodyParameter("signOutTime", sdf.format(date));
			params.addBodyParameter("signOutPhoto", imageString);
		}
		// bookId, studentId and scheduleId come from the tapped row, or from the saved state after
		// the activity was recreated.
		params.addBodyParameter("bookId", bookId);
		params.addBodyParameter("studentId", studentId);
		params.addBodyParameter("scheduleId", scheduleId);
		params.addBodyParameter("appOS", "android");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            	try {
        			JSONObject resultObj = new JSONObject(result);
        			String flag = resultObj.optString("flg");
        			// The button changes only when the server answers flg "1"; a failed or
        			// rejected upload leaves it for another try.
        			if ("1".equals(flag)) {
        				// The text is read again on reply, so it still reflects the tap that began
        				// this upload.
        				if ("开始教学".equals(bt_teaching.getText().toString())) {
        					bt_teaching.setBackgroundResource(R.drawable.btn_teaching_complete_selete);
        					bt_teaching.setText("完成教学");
						}else {
							bt_teaching.setVisibility(View.INVISIBLE);	
						}
        				ToastUtils.showToast(StudentTrainingActivity.this, resultObj.optString("msg"));
        			}else {
        				// The server's msg is shown on rejection just as on success.
        				ToastUtils.showToast(StudentTrainingActivity.this, resultObj.optString("msg"));
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	ToastUtils.showToast(StudentTrainingActivity.this, "网络错误，上传失败");
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {}
            @Override
            public void onFinished() {}
        });
	
	}
	/** 
     * bitmap转为base64 
     * @param bitmap 
     * @return 
     */  
    public String bitmaptoString(Bitmap bitmap){  
        // 将Bitmap转换成字符串  
        ByteArrayOutputStream bStream=new ByteArrayOutputStream();  
        // PNG is lossless and ignores the quality argument, so the full stamped bitmap is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);  
        byte[] bytes=bStream.toByteArray();  
        // NO_WRAP leaves out line breaks, so the result is one line suitable for a form field or
        // JSON string.
        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }  
}
