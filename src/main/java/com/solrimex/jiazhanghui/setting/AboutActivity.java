/*
 * Shows the about screen without a title bar and routes taps on its images through one shared
 * click listener: one starts UpdateService to check for a new version, two open web pages in an
 * outside browser, and one closes the screen. onResume and onPause report the page to StatService
 * analytics.
 */
package com.solrimex.jiazhanghui.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.download.UpdateService;

public class AboutActivity extends BaseActivity {
	ImageView check_version = null;
	ImageView xlwb = null;
	ImageView yidi = null;
	ImageView weixin = null;
	ImageView about_fanhui = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		initUI();
	}

	public void initUI() {
		check_version = (ImageView) findViewById(R.id.check_version);
		check_version.setOnClickListener(listener);
		xlwb = (ImageView) findViewById(R.id.xlwb);
		xlwb.setOnClickListener(listener);
		yidi = (ImageView) findViewById(R.id.yidi);
		yidi.setOnClickListener(listener);
		weixin = (ImageView) findViewById(R.id.weixin);
		weixin.setOnClickListener(listener);
		about_fanhui = (ImageView) findViewById(R.id.about_fanhui);
		about_fanhui.setOnClickListener(listener);
	}

	/**
	 * initUI can use this field from onCreate because field initialisers run when the activity is
	 * constructed, before onCreate.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.check_version:
				// UpdateService.isUpdate acts as a busy flag: while it is true no second service
				// start is issued and the user is only told a check is running.
				if (!UpdateService.isUpdate) {
					showCustomToast("家长会开始检测升级");
					Intent intent = new Intent(AboutActivity.this, UpdateService.class);
					startService(intent);
				} else {
					showCustomToast("家长会正在检测升级中");
				}

				break;
			case R.id.yidi:
				Webpage_jump("http://www.company.example");
				break;
			case R.id.xlwb:
				Webpage_jump("http://weibo.com/exampleaccount");
				break;
			case R.id.about_fanhui:
				finish();
				break;

			default:
				break;
			}
		}
	};

	public void Webpage_jump(String url) {
		Uri uri = Uri.parse(url);
		// ACTION_VIEW with an http Uri hands the page to whichever browser the system picks.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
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
