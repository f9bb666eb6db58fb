// Stand-in for the QQ connect SDK's Tencent: login signs in the account of stubs/signin.properties, user info comes on a worker thread, shareToQQ is recorded in target/shares.txt.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import stubsdk.Shares;
import stubsdk.StubSettings;

public class Tencent {
	String appId;
	Context context;
	String openId = null;
	String accessToken = null;
	long expiresTime = 0;

	Tencent(String appId, Context context){
		this.appId = appId;
		this.context = context;
	}

	/** Every instance starts without a session. */
	public static Tencent createInstance(String appId, Context context){
		return new Tencent(appId, context);
	}

	public void setOpenId(String openId){
		this.openId = openId;
	}

	/** expiresIn is the remaining lifetime in seconds. */
	public void setAccessToken(String accessToken, String expiresIn){
		this.accessToken = accessToken;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public String getOpenId(){
		return openId;
	}

	public boolean isSessionValid(){
		return accessToken != null && !accessToken.equals("") && System.currentTimeMillis() < expiresTime;
	}

	/**
	 * The account signs in at once: the session gets its openid and a fresh token, and the
	 * listener gets {openid, access_token, expires_in} on the main thread.
	 */
	public void login(Activity activity, String scope, final IUiListener listener){
		Properties p = StubSettings.signIn();
		long expiresIn = Long.parseLong(p.getProperty("expires_in").trim());
		openId = p.getProperty("id").trim();
		accessToken = UUID.randomUUID().toString();
		expiresTime = System.currentTimeMillis() + expiresIn * 1000;
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			json.put("expires_in", expiresIn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}

	public void logout(Context context){
		openId = null;
		accessToken = null;
		expiresTime = 0;
	}

	/** Answers on a worker thread; without an active network it answers as the SDK does; only "user/get_simple_userinfo" is known. */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state){
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if(network == null || !network.isConnected()){
					listener.onNetworkUnavailableException(new NetworkUnavailableException(), state);
					return;
				}
				// Any other path answers 404 here, unlike the QQ connect SDK, which sends every
				// graph path to the open API and passes on its answer.
				if(!graphPath.equals("user/get_simple_userinfo")){
					listener.onHttpStatusException(new HttpStatusException("http status code error:404"), state);
					return;
				}
				Properties p = StubSettings.signIn();
				JSONObject json = new JSONObject();
				try {
					json.put("ret", 0);
					json.put("msg", "");
					json.put("nickname", p.getProperty("nickname"));
					json.put("gender", p.getProperty("gender"));
					json.put("figureurl_qq_1", p.getProperty("avatar"));
					json.put("figureurl_qq_2", p.getProperty("avatar"));
				} catch (JSONException e) {
					listener.onJSONException(e, state);
					return;
				}
				listener.onComplete(json, state);
			}
		}).start();
	}

	/** No QQ screen is started, so no result ever comes back here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	/** The share is handed to QQ and recorded; QQ answers {ret: 0} through the listener on the main thread. */
	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener){
		Shares.record("qq",
				"title", params.getString("title"),
				"text", params.getString("summary"),
				"url", params.getString("targetUrl"),
				"pic", params.getString("imageUrl"),
				"site", params.getString("site"),
				"appName", params.getString("appName"));
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
