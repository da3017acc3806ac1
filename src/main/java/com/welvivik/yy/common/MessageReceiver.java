/*
 * Handles callbacks from the push SDK's base receiver. Registration, tag, notification-shown and
 * notification-click results are only logged, and unregistration is also shown as a toast. Text
 * messages drive app behaviour: onTextMessage copies the title and content into a PushTextMessage
 * and reads optional custom JSON, starting a data download on a "bookingCourse" command. It then
 * posts the message on the default EventBus when the app is in the foreground, or raises a system
 * notification through notify when it is not. In either case a Message4Refresh(true) event is
 * posted afterwards, unless that step throws.
 */
package com.welvivik.yy.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.welvivik.yy.R;
import com.welvivik.yy.LoginActivity;
import com.welvivik.yy.coach.data.DownLoadData;
import com.welvivik.yy.coach.entity.Message4Refresh;
import com.welvivik.yy.coach.entity.PushTextMessage;
import com.welvivik.yy.coach.util.AppUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    /**
     * Tag used for every log call in this receiver.
     */
    public static final String LogTag = "notice";
    public static String noticString = "";

    /**
     * Short toast; within this class only onUnregisterResult calls it.
     */
    private void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        // Callbacks with a null context or result are dropped without logging.
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        Log.i(LogTag, "通知被展示 ， " + notifiShowedRlt.toString());
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // SUCCESS selects the success text; any other code is appended to the failure text so it
        // shows up in the log and the toast.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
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
        Log.d(LogTag, text);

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
        Log.d(LogTag, text);

    }

    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // If the action type is neither clicked nor deleted, text stays empty and an empty line is
        // logged at the end.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            text = "通知被清除 :" + message;
        }
        Log.i(LogTag, "广播接收到通知被点击:" + message.toString());
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Only the "ID" key of the custom JSON is read, and only logged; malformed JSON prints a
        // stack trace and the callback continues.
        if (customContent != null && customContent.length() != 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(customContent);
                // ID为自定义key
                if (!obj.isNull("ID")) {
                    String value = obj.getString("ID");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // The token is only logged here and is not stored anywhere by this method.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            Log.i(LogTag, "token值：" + token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // Unlike the other callbacks, this one has no null guard on context or message.
        String text = "收到消息:" + message.toString();
        Log.i(LogTag, "服务器传给你一条消息：" + text);
        // 获取自定义key-value
        String customContent = message.getCustomContent();

        PushTextMessage pushTextMessage = new PushTextMessage();
        String title = message.getTitle();
        String content = message.getContent();
        pushTextMessage.setTitle(title);
        pushTextMessage.setContent(content);

        // A "bookingCourse" cmd starts DownLoadData.getData. Catching Exception means a parse or
        // download failure still lets the dispatch below run.
        if (customContent != null && customContent.length() != 0) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(customContent);
                String cmd = obj.optString("cmd");
                if ("bookingCourse".equals(cmd)) {
                    DownLoadData updateData = new DownLoadData(context);
                    updateData.getData();
                }
                // key为自定义key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The foreground check chooses between an in-app EventBus event and a system
            // notification, never both.
            boolean isForeground = AppUtil.isRunningForeground(context);
            if (isForeground) {
                EventBus.getDefault().post(pushTextMessage);
            } else {
                notify(context, title, content);
            }
            // Posted after either branch, so listeners refresh whether or not the message was
            // shown in-app.
            EventBus.getDefault().post(new Message4Refresh(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both values are fixed, so each new notification replaces the previous one under id 123, and
     * FLAG_UPDATE_CURRENT reuses the same PendingIntent slot instead of creating a new one per
     * message.
     */
    private static final int requestCode = 999;
    private static final int notificationId = 123;

    /**
     * Builds a notification with the push title and content that opens LoginActivity when tapped
     * and plays the default alarm ringtone as its sound.
     */
    private void notify(Context mContext, String title, String content) {
        NotificationManager mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent resultIntent = new Intent(mContext, LoginActivity.class);
        // NEW_TASK is needed because the activity is started from a receiver context rather than
        // from an activity.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, requestCode, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setSound(RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM))
            .setContentText(content);

        builder.setContentIntent(resultPendingIntent);

        Log.i(LogTag, "调用通知栏通知");
        mNotifyMgr.notify(notificationId, builder.build());
    }
}
