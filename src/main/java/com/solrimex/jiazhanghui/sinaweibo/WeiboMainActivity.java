/*
 * Signs the user in to Sina Weibo and then either posts a status or uses the Weibo account to log
 * in to the app's own server, chosen by the launching intent's "use" extra. onCreate reuses a
 * token saved in SharedPreferences, or starts SSO authorization; that result comes back through
 * onActivityResult into AuthDialogListener, which saves the new token. Every API call goes through
 * request, which adds the token. Each caller first sets the shared requestType field so that the
 * one RequestListener knows how to read the reply. Outcomes reach the UI as Message codes, through
 * handler for toasts or handler_login for navigation.
 */
package com.solrimex.jiazhanghui.sinaweibo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.loginregist.MoreInfoActivity;
import com.solrimex.jiazhanghui.loginregist.UserCheckActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WeiboMainActivity extends BaseActivity {
	public Weibo mWeibo = null;
	public Oauth2AccessToken accessToken = null;
	SharedPreferences sp = null;
	SsoHandler mSsoHandler = null;
	/**
	 * Kind of request in flight: 1 post, 2 uid lookup, 3 profile lookup, -1 before any call. It is
	 * a single shared value, so only one request may be pending at a time; the profile request is
	 * started only after the uid reply has been read.
	 */
	int requestType = -1;
	JsonData jData = null;
	GetWebData gData = null;
	ProgressDialog pd = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_otherplatform);
		jData = new JsonData();
		gData = new GetWebData();
		// Must be set before readAccessToken runs below, since both token read and save use this
		// preferences file.
		sp = getSharedPreferences("uInfo", MODE_PRIVATE);
		// 获取Weibo实例
		this.mWeibo = Weibo.getInstance(((JZHApplication)getApplicationContext()).consumer_key,((JZHApplication)getApplicationContext()).redirect_url);
		accessToken = readAccessToken();// 从sp中取出授权对象
		// A token that is missing or past its expiry time falls through to SSO authorization
		// instead.
		if(accessToken.isSessionValid()){
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
	        String date = format.format(new Date(accessToken.getExpiresTime()));
	        System.out.println("access_token 仍在有效期内,无需再次登录: \n有效期：" + date);
	        // The launching intent must carry extras with a "use" string: "send" posts a status,
	        // and any other value runs the uid, profile and server-login chain.
	        if(getIntent().getExtras().getString("use").equals("send")){
	        	sendWeibo();
	        }else{
	        	this.getUid(listener);
	        }
	        
		}else{
			// Kept in a field because onActivityResult must hand the authorization result back to
			// it; it stays null when a saved token is reused.
			mSsoHandler = new SsoHandler(this, mWeibo);
			mSsoHandler.authorize(new AuthDialogListener());
		}
	}
	
	/**
	 * 已经授权，发送微博
	 */
	public void sendWeibo(){
		// The activity is finished before posting, so the user sees the send only through the
		// toasts posted via handler.
		finish();
		receiverMess(WEIBO_SENDING);
		String imageUrl = getIntent().getExtras().getString("imageUrl");
		String content =  getIntent().getExtras().getString("content");
			// The "imageUrl" extra must be non-null; an empty value sends text only through
			// update.
			if(imageUrl.equals("")){
				update(content, "", "",listener);
			}else{
				// Only the last path segment of the URL is kept. For example, "a/b/pic.jpg"
				// becomes external storage + "/jiazhanghui/temp/pic.jpg"; with no "/", lastIndexOf
				// gives -1, so the whole string is used.
				String filePath = Environment.getExternalStorageDirectory().getPath()+"/jiazhanghui/temp/"+imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length());
				upload(content, filePath, "", "",listener);	
			}
	}
	
	
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// If the new token is not valid, nothing further happens: no toast, no request, and
			// the activity stays open.
			if (accessToken.isSessionValid()) {
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy/MM/dd HH:mm:ss");
				String date = format.format(new Date(accessToken
						.getExpiresTime()));
				System.out.println("认证成功: \r\nexpires_in: " + expires_in + "\r\n有效期："
						+ date);
				keepAccessToken(accessToken);
				if(getIntent().getExtras().getString("use").equals("send")){
					sendWeibo();
				}else{
					getUid(listener);
				}
			}

		}

		@Override
		public void onError(WeiboDialogError e) {
			// Authorization failures only show a toast; the activity is not finished here.
			receiverMess(TOKEN_FAIL);

		}

		@Override
		public void onCancel() {
			receiverMess(TOKEN_CANCEL);

		}

		@Override
		public void onWeiboException(WeiboException e) {
			receiverMess(TOKEN_ERROR);

		}
	};
	
	/**
	 * 从SharedPreferences中读取上次已保存好 AccessToken等信息，
	 * 第一次启动本应用，AccessToken不可用
	 */
	public Oauth2AccessToken readAccessToken() {
		Oauth2AccessToken accessToken = new Oauth2AccessToken();
		accessToken.setToken(sp.getString("weibotoken", ""));
		// The defaults of an empty token and expiry 0 make a first run read as an expired session.
		accessToken.setExpiresTime(sp.getLong("weiboexpiresTime", (long)0));
		return accessToken;
	}
	
	/**
	 * 登陆成功，保存下Token 及有效时长
	 * @param accessToken
	 */
	public void keepAccessToken(Oauth2AccessToken accessToken) {
			SharedPreferences.Editor editor = sp.edit();
			// These keys must match the ones readAccessToken reads, or a saved login is never
			// reused.
			editor.putString("weibotoken", accessToken.getToken());
			editor.putLong("weiboexpiresTime", accessToken.getExpiresTime());
			editor.commit();
	}
	
	
	
	/**
	 * Message codes shared by receiverMess and handler; they only need to be distinct from one
	 * another.
	 */
	private static final int WEIBO_SENT_OK = 1;
	private static final int WEIBO_SENT_FAIL = 2;
	private static final int WEIBO_SENT_DEVIANT = 3;
	private static final int TOKEN_FAIL = 4;
	private static final int TOKEN_CANCEL = 5;
	private static final int TOKEN_ERROR = 6;
	private static final int WEIBO_SENDING = 7;
	private static final int NEW_USER_FAIL = 8;

	// 连网请求的监听方法
	RequestListener listener = new RequestListener() {

		@Override
		public void onIOException(IOException arg0) {
			// A send failure shows a toast. A failure in the login chain sends an empty message 0,
			// which handler_login turns into an error toast and finish.
			if(requestType==1){
				receiverMess(WEIBO_SENT_DEVIANT);
			}else{
				handler_login.sendEmptyMessage(0);
			}
		}

		@Override
		public void onError(WeiboException arg0) {
			if(requestType==1){
				receiverMess(WEIBO_SENT_FAIL);
			}else{
				handler_login.sendEmptyMessage(0);
			}
		}

		@Override
		public void onComplete(String response) {
			if(requestType==1){
				receiverMess(WEIBO_SENT_OK);
			}else if(requestType==2){
				String uid = jData.getSinaWeiboUid(response);
				// A uid that converts to an empty string means the Weibo account could not be
				// identified, so the user is told and the screen closes.
				if(Tool.convertNull(uid).equals("")){
					receiverMess(NEW_USER_FAIL);
					finish();
				}else{
					// Chains the profile lookup on the same listener; show overwrites requestType
					// with 3 before its reply arrives.
					show(Long.parseLong(uid), listener);
				}
			}else if(requestType==3){
				User user = jData.getSinaWeiboUserInfo(response);
				if(user!=null){
					// Message for handler_login: what 1 carries the server reply in obj and the
					// Weibo name, gender and middle image in its data; what 0 means the server
					// login did not succeed.
					final Message m = new Message();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("platFormType", "2");
					params.put("loginId", user.getId());
					// Posts the Weibo user id with a fixed platform type to the app's login
					// endpoint; webConnOk decides whether the reply counts as success.
					String result = gData
							.getData(
									params,
									"http://server.example:8080/app/login_loginWithOtherPlatform.do");
					if (jData.webConnOk(result)) {
						m.what = 1;
						m.obj = result;
						Bundle bundle = new Bundle();
						bundle.putString("loginName", user.getLoginName());
						bundle.putString("gender", user.getGender());
						bundle.putString("icon", user.getMiddleImg());
						m.setData(bundle);
					} else {
						m.what = 0;
					}
					handler_login.sendMessage(m);
				}else{
					receiverMess(NEW_USER_FAIL);
					finish();
				}
			}
		}
	};

	// 通过handler传递消息来更新ui
	public void receiverMess(int what) {
		Message m = new Message();
		m.what = what;
		handler.sendMessage(m);
	}

	// 显示发送微博情况的handle
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Codes not listed here are ignored.
			switch (msg.what) {
			case WEIBO_SENT_OK:
				showCustomToast("发送成功");
				break;
			case WEIBO_SENT_FAIL:
				showCustomToast("发送失败");
				break;
			case WEIBO_SENT_DEVIANT:
				showCustomToast("发送异常");
				break;
			case TOKEN_FAIL:
				showCustomToast("认证失败");
				break;
			case TOKEN_CANCEL:
				showCustomToast("认证取消");
				break;
			case TOKEN_ERROR:
				showCustomToast("认证异常");
				break;
			case WEIBO_SENDING:
				showCustomToast("正在发送中。。。");
				break;
			case NEW_USER_FAIL:
				showCustomToast("获取新浪微博用户失败，请您手动注册或重新使用微博账号登陆一次");
				break;
			}
		};
	};

	

	/**
	 * 发送一条微博
	 * @param statusText 微博的内容
	 * @param lon        微博的经度
	 * @param lat        微博的纬度
	 */
	public void update(String statusText, String lat, String lon,
			RequestListener listener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("status", statusText);
		// Empty coordinates are left out of the request; both callers in this class pass "" for
		// lat and lon.
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		requestType = 1;
		request(((JZHApplication)getApplicationContext()).server_url_prix_login + "/update.json", bundle,
				((JZHApplication)getApplicationContext()).http_method_post, listener);
	}

	
	/**
	 * 发送一条带图片的微博
	 * @param statusText 发送的微博文字内容
	 * @param filePath 发送的图片路径
	 * @param lon        微博的经度
	 * @param lat        微博的纬度
	 * @param listener
	 *            发送操作结束的回调接口，包括：发送成功时的回调，发送失败时的回调 <br/>
	 *            详情请参考RequestListener
	 */
	public void upload(String statusText, String filePath, String lat,
			String lon, RequestListener listener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("status", statusText);
		// "pic" holds the local file path built in sendWeibo, not the remote image URL.
		bundle.add("pic", filePath);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("long", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		requestType = 1;
		request(((JZHApplication)getApplicationContext()).server_url_prix_login + "/upload.json", bundle,
				((JZHApplication)getApplicationContext()).http_method_post, listener);
	}
	
	
	
	protected void request(String url, WeiboParameters params,
			String httpMethod, RequestListener listener) {
		// Every call gets the current token added here, so accessToken must already be set;
		// onCreate and AuthDialogListener both do this before any request.
		params.add("access_token", accessToken.getToken());
		AsyncWeiboRunner.request(url, params, httpMethod, listener);
	}

	/**
	 * 根据用户ID获取用户信息
	 * 
	 * @param uid
	 *            需要查询的用户ID。
	 */
	public void show(long uid,
			RequestListener listener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("uid", uid);
		requestType =3;
		request(((JZHApplication)getApplicationContext()).server_url_prix_user + "/show.json", bundle,
				((JZHApplication)getApplicationContext()).http_method_get, listener);
	}
	
	/**
	 * 获取当前用户的UID
	 */
	public void getUid(
			RequestListener listener) {
		WeiboParameters bundle = new WeiboParameters();
		// The uid lookup needs no parameters besides the token that request adds.
		requestType =2;
		request(((JZHApplication)getApplicationContext()).server_url_prix_account + "/get_uid.json", bundle,
				((JZHApplication)getApplicationContext()).http_method_get, listener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null when a saved token was reused, in which case there is no SSO result to deliver.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	final Handler handler_login = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The server reply is parsed from its "ziliao" section. An empty login name sends
				// the user to MoreInfoActivity with the Weibo profile fields to fill in. Otherwise
				// loginOK records the login, and UserCheckActivity opens with
				// FLAG_ACTIVITY_CLEAR_TOP.
				User user = jData.getUser(msg.obj.toString(), "ziliao");
				if (Tool.convertNull(user.getLoginName()).equals("")) {
					// 先跳到信息补充页面
					Intent intent = new Intent(WeiboMainActivity.this,
							MoreInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					bundle.putString("loginName", msg.getData().getString("loginName"));
					bundle.putString("gender", msg.getData().getString("gender"));
					bundle.putString("icon", msg.getData().getString("icon"));
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// 直接登录
					jData.loginOK((String) msg.obj, WeiboMainActivity.this);
					Intent intent = new Intent(WeiboMainActivity.this,
							UserCheckActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "zhuce");
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			} else {
				// Reached for any code other than 1, including the empty message 0 that the
				// listener sends on network or API errors.
				showCustomToast("获取用户信息失败，请重新再试一下");
				finish();
			}
		}
	};
}
