// Stand-in for the Sina Weibo SDK's WeiboDialogError (an authorization page error).
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
