/*
 * Shows the profile of a group received as the serializable keGroup extra: face image, name,
 * motto, notice and the member, notice and discussion counts. Taps lead to GroupActivity on tab 1
 * or 2, to SchoolMemberActivity, or to a share dialog. School groups and other group types get
 * different titles, icons and member options. The group must be set in onCreate before init runs,
 * because every label, listener and intent reads it. onPause and onResume report the page to
 * Baidu's StatService.
 */
package com.solrimex.jiazhanghui.school;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.KEGroup;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.AsyncImageLoad.ImageCallBack;
import com.solrimex.jiazhanghui.util.Tool;

public class GroupInfoActivity extends BaseActivity {
	KEGroup group = null;
	Tool tool = null;
	ImageView school_or_class_fanhui = null;
	ImageView school_or_class_title = null;
	ImageView school_or_class_face = null;
	TextView school_or_class_name = null;
	TextView school_or_class_moto = null;
	TextView school_or_class_notify = null;
	TextView school_or_class_kj = null;
	TextView school_or_class_member_num = null;
	TextView school_or_class_tz_num = null;
	TextView school_or_class_tl_num = null;
	TextView school_or_class_member_control = null;
	LinearLayout school_or_class_member_layout = null;
	LinearLayout school_or_class_tz_layout = null;
	LinearLayout school_or_class_tl_layout = null;
	ImageView school_or_class_member_huhuan = null;
	AlertDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_class_info);

		tool = new Tool();

		// Read once from the launching extras; the later code reads group without a null check, so
		// the keGroup extra is required.
		group = (KEGroup) this.getIntent().getExtras()
				.getSerializable("keGroup");

		init();
	}

	/**
	 * 初始化
	 */
	public void init() {
		school_or_class_fanhui = (ImageView) this
				.findViewById(R.id.school_or_class_fanhui);
		school_or_class_fanhui.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GroupInfoActivity.this.finish();
			}
		});

		school_or_class_title = (ImageView) this
				.findViewById(R.id.school_or_class_title);
		school_or_class_face = (ImageView) this
				.findViewById(R.id.school_or_class_face);

		// The callback resizes the face view to 80 by 80 pixels before showing the bitmap.
		ImageCallBack faceLoaded = new ImageCallBack() {
					@Override
					public void loadImage(Bitmap bmp, String imageUrl) {
						ViewGroup.LayoutParams para = school_or_class_face
								.getLayoutParams();
						para.height = 80;
						para.width = 80;
						school_or_class_face.setImageBitmap(bmp);

					}
				};
		// When loadImageBmp hands back a bitmap at once, the same callback is run here so the face
		// shows right away; on null, the face appears only if the loader itself calls faceLoaded.
		Bitmap face = AsyncImageLoad.getInstance(GroupInfoActivity.this).loadImageBmp(11,
				group.getSmallImg(), faceLoaded);
		if (face != null) {
			faceLoaded.loadImage(face, group.getSmallImg());
		}

		school_or_class_name = (TextView) this
				.findViewById(R.id.school_or_class_name);
		school_or_class_name.setText(group.getName());

		school_or_class_moto = (TextView) this
				.findViewById(R.id.school_or_class_moto);
		school_or_class_moto.setText(group.getMoto());

		school_or_class_notify = (TextView) this
				.findViewById(R.id.school_or_class_notify);
		// An empty notice is replaced by placeholder text saying there is no announcement.
		school_or_class_notify.setText(group.getNotice().equals("") ? "暂无公告"
				: group.getNotice());

		school_or_class_member_control = (TextView) this
				.findViewById(R.id.school_or_class_member_control);
		school_or_class_member_control
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(GroupInfoActivity.this,
								SchoolMemberActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("groupId", group.getId());
						// SchoolMemberActivity gets the group id and the user's ingroupStatus.
						bundle.putInt("ingroupStatus", group.getIngroupStatus());
						intent.putExtras(bundle);
						GroupInfoActivity.this.startActivity(intent);
					}
				});
		school_or_class_kj = (TextView) this
				.findViewById(R.id.school_or_class_kj);
		school_or_class_kj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToGroup(1);
			}
		});

		school_or_class_member_huhuan = (ImageView) this
				.findViewById(R.id.school_or_class_member_huhuan);
		school_or_class_member_huhuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group id identifies what is shared; the three empty strings fill the image,
				// content and url parameters.
				fenxiang_type(school_or_class_member_huhuan, "", "", "",
						group.getId());
			}
		});

		// School groups get the school title, share icon and space-button text, and the
		// member-control label is hidden. Other group types get the class versions, and
		// ingroupStatus 4 changes the member-control label to the management text.
		if (group.getGroupType() == KEGroup.SCHOOL_GROUP) {
			school_or_class_title.setImageResource(R.drawable.school_or_class_xxzl);
			school_or_class_kj.setText("进入学校空间");
			school_or_class_member_control.setVisibility(View.GONE);
			school_or_class_member_huhuan.setImageResource(R.drawable.huhuan_xx);
		} else {
			school_or_class_title.setImageResource(R.drawable.school_or_class_bjzl);
			school_or_class_kj.setText("进入班级空间");
			school_or_class_member_huhuan.setImageResource(R.drawable.huhuan_bj);
			switch (group.getIngroupStatus()) {
			case 4:
				school_or_class_member_control.setText("管理班级成员");
				break;
			default:
				break;
			}
		}

		// 成员数量
		school_or_class_member_num = (TextView) this
				.findViewById(R.id.school_or_class_member_num);
		// Appending an empty string turns the count into text; if the count is an int, passing it
		// bare would select setText's resource-id overload.
		school_or_class_member_num.setText(group.getUserCount() + "");

		// 通知数量
		school_or_class_tz_num = (TextView) this
				.findViewById(R.id.school_or_class_tz_num);
		school_or_class_tz_num.setText(group.getNoticeCount() + "");

		// 讨论数量
		school_or_class_tl_num = (TextView) this
				.findViewById(R.id.school_or_class_tl_num);
		school_or_class_tl_num.setText(group.getTopicCount() + "");

		// 成员跳转
		school_or_class_member_layout = (LinearLayout) this
				.findViewById(R.id.school_or_class_member_layout);
		school_or_class_member_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The member list opens only for groups that are not schools; a school group gets
				// a toast instead.
				if (group.getGroupType() != KEGroup.SCHOOL_GROUP) {
					Intent intent = new Intent();
					intent.setClass(GroupInfoActivity.this,
							SchoolMemberActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", group.getId());
					bundle.putInt("ingroupStatus", group.getIngroupStatus());
					intent.putExtras(bundle);
					GroupInfoActivity.this.startActivity(intent);
				} else {
					showCustomToast("未开放查询学校成员功能");
				}
			}
		});
		// 通知跳转
		school_or_class_tz_layout = (LinearLayout) this
				.findViewById(R.id.school_or_class_tz_layout);
		school_or_class_tz_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The notice count area and the space button both open GroupActivity on tab 1,
				// while the discussion count area opens it on tab 2.
				jumpToGroup(1);
			}
		});
		// 讨论跳转
		school_or_class_tl_layout = (LinearLayout) this
				.findViewById(R.id.school_or_class_tl_layout);
		school_or_class_tl_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				jumpToGroup(2);
			}
		});
	}

	/**
	 * 跳转
	 * 
	 * @param type
	 *            1:通知 2:讨论
	 */
	public void jumpToGroup(int type) {
		// GroupActivity reads groupId, groupName, jumpType and ingroupStatus from these extras:
		// jumpType chooses its first tab, and ingroupStatus 4 shows the panel with both posting
		// options.
		Intent intent = new Intent();
		intent.setClass(GroupInfoActivity.this, GroupActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("groupId", group.getId());
		bundle.putString("groupName", group.getName());
		bundle.putInt("groupType", group.getGroupType());
		bundle.putInt("jumpType", type);
		bundle.putInt("ingroupStatus", group.getIngroupStatus());
		bundle.putSerializable("keGroup", group);
		intent.putExtras(bundle);
		MainActivity.set(R.anim.enter_right, R.anim.exit_left);
		startActivity(intent);
	}

	public void fenxiang_type(final ImageView shareButton,
			final String imageUrl, final String content, final String url,
			final String groupId) {
		// A new dialog is built on each call from the fenxiang_show_school layout. Its six option
		// listeners differ only in the channel key they pass to send_fx: sina, tencent, weixin,
		// renren, pengyou and qq.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享");
		View view = LayoutInflater.from(this).inflate(
				R.layout.fenxiang_show_school, null);
		LinearLayout sinaweibo_ic = (LinearLayout) view
				.findViewById(R.id.sinaweibo_ic);
		sinaweibo_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each option closes the dialog, disables the share button against repeat taps,
				// and hands that button and the group id to send_fx.
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "sina",
						groupId);
			}
		});

		LinearLayout tencentweibo_ic = (LinearLayout) view
				.findViewById(R.id.tencentweibo_ic);
		tencentweibo_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "tencent",
						groupId);
			}
		});

		LinearLayout weixin_ic = (LinearLayout) view
				.findViewById(R.id.weixin_ic);
		weixin_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "weixin",
						groupId);
			}
		});

		LinearLayout renren_ic = (LinearLayout) view
				.findViewById(R.id.renren_ic);
		renren_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "renren",
						groupId);
			}
		});

		LinearLayout weixinpengyou_ic = (LinearLayout) view
				.findViewById(R.id.weixinpengyou_ic);
		weixinpengyou_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "pengyou",
						groupId);
			}
		});

		LinearLayout qq_ic = (LinearLayout) view.findViewById(R.id.qq_ic);
		qq_ic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				shareButton.setEnabled(false);
				tool.send_fx(GroupInfoActivity.this, shareButton, "qq", groupId);
			}
		});
		builder.setView(view);
		// dialog is assigned before show(), so each option's dismiss call reaches this call's
		// dialog; a later call replaces it.
		dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onPause() {
		// The StatService pause and resume calls follow the activity lifecycle, so the statistics
		// service sees each visible period of this page.
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
