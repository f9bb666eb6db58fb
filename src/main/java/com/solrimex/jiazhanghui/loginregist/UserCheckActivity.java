/*
 * Routes the user at launch: on creation it either logs in silently with credentials saved in the
 * "uInfo" preferences or opens LoginActivity. login runs the request on a worker thread, and its
 * Handler opens MainActivity only when the reply passes both webConnOk and loginOK. Any other
 * outcome shows a network-error toast and falls back to LoginActivity. Later Intents with a "from"
 * extra steer it to the main screen, the login screen, a fresh check, or shutdown.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.HashMap;

public class UserCheckActivity extends BaseActivity {

	SharedPreferences sp=null;
	GetWebData gwData=null;
	JsonData jData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_introduce1);
		sp=getSharedPreferences("uInfo",Context.MODE_PRIVATE);
		gwData=new GetWebData();
		jData=new JsonData();
		check_is_login();
	}
	//判断是否有记录用户名
	public void check_is_login(){
		// Auto-login needs both the "remember" flag and a non-empty stored userName; the stored
		// password is used as-is, defaulting to an empty string.
		if(sp.getBoolean("remember", false)&&!sp.getString("userName", "").equals("")){		
			login(sp.getString("userName", ""),sp.getString("password", ""));		
		}else{
			Intent intent = new Intent();
			intent.setClass(UserCheckActivity.this, LoginActivity.class);
			startActivity(intent);
		}		
	}
	//如果有用户记录，直接登录
	public void login(final String uName,final String passw){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {	
				// what 1 means webConnOk accepted the reply and loginOK then decides; both kinds
				// of failure lead to the same manual-login fallback.
				if(msg.what==1){
					if(jData.loginOK(msg.obj.toString(),UserCheckActivity.this)){
						Intent intent = new Intent();
						intent.setClass(UserCheckActivity.this, MainActivity.class);
						startActivity(intent);
					}else{
						showCustomToast("网络异常，请您手动登陆家长会");
						Intent intent = new Intent(UserCheckActivity.this, LoginActivity.class);
						startActivity(intent);
					}				
				}else{
					showCustomToast("网络异常，请您手动登陆家长会");
					Intent intent = new Intent(UserCheckActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		};
		
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try {						
					HashMap<String,String> map=new HashMap<String,String>();
					map.put("loginName",uName);
					// The password is passed through DES.encryptDES before it is added to the
					// request.
					map.put("password", DES.encryptDES(passw,"DES_KEY_"));
					String value=gwData.getData(map, "http://school.example:8080/app/login_login.do");	
					Message m=new Message();
					if(!jData.webConnOk(value)){					
						m.what=0;
					}else{						
						String str=new String(value.getBytes("iso-8859-1"),"utf-8");
						System.out.println(str);
						m.what=1;
					}
					m.obj=value;
					handler.sendMessage(m);					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the application-wide isAppOpen flag, as the "finish" route also does before
		// finishing.
		super.onDestroy();
		((JZHApplication)getApplication()).isAppOpen=false;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		// Non-null extras must include "from", since its value is compared directly. "zhuce" comes
		// from MoreInfoActivity after a sign-up and "loginOut" from its back key; "wrong" repeats
		// the saved-credential check, and "finish" closes this screen.
		if(intent.getExtras()!=null){
			if(intent.getExtras().getString("from").equals("zhuce")){
				Intent intent1=new Intent();
				intent1.setClass(UserCheckActivity.this, MainActivity.class);
				startActivity(intent1);
			}else if(intent.getExtras().getString("from").equals("wrong")){
				check_is_login();
			}else if(intent.getExtras().getString("from").equals("finish")){	
				((JZHApplication)getApplication()).isAppOpen=false;
				finish();
			}else if(intent.getExtras().getString("from").equals("loginOut")){	
				Intent intent1 = new Intent(UserCheckActivity.this, LoginActivity.class);
				startActivity(intent1);
			}
		}
		super.onNewIntent(intent);
	}	
}
