// Stand-in for the Tencent Weibo SDK's WeiboToken (token of a sign-in).
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String openID;
	public String accessToken;
	/** lifetime in seconds */
	public long expiresIn;
}
