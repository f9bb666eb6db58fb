package com.solrimex.jiazhanghui;

import android.app.Application;
import android.os.Environment;

import com.solrimex.jiazhanghui.model.User;
import com.solrimex.jiazhanghui.util.Tool;

import java.io.File;

/**
 * Holds the signed-in user, the third-party platform ids and a few app-wide flags. On start it
 * makes the folders on external storage and copies the region database there.
 */
public class JZHApplication extends Application {

	//推送命令，格式为 "类型:内容"
	public String JPushInterfaceCommand = "";

	//微信 appId
	public String app_id = "wx_app_id";

	//新浪微博
	public String consumer_key = "sina_consumer_key";
	public String redirect_url = "http://www.site.example";
	public String server_url_prix_login = "https://api.weibo.com/2/statuses";
	public String server_url_prix_user = "https://api.weibo.com/2/users";
	public String server_url_prix_account = "https://api.weibo.com/2/account";
	public String http_method_post = "POST";
	public String http_method_get = "GET";

	//腾讯微博（appkey 必须是数字）
	public String t_weibo_appkey = "801000000";
	public String t_weibo_appSecret = "t_weibo_app_secret";

	//人人网
	private String renren_api_key = "renren_api_key";
	private String renren_secret_key = "renren_secret_key";
	private String renren_app_id = "renren_app_id";

	public boolean isAppOpen = false;

	//定位服务是否已启动
	public boolean isOpen = false;

	//个人资料是否需要刷新
	public boolean isRefreshPersonData = false;

	private User loginUser = null;

	@Override
	public void onCreate() {
		super.onCreate();
		String root = Environment.getExternalStorageDirectory().getPath() + "/jiazhanghui";
		new File(root + "/temp").mkdirs();
		new File(root + "/download_pic").mkdirs();
		new Tool(this).saveToSdCard(this);
	}

	public User getLoginUser(){
		return loginUser;
	}

	public void setLoginUser(User loginUser){
		this.loginUser = loginUser;
	}

	public String getRenren_api_key(){
		return renren_api_key;
	}

	public String getRenren_secret_key(){
		return renren_secret_key;
	}

	public String getRenren_app_id(){
		return renren_app_id;
	}
}
