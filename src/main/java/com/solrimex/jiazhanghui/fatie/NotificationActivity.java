/*
 * Trampoline for a tapped post notification: it starts MainActivity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance is brought forward, then finishes itself
 * so it never stays on the back stack.
 */
package com.solrimex.jiazhanghui.fatie;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.solrimex.jiazhanghui.shouye.MainActivity;

/**
 * 点击发帖通知后打开主界面
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = new Intent();
		intent.setClass(NotificationActivity.this, MainActivity.class);
		// 已打开的主界面移到最前，不再新建
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);

		finish();
	}
}
