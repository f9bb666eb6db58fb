/*
 * Shows a group's posts in two tabs, tagged spec1 and spec2, each hosting GroupTZActivity with a
 * different from extra (tz or tl). A radio group switches the tabs and gives the checked button a
 * highlighted bottom icon. A popup of posting options starts FaTieActivity. The launching intent
 * must carry extras with groupId, groupName, jumpType and ingroupStatus, because they are read
 * through getExtras() without a null check. The static in/out pair is filled by set() before
 * another activity starts, then applied and reset in onPause.
 */
package com.solrimex.jiazhanghui.school;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.fatie.FaTieActivity;

public class GroupActivity extends TabActivity {
	/**
	 * Enter and exit animation resources for the next transition; 0 in either one means onPause
	 * leaves the transition alone.
	 */
	public static int in = 0;
	public static int out = 0;

	RadioGroup group_group = null;
	TabHost host = null;
	ImageView group_fanhui = null;
	TextView group_groupname = null;
	ImageView school_fb = null;
	LinearLayout school_member_fabiao1 = null;
	LinearLayout school_member_fabiao2 = null;
	RelativeLayout school_member_fabiao_layout = null;
	/**
	 * Holds the tab picked through the radio group: it starts as tz and becomes tl when the second
	 * button is checked.
	 */
	String from = "tz";

	public static void set(int _in, int _out) {
		in = _in;
		out = _out;
	}

	public static void clear() {
		in = 0;
		out = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature is requested before setContentView, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(R.layout.activity_tabgroup);
		init();
	}

	public void init() {
		school_member_fabiao_layout = (RelativeLayout) this
				.findViewById(R.id.school_member_fabiao_layout);
		school_member_fabiao1 = (LinearLayout) this
				.findViewById(R.id.school_member_fabiao1);
		school_member_fabiao2 = (LinearLayout) this
				.findViewById(R.id.school_member_fabiao2);

		LinearLayout xuexiao_tongzhi = (LinearLayout) school_member_fabiao1
				.findViewById(R.id.xuexiao_tongzhi);
		xuexiao_tongzhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupActivity.this, FaTieActivity.class);
				Bundle bundle = new Bundle();
				// from and topicType tell FaTieActivity what to post: school_tz with type 4 here,
				// and school_tl with type 3 in both discussion options.
				bundle.putString("from", "school_tz");
				bundle.putString("topicType", "4");
				bundle.putString("groupId", GroupActivity.this.getIntent()
						.getExtras().getString("groupId"));
				intent.putExtras(bundle);
				// The animation pair is stored before startActivity so that onPause, which runs as
				// the new screen covers this one, can apply it. The popup is hidden so it is
				// closed on return.
				GroupActivity.set(R.anim.enter_right, R.anim.exit_left);
				GroupActivity.this.startActivity(intent);
				school_member_fabiao_layout.setVisibility(View.GONE);
			}
		});
		LinearLayout xuexiao_taolun = (LinearLayout) school_member_fabiao1
				.findViewById(R.id.xuexiao_taolun);
		xuexiao_taolun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupActivity.this, FaTieActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "school_tl");
				bundle.putString("topicType", "3");
				bundle.putString("groupId", GroupActivity.this.getIntent()
						.getExtras().getString("groupId"));
				intent.putExtras(bundle);
				GroupActivity.set(R.anim.enter_right, R.anim.exit_left);
				GroupActivity.this.startActivity(intent);
				school_member_fabiao_layout.setVisibility(View.GONE);
			}
		});

		LinearLayout xuexiao_taolun_withnoadmin = (LinearLayout) school_member_fabiao2
				.findViewById(R.id.xuexiao_taolun_withnoadmin);
		xuexiao_taolun_withnoadmin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GroupActivity.this, FaTieActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "school_tl");
				bundle.putString("topicType", "3");
				bundle.putString("groupId", GroupActivity.this.getIntent()
						.getExtras().getString("groupId"));
				intent.putExtras(bundle);
				GroupActivity.set(R.anim.enter_right, R.anim.exit_left);
				GroupActivity.this.startActivity(intent);
				school_member_fabiao_layout.setVisibility(View.GONE);
			}
		});

		group_fanhui = (ImageView) this.findViewById(R.id.group_fanhui);
		group_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupActivity.this.finish();
			}
		});

		group_groupname = (TextView) this.findViewById(R.id.group_groupname);
		group_groupname.setText(this.getIntent().getExtras()
				.getString("groupName"));

		group_group = (RadioGroup) this.findViewById(R.id.group_group);
		host = this.getTabHost();

		addTab("spec1", R.drawable.tongzhi, "tz");
		addTab("spec2", R.drawable.taolun, "tl");
		// jumpType picks the starting tab: 1 gives spec1 and radio child 0, 2 gives spec2 and
		// child 1, and any other value keeps the TabHost's default tab with plain icons. The
		// change listener is attached only after this switch, so toggle() here does not reach it,
		// and the highlighted icon is set directly.
		switch (this.getIntent().getExtras().getInt("jumpType")) {
		case 1:
			host.setCurrentTabByTag("spec1");
			((RadioButton) group_group.getChildAt(0)).toggle();
			setRadioSource(R.drawable.tongzhi2, 0);
			break;
		case 2:
			host.setCurrentTabByTag("spec2");
			((RadioButton) group_group.getChildAt(1)).toggle();
			setRadioSource(R.drawable.taolun2, 1);
			break;
		default:
			break;
		}

		group_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.group_tz:
					setRadioButton("spec1", R.drawable.tongzhi2, 0);
					from = "tz";
					break;
				case R.id.group_tl:
					setRadioButton("spec2", R.drawable.taolun2, 1);
					from = "tl";
					break;
				default:
					break;
				}
			}
		});

		school_fb = (ImageView) this.findViewById(R.id.school_fb);
		school_fb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (school_member_fabiao_layout.getVisibility() == View.GONE) {
					school_member_fabiao_layout.setVisibility(View.VISIBLE);
				} else {
					school_member_fabiao_layout.setVisibility(View.GONE);
				}
			}
		});

		// 管理员(4)可发通知和讨论，其他成员只能发讨论
		if (this.getIntent().getExtras().getInt("ingroupStatus") == 4) {
			// Hiding the panel that does not apply leaves one set of options in the popup.
			school_member_fabiao2.setVisibility(View.GONE);
		} else {
			school_member_fabiao1.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加tab
	 * 
	 * @param tag
	 * @param drawable
	 */
	public void addTab(String tag, int drawable, String from) {
		// Each tab's indicator is only the icon, with an empty label; its content is a
		// GroupTZActivity launched with from and this activity's groupId.
		TabHost.TabSpec spec = host.newTabSpec(tag);
		Intent intent = new Intent(this, GroupTZActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("from", from);
		bundle.putString("groupId", this.getIntent().getExtras()
				.getString("groupId"));
		intent.putExtras(bundle);
		spec.setContent(intent);
		spec.setIndicator("", getResources().getDrawable(drawable));

		host.addTab(spec);
	}

	/**
	 * 设置单选按钮
	 * 
	 * @param menu_SpecName
	 * @param source
	 * @param index
	 */
	public void setRadioButton(String menu_SpecName, int source, int index) {
		// Both icons go back to their plain versions first, so only the chosen button is
		// highlighted. For example, checking group_tl resets children 0 and 1, shows spec2, then
		// gives child 1 taolun2.
		setRadioSource(R.drawable.tongzhi, 0);
		setRadioSource(R.drawable.taolun, 1);

		// 标签切换
		host.setCurrentTabByTag(menu_SpecName);

		// 设置图片
		Drawable d = this.getResources().getDrawable(source);
		RadioButton group_radio = (RadioButton) group_group.getChildAt(index);
		// setCompoundDrawables draws within the drawable's own bounds, so the bounds are set to
		// its minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		group_radio.setCompoundDrawables(null, null, null, d);
	}

	public void setRadioSource(int source, int index) {
		Drawable d = this.getResources().getDrawable(source);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		((RadioButton) group_group.getChildAt(index))
				.setCompoundDrawables(null, null, null, d);
	}

	@Override
	protected void onPause() {
		// The pair is applied only when both values are nonzero, and clear() resets it so it
		// serves a single pause.
		if (in != 0 && out != 0) {
			super.overridePendingTransition(in, out);
			clear();
		}
		super.onPause();
	}
}
