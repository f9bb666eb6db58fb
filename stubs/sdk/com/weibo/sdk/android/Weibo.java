// Stand-in for the Sina Weibo SDK's Weibo (the app's registration with Weibo).
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo instance = null;

	String consumerKey;
	String redirectUrl;

	public static synchronized Weibo getInstance(String consumerKey, String redirectUrl){
		if(instance == null){
			instance = new Weibo();
		}
		instance.consumerKey = consumerKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
