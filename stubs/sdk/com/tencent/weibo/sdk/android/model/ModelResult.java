// Stand-in for the Tencent Weibo SDK's ModelResult (outcome of an API request).
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private boolean success;
	private boolean expires;
	private String error_message;

	public ModelResult(boolean success, boolean expires, String error_message){
		this.success = success;
		this.expires = expires;
		this.error_message = error_message;
	}

	public boolean isSuccess(){
		return success;
	}

	public boolean isExpires(){
		return expires;
	}

	public String getError_message(){
		return error_message;
	}
}
