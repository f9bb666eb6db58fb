/*
 * Settings home screen. It shows the account name and avatar, opens the sub-screens for each menu
 * row, and handles logout. onCreate builds the UI only when isWrongUser is false. initUI then
 * binds the rows to the shared clickListener, which starts screens through openActivity. faceImg
 * records which avatar URL is on screen, so onResume reloads the picture only when the login
 * user's small image has changed. Logout stops push, clears the saved auto-login flag and returns
 * to UserCheckActivity.
 */
package com.solrimex.jiazhanghui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.capture.UserAdvActivity;
import com.solrimex.jiazhanghui.location.LocationActivity;
import com.solrimex.jiazhanghui.loginregist.UserCheckActivity;
import com.solrimex.jiazhanghui.shake.ShakeActivity;
import com.solrimex.jiazhanghui.shouye.MainActivity;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad;
import com.solrimex.jiazhanghui.util.AsyncSingleImageLoad.SingleImageCallBack;
import com.solrimex.jiazhanghui.ziliao.ZiliaoActivity;

/**
 * 
 * 个人设置首页面
 * 
 */
public class SettingActivity extends BaseActivity {
	LinearLayout setting_personal = null;// 个人设置
	LinearLayout setting_sound = null;// 声音设置
	LinearLayout setting_help = null;// 帮助与反馈
	LinearLayout setting_about = null;// 关于我们
	LinearLayout setting_my_send = null;
	LinearLayout setting_my_sc = null;
	LinearLayout setting_useradv=null;
	LinearLayout setting_shake = null;// 我的摇一摇
	LinearLayout setting_local=null;//地理位置
	TextView setting_id = null;// 账号
	LinearLayout setting_id_layout = null;
	ImageView setting_face = null;// 用户头像
	TextView loginOut = null;// 退出登录
	RelativeLayout onlinestatus = null;// 在线状态布局
	AsyncSingleImageLoad async = null;
	ImageView onlinestatus_leave = null;
	ImageView onlinestatus_invisible = null;
	ImageView onlinestatus_online = null;
	/**
	 * Decides whether getTran attaches the listener that hides the status panel when the animation
	 * ends.
	 */
	boolean isShow = false;
	/**
	 * Small-image URL of the avatar last shown. It is set only inside the image callback and
	 * compared against the login user in onResume.
	 */
	String faceImg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		// The loader is fetched before the UI check, so it exists even when initUI is skipped.
		async = AsyncSingleImageLoad.getInstance(this);
		if(!isWrongUser()){
			initUI();
		}
		
	}

	public void initUI() {
		setting_id = (TextView) findViewById(R.id.setting_id);
		setting_id.setText(((JZHApplication) getApplicationContext())
				.getLoginUser().getLoginName());
		setting_id_layout = (LinearLayout) findViewById(R.id.setting_id_layout);
		setting_id_layout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ZiliaoActivity.class);
				Bundle bundle = new Bundle();
				// ZiliaoActivity receives the login user's id under "uid".
				bundle.putString("uid", ((JZHApplication) getApplicationContext())
						.getLoginUser().getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		setting_personal = (LinearLayout) findViewById(R.id.setting_personal);
		// clickListener is a field initializer, so it already exists here. Field initializers run
		// when the activity is constructed, before onCreate.
		setting_personal.setOnClickListener(clickListener);
		setting_sound = (LinearLayout) findViewById(R.id.setting_sound);
		setting_sound.setOnClickListener(clickListener);
		setting_help = (LinearLayout) findViewById(R.id.setting_help);
		setting_help.setOnClickListener(clickListener);
		setting_about = (LinearLayout) findViewById(R.id.setting_about);
		setting_about.setOnClickListener(clickListener);
		
		//用户攻略
		setting_useradv = (LinearLayout) findViewById(R.id.setting_useradv);
		setting_useradv.setOnClickListener(clickListener);
		
		//我的摇一摇
		setting_shake = (LinearLayout) findViewById(R.id.setting_shake);
		setting_shake.setOnClickListener(clickListener);
		
		//地理位置
		setting_local = (LinearLayout) findViewById(R.id.setting_local);
		setting_local.setOnClickListener(clickListener);
		

		//设置用户头像
		setting_face = (ImageView) findViewById(R.id.setting_face);
		// An empty small-image string skips the load, and the face view keeps its layout image.
		if(!((JZHApplication) getApplicationContext())
				.getLoginUser().getSmallImg().equals("")){
			AsyncSingleImageLoad.getInstance(this).loadImageBmp(
					((JZHApplication) getApplicationContext()).getLoginUser()
							.getSmallImg(),
					new SingleImageCallBack() {
						@Override
						public void loadImage(Bitmap bmp) {
							setting_face.setImageBitmap(bmp);
							// faceImg is recorded only after a bitmap arrives, so a load that
							// never calls back is tried again on the next resume.
							faceImg = ((JZHApplication) getApplicationContext())
									.getLoginUser().getSmallImg();
						}
					}, "setting");
		}
		
		loginOut = (TextView) findViewById(R.id.loginOut);
		loginOut.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				//停止极光推送
				JPushInterface.stopPush(getApplicationContext());
				//修改sp 取消自动登录状态
				SharedPreferences sp = getSharedPreferences("uInfo",
						Context.MODE_PRIVATE);
				// commit writes the preference synchronously, so the login screen reads remember
				// as false and does not sign in again automatically.
				Editor editor = sp.edit();
				editor.putBoolean("remember", false);
				editor.commit();
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, UserCheckActivity.class);
				Bundle bundle = new Bundle();
				// "from" = "loginOut" tells UserCheckActivity where it was opened from.
				bundle.putString("from", "loginOut");
				intent.putExtras(bundle);
				// With FLAG_ACTIVITY_CLEAR_TOP, if UserCheckActivity is already in the task, the
				// activities above it are finished instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		setting_my_send = (LinearLayout) findViewById(R.id.setting_my_send);
		setting_my_send.setOnClickListener(clickListener);
		setting_my_sc = (LinearLayout) findViewById(R.id.setting_my_sc);
		setting_my_sc.setOnClickListener(clickListener);
		onlinestatus = (RelativeLayout) findViewById(R.id.onlinestatus);
		onlinestatus_leave = (ImageView) findViewById(R.id.onlinestatus_leave);
		onlinestatus_leave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		onlinestatus_invisible = (ImageView) findViewById(R.id.onlinestatus_invisible);
		onlinestatus_invisible.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		onlinestatus_online = (ImageView) findViewById(R.id.onlinestatus_online);
		onlinestatus_online.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * One listener serves every menu row and picks the target screen by the clicked view id. Ids
	 * not listed do nothing.
	 */
	OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_personal:
				openActivity(PersonalActivity.class);
				break;
			case R.id.setting_my_send:// 我的发布
				openActivity(PersonalSendActivity.class);
				break;
			case R.id.setting_my_sc:// 我的收藏
				openActivity(ShoucangActivity.class);
				break;
			case R.id.setting_sound:// 声音
				openActivity(SoundActivity.class);
				break;
			case R.id.setting_useradv:// 用户攻略
				openActivity(UserAdvActivity.class);
				break;
			case R.id.setting_shake:// 我的摇一摇
				
				openActivity(ShakeActivity.class);
				break;
			case R.id.setting_local:
				openActivity(LocationActivity.class);
				break;
			case R.id.setting_help:// 帮助与反馈
				openActivity(HelpActivity.class);
				break;
			case R.id.setting_about:// 关于我们
				openActivity(AboutActivity.class);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @param cls
	 *            打开的那个activity
	 * 
	 *            到达的下一界面通过Bundle方式自己传值 不写flag默认是新开启一个界面
	 */
	public void openActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, cls);
		// The right-enter and left-exit animation resources are handed to MainActivity.set before
		// the new screen starts.
		MainActivity.set(R.anim.enter_right, R.anim.exit_left);
		startActivity(intent);
	}

	public TranslateAnimation getTran(float start, float end) {
		// Horizontal slide measured in multiples of the view's own width. For example, start 0 and
		// end 1 move it one full width to the right. The vertical offset stays 0.
		TranslateAnimation tran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, start, Animation.RELATIVE_TO_SELF,
				end, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				0);
		tran.setFillAfter(true);// 动画结束时停在当前进度
		tran.setDuration(500);
		// A tension of 2 makes the view overshoot the end point and spring back.
		tran.setInterpolator(new OvershootInterpolator(2));// 设置回弹值
		if (isShow == true) {
			tran.setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// When the slide ends, the status panel is removed from the layout and the
					// account name shows again.
					onlinestatus.setVisibility(View.GONE);
					setting_id.setVisibility(View.VISIBLE);
				}
			});
		}

		return tran;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and moves the task to the background through MainActivity, instead
			// of finishing this screen.
			MainActivity.getInstance().moveTaskToBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Reloads the avatar when the login user's small image differs from the one shown. This
		// covers both an avatar changed in another screen and one that has not loaded yet. If both
		// values are "", nothing is loaded.
		if(!faceImg.equals(((JZHApplication) getApplicationContext()).getLoginUser()
				.getSmallImg())){
			AsyncSingleImageLoad.getInstance(this).loadImageBmp(
					((JZHApplication) getApplicationContext()).getLoginUser()
							.getSmallImg(),
					new SingleImageCallBack() {
						@Override
						public void loadImage(Bitmap bmp) {
							setting_face.setImageBitmap(bmp);
							faceImg = ((JZHApplication) getApplicationContext())
									.getLoginUser().getSmallImg();
						}
					}, "setting");
		}
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service sees when this screen is
		// shown and hidden.
		StatService.onPause(this);
	}
}
