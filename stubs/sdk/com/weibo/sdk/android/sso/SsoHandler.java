// Stand-in for the Sina Weibo SDK's SsoHandler: signs in the account of stubs/signin.properties and answers WeiboAuthListener.onComplete on the main thread.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.Properties;
import java.util.UUID;

import stubsdk.StubSettings;

public class SsoHandler {
	Activity activity;
	Weibo weibo;

	public SsoHandler(Activity activity, Weibo weibo){
		this.activity = activity;
		this.weibo = weibo;
	}

	/** The account signs in at once; a fresh token is issued for expires_in seconds. */
	public void authorize(final WeiboAuthListener listener){
		Properties p = StubSettings.signIn();
		final Bundle values = new Bundle();
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", p.getProperty("expires_in").trim());
		values.putString("uid", p.getProperty("id").trim());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** No Weibo client screen is started, so no result ever comes back here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data){
	}
}
