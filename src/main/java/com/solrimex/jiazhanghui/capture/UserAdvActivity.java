package com.solrimex.jiazhanghui.capture;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;

/**
 * 用户攻略：显示攻略图片
 */
public class UserAdvActivity extends BaseActivity {
	TextView useradv_fanhui = null;// 返回
	ImageView useradv_image = null;// 攻略图片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_useradv);
		initUI();
	}

	public void initUI() {
		useradv_fanhui = (TextView) findViewById(R.id.useradv_fanhui);
		useradv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		useradv_image = (ImageView) findViewById(R.id.useradv_image);
		useradv_image.setImageResource(R.drawable.useradv_default);
	}
}
