// Stand-in for the WeChat SDK's BaseResp (an answer from WeChat); the app only names the type.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
