/*
 * Handles callbacks from the XG push SDK. A pass-through text message is copied into a
 * PushTextMessage, and any custom JSON is parsed into CustomContent. If the app is in the
 * foreground, the message is posted on the default EventBus; otherwise a system notification is
 * shown that opens LoginActivity. A Message4Refresh(true) event is posted after either branch. The
 * register, unregister, tag and notification-click callbacks each build a status text from the
 * result code and pass it to show.
 */
package com.welvivik.yy.student.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.welvivik.yy.R;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.student.event.Message4Refresh;
import com.welvivik.yy.coach.util.AppUtil;
import com.welvivik.yy.student.utils.CustomContent;
import com.welvivik.yy.student.utils.PushTextMessage;
import com.alibaba.fastjson.JSONObject;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

/**
 * 自定义接收器 XGPushBaseReceiver 是最简单的一种实现
 *
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final  String LogTag = "MessageReceiver";
	/**
	 * A fixed request code makes every PendingIntent built by notify match the earlier one, so
	 * FLAG_UPDATE_CURRENT updates it instead of adding another.
	 */
	private static final int requestCode = 999;
	/**
	 * A fixed notification id means each new notification replaces the one already shown instead
	 * of stacking beside it.
	 */
	private static final int notificationId = 123;

	@Override
    public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {


    }
	@Override
	/**透传消息**/
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		PushTextMessage pushTextMessage = new PushTextMessage();
		String title = message.getTitle();
		String content = message.getContent();
		pushTextMessage.setTitle(title);
		pushTextMessage.setContent(content);
		String customJson = message.getCustomContent();
		// When custom content is null or empty, parsing is skipped and the message is posted
		// without custom content set.
		if (customJson != null && customJson.length() != 0) {
			try {
				// fastjson maps the JSON fields onto CustomContent. A parse failure is caught
				// below, so a malformed payload still delivers the title and content.
				CustomContent customContent = JSONObject.parseObject(customJson,CustomContent.class);
				if (customContent != null) {
					pushTextMessage.setCustomContent(customContent);
				}
			}catch (Exception e){

			}

		}

		show(context, text);
		try {
			// The foreground check chooses the route: EventBus subscribers get the PushTextMessage
			// only while the app is in front, and otherwise the user sees a notification with the
			// same title and content.
			boolean isRunning = AppUtil.isRunningForeground(context);
			if (isRunning){
				EventBus.getDefault().post(pushTextMessage);
			}else {
				notify(context, title,content);
			}
			// This refresh event is posted after either route, but it sits inside the try, so an
			// exception from the foreground check or from posting skips it.
			EventBus.getDefault().post(new Message4Refresh(true));
		}catch (Exception e){

		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// On success, the text embeds the register result's string form. On failure, it adds the
		// numeric error code.
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		show(context, text);
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		show(context, text);
	}
	
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		show(context, text);

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		show(context, text);
	}
	
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// 0: 通知被打开, 2: 通知被清除
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			text = "通知被清除 :" + message;
		}
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				// The custom content is parsed with org.json here, not fastjson. Malformed JSON
				// prints a stack trace, and show is still reached.
				org.json.JSONObject obj = new org.json.JSONObject(customContent);
				if (!obj.isNull("key")) {
					obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		show(context, text);
	}

	private void show(Context context, String text) {

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity, and
	 * Android rejects activity starts from such a context without it.
	 */
	private void notify(Context mContext, String title, String content) {
		NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent resultIntent = new Intent(mContext, LoginActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(mContext)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(title)
						.setContentText(content);
		mBuilder.setContentIntent(resultPendingIntent);
		mNotifyMgr.notify(notificationId, mBuilder.build());
	}
}
