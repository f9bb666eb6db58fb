/*
 * Login screen. It checks that account and password are non-empty, then posts them on a worker
 * thread and returns the reply to a UI-thread Handler. On success the credentials are saved in the
 * "uInfo" preferences and control goes back to UserCheckActivity with "from" set to "zhuce"; the
 * back key also goes there, with "finish". pd is created by the login click and dismissed in the
 * handler, so login() relies on pd being set first.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.qq.QQActivity;
import com.solrimex.jiazhanghui.sinaweibo.WeiboMainActivity;
import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;

import java.util.HashMap;

/**
 * 登录页：账号密码登录、注册、QQ和新浪微博登录
 */
public class LoginActivity extends BaseActivity {

	EditText name = null;
	EditText pass = null;
	Button login = null;
	Button regist = null;
	TextView account_icon_weibo = null;
	TextView account_icon_qzone = null;
	ProgressDialog pd = null;

	GetWebData gwData = null;
	JsonData jData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_new);

		gwData = new GetWebData();
		jData = new JsonData();

		init();
	}

	public void init() {
		name = (EditText) findViewById(R.id.name);
		pass = (EditText) findViewById(R.id.pass);

		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only exact empty strings are rejected; whitespace-only input is sent as typed.
				if (name.getText().toString().equals("")) {
					showCustomToast("您的账号不能为空");
				} else if (pass.getText().toString().equals("")) {
					showCustomToast("您的密码不能为空");
				} else {
					pd = ProgressDialog.show(LoginActivity.this, "提示", "正在登录中");
					// Not cancelable, so the user cannot start a second login until the handler
					// dismisses it.
					pd.setCancelable(false);
					login(name.getText().toString(), pass.getText().toString());
				}
			}
		});

		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, ZhuceActivity.class);
				startActivity(intent);
			}
		});

		account_icon_weibo = (TextView) findViewById(R.id.account_icon_weibo);
		account_icon_weibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, WeiboMainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("use", "login");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		account_icon_qzone = (TextView) findViewById(R.id.account_icon_qzone);
		account_icon_qzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 不带参数时QQActivity执行登录
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, QQActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 账号密码登录，请求与UserCheckActivity.login相同
	 */
	public void login(final String uName, final String passw) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed first on every outcome so the dialog never outlives the request.
				pd.dismiss();
				// Success needs both a reply that webConnOk accepted and loginOK returning true;
				// loginOK receives this activity as context.
				if (msg.what == 1 && jData.loginOK(msg.obj.toString(), LoginActivity.this)) {
					// Stores the account and password as typed, not the DES form sent to the
					// server, with remember set to true.
					SharedPreferences sp = getSharedPreferences("uInfo", Context.MODE_PRIVATE);
					Editor editor = sp.edit();
					editor.putString("userName", uName);
					editor.putString("password", passw);
					editor.putBoolean("remember", true);
					editor.commit();

					// 与注册成功相同：回到UserCheckActivity，由它打开主界面
					Intent intent = new Intent();
					intent.setClass(LoginActivity.this, UserCheckActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from", "zhuce");
					intent.putExtras(bundle);
					// CLEAR_TOP with SINGLE_TOP closes every activity above an existing
					// UserCheckActivity and delivers this intent to that instance instead of
					// creating a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else if (msg.obj == null) {
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
				} else {
					// A non-null reply that failed either check is reported as wrong credentials.
					showCustomToast("登录失败，请检查您的账号和密码");
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("loginName", uName);
				try {
					// If encryption throws, the password entry is missing from the request, and
					// the server's answer decides the outcome.
					map.put("password", DES.encryptDES(passw, "DES_KEY_"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String value = gwData.getData(map, "http://school.example:8080/app/login_login.do");
				Message m = new Message();
				// what only records whether webConnOk accepted the reply; the handler checks login
				// success itself.
				if (jData.webConnOk(value)) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				// obj is set even when what is 0, so the handler can tell a null reply from a
				// rejected one.
				m.obj = value;
				handler.sendMessage(m);
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key so the default finish does not run; the same
		// CLEAR_TOP|SINGLE_TOP routing as a successful login is used.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退出程序：UserCheckActivity收到finish后结束
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, UserCheckActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "finish");
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
