// Stand-in for the Tencent Weibo SDK's AccountModel (the signed-in account's token).
package com.tencent.weibo.sdk.android.model;

public class AccountModel {
	private String accessToken;

	public AccountModel(String accessToken){
		this.accessToken = accessToken;
	}
}
