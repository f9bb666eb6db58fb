/*
 * Completes a sign-up for a user arriving from another platform. The screen pre-fills the incoming
 * login name and lets the user pick a role (teacher or parent) from a dialog. On submit, two
 * background steps run in a chain: checkSameUser asks the server whether the name already exists,
 * and only when it does not does its Handler call regist. regist downloads the avatar at icon +
 * ".jpg" and posts the profile form with it. The progress dialog opened on submit is shared by
 * both steps: every failure path dismisses it, and regist's Handler dismisses it before routing to
 * UserCheckActivity.
 */
package com.solrimex.jiazhanghui.loginregist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrimex.jiazhanghui.BaseActivity;
import com.solrimex.jiazhanghui.R;
import com.solrimex.jiazhanghui.model.JsonData;
import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.GetWebData;
import com.solrimex.jiazhanghui.util.HttpClientUpload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class MoreInfoActivity extends BaseActivity {

	EditText moreinfo_id=null;
	TextView moreinfo_role=null;
	TextView moreinfo_login=null;
	LinearLayout moreinfo_role_layout=null;
	LinearLayout moreinfo_id_layout=null;
	/**
	 * Opened once validation passes and made non-cancelable; it stays up through checkSameUser and
	 * regist until one of their Handlers dismisses it.
	 */
	ProgressDialog pd=null;
	User user=null;
	/**
	 * Filled from the launching Intent's extras in onCreate; loginName pre-fills the ID box, while
	 * gender and icon are only read by regist.
	 */
	String loginName="";
	String gender="";
	String icon="";
	/**
	 * Choices offered by the role picker; regist sends userType "2" for the first (teacher) and
	 * "1" for anything else.
	 */
	String roles[]={"老师","家长"};
	GetWebData gwData=null;
	JsonData jData=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moreinfo);
		// getExtras() must be non-null and carry "user" as a Serializable User, whose token is
		// later sent with the registration form.
		user=(User)getIntent().getExtras().getSerializable("user");
		loginName=getIntent().getExtras().getString("loginName");
		gender=getIntent().getExtras().getString("gender");
		icon=getIntent().getExtras().getString("icon");
		gwData=new GetWebData();
		jData=new JsonData();
		init();	
	}	
	public void init(){
		moreinfo_id=(EditText)findViewById(R.id.moreinfo_id);
		moreinfo_id.setText(loginName);
		moreinfo_role=(TextView)findViewById(R.id.moreinfo_role);
		moreinfo_role.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MoreInfoActivity.this).setItems(roles, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {									
						moreinfo_role.setText(roles[which]);
					}
				}).show();
			}
		});		
		moreinfo_login=(TextView)findViewById(R.id.moreinfo_login);
		moreinfo_login.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// An empty ID is reported before an empty role, so only one shake animation and
				// one toast appear per tap.
				if(moreinfo_id.getText().toString().equals("")){
					// moreinfo_id_layout is assigned at the end of init, which finishes before any
					// click can reach this listener.
					moreinfo_id_layout.startAnimation(AnimationUtils.loadAnimation(MoreInfoActivity.this, R.anim.shakex));
					showCustomToast("您的用户名不能为空");
				}else if(moreinfo_role.getText().toString().equals("")){
					moreinfo_role_layout.startAnimation(AnimationUtils.loadAnimation(MoreInfoActivity.this, R.anim.shakex));
					showCustomToast("您的角色不能为空");
				}else{
					pd=ProgressDialog.show(MoreInfoActivity.this, "提示", "正在注册中");			
					pd.setCancelable(false);
					checkSameUser(moreinfo_id.getText().toString(),moreinfo_role.getText().toString());
				}
			}
		});
		moreinfo_id_layout=(LinearLayout)findViewById(R.id.moreinfo_id_layout);
		moreinfo_role_layout=(LinearLayout)findViewById(R.id.moreinfo_role_layout);
	}
	public void checkSameUser(final String id,final String role){
		// Created on the UI thread, so handleMessage runs there and may touch toasts, the dialog
		// and views; the worker thread below only posts a Message.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what is 0 when webConnOk rejected the reply, which is shown as a timeout;
				// otherwise obj holds the server text for isSame. When the name is free, the
				// dialog is left open for regist.
				if(msg.what==0){
					showCustomToast(getResources().getString(R.string.no_message_sampletimeout));
					pd.dismiss();
				}else{
					if(jData.isSame(msg.obj.toString())){
						showCustomToast("您注册的账号已经存在，请您更换一个账号来试试吧");
						pd.dismiss();
					}else{
						regist(id,role);
					}
				}
			}
		};
				
		new Thread(new Runnable() {		
			@Override
			public void run() {
				HashMap<String,String> map=new HashMap<String,String>();
				map.put("loginName", id);
				// Runs off the UI thread because this is a blocking request; the reply is
				// forwarded whether or not it passed webConnOk.
				String value=gwData.getData(map, "http://school.example:8080/app/login_isExist.do");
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
	public void regist(final String id,final String role){
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {	
				pd.dismiss();
				// A failed post (what 0) short-circuits before loginOK, so obj, which is null in
				// that case, is never dereferenced.
				if(msg.what==0||!jData.loginOK(msg.obj.toString(), MoreInfoActivity.this)){
					showCustomToast("注册用户失败，请您稍后再试试");
				}else{	
					showCustomToast("注册用户成功");
					Intent intent=new Intent(MoreInfoActivity.this,UserCheckActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("from", "zhuce");
					intent.putExtras(bundle);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
					// UserCheckActivity in the task, including this one, and the "zhuce" extra
					// tells it to open the main screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		};
		
		new Thread(new Runnable() {		
			@Override
			public void run() {
				// Example: an icon value ending in "/abc" gives an imageUrl ending in "/abc.jpg"
				// and a fileName of "abc.jpg", saved under jiazhanghui/temp on external storage.
				String imageUrl=icon+".jpg";			
				File file=null;
				InputStream is=null;
				FileOutputStream fos=null;
				try{
					URL url=new URL(imageUrl);	
					URLConnection conn=url.openConnection();
					// Ten-second connect and read limits make a stalled avatar download fall into
					// the catch blocks instead of holding up registration indefinitely.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					is=conn.getInputStream();
					BufferedInputStream bis=new BufferedInputStream(is);
					
					String fileName=imageUrl.substring(imageUrl.lastIndexOf("/")+1, imageUrl.length());
					file=new File(Environment.getExternalStorageDirectory().getPath()+"/jiazhanghui/temp/"+fileName);	
					if(file.exists())
						file.delete();		
					file.createNewFile();
					fos=new FileOutputStream(file);		
					BufferedOutputStream bos=new BufferedOutputStream(fos);	
					byte[] b=new byte[4096];		
					int count;									
					while((count=bis.read(b))!=-1){		
						bos.write(b,0, count);										
					}
					bos.flush();		
					bos.close();				
					fos.flush();		
					fos.close();		
					bis.close();
					is.close();	
				}catch(MalformedURLException e){
					e.printStackTrace();
					file=null;
				}catch(IOException e){
					e.printStackTrace();
					file=null;
				}finally{
					// Closes the raw streams again on every path; after success they are already
					// closed, and after a failure this releases them.
					try{
						if(fos!=null)
							fos.close();
						if(is!=null)
							is.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}							
				HttpClientUpload upload=new HttpClientUpload();
				HashMap<String,String> map_upload=new HashMap<String,String>();
				map_upload.put("loginName",moreinfo_id.getText().toString());
				// Gender may arrive in Chinese or as a one-letter code: "男" or "m" send "男", "女"
				// or "f" send "女", and anything else sends an empty value. gender must be non-null
				// here.
				if(gender.equals("男")||gender.equals("m")){
					map_upload.put("gender","男");
				}else if(gender.equals("女")||gender.equals("f")){
					map_upload.put("gender","女");
				}else{
					map_upload.put("gender","");
				}			
				// The icon field always names the remote image with ".jpg", even when the download
				// failed and no file is attached.
				map_upload.put("icon", icon+".jpg");
				map_upload.put("token", user.getToken());
				if(role.equals("老师")){
					map_upload.put("userType","2");				
				}else{
					map_upload.put("userType","1");	
				}
				String requestUrl="http://school.example:8080/app/user_perfectInfoWithOtherPlatform.do";		
				String result;	
				try {
					// The image goes up as form field "icon"; when there is no file, an empty path
					// array is passed instead.
					if(file!=null){
						String[] formfile={file.getPath()};
						result=upload.post(requestUrl, map_upload, formfile, "icon");
					}else{
						String[] formfile={};
						result=upload.post(requestUrl, map_upload, formfile, "icon");
					}
				} catch (Exception e) {																				
					e.printStackTrace();
					result=null;
				}	
				Message m=new Message();
				// Only an exception from post yields null; any returned text, even a failure
				// response, becomes what 1 and is judged by loginOK in the Handler.
				if(result==null)
					m.what=0;
				else
					m.what=1;
				m.obj=result;
				handler.sendMessage(m);
			}
		}).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back sends "loginOut" to UserCheckActivity, which opens the login screen, and returns
		// true so the default back handling does not also run.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent(MoreInfoActivity.this,UserCheckActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("from", "loginOut");
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result=true;
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}	
}
