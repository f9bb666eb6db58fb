/*
 * Hosts the four main screens as TabHost tabs driven by a RadioGroup: checking a button switches
 * the tab by tag and resets every button's top icon before giving the chosen one its highlighted
 * icon. A static instance lets the tab screens reach this activity, e.g. to send the whole task to
 * the back on the back key. Other screens queue one transition pair through set(), which onPause
 * applies once and clears. onResume jumps to the message tab when the application holds a push
 * command of type 7 or 9.
 */
package com.solrimex.jiazhanghui.shouye;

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
import com.solrimex.jiazhanghui.school.PersonalSchoolActivity;
import com.solrimex.jiazhanghui.setting.SettingActivity;
import com.solrimex.jiazhanghui.xiaoxi.XiaoxiActivity;

/**
 * 主界面：首页、消息、学校、设置四个标签
 */
public class MainActivity extends TabActivity {
	/**
	 * 下一次界面切换的进入、退出动画，在onPause中使用一次后清零
	 */
	public static int in = 0;
	public static int out = 0;

	/**
	 * Assigned in init(); getInstance() returns null until that has run.
	 */
	static MainActivity instance = null;

	RadioGroup group = null;
	TabHost host = null;

	/**
	 * Called just before startActivity so that this activity's onPause applies the pair to the
	 * coming switch.
	 */
	public static void set(int _in, int _out) {
		in = _in;
		out = _out;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}

	public static MainActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tabmain);
		init();
	}

	public void init() {
		instance = this;
		group = (RadioGroup) findViewById(R.id.group);
		host = getTabHost();

		// 标签顺序与RadioGroup中按钮顺序一致：0首页 1消息 2学校 3设置
		addTab("spec1", ShowyeTabActivity.class, R.drawable.shouye);
		addTab("spec2", XiaoxiActivity.class, R.drawable.xiaoxi);
		addTab("spec3", PersonalSchoolActivity.class, R.drawable.xuexiao);
		addTab("spec4", SettingActivity.class, R.drawable.shezhi);

		// 监听还未设置，需手动设置选中图片
		((RadioButton) group.getChildAt(0)).toggle();
		setRadioButton("spec1", R.drawable.shouye_2, 0);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.shouye:
					setRadioButton("spec1", R.drawable.shouye_2, 0);
					break;
				case R.id.xiaoxi:
					setRadioButton("spec2", R.drawable.xiaoxi_2, 1);
					break;
				case R.id.xuexiao:
					setRadioButton("spec3", R.drawable.xuexiao_2, 2);
					break;
				case R.id.shezhi:
					setRadioButton("spec4", R.drawable.shezhi_2, 3);
					break;
				default:
					break;
				}
			}
		});
	}

	public void addTab(String tag, Class<?> cls, int drawable) {
		TabHost.TabSpec spec = host.newTabSpec(tag);
		spec.setContent(new Intent(this, cls));
		spec.setIndicator("", getResources().getDrawable(drawable));
		host.addTab(spec);
	}

	/**
	 * All four icons are reset first so only the button at childAt shows its highlighted drawable;
	 * spec and childAt must name the same tab, e.g. spec2 with 1.
	 */
	public void setRadioButton(String spec, int drawableId, int childAt) {
		setRadioSource(R.drawable.shouye, 0);
		setRadioSource(R.drawable.xiaoxi, 1);
		setRadioSource(R.drawable.xuexiao, 2);
		setRadioSource(R.drawable.shezhi, 3);
		host.setCurrentTabByTag(spec);
		setRadioSource(drawableId, childAt);
	}

	public void setRadioSource(int drawableId, int childAt) {
		Drawable d = getResources().getDrawable(drawableId);
		// setCompoundDrawables needs explicit bounds, so each drawable is sized to its minimum
		// width and height before being placed on top.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		((RadioButton) group.getChildAt(childAt)).setCompoundDrawables(null, d, null, null);
	}

	/**
	 * 各标签页按返回键时调用：整个程序退到后台
	 */
	public void moveTaskToBack() {
		// Passing true moves the task back even when this activity is not the task's root.
		moveTaskToBack(true);
	}

	@Override
	protected void onResume() {
		// 推送命令类型7、9为消息，切换到消息标签；命令由消息页读取后清空
		String command = ((JZHApplication) getApplicationContext()).JPushInterfaceCommand;
		// JPushInterfaceCommand must not be null; the type is the text before the first colon,
		// e.g. "7:123" gives "7", and a command with no colon is taken whole.
		if (!command.equals("")) {
			String type = command.split(":")[0];
			// Toggling button 1 fires the change listener, which switches to spec2 and highlights
			// its icon.
			if (type.equals("7") || type.equals("9")) {
				((RadioButton) group.getChildAt(1)).toggle();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Both ids must be non-zero; the pair is used once and reset, so later pauses keep the
		// default transition.
		if (in != 0 && out != 0) {
			super.overridePendingTransition(in, out);
			clear();
		}
		super.onPause();
	}
}
