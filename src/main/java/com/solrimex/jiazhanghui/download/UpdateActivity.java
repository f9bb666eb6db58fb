/*
 * Shows the update description sent by UpdateService, rendered as HTML, and lets the user start or
 * skip the update. Tapping the now button passes the download_url extra to DownloadService under
 * the key url and closes the screen. Tapping later or pressing back clears the shared
 * UpdateService.isUpdate flag, which marks the update flow as running.
 */
package com.solrimex.jiazhanghui.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;

public class UpdateActivity extends Activity {

	ImageView update_now = null;

	ImageView update_later = null;

	// 更新描述
	TextView update_desp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jiazhanghui_update);

		init();
	}

	public void init() {

		update_desp = (TextView) findViewById(R.id.update_desp);
		// UpdateService puts both update_desp and download_url into the extras it starts this
		// activity with.
		update_desp.setText(Html.fromHtml(getIntent().getExtras().getString(
				"update_desp")));

		update_now = (ImageView) findViewById(R.id.update_now);

		update_now.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动更新
				Intent now_intent = new Intent();
				Bundle now_bunlde = new Bundle();
				now_bunlde.putString("url", getIntent().getExtras().getString(
						"download_url"));
				now_intent.setClass(UpdateActivity.this, DownloadService.class);
				now_intent.putExtras(now_bunlde);
				startService(now_intent);
				
				// This path leaves isUpdate set, so the flag stays true while DownloadService
				// runs.
				UpdateActivity.this.finish();
			}

		});

		update_later = (ImageView) findViewById(R.id.update_later);
		update_later.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					UpdateActivity.this.finish();
					UpdateService.isUpdate = false;
				}
			}

		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// This only clears the flag. Returning super's result still lets the back key finish
			// the activity as usual.
			UpdateService.isUpdate = false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
