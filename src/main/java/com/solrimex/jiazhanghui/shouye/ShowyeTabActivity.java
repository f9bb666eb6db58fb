/*
 * Hosts three tabs of topic lists in a TabHost, each started with its own service url and
 * bitmapSeq. A RadioGroup switches the tabs and swaps their icons. init, run from onCreate, must
 * come first because it sets the static instance, the map, the views and the listeners. The top
 * refresh button asks the current tab's activity, found in the map by key, to restart and reload,
 * and startRefresh and endRefresh swap that button with a progress bar.
 */
package com.solrimex.jiazhanghui.shouye;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;

import java.util.HashMap;

public class ShowyeTabActivity extends TabActivity {

	/**
	 * Set in init, so getInstance returns null until onCreate has run.
	 */
	static ShowyeTabActivity instance = null;

	RadioGroup shouye_group = null;// RadioGroup用来装载三个RadioButton
	TabHost host = null;// 实现HostActivity的第一步是创建一个TabHost的实例，TabHost由代表每个tab的TabSpec对象组成。每个tab对象创建后加入到TabHost中

	ImageView fatie = null;// 发帖入口
	ImageView ding_refresh = null;
	ProgressBar ding_refresh_bar = null;

	/**
	 * Tab activities under keys "1", "2" and "3"; the map is created empty here and exposed
	 * through getMap. A refresh needs the entry for the current tab to be present and of the class
	 * it is cast to.
	 */
	HashMap<String, Context> map = null;

	View.OnClickListener lis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ding_refresh: {
				// Tabs spec1 and spec3 share ShouyeTempleteActivity_1 with a no-argument
				// loadDataWeb; spec2 uses ShouyeTempleteActivity_2 and loads with 0.
				if (host.getCurrentTabTag().equals("spec1")) {
					((ShouyeTempleteActivity_1) map.get("1")).setStart();
					((ShouyeTempleteActivity_1) map.get("1")).loadDataWeb();
				} else if (host.getCurrentTabTag().equals("spec2")) {
					((ShouyeTempleteActivity_2) map.get("2")).setStart();
					((ShouyeTempleteActivity_2) map.get("2")).loadDataWeb(0);
				} else if (host.getCurrentTabTag().equals("spec3")) {
					((ShouyeTempleteActivity_1) map.get("3")).setStart();
					((ShouyeTempleteActivity_1) map.get("3")).loadDataWeb();
				}
			}
				break;
			case R.id.fatie: {
				Intent intent_fatie = new Intent();
				intent_fatie.setClass(ShowyeTabActivity.this, FaTieActivity.class);
				MainActivity.set(R.anim.enter_right, R.anim.exit_left);
				startActivity(intent_fatie);
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.activity_tabshowye);
		init();
	}

	public static ShowyeTabActivity getInstance() {
		return instance;
	}

	public HashMap<String, Context> getMap() {
		return map;
	}

	public void init() {
		instance = this;
		map = new HashMap<String, Context>();
		fatie = (ImageView) findViewById(R.id.fatie);// 发帖入口
		fatie.setOnClickListener(lis);
		ding_refresh = (ImageView) findViewById(R.id.ding_refresh);
		ding_refresh.setOnClickListener(lis);
		ding_refresh_bar = (ProgressBar) findViewById(R.id.ding_refresh_bar);
		shouye_group = (RadioGroup) findViewById(R.id.shouye_group);
		host = getTabHost();
		// Each tab gets its url and bitmapSeq as extras: 18, 20 and 22 for spec1, spec2 and spec3.
		addTab("spec1", ShouyeTempleteActivity_1.class, R.drawable.shouye_zuixin, "http://service.example:8080/app/topic_search.do", 18);
		addTab("spec2", ShouyeTempleteActivity_2.class, R.drawable.shouye_zuire, "http://service.example:8080/app/topic_searchHot.do", 20);
		addTab("spec3", ShouyeTempleteActivity_1.class, R.drawable.shouye_guanzhu, "http://service.example:8080/app/topic_searchAttention.do", 22);
		host.setCurrentTabByTag("spec2");
		((RadioButton) shouye_group.getChildAt(1)).toggle();
		setRadioButton("spec2", R.drawable.shouye_zuire_1, 1);
		shouye_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.shouye_zuixin: {
					setRadioButton("spec1", R.drawable.shouye_zuixin_1, 0);
					// Each switch also logs an analytics event with the tab's name.
					StatService.onEvent(ShowyeTabActivity.this, "tab_1", "首页", 1);
				}
					break;
				case R.id.shouye_zuire: {
					setRadioButton("spec2", R.drawable.shouye_zuire_1, 1);
					StatService.onEvent(ShowyeTabActivity.this, "tab_2", "首页", 1);
				}
					break;
				case R.id.shouye_guanzhu: {
					setRadioButton("spec3", R.drawable.shouye_guanzhu_1, 2);
					StatService.onEvent(ShowyeTabActivity.this, "tab_3", "首页", 1);
				}
					break;
				}
			}
		});
	}

	public void addTab(String tag, Class<?> cls, int drawable, String url, int bitmapSeq) {
		// The indicator has no text, only the drawable; the intent carries the url and bitmapSeq
		// to the started activity.
		TabHost.TabSpec spec = host.newTabSpec(tag);
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("bitmapSeq", bitmapSeq);
		intent.putExtras(bundle);
		spec.setContent(intent);
		spec.setIndicator("", getResources().getDrawable(drawable));
		host.addTab(spec);
	}

	public void setRadioSource(int drawableId, int childAt) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing without bounds, so the bounds come from the
		// drawable's minimum size; the icon goes at the bottom of the button.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		RadioButton button = (RadioButton) shouye_group.getChildAt(childAt);
		button.setCompoundDrawables(null, null, null, drawable);
	}

	public void setRadioButton(String spec, int drawableId, int childAt) {
		// All three buttons are reset to their plain icons first, so only the chosen button keeps
		// a highlighted icon.
		setRadioSource(R.drawable.shouye_zuixin, 0);
		setRadioSource(R.drawable.shouye_zuire, 1);
		setRadioSource(R.drawable.shouye_guanzhu, 2);
		host.setCurrentTabByTag(spec);
		Drawable drawable = getResources().getDrawable(drawableId);
		RadioButton button = (RadioButton) shouye_group.getChildAt(childAt);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		button.setCompoundDrawables(null, null, null, drawable);
	}

	public void startRefresh() {
		// Swaps the refresh button for the progress bar; endRefresh reverses this.
		ding_refresh.setVisibility(View.GONE);
		ding_refresh_bar.setVisibility(View.VISIBLE);
	}

	public void endRefresh() {
		ding_refresh.setVisibility(View.VISIBLE);
		ding_refresh_bar.setVisibility(View.GONE);
	}

}
