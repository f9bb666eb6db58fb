/*
 * Signs a user in through QQ, or shares content to QQ, depending on whether the starting intent
 * carries extras. Without extras it runs the QQ login and saves the openid, token and absolute
 * expiry time to the "uInfo" preferences. It then fetches the QQ profile, posts its id to the
 * app's own server and routes to MoreInfoActivity or UserCheckActivity through the field handler.
 * With extras it reuses the saved token while it is unexpired, otherwise logs in first, and then
 * calls shareByQQ with those extras. onActivityResult must forward results to mTencent, since that
 * is how the SDK reaches the listeners passed to login and shareToQQ.
 */
package com.solrimex.jiazhanghui.qq;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.loginregist.MoreInfoActivity;
import com.solrimex.jiazhanghui.loginregist.UserCheckActivity;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class QQActivity extends BaseActivity {
	private Tencent mTencent;
    private static final String SCOPE = "all";
    private static final String APP_ID = "YOUR_QQ_APP_ID";
	
	SharedPreferences sp = null;
	
	
	/**
	 * Set to 1 when a login starts so BaseUiListener.onComplete saves the token, then to 2 in the
	 * login flow so that saving is not repeated by a later completion.
	 */
	int loginType = -1;
	
	/**
	 * QQ openid kept from the login response so BaseApiListener can attach it to the parsed
	 * profile.
	 */
	String openId = "";
	
	JsonData jData = null;
	GetWebData gData = null;
	
	/**
	 * Receives the server login outcome from BaseApiListener: what 1 carries the server JSON in
	 * obj and the QQ name, gender and icon in its data bundle. Any other what, including the empty
	 * messages sent on request failures, shows an error toast and closes the activity.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				User user = jData.getUser(msg.obj.toString(), "ziliao");
				
				// An empty login name in the user parsed from the server reply leads to
				// MoreInfoActivity with the QQ profile fields; otherwise the reply is passed to
				// loginOK as a finished login.
				if(Tool.convertNull(user.getLoginName()).equals("")){
				
					Intent intent = new Intent(QQActivity.this, MoreInfoActivity.class);
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", user);
					bundle.putString("loginName", msg.getData().getString("loginName"));
					bundle.putString("gender", msg.getData().getString("gender"));
					bundle.putString("icon", msg.getData().getString("icon"));
					intent.putExtras(bundle);
					startActivity(intent);
					
				}else{
					jData.loginOK(msg.obj.toString(), QQActivity.this);
					
					Intent intent = new Intent(QQActivity.this, UserCheckActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "zhuce");
					intent.putExtras(bundle);
					
					//清除边上的页面
					intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);  
					startActivity(intent);
				}
				
			}else{
				showCustomToast("获取用户信息失败，请重新再试一下");
				QQActivity.this.finish();
			}
			
		}
	};
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_otherplatform);
		
		jData = new JsonData();
		gData = new GetWebData();
		
		sp = getSharedPreferences("uInfo", 0);
		// No extras means a login flow; extras mean a share request, whose fields are read again
		// from the intent when sharing.
		if(getIntent().getExtras() == null){
			mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
			onClickLogin();
		
		}else{	
			String openid = sp.getString("openid", "");
			String access_token = sp.getString("access_token", "");
			// Stored as an absolute time in milliseconds by BaseUiListener; the default 0 makes a
			// missing entry count as expired.
			long expires_in = sp.getLong("expires_in", 0);
			
			mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
			
			//检查是否登录
			long time = expires_in - System.currentTimeMillis();
			// Integer division makes anything under one second remaining count as expired, e.g.
			// 900 ms left gives 0 and triggers a new login.
			if(time / 1000 <= 0){
				//重新授权登录
				onClickLogin();
			}else{
				//直接分享
				mTencent.setOpenId(openid);
	    		// The SDK takes the remaining lifetime as a seconds string, e.g. 3,600,000 ms left
	    		// becomes "3600".
	    		mTencent.setAccessToken(access_token, "" + (expires_in - System.currentTimeMillis()) / 1000);
	    		
	    		shareByQQ(getIntent().getExtras().getString("title"),
               		 getIntent().getExtras().getString("imageUrl"),
           		 getIntent().getExtras().getString("targetUrl"),
           		 getIntent().getExtras().getString("summary"),
        		  getIntent().getExtras().getString("site"),
        		  getIntent().getExtras().getString("appName"));
			}
			
		}
    }
    
	
	/**
     * 会话无效时调用login方法进行登录，登录的监听器为BaseUiListener；
     * 会话有效时注销。
     */
    private void onClickLogin() {
     	// Only an invalid session starts a login with loginType 1; a valid one is logged out and
     	// no listener is passed, so no callback follows from this call.
     	if (!mTencent.isSessionValid()) {
    		IUiListener listener = new BaseUiListener();     
    		loginType = 1;
    	    mTencent.login(this, SCOPE, listener);
     	} else {
    		mTencent.logout(this);
    	}
    }
    
    /**
     * 是否已经登录
     */
    private boolean ready() {
		return mTencent.isSessionValid() && mTencent.getOpenId() != null;
	}
    
    /**
     * 登录成功后，异步请求当前用户的资料，
     * 在BaseApiListener的onComplete方法中对返回的json进行解析。
     */
    private void onClickUserInfo() {

    	// When ready() is false no request is made and no message is sent to handler.
    	if (ready()) {
    		 mTencent.requestAsync("user/get_simple_userinfo", null,
    	                         "GET", new BaseApiListener(), null);
    	}
    }
    
    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete完成 onError错误 onCancel取消
     *
     */
    private class BaseUiListener implements IUiListener {

    	/**
    	 * Login listener; shareByQQ subclasses it and overrides all three methods, so the token
    	 * saving and finishing here apply only to login.
    	 */
    	@Override
		public void onComplete(JSONObject response) {
    		//登录成功，保存授权信息
    		if(loginType == 1){
    			SharedPreferences.Editor editor = sp.edit();
				editor.putString("openid", jData.getQQOpenId(response.toString()).get("openid"));
				editor.putString("access_token", jData.getQQOpenId(response.toString()).get("access_token"));
				// QQ gives expires_in in seconds; it becomes an absolute millisecond time, e.g.
				// "7776000" gives now plus 7,776,000,000 ms, which onCreate later compares with
				// the clock.
				editor.putLong("expires_in", System.currentTimeMillis() + Long.parseLong(jData.getQQOpenId(response.toString()).get("expires_in")) * 1000);
				editor.commit();
				
				//没有分享参数时获取用户资料登录，否则分享到QQ
				if(getIntent().getExtras() == null){
					loginType = 2;
					openId = jData.getQQOpenId(response.toString()).get("openid");
					
					//QQ授权成功后获取用户资料
					onClickUserInfo();  
    			
				}else{
					shareByQQ(getIntent().getExtras().getString("title"),
                  		 getIntent().getExtras().getString("imageUrl"),
              		 getIntent().getExtras().getString("targetUrl"),
              		 getIntent().getExtras().getString("summary"),
           		  getIntent().getExtras().getString("site"),
           		  getIntent().getExtras().getString("appName"));
				}
				
    		}
    	}
    	
		@Override
		public void onError(UiError e) {
			// A login error or cancel closes the activity without a message.
			QQActivity.this.finish();
		}

		@Override
		public void onCancel() {
			QQActivity.this.finish();
		}
    }
    
    /**
     * 请求API的监听器，在监听器内部处理服务器返回的数据。
     * 可根据返回数据进行，UI的更新，
     */
    private class BaseApiListener implements IRequestListener {

		public void onComplete(final JSONObject response, Object state)  {
			
			
			// Parses the QQ profile together with the saved openid, then sends the user id to the
			// app server so it can register or log in the user.
			User user = jData.getQQUserInfo(response.toString(), openId);
			//发送到我们的服务器进行注册或者直接登录
			Message m = new Message();
			HashMap<String, String> map = new HashMap<String, String>(); 
			map.put("platFormType", "4");
			map.put("loginId", user.getId());
			
			
			String result = gData.getData(map, "http://api.example:8080/service/login_loginWithOtherPlatform.do");
			
			// Only a reply that webConnOk accepts yields what 1; the profile fields travel in the
			// message data because the handler needs them when the server has no login name yet.
			if(jData.webConnOk(result)){
				m.what = 1;
				m.obj = result;
				
				Bundle b = new Bundle();
				b.putString("loginName", user.getLoginName());
				b.putString("gender", user.getGender());
				// Concatenating "" turns a null image into the text "null" rather than a null
				// extra.
				b.putString("icon", user.getMiddleImg() + "");
				m.setData(b);
			}else{
					m.what = 0;
			}
			handler.sendMessage(m);
			
		}

		/**
		 * Every request failure sends an empty message with what 0, which the handler turns into
		 * an error toast and finish.
		 */
		public void onIOException(IOException e, Object state) {
			handler.sendEmptyMessage(0);
		}

		public void onMalformedURLException(MalformedURLException e, Object state) {
			handler.sendEmptyMessage(0);
		}

		public void onJSONException(JSONException e, Object state) {
			handler.sendEmptyMessage(0);
		}

		
		public void onConnectTimeoutException(ConnectTimeoutException arg0, Object arg1) {handler.sendEmptyMessage(0);}
		public void onSocketTimeoutException(SocketTimeoutException arg0, Object arg1) {handler.sendEmptyMessage(0);}
		public void onUnknowException(Exception arg0, Object arg1) {handler.sendEmptyMessage(0);}

		public void onHttpStatusException(HttpStatusException arg0, Object arg1) {
			handler.sendEmptyMessage(0);
		}

		public void onNetworkUnavailableException(
				NetworkUnavailableException arg0, Object arg1) {
			handler.sendEmptyMessage(0);
		}

    }
    
    /**
     * 回调接口实现
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	
		// A cancelled result closes the activity; other results go to the SDK, which calls the
		// listener of the pending login or share.
		if (resultCode == RESULT_CANCELED) {
			this.finish();
		} else {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
    
    /**
   	 * 通过QQ分享信息
   	 */
    public void shareByQQ(final String title, final String imageUrl, final String targetUrl, final String summary, final String site, final String appName){
    	
    	//用于分享信息之后
    	final Handler handler = new Handler(){
    		// This local handler shadows the field handler and only maps share outcomes 1, 2 and 3
    		// to toasts; it never finishes the activity.
    		@Override
    		public void handleMessage(android.os.Message msg) {
    			
    			if (msg.what == 1) {
    				showCustomToast("分享成功");
    			} else if (msg.what == 2) {
    				showCustomToast("分享出错");
    			} else if (msg.what == 3) {
    				showCustomToast("取消分享");
    			} 
    		}
    	};
    	
		// The share call is made from a new thread, and its outcome returns through the local
		// handler above.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bundle bundle = new Bundle();
		        bundle.putString("title", title);
		        
		        bundle.putString("imageUrl",imageUrl);
		        bundle.putString("targetUrl",targetUrl);
		        bundle.putString("summary", summary);
		        bundle.putString("site",site);
		       
		        bundle.putString("appName", appName);
		        
		        final Message m = new Message();
		        // The anonymous subclass overrides all BaseUiListener methods, so a share never
		        // saves tokens or finishes the activity.
		        mTencent.shareToQQ(QQActivity.this,bundle , new BaseUiListener(){
		        	
		        	public void onComplete(JSONObject values) {
		        		m.what = 1;
		        		handler.sendMessage(m);
		        	};
		        	public void onError(UiError e) {
		        		System.out.println("onError code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail);
		        		m.what = 2;
		        		handler.sendMessage(m);
		        	}
		        	public void onCancel() {
		        		m.what = 3;
		        		handler.sendMessage(m);
		        	}
		        });
			}
		}).start();
    }
}
