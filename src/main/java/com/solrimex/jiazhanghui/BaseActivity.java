package com.solrimex.jiazhanghui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.jiazhanghui.loginregist.UserCheckActivity;
import com.solrimex.jiazhanghui.model.User;

/**
 * Base of the app's screens: a toast in the app's own look, and the check that a user with a
 * token is signed in.
 */
public class BaseActivity extends Activity {

	public void showCustomToast(String text){
		View view = LayoutInflater.from(this).inflate(R.layout.custom_toast, null);
		TextView custom_toast_text = (TextView) view.findViewById(R.id.custom_toast_text);
		custom_toast_text.setText(text);
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 用户信息无效时回到 UserCheckActivity 重新登录
	 * 
	 * @return true 表示没有有效的登录用户
	 */
	public boolean isWrongUser(){
		User user = ((JZHApplication) getApplicationContext()).getLoginUser();
		if (user == null || user.getToken() == null || user.getToken().equals("")) {
			Intent intent = new Intent(this, UserCheckActivity.class);
			intent.putExtra("from", "wrong");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		}
		return false;
	}
}
