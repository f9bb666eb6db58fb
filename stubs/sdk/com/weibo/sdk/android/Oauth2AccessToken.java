// Stand-in for the Sina Weibo SDK's Oauth2AccessToken (token plus absolute expiry time in ms).
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String token = "";
	private long expiresTime = 0;

	public Oauth2AccessToken(){
	}

	/** expiresIn is the lifetime in seconds. */
	public Oauth2AccessToken(String token, String expiresIn){
		this.token = token;
		if(expiresIn != null && !expiresIn.equals("")){
			this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public boolean isSessionValid(){
		return token != null && !token.equals("") && System.currentTimeMillis() < expiresTime;
	}

	public String getToken(){
		return token;
	}

	public void setToken(String token){
		this.token = token;
	}

	public long getExpiresTime(){
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime){
		this.expiresTime = expiresTime;
	}
}
