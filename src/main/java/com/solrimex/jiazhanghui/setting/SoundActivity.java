/*
 * Each row click flips its stored flag and redraws that row's switch image, and the back text
 * finishes the activity. Reading with a default of true means a never-saved key counts as on both
 * when drawn and when flipped. One listener dispatches on view id, so every clickable view must
 * carry one of the three ids it checks.
 */
package com.solrimex.jiazhanghui.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;

/**
 * 声音设置：提示音和振动的开关，保存在 uInfo 的 sound、vibrate 中（默认开）
 */
public class SoundActivity extends BaseActivity {
	TextView sound_fanhui = null;// 返回
	LinearLayout setting_sound_layout = null;// 提示音
	LinearLayout setting_vibrate_layout = null;// 振动
	ImageView setting_sound = null;
	ImageView setting_vibrate = null;
	SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sound);
		sp = getSharedPreferences("uInfo", Context.MODE_PRIVATE);
		initUI();
	}

	public void initUI() {
		sound_fanhui = (TextView) findViewById(R.id.sound_fanhui);
		sound_fanhui.setOnClickListener(listener);
		setting_sound_layout = (LinearLayout) findViewById(R.id.setting_sound_layout);
		setting_sound_layout.setOnClickListener(listener);
		setting_vibrate_layout = (LinearLayout) findViewById(R.id.setting_vibrate_layout);
		setting_vibrate_layout.setOnClickListener(listener);
		setting_sound = (ImageView) findViewById(R.id.setting_sound);
		setting_vibrate = (ImageView) findViewById(R.id.setting_vibrate);

		showSwitch(setting_sound, sp.getBoolean("sound", true));
		showSwitch(setting_vibrate, sp.getBoolean("vibrate", true));
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sound_fanhui:
				finish();
				break;
			case R.id.setting_sound_layout:
				change("sound", setting_sound);
				break;
			case R.id.setting_vibrate_layout:
				change("vibrate", setting_vibrate);
				break;
			}
		}
	};

	// 切换开关并保存
	public void change(String key, ImageView image) {
		// Uses the same default true as the display, so the first tap on a never-saved key stores
		// false and shows off.
		boolean on = !sp.getBoolean(key, true);
		Editor editor = sp.edit();
		editor.putBoolean(key, on);
		// commit writes synchronously, so the new value is stored before the image is redrawn.
		editor.commit();
		showSwitch(image, on);
	}

	public void showSwitch(ImageView image, boolean on) {
		if (on) {
			// kaiguang1 is drawn for on and kaiguang2 for off.
			image.setImageResource(R.drawable.kaiguang1);
		} else {
			image.setImageResource(R.drawable.kaiguang2);
		}
	}
}
