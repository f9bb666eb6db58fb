// Stand-in for the Sina Weibo SDK's AsyncWeiboRunner: answers get_uid/show from stubs/signin.properties and records update/upload in target/shares.txt, on a worker thread.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import stubsdk.Shares;
import stubsdk.StubSettings;

public class AsyncWeiboRunner {

	public static void request(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					answer(url, params, listener);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}

	static void answer(String url, WeiboParameters params, RequestListener listener) throws JSONException {
		// Unlike the SDK, which sends the request over HTTP, this stub chooses its answer from the
		// url's last path segment alone and never uses httpMethod.
		String api = url.substring(url.lastIndexOf("/") + 1);
		Properties p = StubSettings.signIn();
		String id = p.getProperty("id").trim();
		if(api.equals("get_uid.json")){
			JSONObject json = new JSONObject();
			json.put("uid", Long.parseLong(id));
			listener.onComplete(json.toString());
		}else if(api.equals("show.json")){
			if(!id.equals(params.getValue("uid"))){
				listener.onError(new WeiboException("User does not exists! uid=" + params.getValue("uid")));
				return;
			}
			JSONObject json = new JSONObject();
			json.put("id", Long.parseLong(id));
			json.put("name", p.getProperty("nickname"));
			json.put("description", p.getProperty("description", ""));
			json.put("profile_image_url", p.getProperty("avatar"));
			json.put("avatar_large", p.getProperty("avatar"));
			json.put("gender", p.getProperty("gender"));
			listener.onComplete(json.toString());
		}else if(api.equals("update.json") || api.equals("upload.json")){
			String status = params.getValue("status");
			String pic = params.getValue("pic");
			if(pic != null && !new File(pic).exists()){
				listener.onIOException(new FileNotFoundException(pic));
				return;
			}
			Shares.record("weibo", "text", status, "pic", pic == null ? "" : pic);
			JSONObject json = new JSONObject();
			json.put("id", System.currentTimeMillis());
			json.put("text", status);
			listener.onComplete(json.toString());
		}else{
			listener.onError(new WeiboException("unknown api: " + url));
		}
	}
}
