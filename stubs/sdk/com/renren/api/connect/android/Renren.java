// Stand-in for the Renren SDK's Renren: authorize signs in the account of stubs/signin.properties and answers onComplete on the main thread.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renren.api.connect.android.view.RenrenAuthListener;

import java.util.Properties;
import java.util.UUID;

import stubsdk.StubSettings;

public class Renren {
	String apiKey;
	String secret;
	String appId;
	String accessToken = null;

	public Renren(String apiKey, String secret, String appId, Context context){
		this.apiKey = apiKey;
		this.secret = secret;
		this.appId = appId;
	}

	/** The session lives in this object only, so there is nothing to restore. */
	public void init(Context context){
	}

	public void authorize(Activity activity, final RenrenAuthListener listener){
		Properties p = StubSettings.signIn();
		accessToken = UUID.randomUUID().toString();
		final Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", p.getProperty("expires_in").trim());
		values.putString("uid", p.getProperty("id").trim());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
