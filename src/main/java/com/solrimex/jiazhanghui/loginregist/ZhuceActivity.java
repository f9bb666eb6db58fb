/*
 * Runs the sign-up screen. It checks the nickname, password, repeated password and role fields in
 * a fixed order, and only when all of them pass does it show a modal progress dialog and call
 * checkSameUser. That method asks the server, on a background thread, whether the name is taken,
 * and its Handler either reports the clash or goes on to regist. regist posts the name, the
 * encrypted password and a user type code. On success it stores the login user in the application,
 * saves the credentials to preferences and opens UserCheckActivity. The progress dialog pd is
 * shared by both steps and is dismissed on every exit path.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.JZHApplication;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.util.DES;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.ShouyeTagHandler;

import java.util.HashMap;

public class ZhuceActivity extends BaseActivity{
	
	EditText zhuce_pass=null;
	EditText zhuce_rePass=null;
	TextView zhuce_role=null;
	TextView zhuce_yingsi=null;
	EditText zhuce_id=null;
	TextView zhuce_wancheng=null;
	ImageView zhuce_fanhui=null;
	LinearLayout zhuce_pass_layout=null;
	LinearLayout zhuce_rePass_layout=null;
	LinearLayout zhuce_role_layout=null;
	LinearLayout zhuce_id_layout=null;
	LinearLayout zhuce_yingsi_layout=null;
	/**
	 * Created in the submit click and dismissed by whichever network Handler ends the chain, so it
	 * must exist before checkSameUser runs.
	 */
	ProgressDialog pd=null;
	
	/**
	 * Choices offered in the role dialog; regist compares the chosen text with the first entry to
	 * send userType 2, and anything else sends 1.
	 */
	String[] roles={"老师","家长"};
	ShouyeTagHandler st=null;
	/**
	 * gwData and jData are shared by both background threads and both Handlers, one to send
	 * requests and the other to judge and parse replies.
	 */
	GetWebData gwData=null;
	JsonData jData=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_zhuce);
		
		gwData=new GetWebData();
		jData=new JsonData();
		
		init();
		
	}

	public void init()
	{
		zhuce_fanhui=(ImageView) this.findViewById(R.id.zhuce_fanhui);
		zhuce_fanhui.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ZhuceActivity.this.finish();
			}
			
		});	
		
		zhuce_id_layout=(LinearLayout) this.findViewById(R.id.zhuce_id_layout);
		zhuce_pass_layout=(LinearLayout) this.findViewById(R.id.zhuce_pass_layout);
		zhuce_rePass_layout=(LinearLayout) this.findViewById(R.id.zhuce_rePass_layout);
		zhuce_role_layout=(LinearLayout) this.findViewById(R.id.zhuce_role_layout);
		zhuce_yingsi_layout=(LinearLayout) this.findViewById(R.id.zhuce_yingsi_layout);
		
		zhuce_id=(EditText) this.findViewById(R.id.zhuce_id);
		zhuce_pass=(EditText) this.findViewById(R.id.zhuce_pass);
		zhuce_rePass=(EditText) this.findViewById(R.id.zhuce_rePass);
		
		
		zhuce_role=(TextView) this.findViewById(R.id.zhuce_role);
		// The role text is only ever set from roles through this list dialog; which is the index
		// of the tapped entry.
		zhuce_role.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ZhuceActivity.this)
				.setItems(roles, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						zhuce_role.setText(roles[which]);
					}
				})
				.show();
				
			}
			
		});
		
		zhuce_yingsi=(TextView) this.findViewById(R.id.zhuce_yingsi);
		
		st=new ShouyeTagHandler(this);
		zhuce_yingsi.setMovementMethod(LinkMovementMethod.getInstance());
		// Html has no handler of its own for the at tag, so it is passed to st;
		// LinkMovementMethod, set above, lets any clickable span produced there react to taps.
		zhuce_yingsi.setText(Html.fromHtml("<font color='gray'>已阅读</font><at>《家长会服务条款》</at>", null, st));
		
		zhuce_wancheng=(TextView) this.findViewById(R.id.zhuce_wancheng);
		zhuce_wancheng.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// Checks run top to bottom and stop at the first failure, shaking the layout of
				// the offending field and showing a message, so only one problem is reported per
				// tap.
				if(zhuce_id.getText().toString().equals(""))
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_id_layout.startAnimation(shake);//给组件播放动画效果  
					showCustomToast("您的昵称不能为空");
				}
				else if(zhuce_id.getText().toString().getBytes().length>40||zhuce_id.getText().toString().getBytes().length<2)
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_id_layout.startAnimation(shake);//给组件播放动画效果
					Toast.makeText(ZhuceActivity.this, "您的昵称必须在4-30个字符之间", 3000).show();
				}
				else if(zhuce_pass.getText().toString().equals(""))
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_pass_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "您的密码不能为空", 3000).show();
				}
				else if(numStyle(zhuce_pass.getText().toString())==false)
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_pass_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "密码必须大于6位且只可以包含数字、字母以及下划线", 3000).show();
				}
				else if(zhuce_rePass.getText().toString().equals(""))
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_rePass_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "您的确认密码不能为空", 3000).show();
				}
				else if(numStyle(zhuce_rePass.getText().toString())==false)
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_rePass_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "密码必须大于6位且只可以包含数字、字母以及下划线", 3000).show();
				}
				else if(!zhuce_rePass.getText().toString().equals(zhuce_pass.getText().toString()))
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_rePass_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "两次密码输入不相同", 3000).show();
				}
				else if(zhuce_role.getText().toString().equals(""))
				{
					Animation shake = AnimationUtils.loadAnimation(ZhuceActivity.this, R.anim.shakex);
					zhuce_role_layout.startAnimation(shake);//给组件播放动画效果  
					Toast.makeText(ZhuceActivity.this, "您的角色不能为空", 3000).show();
				}
				else
				{
					// With setCancelable(false) the dialog stays up until a Handler dismisses it,
					// which keeps the user from resubmitting mid-request.
					pd = ProgressDialog.show(ZhuceActivity.this, "提示", "正在注册中");  
					 pd.setCancelable(false);// 点击返回键和触摸屏幕无法取消进度条
					checkSameUser(zhuce_id.getText().toString(),zhuce_pass.getText().toString(),zhuce_role.getText().toString());
				}
				
			}
			
		});
		
	
		
	
		
	}
	
	// 密码只能由字母和数字组成，且至少6位
	public boolean numStyle(String str)
	{
		// The whole string must be letters or digits before length is checked: "abc12" matches but
		// is 5 long, so false; "abc_123" fails the regex; an empty string fails both.
		String regex="^[A-Za-z0-9]+$";
		if(str.matches(regex)){
		  return str.length()>=6;
		}else{
			return false;
		}
	}
	
	public void regist(final String id,final String pass,final String role)
	{
		// The Handler is built on the calling thread, the UI thread when reached from the click,
		// so handleMessage may touch views and pd while the request runs on the thread below.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				pd.dismiss();
				// what is 0 when webConnOk rejected the reply, and that case is reported as a
				// timeout.
				if(msg.what==0)
				{
					showCustomToast(ZhuceActivity.this.getResources().getString(R.string.no_message_sampletimeout));
				}
				else
				{
					// On loginOK, the user parsed from the "ziliao" part of the reply becomes the
					// application's login user; when loginOK is false, nothing happens here beyond
					// the dismiss above.
					if(jData.loginOK(msg.obj.toString(), ZhuceActivity.this))
					{
						((JZHApplication)ZhuceActivity.this.getApplicationContext()).setLoginUser(jData.getUser(msg.obj.toString(),"ziliao"));
						
						// Stores the name, the password and a remember flag in the private uInfo
						// preferences.
						SharedPreferences sp=ZhuceActivity.this.getSharedPreferences("uInfo", Context.MODE_PRIVATE);
						Editor editor=sp.edit();
						editor.putString("userName", zhuce_id.getText().toString());
						editor.putString("password", zhuce_pass.getText().toString());
						editor.putBoolean("remember", true);
						editor.commit();
						
						Intent intent=new Intent();
						intent.setClass(ZhuceActivity.this, UserCheckActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("from", "zhuce");
						intent.putExtras(bundle);
						// The bundle marks this screen as the caller for UserCheckActivity.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						ZhuceActivity.this.startActivity(intent);
						// Logs one analytics event per completed sign-up, keyed by the chosen
						// role.
						if(zhuce_role.getText().toString().equals("老师"))
						{
							StatService.onEvent(ZhuceActivity.this, "type_teacher", "用户类型", 1);
						}
						else
						{
							StatService.onEvent(ZhuceActivity.this, "type_jiazhang", "用户类型", 1);
						}
						
					}
				}
			}
			
		};
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				HashMap<String,String> map=new HashMap<String,String>();
				
				map.put("forumId","1");
				map.put("loginName",id);
				try {
					map.put("password", DES.encryptDES(pass, "DES_KEY_"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// userType is 2 for the first role and 1 otherwise.
				if(role.equals("老师"))
					map.put("userType","2");
				else
					map.put("userType","1");
				String value=gwData.getData(map, "http://server.example:8080/app/login_register.do");
				Message m=new Message();
				if(jData.webConnOk(value))
					m.what=1;
				else
					m.what=0;
				
				// m.obj carries the raw reply in both cases, so the Handler can parse it on
				// success.
				m.obj=value;
				
				handler.sendMessage(m);
				
			}
			
		}).start();
	}
	
	
	
	
	// 先检查账号是否已存在，不存在时再注册
	public void checkSameUser(final String id,final String pass,final String role)
	{
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what==0)
				{
					showCustomToast(ZhuceActivity.this.getResources().getString(R.string.no_message_sampletimeout));
					pd.dismiss();
				}
				else
				{
					// isSame true means the name already exists; the dialog closes and the flow
					// stops here.
					if(jData.isSame(msg.obj.toString()))
					{						
						showCustomToast("您注册的账号已经存在，请您更换一个账号来试试吧");
						pd.dismiss();
					}
					else
					{
						// Passes the current field text, not the id, pass and role parameters, to
						// regist; pd stays up until regist's Handler dismisses it.
						regist(zhuce_id.getText().toString(),zhuce_pass.getText().toString(),zhuce_role.getText().toString());
					}
				}
			}
			
		};
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				HashMap<String,String> map=new HashMap<String,String>();
				
				// Only the login name is sent for the existence check.
				map.put("loginName",id);
				String value=gwData.getData(map, "http://server.example:8080/app/login_isExist.do");
				Message m=new Message();
				if(jData.webConnOk(value))
					m.what=1;
				else
					m.what=0;
				
				m.obj=value;
				
				handler.sendMessage(m);
				
			}
			
		}).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the statistics service's resume and pause calls paired with the activity
		// lifecycle.
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	
}
