// Stand-in for the WeChat SDK's WXAPIFactory; "installed" and the API level come from stubs/signin.properties, shares go to target/shares.txt.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.Properties;

import stubsdk.Shares;
import stubsdk.StubSettings;

public class WXAPIFactory {

	/**
	 * The checkSignature flag is ignored here, while the WeChat SDK uses it to decide whether to
	 * verify the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature){
		return new StubWXAPI(appId);
	}

	/**
	 * The WeChat app of the device: whether it is there and its API level are read from the
	 * settings file (wechat.installed, wechat.api); a sent message is recorded as a share.
	 */
	static class StubWXAPI implements IWXAPI {
		String appId;
		boolean registered = false;

		StubWXAPI(String appId){
			this.appId = appId;
		}

		public boolean isWXAppInstalled(){
			return Boolean.parseBoolean(StubSettings.signIn().getProperty("wechat.installed", "false").trim());
		}

		public int getWXAppSupportAPI(){
			Properties p = StubSettings.signIn();
			if(!Boolean.parseBoolean(p.getProperty("wechat.installed", "false").trim())){
				return 0;
			}
			return Integer.parseInt(p.getProperty("wechat.api", "0").trim());
		}

		public boolean registerApp(String appId){
			if(!isWXAppInstalled()){
				return false;
			}
			registered = true;
			return true;
		}

		public boolean sendReq(BaseReq req){
			if(!registered || !(req instanceof SendMessageToWX.Req)){
				return false;
			}
			SendMessageToWX.Req r = (SendMessageToWX.Req) req;
			WXMediaMessage m = r.message;
			if(m == null){
				return false;
			}
			Shares.record("wechat",
					"scene", String.valueOf(r.scene),
					"title", m.title,
					"text", m.description,
					"url", m.mediaObject == null ? "" : m.mediaObject.webpageUrl,
					"thumb", m.thumbData == null ? "none" : m.thumbData.length + "bytes",
					"transaction", r.transaction);
			return true;
		}

		/** Only intents WeChat itself sends back carry an answer; there are none here. */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler){
			return false;
		}
	}
}
