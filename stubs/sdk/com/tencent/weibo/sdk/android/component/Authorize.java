// Stand-in for the Tencent Weibo SDK's Authorize screen (web sign-in when the Weibo client is missing); the sign-in stand-in never needs it.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;

public class Authorize extends Activity {
}
