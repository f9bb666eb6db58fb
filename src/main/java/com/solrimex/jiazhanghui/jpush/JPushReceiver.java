/*
 * Handles the push library's notification-opened broadcast. The extra JSON is parsed by
 * JsonData.getJPushResult into the application's JPushInterfaceCommand field before the raw JSON
 * is forwarded under the key "info" to OpenJPushReceiver, so the command is already stored when
 * that activity starts.
 */
package com.solrimex.jiazhanghui.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.model.JsonData;

/**
 * 极光推送接收：用户点击通知后记下推送命令并打开OpenJPushReceiver
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// 附加字段是JSON：command为"类型:内容"，更新推送另带url和desc
			String extra = intent.getExtras().getString(JPushInterface.EXTRA_EXTRA);
			JsonData jData = new JsonData();
			((JZHApplication) context.getApplicationContext()).JPushInterfaceCommand = jData.getJPushResult(extra);

			Intent i = new Intent(context, OpenJPushReceiver.class);
			Bundle bundle = new Bundle();
			bundle.putString("info", extra);
			i.putExtras(bundle);
			// A receiver's context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
