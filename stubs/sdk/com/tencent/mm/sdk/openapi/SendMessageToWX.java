// Stand-in for the WeChat SDK's SendMessageToWX (a message to share into a chat or the timeline).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public WXMediaMessage message;
		/** 0 = chat, 1 = timeline */
		public int scene;
	}
}
