// Stand-in for the WeChat SDK's WXMediaMessage (title, description, thumbnail and the shared object).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	WXWebpageObject mediaObject;

	public WXMediaMessage(WXWebpageObject mediaObject){
		this.mediaObject = mediaObject;
	}
}
