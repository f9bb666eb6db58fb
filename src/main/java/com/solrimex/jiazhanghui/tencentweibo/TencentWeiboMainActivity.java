/*
 * Posts a Tencent Weibo message, either text only or with a locally cached image, using a token
 * kept in the "uInfo" preferences. onCreate uses the stored token while its absolute expiry, in
 * milliseconds, is still ahead. Otherwise it registers an auth listener and starts authorization,
 * which ends in onAuthPassed or, through the SDK's Authorize activity, in onActivityResult. Each
 * path that ends with a token builds the AccountModel before calling sendWeibo, which reads
 * account. sendWeibo closes the activity once the request is queued, and onResult reports the
 * outcome as a toast.
 */
package com.solrimex.jiazhanghui.tencentweibo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class TencentWeiboMainActivity extends BaseActivity implements
		HttpCallback {
	/**
	 * Opened in onCreate. editor is reused by onAuthPassed and onActivityResult to persist
	 * t_openid, t_access_token and t_expires_in, the last as an absolute expiry in epoch
	 * milliseconds.
	 */
	SharedPreferences sp = null;
	Editor editor = null;
	/**
	 * Set just before each sendWeibo call, which wraps it in a WeiboAPI.
	 */
	AccountModel account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sp = getSharedPreferences("uInfo", Context.MODE_PRIVATE);
		editor = sp.edit();
		String t_openid = sp.getString("t_openid", "");
		String t_access_token = sp.getString("t_access_token", "");
		// A missing value defaults to 0, which makes the check below take the authorization path.
		long t_expires_in = sp.getLong("t_expires_in", 0);
		// Remaining lifetime in whole seconds. Integer division counts anything under one second
		// as expired: 999 ms left gives 0 and triggers authorization.
		if ((t_expires_in - (System.currentTimeMillis())) / 1000 <= 0) {
			// The app key is held as a string and parsed to long here, so a non-numeric value
			// throws NumberFormatException.
			auth(Long.parseLong(((JZHApplication) getApplication()).t_weibo_appkey),
					((JZHApplication) getApplication()).t_weibo_appSecret);
		} else {
			Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN",
					t_access_token);
			// The SDK store keeps a lifetime in seconds, not an absolute time: an expiry 7,200,000
			// ms ahead is written as "7200".
			Util.saveSharePersistent(getApplicationContext(), "EXPIRES_IN",
					String.valueOf((t_expires_in - System.currentTimeMillis()) / 1000));
			Util.saveSharePersistent(getApplicationContext(), "OPEN_ID",
					t_openid);
			Util.saveSharePersistent(getApplicationContext(), "REFRESH_TOKEN",
					"");
			Util.saveSharePersistent(getApplicationContext(), "CLIENT_ID",
					"YOUR_TENCENT_WEIBO_APP_KEY");
			// The authorization time is written in seconds since the epoch, the same unit as
			// EXPIRES_IN.
			Util.saveSharePersistent(getApplicationContext(), "AUTHORIZETIME",
					String.valueOf(System.currentTimeMillis() / 1000));
			account = new AccountModel(t_access_token);
			sendWeibo();
		}
	}

	/** 注册授权监听并发起腾讯微博授权 **/
	private void auth(long appid, String app_secket) {
		// Cleared so that onActivityResult sees only a token the Authorize activity keeps.
		Util.saveSharePersistent(getApplicationContext(), "ACCESS_TOKEN", "");
		/** 注册微博授权监听器 **/
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {

			// When the client app is absent, authorization falls back to the SDK's Authorize
			// activity, whose outcome onActivityResult handles.
			@Override
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(TencentWeiboMainActivity.this,
						Authorize.class);
				startActivityForResult(i, 1);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				// A version mismatch takes the same fallback with the same request code, 1.
				// onActivityResult does not check that code.
				Intent i = new Intent(TencentWeiboMainActivity.this,
						Authorize.class);
				startActivityForResult(i, 1);
			}

			@Override
			public void onAuthFail(int result, String err) {
				showCustomToast("登录失败，错误码：" + result + "," + err);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				showCustomToast("登录腾讯微博成功");
				editor.putString("t_openid", token.openID);
				editor.putString("t_access_token", token.accessToken);
				// token.expiresIn is in seconds and is turned into an absolute epoch-millisecond
				// expiry so onCreate can compare it with the clock; 7200 becomes now + 7,200,000.
				editor.putLong("t_expires_in", token.expiresIn * 1000L
						+ System.currentTimeMillis());
				editor.commit();
				Util.saveSharePersistent(getApplicationContext(),
						"ACCESS_TOKEN", token.accessToken);
				// The SDK store gets the raw lifetime in seconds, unlike the absolute value
				// written to uInfo above.
				Util.saveSharePersistent(getApplicationContext(), "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(getApplicationContext(), "OPEN_ID",
						token.openID);
				Util.saveSharePersistent(getApplicationContext(),
						"REFRESH_TOKEN", "");
				Util.saveSharePersistent(getApplicationContext(), "CLIENT_ID",
						"YOUR_TENCENT_WEIBO_APP_KEY");
				Util.saveSharePersistent(getApplicationContext(),
						"AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000));
				account = new AccountModel(token.accessToken);
				sendWeibo();
			}
		});
		// The listener must be registered before this call so that it receives the outcome.
		AuthHelper.auth(this, "");
	}

	public void sendWeibo() {
		// Both extras must be present; an empty imageUrl selects the text-only post.
		String imageUrl = getIntent().getExtras().getString("imageUrl");
		String content = getIntent().getExtras().getString("content");
		WeiboAPI weiboAPI = new WeiboAPI(account);
		if (imageUrl.equals("")) {
			weiboAPI.addWeibo(getApplicationContext(), content, "json", 0.0,
					0.0, 0, 0, this, null, 4);
		}else {
			String filePath = Environment.getExternalStorageDirectory()
					.getPath()
					+ "/jiazhanghui/temp/"
					+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1,
							imageUrl.length());
			weiboAPI.addPic(getApplicationContext(), content, 
					"json", 0.0, 0.0, BitmapFactory.decodeFile(filePath), 0, 0, 
					this, null, 4);
		}
		// The activity closes right after the request is queued; the reply comes back through the
		// HttpCallback passed as this.
		this.finish();
	}

	/**
	 * The Authorize activity ends without a result: it keeps the token it got in the SDK's store
	 * (lifetime in seconds), which stays empty when the user leaves it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
		if (accessToken.equals("")) {
			this.finish();
			return;
		}
		editor.putString("t_openid", Util.getSharePersistent(getApplicationContext(), "OPEN_ID"));
		editor.putString("t_access_token", accessToken);
		// EXPIRES_IN holds seconds as a string. Parsing it and adding the current time gives the
		// same absolute form that onAuthPassed writes.
		editor.putLong("t_expires_in", Long.parseLong(Util.getSharePersistent(getApplicationContext(), "EXPIRES_IN")) * 1000L
				+ System.currentTimeMillis());
		editor.commit();
		account = new AccountModel(accessToken);
		sendWeibo();
	}

	@Override
	public void onResult(Object object) {
		// A null reply shows nothing. An expired-token reply and any other failure both show the
		// server's error message.
		if(null != object){
		    ModelResult result = (ModelResult)object;
	        //检查access token是否过期
	        if(result.isExpires()){
	            showCustomToast(result.getError_message());
	        }else{
	            if(result.isSuccess()){
	            	showCustomToast("发送成功");
	            }else{
	            	showCustomToast(result.getError_message());
	            }
	        }
		}
	}
}
