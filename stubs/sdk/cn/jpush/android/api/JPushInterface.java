// Stand-in for the JPush SDK's JPushInterface; registering does nothing, deliverNotificationOpened plays the push service opening a notification.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	/**
	 * Does nothing here; the JPush SDK sends the alias and tags to its push server.
	 */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags){
	}

	public static void resumePush(Context context){
	}

	public static void stopPush(Context context){
	}

	/** Sends the "notification opened" broadcast to the app, with the push's extra JSON. */
	public static void deliverNotificationOpened(Context ctx, String extraJson){
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extraJson);
		ctx.sendBroadcast(intent);
	}
}
