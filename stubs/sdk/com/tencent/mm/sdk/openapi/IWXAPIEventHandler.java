// Stand-in for the WeChat SDK's IWXAPIEventHandler (receives requests/answers handed back by WeChat).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
