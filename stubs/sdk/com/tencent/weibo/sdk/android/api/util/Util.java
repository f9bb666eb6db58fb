// Stand-in for the Tencent Weibo SDK's api.util.Util (keeps the SDK's session values in preferences).
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {

	public static void saveSharePersistent(Context context, String key, String value){
		context.getSharedPreferences("tencent_weibo_sdk", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String getSharePersistent(Context context, String key){
		return context.getSharedPreferences("tencent_weibo_sdk", Context.MODE_PRIVATE).getString(key, "");
	}
}
