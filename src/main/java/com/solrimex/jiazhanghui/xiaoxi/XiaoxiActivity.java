/*
 * Shows received, sent and system messages as three tabs of a TabHost, with a RadioGroup acting as
 * the tab bar. initUI adds the tabs spec1 to spec3 and opens the first. It also maps each checked
 * button to its tab while swapping in that button's highlighted icon. onResume can switch tabs
 * from a push command stored in the application.
 */
package com.solrimex.jiazhanghui.xiaoxi;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;

public class XiaoxiActivity extends TabActivity
{

	RadioGroup xiaoxi_group = null;
	TabHost host = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.activity_tabxiaoxi);
		initUI();
	}

	public void initUI()
	{
		xiaoxi_group = (RadioGroup) findViewById(R.id.xiaoxi_group);
		host = getTabHost();

		addTab("spec1", Xiaoxi_ReceiveActivity.class, R.drawable.shoudao);
		addTab("spec2", Xiaoxi_SendActivity.class, R.drawable.fachu);
		addTab("spec3", Xiaoxi_SystemActivity.class, R.drawable.xitong);

		host.setCurrentTabByTag("spec1");
		((RadioButton) xiaoxi_group.getChildAt(0)).toggle();
		setRadioSource(R.drawable.shoudao2, 0);

		xiaoxi_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.shaixuan_sd:
						setRadioButton("spec1", R.drawable.shoudao2, 0);
						break;
					case R.id.shaixuan_fc:
						setRadioButton("spec2", R.drawable.fachu2, 1);
						break;
					case R.id.shaixuan_xx:
						setRadioButton("spec3", R.drawable.xitong2, 2);
						break;

				}
			}
		});
	}

	/**
	 * Resets all three buttons to their plain icons first, so only the chosen one stays
	 * highlighted; childAt must be the button of the tab named by spec.
	 */
	public void setRadioButton(String spec,int drawableId,int childAt)
	{
		setRadioSource(R.drawable.shoudao, 0);
		setRadioSource(R.drawable.fachu, 1);
		setRadioSource(R.drawable.xitong, 2);
		host.setCurrentTabByTag(spec);
		Drawable d = getResources().getDrawable(drawableId);
		RadioButton button = (RadioButton) xiaoxi_group.getChildAt(childAt);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		button.setCompoundDrawables(null, null, null, d);
	}

	public void setRadioSource(int drawableId, int childAt)
	{
		Drawable d = getResources().getDrawable(drawableId);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		((RadioButton) xiaoxi_group.getChildAt(childAt)).setCompoundDrawables(null, null, null, d);
	}

	public void addTab(String tag, Class<?> cls, int drawable)
	{
		TabHost.TabSpec spec = host.newTabSpec(tag);
		spec.setContent(new Intent(this, cls));
		spec.setIndicator("", getResources().getDrawable(drawable));
		host.addTab(spec);
	}

	@Override
	protected void onResume()
	{
		// The command is split on ':' and its second part picks the tab: "x:1" opens received and
		// "x:2" opens system, while other numbers leave the tab as it is.
		if(!((JZHApplication)getApplicationContext()).JPushInterfaceCommand.equals(""))
		{
			String[] result = ((JZHApplication)getApplicationContext()).JPushInterfaceCommand.split(":");
			System.out.println(Integer.parseInt(result[1]));
			switch (Integer.parseInt(result[1]))
			{
				case 1:
					((RadioButton) xiaoxi_group.getChildAt(0)).toggle();
					setRadioButton("spec1", R.drawable.shoudao2, 0);
					break;
				case 2:
					((RadioButton) xiaoxi_group.getChildAt(2)).toggle();
					setRadioButton("spec3", R.drawable.xitong2, 2);
					break;
			}
		}
		super.onResume();
	}
}
