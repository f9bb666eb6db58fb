/*
 * Publishes content to Renren after authorizing: a text status when the imageUrl extra is empty,
 * otherwise a photo read from local storage with content as its caption. onCreate builds the
 * Renren client from keys held by JZHApplication and starts authorization; AuthLogin.onComplete
 * then calls send_renren. The status and photo listeners report the outcome through the field
 * handler, which toasts msg.obj, and they always finish the activity afterwards.
 */
package com.solrimex.jiazhanghui.renren;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.solrimex.jiazhanghui.JZHApplication;
import com.renren.api.connect.android.AsyncRenren;
import com.renren.api.connect.android.Renren;
import com.renren.api.connect.android.common.AbstractRequestListener;
import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.exception.RenrenError;
import com.renren.api.connect.android.photos.PhotoHelper;
import com.renren.api.connect.android.photos.PhotoUploadRequestParam;
import com.renren.api.connect.android.photos.PhotoUploadResponseBean;
import com.renren.api.connect.android.status.StatusSetRequestParam;
import com.renren.api.connect.android.status.StatusSetResponseBean;
import com.renren.api.connect.android.view.RenrenAuthListener;

import java.io.File;

public class RenRenMainActivity extends Activity {
	Renren renren;
	
	PhotoHelper photoHelper = null;
	PhotoUploadRequestParam photoParam = new PhotoUploadRequestParam();
	
	String imageUrl = "";
	
	String content = "";
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Toast.makeText(RenRenMainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// The starting intent must carry extras holding imageUrl and content.
		imageUrl = getIntent().getExtras().getString("imageUrl");
		
		content = getIntent().getExtras().getString("content");
		
		renren = new Renren(((JZHApplication)getApplicationContext()).getRenren_api_key(), ((JZHApplication)getApplicationContext()).getRenren_secret_key(),
				((JZHApplication)getApplicationContext()).getRenren_app_id(), this);
		renren.init(this);
		// PhotoHelper wraps the same client, so uploads use the authorization obtained below.
		photoHelper = new PhotoHelper(renren);
		renren.authorize(this,new AuthLogin());
	}
	
	public void send_renren(Renren renren){
		// An empty imageUrl selects a text-only status publish.
		if(imageUrl.equals("")){
			StatusSetRequestParam param = new StatusSetRequestParam(content);
			StatusSetListener listener = new StatusSetListener();
			try {
				AsyncRenren asyncRenren = new AsyncRenren(renren);
				asyncRenren.publishStatus(param, listener,true);
			} catch (Throwable e) {
				System.out.println(e.getMessage());
				listener.onFault(e);
			}
		}else{
			String caption = content;
			// An empty content leaves the caption unset.
			if (!"".equals(caption)) {
				photoParam.setCaption(caption);
			}
			
			// Only the last path segment of imageUrl is kept, e.g. ".../a/b.jpg" becomes the
			// external storage path plus "/jiazhanghui/temp/b.jpg"; with no slash, -1 + 1 gives 0
			// and the whole string is used.
			String filePath = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui/temp/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1, imageUrl.length());
			
			photoParam.setFile(new File(filePath));
			photoHelper.asyncUploadPhoto(photoParam, new ImageStatusSetListener());
		}
	}
	
	public class AuthLogin implements RenrenAuthListener{

		@Override
		public void onComplete(Bundle values) {
			send_renren(renren);
		}

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			// Authorization errors and cancels only send a toast message; they do not finish the
			// activity.
			Message m = new Message();
			m.obj = renrenAuthError.getError();
			
			handler.sendMessage(m);
		}

		@Override
		public void onCancelLogin() {
			Message m = new Message();
			m.obj = "登录取消";
			handler.sendMessage(m);
		}

		@Override
		public void onCancelAuth(Bundle values) {
			Message m = new Message();
			m.obj = "登录取消";
			handler.sendMessage(m);
		}
		
	}
	
	public class StatusSetListener extends AbstractRequestListener<StatusSetResponseBean>{
		
		/*
		* 请求成功，处理返回的数据responseBean
		*/
		@Override
		public void onComplete(StatusSetResponseBean bean) {
			// Success is toasted only for a non-null bean, but the activity finishes either way.
			if(bean != null){
				Message m = new Message();
				m.obj = "发送成功";
				handler.sendMessage(m);
			}

			RenRenMainActivity.this.finish();
		}

		/*
		 * 请求失败，返回错误信息renrenError
		 */
		@Override
		public void onRenrenError(RenrenError renrenError) {
			// A null error skips the toast, and the activity still finishes.
			if(renrenError != null){
				Message m = new Message();
				m.obj = renrenError.getMessage();
				handler.sendMessage(m);
			}
			
			RenRenMainActivity.this.finish();
		}
		@Override
		public void onFault(Throwable fault) {// 处理系统异常
			if(fault != null){
				Message m = new Message();
				m.obj = fault.getMessage();
				handler.sendMessage(m);
			}
			RenRenMainActivity.this.finish();
		}
	}
	
	public class ImageStatusSetListener extends AbstractRequestListener<PhotoUploadResponseBean>{

		@Override
		public void onComplete(PhotoUploadResponseBean bean) {
			// Same handling as StatusSetListener: toast on a non-null bean, then always finish.
			if(bean != null){
				Message m = new Message();
				m.obj = "发送成功";
				handler.sendMessage(m);
			}
			RenRenMainActivity.this.finish();
		}

		@Override
		public void onRenrenError(RenrenError renrenError) {
			if(renrenError != null){
				Message m = new Message();
				m.obj = renrenError.getMessage();
				handler.sendMessage(m);
			}
			RenRenMainActivity.this.finish();
		}

		@Override
		public void onFault(Throwable fault) {
			// A null fault skips the toast, and the activity still finishes.
			if(fault != null){
				Message m = new Message();
				m.obj = fault.getMessage();
				handler.sendMessage(m);
			}
			RenRenMainActivity.this.finish();
		}
		
	}
}
