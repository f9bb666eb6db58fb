/*
 * Lists a group's members row by row, showing each member's login name and relation text and, when
 * type is nonzero, a face image from AsyncImageLoad. getView binds rows and keeps the live face
 * ImageViews in tempshouye_face; setIcon checks that list and onMovedToScrapHeap prunes it, so a
 * late image callback cannot paint a recycled row. setBianjiStatus switches edit mode, in which a
 * viewer whose ingroupStatus is 4 gets delete buttons on rows of members whose own status isn't 4.
 * A confirmed delete calls removeMember, which sends the request on a background thread and on
 * success runs doAnimation, whose end removes the User from schoolInfo and redraws the list.
 */
package com.solrimex.jiazhanghui.school;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.AsyncImageLoad;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class SchoolUserAdapter extends BaseAdapter implements
		AbsListView.RecyclerListener {
	// 学生、班级信息
	ArrayList<User> schoolInfo = null;
	/**
	 * ImageViews currently bound to rows; setIcon paints only views still in this list, and
	 * onMovedToScrapHeap drops views as rows are recycled.
	 */
	ArrayList<ImageView> tempshouye_face = null;
	/**
	 * Image URLs already shown once, so the fade-in plays only the first time a given image
	 * appears.
	 */
	LinkedList<String> displayedImages = new LinkedList<String>();
	Context context = null;
	/**
	 * When 0, getView skips face-image loading entirely.
	 */
	int type = 0;
	String groupId = "";
	boolean isBianji = false;
	/**
	 * The viewing user's own group status; only the value 4 lets delete buttons appear in edit
	 * mode.
	 */
	int ingroupStatus = 0;
	// 处理进度弹框
	ProgressDialog pd = null;
	// 添加工具类
	Tool tool = null;
	// 添加异步图像加载器
	AsyncImageLoad async = null;
	GetWebData gwData = null;
	JsonData jData = null;

	public SchoolUserAdapter(ArrayList<User> schoolInfo, Context context,
			int type, String groupId, int ingroupStatus, ProgressDialog pd) {
		this.schoolInfo = schoolInfo;
		this.context = context;
		this.type = type;
		this.groupId = groupId;
		this.ingroupStatus = ingroupStatus;
		// removeMember replaces pd with its own dialog, so the one passed in here is overwritten
		// on the first delete.
		this.pd = pd;
		// 初始化异步图像加载器
		async = AsyncImageLoad.getInstance(context);
		// 初始化工具类
		tool = new Tool();
		jData = new JsonData();
		gwData = new GetWebData();
		tempshouye_face = new ArrayList<ImageView>();
	}

	@Override
	public int getCount() {
		return schoolInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return schoolInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserHolder holder = null;
		// A null convertView means no recycled row exists, so the layout is inflated and its child
		// views cached in a UserHolder tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_school_member, null);
			holder = new UserHolder();
			holder.member_image = (ImageView) convertView
					.findViewById(R.id.member_image);
			holder.member_title = (TextView) convertView
					.findViewById(R.id.member_title);
			holder.member_relation = (TextView) convertView
					.findViewById(R.id.member_relation);
			holder.school_member_shanchu = (ImageView) convertView
					.findViewById(R.id.school_member_shanchu);
			holder.school_member_totallayout = (RelativeLayout) convertView
					.findViewById(R.id.school_member_totallayout);
			holder.school_member_guanli = (ImageView) convertView
					.findViewById(R.id.school_member_guanli);
			convertView.setTag(holder);
		} else {
			holder = (UserHolder) convertView.getTag();
		}
		holder.member_title.setText(schoolInfo.get(position).getLoginName());
		holder.member_relation.setText(schoolInfo.get(position)
				.getRelationDesc());
		final ImageView image_shouye_face = holder.member_image;
		// 防错位模式
		tempshouye_face.remove(image_shouye_face);
		tempshouye_face.add(image_shouye_face);
		final String face_url = schoolInfo.get(position).getSmallImg();
		// The URL is stored as the view's tag so setIcon can reject a bitmap meant for a row this
		// view no longer shows.
		image_shouye_face.setTag(face_url);
		// 成员图像
		if (type != 0) {
			// 异步加载图像
			Bitmap bmp_face = async.loadImageBmp(16, face_url,
					new AsyncImageLoad.ImageCallBack() {
						@Override
						public void loadImage(Bitmap bmp, String imageUrl) {
							setIcon(1, image_shouye_face, face_url, bmp,
									tempshouye_face);
						}
					});
			// A non-null return is painted at once; a null return shows the default portrait until
			// the callback passed above repaints the view.
			if (bmp_face == null) {
				setIcon(1, image_shouye_face, face_url, null, tempshouye_face);
			} else {
				setIcon(1, image_shouye_face, face_url, bmp_face,
						tempshouye_face);
			}
		}
		// 设置管理按钮
		if (schoolInfo.get(position).getIngroupStatus() == 4) {
			holder.school_member_guanli.setVisibility(View.VISIBLE);
		} else {
			holder.school_member_guanli.setVisibility(View.GONE);
		}
		// 设置删除按钮
		if (isBianji) {
			// 只有管理员才显示删除按钮
			if (ingroupStatus == 4) {
				// 管理员不显示删除按钮
				if (schoolInfo.get(position).getIngroupStatus() != 4) {
					// The whole row layout is captured so a confirmed delete can animate that row
					// out.
					final View view_ = holder.school_member_totallayout;
					holder.school_member_shanchu.setVisibility(View.VISIBLE);
					// The listener is set fresh on every bind, so a recycled row always acts on
					// the member at the position it currently shows.
					holder.school_member_shanchu
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(context)
											.setTitle("提示")
											.setMessage("您确定要删除该成员吗？")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															removeMember(
																	schoolInfo
																			.get(position),
																	view_);

														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
														}
													}).show();
								}
							});
				} else {
					// 管理员成员：隐藏删除按钮，但保留占位
					holder.school_member_shanchu.setVisibility(View.INVISIBLE);
				}
			} else {
				// 非管理员：隐藏删除按钮，但保留占位
				holder.school_member_shanchu.setVisibility(View.INVISIBLE);
			}
		} else {
			// 非编辑状态：隐藏删除按钮，但保留占位
			holder.school_member_shanchu.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 给ImageView设置图像
	 */
	public void setIcon(final int type, final ImageView imageview,
			final String tag, final Bitmap bmp, ArrayList<ImageView> souce) {
		// Paints only if the view is still tracked and its tag still equals this URL; for example,
		// a view rebound from URL A to URL B ignores a late callback for A because the tag check
		// fails.
		if (souce.contains(imageview)
				&& imageview.getTag().toString().equals(tag)) {
			if (bmp == null) {
				// 加载默认图像
				imageview.setImageResource(R.drawable.portrait_normal);
			} else {
				imageview.setImageBitmap(bmp);
				if (!displayedImages.contains(tag)) {
					// 简单的渐入效果
					tool.adapter_animate(imageview, 500);
					// 将此标记为已显示过
					displayedImages.add(tag);

				}
			}
		}
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		UserHolder ui = null;
		ui = (UserHolder) view.getTag();
		// Untracking the scrapped row's image view makes any pending image callback for it a no-op
		// in setIcon.
		tempshouye_face.remove(ui.member_image);
	}

	public void removeMember(final User user, final View view) {
		pd = ProgressDialog.show(context, "提示", "正在处理中");
		// Created on the thread that calls removeMember, here the UI thread through the confirm
		// button, so handleMessage can touch views and the list.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// On success the row animates out, and the User leaves schoolInfo only when the
				// animation ends.
				if (msg.what == 1) {
					Toast.makeText(context, "操作成功", 3000).show();
					doAnimation(view, user);
				} else {
					Toast.makeText(context, "加载数据失败，请您稍后再试试吧", 3000)
							.show();
				}
				pd.dismiss();
				pd = null;
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Request parameters are the logged-in user's token, this adapter's groupId and
				// the id of the member to remove.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("token", ((JZHApplication) (context
						.getApplicationContext())).getLoginUser().getToken());
				map.put("groupId", groupId);
				map.put("removeUserId", user.getId());
				// 从服务端获取数据
				String value = gwData
						.getData(
								map,
								"http://api.example:8080/app/group_removeUser.do");
				// 将数据传给大Handler
				Message m = new Message();
				// webConnOk decides success from the response text; the raw response also goes in
				// obj, though handleMessage reads only what.
				if (jData.webConnOk(value)) {
					m.what = 1;
				} else {
					m.what = 0;
				}
				m.obj = value;
				handler.sendMessage(m);

			}
		}).start();
	}

	public void setBianjiStatus(boolean isBianji) {
		this.isBianji = isBianji;
		// Redrawing every row is what shows or hides the delete buttons, since getView reads
		// isBianji for each row.
		this.notifyDataSetChanged();
	}

	public void doAnimation(View view, final User user) {
		// Fades the row from opaque to transparent while sliding it right by its own width over
		// 500 ms.
		AnimationSet ani_s = new AnimationSet(true);
		AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
		ani_s.addAnimation(ani);
		TranslateAnimation ani_t = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		ani_s.addAnimation(ani_t);
		ani_s.setDuration(500);
		view.startAnimation(ani_s);
		ani_s.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Removing by object rather than by index means a shift in positions during the
				// animation cannot remove the wrong member.
				schoolInfo.remove(user);
				notifyDataSetChanged();
			}

		});
	}
}
