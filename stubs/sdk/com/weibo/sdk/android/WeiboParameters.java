// Stand-in for the Sina Weibo SDK's WeiboParameters (the parameters of one API request).
package com.weibo.sdk.android;

import java.util.LinkedHashMap;

public class WeiboParameters {
	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value){
		params.put(key, value);
	}

	public void add(String key, long value){
		params.put(key, String.valueOf(value));
	}

	public String getValue(String key){
		return params.get(key);
	}
}
