// Stand-in for the Tencent Weibo SDK's AuthHelper: auth() signs in the account of stubs/signin.properties and answers onAuthPassed on the main thread (onWeiBoNotInstalled when a run clears clientInstalled).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Properties;
import java.util.UUID;

import stubsdk.StubSettings;

public class AuthHelper {
	static OnAuthListener listener = null;
	/** A run clears it to have auth answer onWeiBoNotInstalled, as on a device without the Tencent Weibo client. */
	public static boolean clientInstalled = true;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener){
		listener = authListener;
	}

	public static void auth(Context context, String extra){
		if(listener == null){
			return;
		}
		final OnAuthListener l = listener;
		if(!clientInstalled){
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onWeiBoNotInstalled();
				}
			});
			return;
		}
		Properties p = StubSettings.signIn();
		final String name = p.getProperty("nickname");
		final WeiboToken token = new WeiboToken();
		token.openID = p.getProperty("id").trim();
		token.accessToken = UUID.randomUUID().toString();
		token.expiresIn = Long.parseLong(p.getProperty("expires_in").trim());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onAuthPassed(name, token);
			}
		});
	}
}
